/*
 * Represents notification 0x9002, which carries no body. parseNotifyData reads nothing from the
 * stream and always returns true, and gererateFeedback adds no bytes to the output stream.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;

public class HeartBeatNotify extends NotifySessionBase {
	public final static int CmdId = 0x9002;
	
	
	public interface HeartBeatNotifyListener extends OnNotifyListener {
		void onHeartBeatNotified(HeartBeatNotify notice);
	}
	
	public HeartBeatNotify() {
		super(null);
	}

	@Override
	public int getCmdId() {
		return CmdId;
	}

	@Override
	public void gererateFeedback(BinaryOutputStream bos) {

	}

	@Override
	public boolean parseNotifyData(BinaryInputStream bis) {
		
		return true;
	}

}
