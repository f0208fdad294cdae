package com.lenovo.livestorage.util;

import org.cybergarage.util.CommonLog;

/**
 * Makes the app's CommonLog, tagged with the class that asks for it.
 */
public class LogFactory {

	public static CommonLog createLog() {
		String caller = new Throwable().getStackTrace()[1].getClassName();
		return new CommonLog(caller.substring(caller.lastIndexOf('.') + 1));
	}
}
