package org.cybergarage.util;

import android.util.Log;

/**
 * Stand-in for the log class of the UPnP library the app was built with: writes to android.util.Log
 * under its tag. Only what LiveStorageApplication calls.
 */
public class CommonLog {

    private final String tag;

    public CommonLog(String tag) {
        this.tag = tag;
    }

    public void e(Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
