/*
 * Sends the private-space password followed by a counted list of SecurityInfo question-and-answer
 * records under command 0x7022, then reads one int result into reqResult. ParseDataUtil writes the
 * records in list order, and the listener receives the request to read the result.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.List;

public class OpenPrivateSpaceRequest extends RequestSessionBase {

	public static final int requestId = 0x7022;
	
	/**密保空间密码*/
	public String reqPassword;
	/**密保问答*/
	public List<SecurityInfo> reqSecurity;
	
	/**返回值:0 : 验证成功；其他：验证失败*/
	public int reqResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onOpenPrivateSpaceListener extends RequestBase.OnRequestListener {
		/**
		 * 开启密保空间返回状态
		 * @param o
		 */
		public void onOpenPrivateSpace(OpenPrivateSpaceRequest o);
	}

	public OpenPrivateSpaceRequest(onOpenPrivateSpaceListener listen) {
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
		boss.writeString(reqPassword);
		// A null or empty reqSecurity sends only the password and a count of 0. With three
		// entries, it sends the password, the int 3, then three records, so the count always
		// follows the password.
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
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onOpenPrivateSpaceListener listener = (onOpenPrivateSpaceListener) getRequestListener();
		if (null != listener) {
			listener.onOpenPrivateSpace(this);
		}
	}
}
