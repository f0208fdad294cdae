/*
 * Decodes notification 0x9007: three strings (request id, destination client id, source client id)
 * and then a long timeout, read in that fixed order. No feedback bytes are written. Like
 * ServerRespondNotify, it names its constant cmdId in lower case.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;

public class RequestMessageNotify extends NotifySessionBase {
	public final static int cmdId = 0x9007;

	public String ntfRequestId;
	public String ntfDestClientId;
	public String ntfSrcClientId;
	public Long ntfTimeOut;
	
	
	public interface onRequestMessageListener extends OnNotifyListener {
		void onRequestMessage(RequestMessageNotify notice);
	}
	
	public RequestMessageNotify(){
		super(null);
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
		ntfRequestId = bis.readString();
		ntfDestClientId = bis.readString();
		ntfSrcClientId = bis.readString();
		// The read long is boxed into the Long field, which stays null until the first parse.
		ntfTimeOut = bis.readLong();
		return true;
	}

}
