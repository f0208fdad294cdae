package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Stand-in for the maker's analytics SDK, which is a remote service and not served. It keeps the
 * called members only, sends nothing off the machine and writes each event to the local log once
 * smartInitialize has switched it on.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private boolean mInitialized;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void smartInitialize(Context context) {
        mInitialized = true;
    }

    public void trackPause(Activity activity) {
        log("pause " + activity.getClass().getSimpleName());
    }

    public void trackResume(Activity activity) {
        log("resume " + activity.getClass().getSimpleName());
    }

    public void trackEvent(String category, String action, String label, int value) {
        trackEvent(category, action, label, value, null);
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
        log(category + "/" + action + "/" + label + "=" + value + (params == null ? "" : " " + params));
    }

    private void log(String event) {
        if (mInitialized) {
            Log.d(TAG, event);
        }
    }
}
