/*
 * Queries group information for a file type, group type, client id and scene, then parses a result
 * code, a list of GroupInfo records and a server time. gererateRequest writes the four fields in
 * that order. parseResponseData reads the result, the group count, the groups and then a long, and
 * handleResponseOK passes the request to GetGroupInfoRequestListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetGroupInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x7008;

	public static final String REQUEST_CLIENTID_ALL = "-1";

	public int reqFileType;
	public int reqGroupType;
	public String reqClientId;
	public int reqScene;

	public int repResult;
	public List<GroupInfo> repGroupInfoList;
	public long repServerTime;

	public GetGroupInfoRequest(GetGroupInfoRequestListener listener) {
		super(listener);
	}

	public interface GetGroupInfoRequestListener extends
			RequestBase.OnRequestListener {
		void onGroupInfoGeted(GetGroupInfoRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		bw.writeInt(reqFileType);
		bw.writeInt(reqGroupType);
		bw.writeString(reqClientId);
		bw.writeInt(reqScene);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		// A fresh list is built on each parse, so a listener that kept the previous list still
		// holds its old contents.
		repGroupInfoList = new ArrayList<GroupInfo>();
		int groupCount = bs.readInt();
		for (int i = 0; i < groupCount; i++) {
			GroupInfo groupInfo = new GroupInfo();
			ParseDataUtil.parseDataToGroupInfo(bs, groupInfo);
			repGroupInfoList.add(groupInfo);
		}
		// The server time follows the last group record, so every GroupInfo must be fully consumed
		// first, or this long is read from the wrong position.
		repServerTime = bs.readLong();
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetGroupInfoRequestListener listener = (GetGroupInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGroupInfoGeted(this);
		}
	}
}
