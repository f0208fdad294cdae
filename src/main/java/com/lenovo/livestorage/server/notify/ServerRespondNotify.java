/*
 * Decodes notification 0x9008, a request id string followed by an int result, and writes no
 * feedback. It is the only notify here whose constructor passes a listener, onFileMessageNotify,
 * to NotifySessionBase instead of null.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;

public class ServerRespondNotify extends NotifySessionBase {
	public final static int cmdId = 0x9008;

	public String ntfRequestId;
	public int ntfResult;
	
	public interface onFileMessageNotify extends OnNotifyListener {
		void onFileMessage(ServerRespondNotify notice);
	}

	public ServerRespondNotify(onFileMessageNotify fileMessageNotifier) {
		super(fileMessageNotifier);
	}

	@Override
	public int getCmdId() {
		return cmdId;
	}

	@Override
	public void gererateFeedback(BinaryOutputStream bos) {
		
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream bis) {
		// Stream order is the request id string first, then the int result.
		ntfRequestId = bis.readString();
		ntfResult = bis.readInt();
		
		return true;
	}

}
