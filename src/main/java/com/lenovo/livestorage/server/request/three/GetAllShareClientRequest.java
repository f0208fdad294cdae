/*
 * Asks for sharing-client information under command 0x702E with an empty request body, and reads
 * back a result code followed by one ClientInfo record. ParseDataUtil decodes the record into a
 * fresh object before it is stored in reqClientInfo, and the listener then reads both fields.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class GetAllShareClientRequest extends RequestSessionBase{
	
	public static final int requestId = 0x702E;
	
	/**返回码   0成功，非0失败*/
	public int reqResult;
	/**收授权者信息*/
	public ClientInfo reqClientInfo;
	
	/**
	 * 添加请求监听
	 */
	public interface onGetAllShareClientListener extends RequestBase.OnRequestListener {
		/**
		 * 获取共享客户端返回状态
		 * @param o
		 */
		public void onGetAllShareClient(GetAllShareClientRequest o);
	}

	public GetAllShareClientRequest(onGetAllShareClientListener listen) {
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
		
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		reqResult = stream.readInt();
		// The ClientInfo is parsed whatever reqResult says, so the reader expects its fields to
		// follow the code in every response. A new object on each parse replaces any earlier one
		// instead of editing it.
		ClientInfo info = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(stream, info);
		reqClientInfo = info;
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onGetAllShareClientListener listener = (onGetAllShareClientListener) getRequestListener();
		if (null != listener) {
			listener.onGetAllShareClient(this);
		}
	}
}
