/*
 * Requests a client list and parses the reply into ClientInfo records. The request body is empty.
 * parseResponseData reads a result int, a count and that many ClientInfo records, logging at its
 * start and end. handleResponseOK passes the request to GetRecentBackupDeviceListRequestListener,
 * which can read repRecentBackupClientInfoList from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetRecentBackupDeviceListRequest extends RequestSessionBase {
	public static final int RequestId = 0x7000;
	/**
	 * The log tag is taken from the class's simple name, so it follows the class name.
	 */
	private static final String TAG = GetRecentBackupDeviceListRequest.class.getSimpleName();
	public int repResult;
	public List<ClientInfo> repRecentBackupClientInfoList;

	public GetRecentBackupDeviceListRequest(GetRecentBackupDeviceListRequestListener listener) {
		super(listener);
	}

	public interface GetRecentBackupDeviceListRequestListener extends
			RequestBase.OnRequestListener {
		abstract void onGetRecentBackupDeviceListSuccess(
				GetRecentBackupDeviceListRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {		
		LogUtil.d(TAG, " parseResponseData stat ");
		repResult = bs.readInt();
		// The same list object is reused and emptied, so with a count of 0 the listener sees an
		// empty list rather than entries from a previous reply.
		if (repRecentBackupClientInfoList == null) {
			repRecentBackupClientInfoList = new ArrayList<ClientInfo>();
		} else {
			repRecentBackupClientInfoList.clear();
		}
		int count = bs.readInt();
		for (int i = 0; i < count; i++) {
			ClientInfo info = new ClientInfo();
			ParseDataUtil.parseDataToClientInfo(bs, info);
			repRecentBackupClientInfoList.add(info);
		}
		LogUtil.d(TAG, " parseResponseData end ");
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetRecentBackupDeviceListRequestListener listener = (GetRecentBackupDeviceListRequestListener) getRequestListener();
		if (listener != null) {
			listener.onGetRecentBackupDeviceListSuccess(this);
		}
	}
}
