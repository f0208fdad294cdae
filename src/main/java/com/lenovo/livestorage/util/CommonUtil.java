package com.lenovo.livestorage.util;

import android.os.Build;

public class CommonUtil {

    /** True from KitKat (API 19) on, where the translucent status bar exists. */
    public static boolean isVersionUpKK() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
