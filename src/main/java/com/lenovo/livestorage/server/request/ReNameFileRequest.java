/*
 * Renames a file with command 0x7007. The request writes the file's URL and then the new name, and
 * the response carries only a result code in repResult. The listener, if any, receives the request
 * through onReNameFileSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class ReNameFileRequest extends RequestSessionBase {

	public static final int RequestId = 0x7007;

	public interface ReNameFileRequestListener extends RequestBase.OnRequestListener {
		public void onReNameFileSuccess(ReNameFileRequest request);
	}
	
	public ReNameFileRequest(ReNameFileRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	public String reqFileUrl;
	public String reqNewFileName;
	public int repResult;
	
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqFileUrl);
		output.writeString(this.reqNewFileName);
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
		// True is returned whatever value repResult holds, so the outcome of the rename is found
		// only in repResult.
		repResult = input.readInt();
		return true;
	}

	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		ReNameFileRequestListener listener = (ReNameFileRequestListener) getRequestListener();
		if (listener != null)
			listener.onReNameFileSuccess(this);
	}

}
