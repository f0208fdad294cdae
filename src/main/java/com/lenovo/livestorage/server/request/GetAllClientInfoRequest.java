/*
 * Requests information for all clients and parses the reply into a list of ClientInfo records. The
 * request body is empty, and parseResponseData reads a result int, then a count, then that many
 * ClientInfo records through ParseDataUtil. handleResponseOK passes the request to
 * GetAllClientInfoRequestListener, which can read repClientsInfo from it.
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

public class GetAllClientInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x8003;
	public List<ClientInfo> repClientsInfo;
	public int repResult;

	public GetAllClientInfoRequest(GetAllClientInfoRequestListener listener) {
		super(listener);
	}

	public interface GetAllClientInfoRequestListener extends
			RequestBase.OnRequestListener {
		abstract void onGetAllClientInfoSuccess(
				GetAllClientInfoRequest getAllclientInforequest);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	/**
	 * Writes nothing, because this query takes no parameters.
	 */
	@Override
	public void gererateRequest(BinaryOutputStream bw) {

	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		// The list object is kept across parses and emptied, so a reply with count 0 leaves an
		// empty list rather than null or stale entries.
		if (repClientsInfo == null) {
			repClientsInfo = new ArrayList<ClientInfo>();
		} else {
			repClientsInfo.clear();
		}
		int count = bs.readInt();
		for (int i = 0; i < count; i++) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(bs, info);
			repClientsInfo.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetAllClientInfoRequestListener listener = (GetAllClientInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetAllClientInfoSuccess(this);
		}
	}

}
