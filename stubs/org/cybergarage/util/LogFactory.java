// Stand-in for the CyberLink UPnP library's LogFactory (as its Android ports carry it): makes a
// CommonLog tagged with the class that asks for it.
package org.cybergarage.util;

public class LogFactory {

	public static CommonLog createLog() {
		String caller = new Throwable().getStackTrace()[1].getClassName();
		return new CommonLog(caller.substring(caller.lastIndexOf('.') + 1));
	}
}
