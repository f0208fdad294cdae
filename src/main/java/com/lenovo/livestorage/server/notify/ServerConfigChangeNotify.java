/*
 * Decodes notification 0x9000, whose body is one ServerInfo, and replies with fbkResult as a
 * single int. Each parse writes a debug log line and fills a new ServerInfo. It assigns the new
 * object to ntfServerInfo only after ParseDataUtil returns, so the field never points at a partly
 * parsed object.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class ServerConfigChangeNotify extends NotifySessionBase {
	
	private static final String TAG = null;
	
	public final static int CmdId = 0x9000;

	public ServerInfo ntfServerInfo;
	
	public int fbkResult;
	
	public interface ServerConfigChangeListener extends OnNotifyListener {
		void onServerConfigChanged(ServerConfigChangeNotify notice);
	}

	public ServerConfigChangeNotify() {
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
		LogUtil.d(TAG, "  parseNotifyData ");
		// A new object per parse leaves any ServerInfo a listener kept from an earlier notice
		// untouched.
		ServerInfo si = new ServerInfo();
		ParseDataUtil.parseDataToServerInfo( bis, si);
		ntfServerInfo = si;
		return true;
	}
	
}
