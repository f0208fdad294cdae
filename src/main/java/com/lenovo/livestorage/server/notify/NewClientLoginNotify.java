/*
 * Decodes notification 0x9003, a single ClientInfo, and replies with fbkResult as one int. Its
 * parsing matches DeleteClientnfoNotify and differs only in command id and listener interface.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class NewClientLoginNotify extends NotifySessionBase {
	public final static int CmdId = 0x9003;

	public ClientInfo ntfClientInfo;

	public int fbkResult;
	
	public interface NewClientLoginListener extends OnNotifyListener {
		void onNewClientLogin(NewClientLoginNotify notice);
	}
	
	public NewClientLoginNotify(){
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
		// Reuses one ClientInfo across parses, allocating it only while the field is null, so
		// earlier references see later data.
		if(ntfClientInfo == null){
			ntfClientInfo = new ClientInfo();
		}
		ParseDataUtil.parseDataToClientInfo(bis, ntfClientInfo);
		return true;
	}

}
