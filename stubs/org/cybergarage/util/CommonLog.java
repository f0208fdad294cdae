// Stand-in for the CyberLink UPnP library's CommonLog (as its Android ports carry it): a log
// under one tag, handed on to android.util.Log.
package org.cybergarage.util;

import android.util.Log;

public class CommonLog {

	private final String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(Object message) {
		Log.d(tag, String.valueOf(message));
	}

	public void e(Object message) {
		Log.e(tag, String.valueOf(message));
	}
}
