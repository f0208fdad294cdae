/*
 * Sends an event record with command 0x701E: category, action, label, an integer value and a
 * counted list of key/value pairs. addUserParam builds that list from a client id and an optional
 * label, and it must be called before generation for the list to be sent. The response's result
 * code lands in ReqResult, which stays -1 until a response is parsed. onRequstResult then receives
 * the request.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.bean.UserParam;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

import java.util.ArrayList;
import java.util.List;

public class PostBigDataRequest extends RequestSessionBase {

	public static final int RequestId = 0x701E;
	
	private static final String KEY_CLIENT_TYPE = "client_type";
	private static final String KEY_CLIENT_ID = "client_id";
	private static final String KEY_LABLES = "labels";
	private static final String DEFAULT_CLIENT_TYPE = "android";
	private static final String DEFAULT_REQUST_EVENT_CATEGORY = "software";

	// Actions and labels
	public static final String REQUEST_EVENT_ACTION_SERVER_PICTURE 		= "server_picture";
	public static final String REQUEST_EVENT_ACTION_SERVER_SERVICE 		= "server_service";
	public static final String REQUEST_EVENT_LABLE_CLIENT_BACK_UP 		= "client_backup";
	public static final String REQUEST_EVENT_LABLE_PICTURE_CLICK 		= "picture_label_click";
	
	public String ReqEventCategory = DEFAULT_REQUST_EVENT_CATEGORY;// 类型
	public String ReqEventAction; // 事件
	public String ReqEventLabel; // 事件标签
	public int ReqValue = 1; // 事件标签值
	public List<UserParam> ReqListParams;
	public int ReqResult = -1;

	public interface PostBigDataRequestListener extends RequestBase.OnRequestListener {
		public void onRequstResult(PostBigDataRequest result);
	}

	public PostBigDataRequest(PostBigDataRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream output) { // 请求内容
		output.writeString(this.ReqEventCategory);
		output.writeString(this.ReqEventAction);
		output.writeString(this.ReqEventLabel);
		output.writeInt(this.ReqValue);

		// A null list and an empty list both produce a count of 0 with no pairs after it.
		if (ReqListParams == null || ReqListParams.size() == 0) {
			output.writeInt(0);
		} else {
			output.writeInt(ReqListParams.size());
			// Each pair is written key first, then value.
			for (UserParam u : ReqListParams) {
				output.writeString(u.getKey());
				output.writeString(u.getValue());
			}
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream input) { // 解析应答数据
		this.ReqResult = input.readInt();
		return true;
	}
	
	public void addUserParam(String[] arg) {
		// Replaces any earlier list rather than appending to it. arg must hold at least one
		// element, or arg[0] throws.
		ReqListParams = new ArrayList<UserParam>();

		UserParam u = new UserParam(KEY_CLIENT_TYPE, DEFAULT_CLIENT_TYPE);
		ReqListParams.add(u);

		UserParam u1 = new UserParam(KEY_CLIENT_ID, arg[0]);
		ReqListParams.add(u1);

		// Only a length of exactly 2 adds the labels entry. For example, {"id7","x"} gives 3 pairs
		// (client_type=android, client_id=id7, labels=x), while a 3-element array gives just the
		// first two pairs.
		if (arg.length == 2) {
			UserParam u2 = new UserParam(KEY_LABLES, arg[1]);
			ReqListParams.add(u2);
		}
	}

	@Override
	public void handleResponseOK() { // 提交数据成功回调
		PostBigDataRequestListener req = (PostBigDataRequestListener) getRequestListener();
		if (req != null) {
			req.onRequstResult(this);
		}
	}
}
