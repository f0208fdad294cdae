/*
 * Packs the old and new private-space passwords as two strings under command 0x7023 and reads one
 * int result into repResult. It then hands the request to an onRestPrivateSpacePasswordListener,
 * which reads that result.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class ChangePrivateSpacePasswordbyPasswordRequest extends RequestSessionBase {

	public static final int requstId = 0x7023;
	
	/**旧的密码*/
	public String reqOldPsw;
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
		public void onRestPrivateSpacePassword(ChangePrivateSpacePasswordbyPasswordRequest o);
	}

	public ChangePrivateSpacePasswordbyPasswordRequest(onRestPrivateSpacePasswordListener listen) {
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
		// The old password is written before the new one, so swapping these two lines swaps the
		// values the receiver gets.
		boss.writeString(reqOldPsw);
		boss.writeString(reqNewPsw);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		// Returns true whatever the code is, so callers must tell success from failure by testing
		// repResult.
		repResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onRestPrivateSpacePasswordListener listener = (onRestPrivateSpacePasswordListener) getRequestListener();
		if (null != listener) {
			listener.onRestPrivateSpacePassword(this);
		}
	}
}
