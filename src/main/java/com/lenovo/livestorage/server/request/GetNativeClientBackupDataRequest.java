/*
 * Requests backup file counts for one client id and reads back a result code and two int arrays.
 * gererateRequest writes only reqClinentId. parseResponseData reads the result, then a length and
 * that many ints for repNewBackupFileNumList, then a length and ints for repFileNumList.
 * handleResponseOK passes the request to GetNativeClientBackupDataRequestListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetNativeClientBackupDataRequest extends RequestSessionBase {
	public static final int RequestId = 0x7009;
	
	public String reqClinentId;
	
	/**
	 * The return value
	 */
	public int repResult;
	public int[] repNewBackupFileNumList;
	public int[] repFileNumList;

	public GetNativeClientBackupDataRequest(GetNativeClientBackupDataRequestListener OnRequestListener) {
		super(OnRequestListener);
	}
	
	public interface GetNativeClientBackupDataRequestListener extends RequestBase.OnRequestListener {
		void onGetNativeClientBackupDataSuccess(GetNativeClientBackupDataRequest request);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeString(reqClinentId);
		
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();
		
		int repNewBackupFileNumList_length = in.readInt();
		// A length of zero or less reads no ints and leaves the array as it was, which is null on
		// a fresh request; a length of 3 reads three ints in order.
		if(repNewBackupFileNumList_length > 0) {
			repNewBackupFileNumList = new int[repNewBackupFileNumList_length];
			for(int i = 0; i < repNewBackupFileNumList_length; i++) {
				repNewBackupFileNumList[i] = in.readInt();
			}
		}
		
		// This length is read only after every int of the first array, so the two lists must
		// arrive back to back.
		int repFileNumList_length = in.readInt();
		if(repFileNumList_length > 0) {
			repFileNumList = new int[repFileNumList_length];
			for(int i = 0; i < repFileNumList_length; i++) {
				repFileNumList[i] = in.readInt();
			}
		}
		
		return true;
	}

	@Override
	public void handleResponseOK() {
		GetNativeClientBackupDataRequestListener OnRequestListener = (GetNativeClientBackupDataRequestListener) getRequestListener();
		if(OnRequestListener != null) {
			OnRequestListener.onGetNativeClientBackupDataSuccess(this);
		}
		
	}
}
