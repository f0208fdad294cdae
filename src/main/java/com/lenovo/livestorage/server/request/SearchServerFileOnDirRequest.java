/*
 * Searches files within one directory with command 0x7002. The request writes keyword, target
 * directory, client id, start index, count and sort mode. The response is a result code followed
 * by a counted run of file records decoded into repFileInfoList. The reply layout is the same as
 * in SearchServerFileOnCategoryRequest; the request differs by sending a directory string instead
 * of a type code. Results go to onServerFileSearched.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchServerFileOnDirRequest extends RequestSessionBase {

	public static final int RequestId = 0x7002;

	public interface SearchServerFileOnDirRequestListener extends
			RequestBase.OnRequestListener {
		public void onServerFileSearched(SearchServerFileOnDirRequest request);
	}

	public SearchServerFileOnDirRequest(SearchServerFileOnDirRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}
	public String reqKey;// 关键字搜索
	public String reqTargetDir;// 查询的目录
	/**
	 * "-1" selects all clients, the same value as
	 * SearchServerFileOnCategoryRequest.REQUEST_CLIENTID_ALL.
	 */
	public String reqClientId;// 如果为-1查询所有，否则查询该ID下的图片
	public int reqStartIndex;// 起始标号，一般为0
	public int reqCount;// 返回数量
	public int reqSortMode;// 排序方式
	public int repResult;// 返回结果
	public List<FileInfo> repFileInfoList;// 文件信息列表

	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqKey);
		output.writeString(this.reqTargetDir);
		output.writeString(this.reqClientId);
		output.writeInt(this.reqStartIndex);
		output.writeInt(this.reqCount);
		output.writeInt(this.reqSortMode);
	}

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

		// Rebuilt on each parse. A count of 3 reads three FileInfo records in stream order, and a
		// count of 0 leaves an empty list.
		repFileInfoList = new ArrayList<FileInfo>();
		int itemCount = input.readInt();
		for (int i = 0; i < itemCount; i++) {
			FileInfo info = new FileInfo();
			ParseDataUtil.parseDataToFileInfo(input, info);
			repFileInfoList.add(info);
		}
		return true;
	}

	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		SearchServerFileOnDirRequestListener listener = (SearchServerFileOnDirRequestListener) getRequestListener();
		if (listener != null)
			listener.onServerFileSearched(this);
	}

	@Override
	public String toString() {
		return "SearchServerFileOnDirRequest [reqKey=" + reqKey
				+ ", reqTargetDir=" + reqTargetDir + ", reqClientId="
				+ reqClientId + ", reqStartIndex=" + reqStartIndex + ", reqCount="
				+ reqCount + ", reqSortMode =" + reqSortMode +", repResult="
				+ repResult + ", repFileInfoList="
				+ repFileInfoList + "]";
	}
}
