/*
 * Consent screen for data acquisition. It shows an agreement text with one substring coloured, and
 * a tap on that text opens the privacy page in a browser. The next button stores the checkbox
 * state through SharedPreferUtils and starts the analytics tracker only when the box is ticked.
 * Back instead stores consent as true and starts the tracker. BaseActivity lets this screen open
 * even when no server info is present.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.StringFormatUtil;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class DataAcquistionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAggremmentTv;
    private Button mbtnNext;
    private CheckBox mCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_acquistion);
        // initView must run before initListener and initData, because both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mAggremmentTv = (TextView) findViewById(R.id.tv_aggremment);
        mbtnNext = (Button) findViewById(R.id.btn_next);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
    }

    /**
     * Takes the text the layout supplies and colours the data_acquisition_acc_tip2 substring
     * within it, so the highlighted part depends on both strings matching.
     */
    private void initData() {
        String wholeStr = mAggremmentTv.getText().toString();
        StringFormatUtil spanStr = new StringFormatUtil(this, wholeStr, getResources()
                .getString(R.string.data_acquisition_acc_tip2), R.color.dialog_title_btn_color)
                .fillColor();
        mAggremmentTv.setText(spanStr.getResult());
    }

    private void initListener() {
        mAggremmentTv.setOnClickListener(this);
        mbtnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The choice is stored before finish(), so whatever reads the preference next sees
                // the user's answer.
                SharedPreferUtils.setDateAcquisition(this, mCheckbox.isChecked());
                if (mCheckbox.isChecked()) {
                    AnalyticsTracker.getInstance().smartInitialize(this.getApplicationContext());
                }
                finish();
                break;
            case R.id.tv_aggremment:
                Intent it = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://appserver.vendor.example/Public/public_bottom/privacy.shtml"));
                // The explicit class name sends the link to that browser component when it is
                // installed, with no app chooser.
                it.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                // When no installed activity matches that explicit component, clearing it turns
                // the intent back into a plain VIEW request that any app handling the link can
                // take.
                if (it.resolveActivity(getPackageManager()) == null) {
                    it.setComponent(null);
                }

                startActivity(it);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Leaving with back counts as consent, unlike the next button, which follows the checkbox.
        SharedPreferUtils.setDateAcquisition(this, true);
        AnalyticsTracker.getInstance().smartInitialize(this.getApplicationContext());
        super.onBackPressed();
    }
}
