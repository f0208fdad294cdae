/*
 * Lazily builds one BitmapUtils from the first caller's context and returns that same instance on
 * every later call.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    private BitmapHelp() {

    }


    public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
