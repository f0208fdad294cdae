/*
 * Removes an upload task with command 0x7013. The request writes the task id followed by a counted
 * list of file tokens, and the response yields a result code in repResult. Completion is reported
 * through uploadTaskRemovedSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class RemoveUploadTaskRequest extends RequestSessionBase {

	public static final int RequestId = 0x7013;

	public interface RemoveUploadTaskListener extends RequestBase.OnRequestListener {
		public void uploadTaskRemovedSuccess(RemoveUploadTaskRequest request);
	}

	public RemoveUploadTaskRequest(RemoveUploadTaskListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	public String reqTaskId;
	public String[] reqFileTokenList;
	public int repResult;
	
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqTaskId);
		// reqFileTokenList must be set before generation. An empty array writes a count of 0 and
		// no tokens, while {"t1","t2"} writes 2, "t1", "t2".
		int arrayLen = this.reqFileTokenList.length;
		output.writeInt(arrayLen);
		for (int i = 0; i < arrayLen; i ++) {
			output.writeString(this.reqFileTokenList[i]);
		}
	}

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
		RemoveUploadTaskListener listener = (RemoveUploadTaskListener) getRequestListener();
		if (listener != null)
			listener.uploadTaskRemovedSuccess(this);
	}

}
