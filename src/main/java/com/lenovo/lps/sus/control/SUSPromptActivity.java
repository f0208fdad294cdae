/*
 * The activity checks the intent's action type, builds an AlertDialog from the layout and the
 * intent's texts, and turns each button or cancel into one event for SUSMSGHandler. The affair id
 * and version code from the intent go with the events. The answered flag ensures a single answer
 * per activity, and onDestroy dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.beans.UserSettings;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.net.URLDecoder;

/**
 * Translucent activity that asks the user about a new version (started by
 * SUSUIController.showUpdateInfoByTranslucentActivity). Update sends the confirm event, which
 * starts the download; Cancel ends the affair; "Don't remind me" (shown when the affair allows
 * user settings) also stops prompts for this version and older ones.
 */
public class SUSPromptActivity extends Activity {

    /**
     * The affair id defaults to -1 and the version code to 0 when the intent lacks them.
     */
    private long updateAffairId = -1;
    private int newVersionCode = 0;
    /** Set once an answer has been sent, so closing the dialog sends no second one. */
    private boolean answered = false;
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other action type, or none, closes the activity at once with no dialog and no event.
        if (!"UPDATEPROMPT".equals(intent.getStringExtra("actiontype"))) {
            finish();
            return;
        }
        updateAffairId = intent.getLongExtra("UpdateAffairId", -1);
        newVersionCode = intent.getIntExtra("newversioncode", 0);
        // The neutral "Don't remind me" button is added only when this extra is true.
        boolean showUserSettingsEnable = intent.getBooleanExtra("showUserSettingsEnable", false);

        View content = getLayoutInflater().inflate(SUSUtils.getResID(this, "layout", "sus_updateinfo_dialog"), null);
        TextView versionInfo = (TextView) content.findViewById(SUSUtils.getWidgetByID(this, "SUS_newversioninfo"));
        versionInfo.setText(intent.getStringExtra("versioninfo"));
        TextView describe = (TextView) content.findViewById(SUSUtils.getWidgetByID(this, "SUS_versiondescribe"));
        // The description comes URL-encoded; when it is missing or empty its view is removed from
        // the layout.
        String describeText = intent.getStringExtra("UPDATE_DESC");
        if (describeText != null && describeText.length() > 0) {
            describe.setText(URLDecoder.decode(describeText));
        } else {
            describe.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(SUSUtils.getStringByID(this, "SUS_VERSIONUPDATE"))
                .setView(content)
                .setPositiveButton(SUSUtils.getStringByID(this, "SUS_UPDATE"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        answer(UpdateEvent.SUS_UPDATE_USERACTION_CONFIRM_EVENT);
                    }
                })
                .setNegativeButton(SUSUtils.getStringByID(this, "SUS_CANCEL"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        answer(UpdateEvent.SUS_UPDATE_USERACTION_CANCEL_EVENT);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or a touch outside the dialog counts as Cancel, so the affair gets an
                    // answer either way.
                    public void onCancel(DialogInterface d) {
                        answer(UpdateEvent.SUS_UPDATE_USERACTION_CANCEL_EVENT);
                    }
                });
        if (showUserSettingsEnable) {
            builder.setNeutralButton(SUSUtils.getStringByID(this, "SUS_SETTINGS_NEVERPROMPT"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    // The settings change travels as a message: what is the event's ordinal, arg1
                    // names the setting to change, and obj carries the new version code, which is
                    // what the "this version and older" rule is measured against.
                    Message msg = new Message();
                    msg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_USER_CHANGESETTINGS_EVENT);
                    msg.arg1 = UserSettings.UPDATEACTION_NEWVERPROMPT;
                    msg.obj = Integer.valueOf(newVersionCode);
                    SUSMSGHandler.sendMessage(msg);
                    // The setting is sent first, then the prompt itself is answered as a cancel.
                    answer(UpdateEvent.SUS_UPDATE_USERACTION_CANCEL_EVENT);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Only the first call sends an event; any later one just finishes again. The affair id goes as
     * a boxed Long, so a click followed by a cancel still ends the affair only once.
     */
    private void answer(UpdateEvent event) {
        if (!answered) {
            answered = true;
            SUSMSGHandler.sendEvent(event, Long.valueOf(updateAffairId));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity that owns it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
