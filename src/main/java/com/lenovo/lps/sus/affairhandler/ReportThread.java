/*
 * Sends one fire-and-forget GET to a report URL on its own thread. A null or empty URL sends
 * nothing.
 */
package com.lenovo.lps.sus.affairhandler;

import com.lenovo.lps.sus.utils.SUSUtils;

public class ReportThread extends Thread {
	private String myReportURL = null;

	public ReportThread(String reportStartDownload) {
		myReportURL = reportStartDownload;
	}

	// 耗时网络操作过程
	@Override
	public void run() {
		if (myReportURL != null && myReportURL.length() > 0) {
			SUSUtils.requestGet(myReportURL, false, 5000);
		}
	}
}
