package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Stand-in for the maker's analytics SDK, which is a remote service and not served. It keeps the
 * called members only, sends nothing off the machine and writes each event to the local log once
 * smartInitialize has switched it on. Like the SDK, which lives in the app's process, it is on for
 * the running app (the application it was initialized with) only: a new start begins switched off.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private Context mApplication;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void smartInitialize(Context context) {
        mApplication = context.getApplicationContext();
    }

    public void trackPause(Activity activity) {
        log(activity, "pause " + activity.getClass().getSimpleName());
    }

    public void trackResume(Activity activity) {
        log(activity, "resume " + activity.getClass().getSimpleName());
    }

    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        log(mApplication, category + "/" + action + "/" + label + "=" + value + (params == null ? "" : " " + params));
    }

    private void log(Context context, String event) {
        if (mApplication != null && context != null && context.getApplicationContext() == mApplication) {
            Log.d(TAG, event);
        }
    }
}
