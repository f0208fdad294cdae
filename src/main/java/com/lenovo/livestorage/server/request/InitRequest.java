/*
 * Builds the session-setup command 0x5000. gererateRequest sends the connect token, and
 * parseResponseData reads back a result code and a key string. The key is also stored in the
 * static AESEncode.RSA_PUBLIC_KEY, so the rest of the process sees it. handleResponseOK then hands
 * this request to the listener's onInitSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.util.AESEncode;

public class InitRequest extends RequestSessionBase {
	public static final int RequestId = 0x5000;
	
	public interface InitRequestListener extends RequestBase.OnRequestListener {
		public void onInitSuccess(InitRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}
	public String reqConnectToken;
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqConnectToken);
	}
	public int repResult;//返回结果
	public String reqKey;//KEY字符串
	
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
		reqKey = input.readString();
		// This overwrites a process-wide static, so whichever init response is parsed last decides
		// the value every reader of that field gets.
		AESEncode.RSA_PUBLIC_KEY= reqKey;
		return true;
	}
	
	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		InitRequestListener listener = (InitRequestListener) getRequestListener();
		if (listener != null)
			listener.onInitSuccess(this);
	}
	
	public InitRequest(InitRequestListener listener) {
		super(listener);
	}
}
