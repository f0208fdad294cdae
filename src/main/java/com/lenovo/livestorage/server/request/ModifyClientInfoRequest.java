/*
 * Sends command 0x8000 to update a client's record. gererateRequest serialises id, type, name and
 * auto-backup directory from reqClientInfo, followed by a counted list of extra backup
 * directories. The response is just a result code. reqClientInfo must be assigned before
 * generation, and completion goes to onModifyClientInfoSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;

public class ModifyClientInfoRequest extends RequestSessionBase {

	public static final int RequestId = 0x8000;
	
	public interface ModifyClientInfoRequestListener extends RequestBase.OnRequestListener {
		public void onModifyClientInfoSuccess(ModifyClientInfoRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}
	public ClientInfo reqClientInfo;//客户端信息
	
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqClientInfo.id);
		output.writeInt(this.reqClientInfo.clientType);
		output.writeString(this.reqClientInfo.clientName);
		output.writeString(this.reqClientInfo.clientAutoBackupDir);
		
		// A null array and an empty array both encode as a count of 0 with no strings after it, so
		// a count is written in every case.
		if(reqClientInfo.clientExpBackupDir ==null || reqClientInfo.clientExpBackupDir.length == 0){
			output.writeInt(0);
		}else {
			int expBackupDirCount = reqClientInfo.clientExpBackupDir.length;
			// The count precedes the entries. For example, {"/a","/b"} writes 2, then "/a", then
			// "/b".
			output.writeInt(expBackupDirCount);
			for(int i = 0; i < expBackupDirCount ; i++){
				output.writeString(reqClientInfo.clientExpBackupDir[i]);
			}
		}
	}
	public int repResult;//返回结果
	
	/**
	 * 解析应答数据
	 * 
	 * @param input
	 *            应答数据缓冲区
	 * @return 解析是否成功
	 */
	@Override
	public boolean parseResponseData(BinaryInputStream input) {
		repResult = input.readInt();
		return true;
	}
	
	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		ModifyClientInfoRequestListener listener = (ModifyClientInfoRequestListener) getRequestListener();
		if (listener != null)
			listener.onModifyClientInfoSuccess(this);
	}
	
	public ModifyClientInfoRequest(ModifyClientInfoRequestListener listener) {
		super(listener);
	}
}
