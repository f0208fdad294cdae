/*
 * Fetches unread file records after a given time, paged by start position and count, under command
 * 0x702D. The response carries a result code, a new time, then a length-prefixed list of
 * UnreadFileInfo records. Each record is decoded by ParseDataUtil and given a parentPath before it
 * is added to reqList.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetUnReadFileRequest extends RequestSessionBase{
	
	public static final int requstId = 0x702D;
	
	/**Client端上次读取最后一个更新文件的时间*/
	public long reqTime;
	/**Client端上传的起始位置*/
	public int startPosition;
	/**Client端上传的查询数量*/
	public int count;
	
	/**返回值:0 : 查询成功；其他：查询失败*/
	public int reqResult;
	/**服务端返回的新时间*/
	public long reqNewTime;
	/**未读文件列表*/
	public List<UnreadFileInfo> reqList;
	
	/**
	 * 添加请求监听
	 */
	public interface onGetUnReadFileListener extends RequestBase.OnRequestListener {
		/**
		 * 状态
		 * @param o
		 */
		public void onGetFile(GetUnReadFileRequest o);
	}

	public GetUnReadFileRequest(onGetUnReadFileListener listen) {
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
		boss.writeLong(reqTime);
		boss.writeInt(startPosition);
		boss.writeInt(count);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		reqResult = stream.readInt();
		// The new time is a long read before the list length, so the order result, time, count
		// must match what the sender writes.
		reqNewTime = stream.readLong();
		// reqList is a new list on every parse, so after a zero or negative length the listener
		// sees an empty list rather than null.
		reqList = new ArrayList<UnreadFileInfo>();
		int len = stream.readInt();
		if(len > 0) {
			for(int i = 0; i <len; i++) {
			UnreadFileInfo f =new UnreadFileInfo();
			ParseDataUtil.parseDataToUnreadFileInfo(stream, f);
			// parentPath is not read from the stream; it is computed from the filePath that was
			// just parsed.
			f.parentPath = f.getParentPath(f.filePath);
			reqList.add(f);
			}
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		onGetUnReadFileListener listener = (onGetUnReadFileListener) getRequestListener();
		if (null != listener) {
			listener.onGetFile(this);
		}
	}
}
