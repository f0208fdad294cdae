/*
 * Background thread that probes the server's testConnect endpoint with an encrypted GET and a 3000
 * ms timeout. It posts "SUCCESS" or "FAIL" to SUSMSGHandler as SUS_TESTSERVER_RESP. The message is
 * tagged with an id taken from the construction time, which getTestSUSServerId also returns.
 */
package com.lenovo.lps.sus.affairhandler;

import android.os.Message;

import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.utils.SUSUtils;

public class TestSUSServerThread extends Thread {
	
    private long testSUSServerId = -1;	
	public TestSUSServerThread() {
		testSUSServerId = System.currentTimeMillis();
	}

	public long getTestSUSServerId() {
		return testSUSServerId;
	}

	@Override
	public void run()
	{		
		String infourl = SUSUtils.getBaseURLFormat() + "ctrl?CtrlType=testConnect";
		String responeinfo = null;
		final boolean isEnCrypt = true;
		final int timeout = 3000;
		String newVersionInfoStr = SUSUtils.requestGet(infourl, isEnCrypt, timeout);
		if ((newVersionInfoStr != null) && (newVersionInfoStr.length() > 0)) {
			// Only an exact "OK" body counts as success; a null, empty or any other body gives
			// "FAIL".
			if ("OK".equals(newVersionInfoStr)) {
				responeinfo = "SUCCESS";
			} else {
				responeinfo = "FAIL";
			}
		} else {
			responeinfo = "FAIL";
		}	
		if ((responeinfo == null) || (responeinfo.length() <= 0)) {
			responeinfo = "FAIL";
		}
		Message msg = new Message();
		msg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_TESTSERVER_RESP);
		msg.obj = responeinfo;
		// The id travels in the message's data bundle under the key "testSUSServerId".
		msg.getData().putLong("testSUSServerId", testSUSServerId);
		SUSMSGHandler.sendMessage(msg);			
	}
}
