/*
 * Sends a file id string and an int scene value under command 0x7029, reads back one int result,
 * then passes the request to an onSetPictureSceneListener.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class SetPictureSceneRequest extends RequestSessionBase {

	public static final int requestId = 0x7029;

	/**请求参数*/
	public String reqFileId;
	/**
	 * Written as an int straight after reqFileId, with no range check applied here.
	 */
	public int reqPictureScene;
	
	/**返回码   0成功，其他失败*/
	public int reqResult;
	
	/**
	 * 添加请求监听
	 */
	public interface onSetPictureSceneListener extends RequestBase.OnRequestListener {
		/**
		 * 设置图片场景返回状态
		 * @param o
		 */
		public void onSetPictureScene(SetPictureSceneRequest o);
	}

	public SetPictureSceneRequest(onSetPictureSceneListener listen) {
		super(listen);
	}

	@Override
	public int getCmdId() {
		return requestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream boss) {
		boss.writeString(reqFileId);
		boss.writeInt(reqPictureScene);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		// Only the result code is read; reqFileId and reqPictureScene keep the values that were
		// sent.
		reqResult = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onSetPictureSceneListener listener = (onSetPictureSceneListener) getRequestListener();
		if (null != listener) {
			listener.onSetPictureScene(this);
		}
	}

}
