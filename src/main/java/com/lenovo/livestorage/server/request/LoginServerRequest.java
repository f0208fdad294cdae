/*
 * Performs login with command 0x6001. The request writes PIN code, client type, name, serial
 * number and an extensions string, in that order. The response is read strictly in wire order:
 * result, login status, session, token, a ServerInfo block and then a ClientInfo block. While
 * parsing, the server's extensions JSON is turned into static feature switches in MyConstants that
 * are shared across the app. Success is reported through onLoginServerSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;
import com.lenovo.livestorage.util.MyConstants;

import org.json.JSONObject;

public class LoginServerRequest extends RequestSessionBase {
	public static final int RequestId = 0x6001;
	
	public interface LoginServerRequestListener extends RequestBase.OnRequestListener {
		public void onLoginServerSuccess(LoginServerRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}
	public String reqPinCode;
	public int reqClientType;//客户端类型
	public String reqClientName;//客户端名称
	public String reqClientSerialno;//Client SerialNo
	/**
	 * Filled once when the object is built, so a caller can replace it before the request is
	 * generated.
	 */
	public String reqExtensions = ClientInfo.refectExtension();//扩展，json字符串
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqPinCode);
		output.writeInt(this.reqClientType);
		output.writeString(this.reqClientName);
		output.writeString(this.reqClientSerialno);
		output.writeString(this.reqExtensions);
	}
	public int repResult;//返回结果
	public int repLoginStatus;//登录状态
	public String repSession;//session信息
	public String repToken;//登录标志
	public ServerInfo reqServerInfo;//服务端信息
	public ClientInfo reqClientInfo;//客户端信息
	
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
		repLoginStatus = input.readInt();
		repSession = input.readString();
		repToken = input.readString();
		ServerInfo serverInfo = new ServerInfo();
		// The ServerInfo block must be consumed before the ClientInfo block below, because both
		// are read from the same advancing stream.
		ParseDataUtil.parseDataToServerInfo(input, serverInfo );
		reqServerInfo = serverInfo;
		LogUtil.d("GetServerInfo", "repServerInfo = " + reqServerInfo.toString());
		String jStr = reqServerInfo.serverExtensions;
		try {
			// Any exception here falls to the catch and turns all three switches off, such as a
			// missing or malformed JSON string or no "feature" object. A missing
			// IsSupportPrivacyspace key gives false through optBoolean. Example:
			// {"feature":{"IsSupportPrivacyspace":true}} sets both flags true and the filter type
			// to 1.
			MyConstants.SHOW_PRIVATE = new JSONObject(jStr).getJSONObject("feature").optBoolean("IsSupportPrivacyspace");
			MyConstants.SHOW_SPEECH = MyConstants.SHOW_PRIVATE;
			MyConstants.SHOW_SCENEFILTER_TYPE = MyConstants.SHOW_PRIVATE ? 1 : 0;
		} catch (Exception e) {
			MyConstants.SHOW_PRIVATE = false;
			MyConstants.SHOW_SPEECH = false;
			MyConstants.SHOW_SCENEFILTER_TYPE = 0;
		}
		ClientInfo clientInfo = new ClientInfo();
		ParseDataUtil.parseDataToClientInfo(input, clientInfo );
		reqClientInfo = clientInfo;
		return true;
	}
	
	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		LoginServerRequestListener listener = (LoginServerRequestListener) getRequestListener();
		if (listener != null)
			listener.onLoginServerSuccess(this);
	}
	
	
	
	public LoginServerRequest(LoginServerRequestListener listener) {
		super(listener);
	}
}
