/*
 * Decodes notification 0x9004, whose body is a single ClientInfo, and replies with fbkResult
 * written as one int.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class DeleteClientnfoNotify extends NotifySessionBase {
	public final static int CmdId = 0x9004;

	public ClientInfo ntfClientInfo;

	public int fbkResult;
	
	
	public interface DeleteClientnfoListener extends OnNotifyListener {
		void onDeleteClientnfo(DeleteClientnfoNotify notice);
	}
	
	public DeleteClientnfoNotify(){
		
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
		// The ClientInfo is allocated only while the field is null and is refilled in place
		// afterwards. Anyone holding ntfClientInfo from an earlier notice sees it change on the
		// next parse.
		if(ntfClientInfo == null){
			ntfClientInfo = new ClientInfo();
		}
		ParseDataUtil.parseDataToClientInfo(bis, ntfClientInfo);
		return true;
	}

}
