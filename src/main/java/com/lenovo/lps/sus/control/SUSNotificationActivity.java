/*
 * The dialog reads its mode and affair id from the intent extras and counts down once a second on
 * the main thread, closing itself at zero. The static field showing and SUSUtils' prompt dialog
 * flag are shared across instances: onCreate sets both, and dismissDialog or the showing
 * instance's onDestroy clears them.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.utils.SUSUtils;

/**
 * Dialog-styled activity that tells the user a download keeps failing (FailFlag true) or that an
 * update is already under way (FailFlag false). It hides itself after a countdown; Hide closes it,
 * Abort update ends the affair. At most one shows at a time (SUSUtils' prompt dialog flag).
 */
public class SUSNotificationActivity extends Activity {

    private static final int AUTOHIDE_SECONDS = 10;

    /** The one showing, for dismissDialog. */
    private static SUSNotificationActivity showing = null;

    /**
     * Runs on the thread that creates the activity, so the countdown ticks touch the views on the
     * main thread.
     */
    private final Handler countdownHandler = new Handler();
    private int secondsLeft = AUTOHIDE_SECONDS;
    private TextView countdownView = null;

    /**
     * Each tick first lowers the count: starting at 10, the view reads 9 after one second, and on
     * the tenth tick the count hits 0 and the activity finishes instead of posting again.
     */
    private final Runnable countdown = new Runnable() {
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                finish();
            } else {
                countdownView.setText(String.valueOf(secondsLeft));
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    /** The layout this activity shows. */
    protected String getLayoutName() {
        return "sus_notification_dialog";
    }

    /**
     * Clears the flag even when no dialog is showing, so a stale flag can always be reset from
     * outside.
     */
    public static void dismissDialog() {
        if (showing != null) {
            showing.finish();
            showing = null;
        }
        SUSUtils.setPromptDialogShowFlag(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the dialog shows the "updating" text, and the affair id is -1.
        final boolean failFlag = getIntent().getBooleanExtra("FailFlag", false);
        final long updateAffairId = getIntent().getLongExtra("UpdateAffairId", -1);

        setTitle(SUSUtils.getStringByID(this, "SUS_NOTIFICATION_TITLE"));
        // The layout is looked up by name, so a subclass can swap it by overriding getLayoutName.
        setContentView(SUSUtils.getResID(this, "layout", getLayoutName()));
        TextView promptInfo = (TextView) findViewById(SUSUtils.getWidgetByID(this, "SUS_NOTIFICATION_PROMPTINFO"));
        promptInfo.setText(SUSUtils.getStringByID(this,
                failFlag ? "SUS_NOTIFICATION_TIMEOUTPROMPT" : "SUS_NOTIFICATION_UPDATINGPROMPT"));
        countdownView = (TextView) findViewById(SUSUtils.getWidgetByID(this, "SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME"));
        countdownView.setText(String.valueOf(secondsLeft));

        Button hide = (Button) findViewById(SUSUtils.getWidgetByID(this, "SUS_NOTIFICATION_CONTINUEBUTTON"));
        hide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button abort = (Button) findViewById(SUSUtils.getWidgetByID(this, "SUS_NOTIFICATION_ABORTUPDATEBUTTON"));
        abort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends the affair before the dialog closes, using the id from the intent, which is
                // -1 if none was given.
                SUSMSGHandler.finishUpdateAffair(updateAffairId);
                finish();
            }
        });

        showing = this;
        SUSUtils.setPromptDialogShowFlag(true);
        // The first tick comes one second after creation, which keeps the ten seconds shown for a
        // full second.
        countdownHandler.postDelayed(countdown, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so none runs after destroy and writes to the dead countdown view.
        countdownHandler.removeCallbacks(countdown);
        // Only the instance recorded in showing clears the shared state, so destroying an older
        // instance leaves a newer one's flag alone; after dismissDialog, showing is already null
        // and this is skipped.
        if (showing == this) {
            showing = null;
            SUSUtils.setPromptDialogShowFlag(false);
        }
        super.onDestroy();
    }
}
