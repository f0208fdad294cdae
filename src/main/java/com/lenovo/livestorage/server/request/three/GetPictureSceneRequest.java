/*
 * Sends a file id string under command 0x7028 and reads back a result code followed by one int
 * scene value. It then passes the request to an onGetPictureSceneListener.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetPictureSceneRequest extends RequestSessionBase {
	
	public static final int requestId = 0x7028;
	
	public String fileId;
	/**返回码   0成功，非0失败*/
	public int reqResult;
	
	/**
	 * Holds the raw int exactly as read from the response, with no conversion.
	 */
	public int reqPictureScenes;
	
	/**
	 * 添加请求监听
	 */
	public interface onGetPictureSceneListener extends RequestBase.OnRequestListener {
		/**
		 * 获取图片场景返回状态
		 * @param o
		 */
		public void onGetPictureScene(GetPictureSceneRequest o);
	}

	public GetPictureSceneRequest(onGetPictureSceneListener listen) {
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
		boss.writeString(fileId);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		reqResult = stream.readInt();
		// The scene int is read after the result code whatever that code is, so the reader always
		// consumes both ints.
		reqPictureScenes = stream.readInt();
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		onGetPictureSceneListener listener = (onGetPictureSceneListener) getRequestListener();
		if (null != listener) {
			listener.onGetPictureScene(this);
		}
	}
}
