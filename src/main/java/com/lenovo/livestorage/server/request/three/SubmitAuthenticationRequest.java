/*
 * Writes reqAuthentication as the only string in the request body under command 0x5001, which lies
 * outside the 0x70xx codes used by the other requests in this package. It reads back one int
 * result code and reports the request to an onSubmitAuthenticationListener.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * Submits the authentication string to the server.
 */
public class SubmitAuthenticationRequest extends RequestSessionBase {

	public static final int RequestId = 0x5001;
	
	/**
	 * authentication
	 */
	public String reqAuthentication;
	
	/**
	 * 返回码   0成功，非0失败
	 */
	public int reqResult;
	
	
	/**
	 * 添加请求监听
	 */
	public interface onSubmitAuthenticationListener extends RequestBase.OnRequestListener {
		/**
		 * check post result
		 * @param o
		 */
		public void onSubmitAuthentication(SubmitAuthenticationRequest o);
	}

	public SubmitAuthenticationRequest(onSubmitAuthenticationListener listen) {
		super(listen);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}
	
	/**
	 * 打包主请求
	 */
	@Override
	public void gererateRequest(BinaryOutputStream boss) {
		boss.writeString(reqAuthentication);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		// The result code is the whole response. Returning true does not mean the string was
		// accepted; only reqResult tells that.
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onSubmitAuthenticationListener l = (onSubmitAuthenticationListener) getRequestListener();
		if (l != null) {
			l.onSubmitAuthentication(this);
		}
	}
}
