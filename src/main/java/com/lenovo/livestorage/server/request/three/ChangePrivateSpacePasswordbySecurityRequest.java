/*
 * Sends four strings (client id, security question id, answer and new password) under command
 * 0x7026 and reads one int result. Its listener interface shares its name with the one in
 * ChangePrivateSpacePasswordbyPasswordRequest, but the two are distinct nested types.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class ChangePrivateSpacePasswordbySecurityRequest extends RequestSessionBase {

	public static final int requstId = 0x7026;
	
	/**Client端ID*/
	public String reqClientId;
	/**密保问题ID*/
	public String reqSecurityId;
	/**密保问题答案*/
	public String reqSecurity;
	/**新密码*/
	public String reqNewPsw;
	
	/**返回值:0 : 重置密码成功；其他：重置密码失败*/
	public int repResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onRestPrivateSpacePasswordListener extends RequestBase.OnRequestListener {
		/**
		 * 请求连接返回状态
		 * @param o
		 */
		public void onRestPrivateSpacePassword(ChangePrivateSpacePasswordbySecurityRequest o);
	}

	public ChangePrivateSpacePasswordbySecurityRequest(onRestPrivateSpacePasswordListener listen) {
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
		// These four writes fix the wire order: client id, question id, answer, new password, each
		// written as a string.
		boss.writeString(reqClientId);
		boss.writeString(reqSecurityId);
		boss.writeString(reqSecurity);
		boss.writeString(reqNewPsw);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		repResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		// The constructor only accepts this class's nested listener type, so the cast matches
		// whatever was passed in, and a null listener is skipped.
		onRestPrivateSpacePasswordListener listener = (onRestPrivateSpacePasswordListener) getRequestListener();
		if (null != listener) {
			listener.onRestPrivateSpacePassword(this);
		}
	}
}
