package com.lenovo.lps.sus.control;

/**
 * The notification activity with the app's own layout (sus_customdef_notification_dialog), used
 * when SUSSIM.setCustomDefNotificationActivityFlag(true) was set.
 */
public class SUSCustdefNotificationActivity extends SUSNotificationActivity {

    @Override
    protected String getLayoutName() {
        return "sus_customdef_notification_dialog";
    }
}
