/*
 * Answers an earlier request by sending its id, an int response and a message under command
 * 0x702C. It then reads one int result and passes the request to an onClientResponseListener.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class ClientResponseServerRequest extends RequestSessionBase {

	public static final int requstId = 0x702C;
	
	/**授权请求返回的Message中的Id*/
	public String reqId;
	/**是否同意请求*/
	public int reqRespond;
	/**选择信息*/
	public String reqMessage;

	/**返回值:0，成功；非0，失败*/
	public int reqResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onClientResponseListener extends RequestBase.OnRequestListener {
		/**
		 * 请求连接返回状态
		 * @param o
		 */
		public void onClientResponse(ClientResponseServerRequest o);
	}

	public ClientResponseServerRequest(onClientResponseListener listen) {
		super(listen);
	}

	@Override
	public int getCmdId() {
		return requstId;
	}

	/**
	 * 打包主请求
	 */
	@Override
	public void gererateRequest(BinaryOutputStream boss) {
		// The order id, respond, message is the wire layout; reqRespond goes out as an int between
		// the two strings.
		boss.writeString(reqId);
		boss.writeInt(reqRespond);
		boss.writeString(reqMessage);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		// Only the result code comes back, and no other field of the request is changed by
		// parsing.
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onClientResponseListener listener = (onClientResponseListener) getRequestListener();
		if (null != listener) {
			listener.onClientResponse(this);
		}
	}
}
