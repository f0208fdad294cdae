/*
 * Queries file ids by a time, a start position and a count under command 0x7030. It reads back a
 * result code and a length-prefixed list of int ids into reqFileIds. Callers set the three query
 * fields before packing, and the listener gets the request after parsing.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

import java.util.ArrayList;
import java.util.List;

public class GetDeleteFileIdRequest extends RequestSessionBase {
	
	public static final int requstId = 0x7030;
	
	/**Client端上传的时间*/
	public long reqTime;
	/**Client端上传的起始位置*/
	public int startPosition;
	/**Client端上传的查询数量*/
	public int count;
	
	/**返回值:0 : 成功；其他：失败*/
	public int reqResult;
	/**查询得到的文件id列表*/
	public int[] reqFileIds;

	/**
	 * 添加请求监听
	 */
	public interface onDeleteFileIdListener extends RequestBase.OnRequestListener {
		/**
		 * 状态
		 * @param o
		 */
		public void onGetFile(GetDeleteFileIdRequest o);
	}

	public GetDeleteFileIdRequest(onDeleteFileIdListener listen) {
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
		// reqTime goes out as a long, ahead of the two ints.
		boss.writeLong(reqTime);
		boss.writeInt(startPosition);
		boss.writeInt(count);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		reqResult = stream.readInt();
		// A length of 0 or below reads no ids and leaves reqFileIds as an empty array, not null. A
		// length of 3 followed by 5, 9 and 12 gives {5, 9, 12}.
		int len = stream.readInt();
		List<Integer> ids = new ArrayList<Integer>();
		if(len > 0) {
			for(int i = 0; i <len; i++) {
			int id =stream.readInt();
			ids.add(id);
			}
		}
		reqFileIds = new int[ids.size()];
		for(int i = 0; i < reqFileIds.length; i++) {
			reqFileIds[i] = ids.get(i);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		onDeleteFileIdListener listener = (onDeleteFileIdListener) getRequestListener();
		if (null != listener) {
			listener.onGetFile(this);
		}
	}
}
