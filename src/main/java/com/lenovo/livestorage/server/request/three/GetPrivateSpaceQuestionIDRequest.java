/*
 * Sends a client id under command 0x7025 and reads back a result code and a length-prefixed list
 * of security-question id strings. The strings are collected in a list and then copied into
 * repSecurityIds, an array of exactly that size, before the listener is told.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

import java.util.ArrayList;
import java.util.List;

public class GetPrivateSpaceQuestionIDRequest extends RequestSessionBase {

	public static final int requestId = 0x7025;
	
	/**Client端ID*/
	public String reqClientId;
	/**返回值:0 : 获取密保问题ID集合成功；其他：获取密保问题ID集合失败*/
	public int repResult;
	/**密保问题ID集合*/
	public String[] repSecurityIds;
	
	/**
	 * 添加请求监听
	 */
	public interface GetPrivateSpaceQuestionIDListener extends RequestBase.OnRequestListener {
		/**
		 * 状态
		 * @param o
		 */
		public void onGetPrivateSpaceQuestionID(GetPrivateSpaceQuestionIDRequest o);
	}

	public GetPrivateSpaceQuestionIDRequest(GetPrivateSpaceQuestionIDListener listen) {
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
		boss.writeString(reqClientId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		repResult = stream.readInt();
		
		int len = stream.readInt();
		// For a length of 0 or below, repSecurityIds is not assigned and stays null on a fresh
		// request. For a length of 2, it becomes a two-element array in stream order.
		if(len > 0) {
			List<String> ids = new ArrayList<String>();
			for(int i = 0; i < len; i ++) {
				String key = stream.readString();
				ids.add(key);
			}
			repSecurityIds = ids.toArray(new String[ids.size()]);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetPrivateSpaceQuestionIDListener listener = (GetPrivateSpaceQuestionIDListener) getRequestListener();
		if (null != listener) {
			listener.onGetPrivateSpaceQuestionID(this);
		}
	}
}
