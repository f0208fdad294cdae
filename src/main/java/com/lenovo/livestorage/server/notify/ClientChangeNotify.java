/*
 * Decodes notification 0x9005, an int state followed by one ClientInfo, and replies with fbkResult
 * as a single int. Unlike the login and delete notifies, each parse builds a fresh ClientInfo. A
 * ClientInfo reference a listener kept from an earlier notice therefore keeps its old contents.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class ClientChangeNotify extends NotifySessionBase {
	public final static int CmdId = 0x9005;

	public int ntfState;
	public ClientInfo ntfClientInfo;

	public int fbkResult;
	
	public interface onClientChangeListener extends OnNotifyListener {
		void onClientChange(ClientChangeNotify notice);
	}
	
	public ClientChangeNotify(){
		super(null);
	}
	
	@Override
	public int getCmdId() {
		return CmdId;
	}

	@Override
	public void gererateFeedback(BinaryOutputStream bos) {
		bos.writeInt(fbkResult);
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream bis) {
		// The state int comes first in the stream, before the client record.
		ntfState = bis.readInt();
		ClientInfo ci = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(bis, ci);
		ntfClientInfo = ci;
		return true;
	}

}
