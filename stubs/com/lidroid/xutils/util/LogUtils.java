package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: logs to Android's log under
 * the calling class's name.
 */
public class LogUtils {
    private LogUtils() {
    }

    public static void e(String message, Throwable throwable) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.e(className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName(),
                String.valueOf(message), throwable);
    }
}
