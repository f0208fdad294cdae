/*
 * Asks for ClientInfo records for a list of client ids and collects the reply into repClientInfos.
 * gererateRequest writes the id count and each id string. parseResponseData reads a result int, a
 * count and that many ClientInfo records, and handleResponseOK passes the request to
 * GetClientInfoByIdsRequestListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetClientInfoByIdsRequest extends RequestSessionBase {
	public static final int RequestId = 0x7017;

	public List<String> reqClientIds;

	public int repResult;
	public List<ClientInfo> repClientInfos;

	public GetClientInfoByIdsRequest(GetClientInfoByIdsRequestListener listener) {
		super(listener);
	}

	public interface GetClientInfoByIdsRequestListener extends
			RequestBase.OnRequestListener {
		abstract void onGetClientInfoByIdsSuccess(
				GetClientInfoByIdsRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		// reqClientIds must be set before the request is generated, because size() is called on it
		// without a null check; an empty list sends just a count of 0.
		int count = reqClientIds.size();
		bw.writeInt(count);
		String id = null;
		for (int i = 0; i < count; i++) {
			id = reqClientIds.get(i);
			bw.writeString(id);
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		// The list is created once and cleared on every parse; with a count of 2 it ends with
		// exactly the two records just read.
		if (repClientInfos == null) {
			repClientInfos = new ArrayList<ClientInfo>();
		}
		repClientInfos.clear();
		int lenth = bs.readInt();
		for (int i = 0; i < lenth; i++) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(bs, info);
			repClientInfos.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetClientInfoByIdsRequestListener listener = (GetClientInfoByIdsRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetClientInfoByIdsSuccess(this);
		}
	}

}
