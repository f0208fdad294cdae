package com.lenovo.livestorage.utils;

import android.content.Context;

public class ScreenUtils {

    /** Height of the status bar in pixels, 0 where the system gives none. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
