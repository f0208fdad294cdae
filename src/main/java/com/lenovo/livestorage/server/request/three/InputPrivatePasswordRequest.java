/*
 * Sends a client id and a PIN string under command 0x7024 to check the private-space password. It
 * reads one int result into reqResult and passes the request to an onInputPrivatePssswordListener.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class InputPrivatePasswordRequest extends RequestSessionBase {

	public static final int requstId = 0x7024;
	
	/**Client端ID*/
	public String reqClientId;
	/**密码*/
	public String reqPinCode;
	
	/**返回值:0 : 验证成功；其他：验证失败*/
	public int reqResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onInputPrivatePssswordListener extends RequestBase.OnRequestListener {
		/**
		 * 密码验证返回状态
		 * @param o
		 */
		public void onInputPrivatePassowrd(InputPrivatePasswordRequest o);
	}

	public InputPrivatePasswordRequest(onInputPrivatePssswordListener listen) {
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
		// The client id is written before the PIN, both as strings.
		boss.writeString(reqClientId);
		boss.writeString(reqPinCode);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		// Parsing returns true for any code, so the listener must test reqResult itself.
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onInputPrivatePssswordListener listener = (onInputPrivatePssswordListener) getRequestListener();
		if (null != listener) {
			listener.onInputPrivatePassowrd(this);
		}
	}
}
