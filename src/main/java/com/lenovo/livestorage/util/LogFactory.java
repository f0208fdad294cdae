package com.lenovo.livestorage.util;

import org.cybergarage.util.CommonLog;

public class LogFactory {

    private static final String TAG = "LiveStorage";

    public static CommonLog createLog() {
        return new CommonLog(TAG);
    }
}
