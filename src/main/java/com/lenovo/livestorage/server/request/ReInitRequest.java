/*
 * Re-establishes a session with command 0x0011 by sending the connect token and then the client
 * token as two strings. parseResponseData consumes nothing from the response and reports success,
 * so repResult keeps its default of 0. handleResponseOK then calls onReInitSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class ReInitRequest extends RequestSessionBase {
	public static final int RequestId = 0x0011;
	
	public interface ReInitRequestListener extends RequestBase.OnRequestListener {
		public void onReInitSuccess(ReInitRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}
	public String reqConnectToken;
	public String reqPhoneTokne;//client token
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		// Order matters on the wire: connect token first, client token second.
		output.writeString(this.reqConnectToken);
		output.writeString(this.reqPhoneTokne);
	}
	public short repResult;//返回结果
	
	/**
	 * 解析应答数据
	 * 
	 * @param input
	 *            应答数据缓冲区
	 * @return 解析是否成功
	 */
	@Override
	public boolean parseResponseData(BinaryInputStream input) {
		return true;
	}
	
	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		ReInitRequestListener listener = (ReInitRequestListener) getRequestListener();
		if (listener != null)
			listener.onReInitSuccess(this);
	}
	
	public ReInitRequest(ReInitRequestListener listener) {
		super(listener);
	}
}
