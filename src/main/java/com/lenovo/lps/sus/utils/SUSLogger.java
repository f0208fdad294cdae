/*
 * Wraps android.util.Log debug and error calls behind a static flag that starts false, so nothing
 * is logged until setLoggerEnableFlag(true) is called.
 */
package com.lenovo.lps.sus.utils;

import android.util.Log;

public final class SUSLogger {
	
	private static boolean mLoggerEnable = false;
	
	private SUSLogger() {}
	
	public static void setLoggerEnableFlag(boolean loggerEnableFlag) {
		mLoggerEnable = loggerEnableFlag;
	}
	
	public static void logD(String msg) {
		if (mLoggerEnable) {
			Log.d(SUSInnerConstant.TAG, msg);
		}
	}
	public static void logE(String msg) {
		if (mLoggerEnable) {
			Log.e(SUSInnerConstant.TAG, msg);
		}
	}
	
}
