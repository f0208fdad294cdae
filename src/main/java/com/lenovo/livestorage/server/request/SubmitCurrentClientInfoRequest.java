/*
 * Registers the current device with command 0x8004. The request writes hardware type, model and
 * serial number. The response gives a result code followed by the server's ClientInfo for this
 * client, decoded into repClientInfo. onSubmitCurrentClientInfoSuccess receives the request
 * afterwards.
 */
package com.lenovo.livestorage.server.request;

import android.os.Build;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class SubmitCurrentClientInfoRequest extends RequestSessionBase {

	public static final int RequestId = 0x8004;
	
	public SubmitCurrentClientInfoRequest(
			SubmitCurrentClientInfoRequestListener listener) {
		super(listener);
	}

	public interface SubmitCurrentClientInfoRequestListener extends RequestBase.OnRequestListener {
		public void onSubmitCurrentClientInfoSuccess(SubmitCurrentClientInfoRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}
	
	/**
	 * The defaults are taken from android.os.Build when the object is created, so they describe
	 * the device this code runs on unless changed before generation.
	 */
	public int clientType = 1;//硬件类型
	public String clientMode = Build.MODEL;//硬件型号
	public String clientSerialno = Build.SERIAL;//客户端唯一标识符

	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeInt(this.clientType);
		output.writeString(this.clientMode);
		output.writeString(this.clientSerialno);
	}
	
	
	
	public int repResult;//返回结果
	public ClientInfo repClientInfo;//客户端信息
	
	/**
	 * 解析应答数据
	 * 
	 * @param input
	 *            应答数据缓冲区
	 * @return 解析是否成功
	 */
	@Override
	public boolean parseResponseData(BinaryInputStream input) {
		repResult = input.readInt();
		// A fresh ClientInfo is created on each parse and filled in place from the stream, right
		// after the result code.
		repClientInfo = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(input, repClientInfo);
		return true;
	}
	
	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		SubmitCurrentClientInfoRequestListener listener = (SubmitCurrentClientInfoRequestListener) getRequestListener();
		if (listener != null)
			listener.onSubmitCurrentClientInfoSuccess(this);
	}
	
	
}
