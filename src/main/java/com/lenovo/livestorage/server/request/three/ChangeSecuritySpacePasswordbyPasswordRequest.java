/*
 * Sends the old security-space password followed by a counted list of SecurityInfo records under
 * command 0x7027, then reads one int result into repResult. ParseDataUtil serializes the list one
 * record at a time, and the listener receives this request to read the outcome.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.List;

public class ChangeSecuritySpacePasswordbyPasswordRequest extends RequestSessionBase {

	public static final int requstId = 0x7027;
	
	/**密保空间旧密码*/
	public String reqOldPsw;
	/**密保问题列表*/
	public List<SecurityInfo> reqSecurity;
	
	/**返回值:0 : 密保空间密码设置成功；其他：密保空间密码设置失败*/
	public int repResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onRestPrivateSpacePasswordListener extends RequestBase.OnRequestListener {
		/**
		 * 请求连接返回状态
		 * @param o
		 */
		public void onRestPrivateSpacePassword(ChangeSecuritySpacePasswordbyPasswordRequest o);
	}

	public ChangeSecuritySpacePasswordbyPasswordRequest(onRestPrivateSpacePasswordListener listen) {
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
		boss.writeString(reqOldPsw);
		// A null list and an empty list both go out as a count of 0 with no records, so a count
		// always follows the password. With two entries, the stream holds the password, the int 2,
		// then two records in list order.
		if (null != reqSecurity && reqSecurity.size() > 0) {
			boss.writeInt(reqSecurity.size());
			for (int i = 0; i < reqSecurity.size(); i++) {
				ParseDataUtil.parseSecuritynfoToData(reqSecurity.get(i), boss);
			}
		} else {
			boss.writeInt(0);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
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
