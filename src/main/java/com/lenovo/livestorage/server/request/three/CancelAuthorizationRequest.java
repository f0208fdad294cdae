/*
 * Sends one string id under command 0x702F, reads back a single int result code, and hands the
 * finished request to an onCancelAuthorizationListener. Callers set reqId before the request is
 * packed, and the listener reads reqResult from the object it receives.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class CancelAuthorizationRequest extends RequestSessionBase {
	
	/**
	 * Command code returned by getCmdId.
	 */
	public static final int requestId = 0x702F;
	
	/**请求参数*/
	public String reqId;

	/**请求连接结果0，成功；非0，失败*/
	public int reqResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onCancelAuthorizationListener extends RequestBase.OnRequestListener {
		/**
		 * 取消授权返回状态
		 * @param o
		 */
		public void onCancelAuthorization(CancelAuthorizationRequest o);
	}

	public CancelAuthorizationRequest(RequestBase.OnRequestListener listen) {
		super(listen);
	}

	@Override
	public int getCmdId() {
		return requestId;
	}
	
	/**
	 * 打包主请求
	 */
	@Override
	public void gererateRequest(BinaryOutputStream boss) {
		boss.writeString(reqId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		// The constructor accepts any OnRequestListener, but this cast throws ClassCastException
		// unless the listener implements onCancelAuthorizationListener; a null listener passes the
		// cast and is skipped.
		onCancelAuthorizationListener listener = (onCancelAuthorizationListener) getRequestListener();
		if (null != listener) {
			listener.onCancelAuthorization(this);
		}
	}
}
