/*
 * Asks for file counts for one file type and reads back a result code and an int array of counts.
 * gererateRequest writes reqFileType as the whole body, and parseResponseData reads the result, a
 * length and that many ints. handleResponseOK passes the request to
 * GetNativeFileTypeDataRequestListener, which can read repcountList from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetNativeFileTypeDataRequest extends RequestSessionBase {
	public static final int RequestId = 0x7010;

	/**
	 * File type to query, one of the FILE_TYPE_* values
	 */
	public int reqFileType;

	/**
	 * The return value
	 */
	public int repResult;
	/**
	 * Filled by parseResponseData in the order the ints arrive; it stays null if the reply gives a
	 * length of zero or less and no earlier parse set it.
	 */
	public int[] repcountList;

	/**
	 * These codes run from 0 to 7 and are written to the stream as plain ints, with no range check
	 * on reqFileType.
	 */
	public static final int FILE_TYPE_ALL = 0;
	public static final int FILE_TYPE_PICTURE = 1;
	public static final int FILE_TYPE_MUSIC    = 2;
	public static final int FILE_TYPE_VIDEO  = 3;
	public static final int FILE_TYPE_DOCUMENT = 4;
	public static final int FILE_TYPE_PRIVATE_SPACE = 5;
	public static final int FILE_TYPE_MY_BACKUP = 6;
	public static final int FILE_TYPE_ALL_FILE = 7;

	public GetNativeFileTypeDataRequest(GetNativeFileTypeDataRequestListener OnRequestListener) {
		super(OnRequestListener);
	}

	public interface GetNativeFileTypeDataRequestListener extends RequestBase.OnRequestListener {
		void onGetNativeFileTypeDataSuccess(GetNativeFileTypeDataRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream out) {
		out.writeInt(reqFileType);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream in) {
		repResult = in.readInt();

		int repcountList_length = in.readInt();
		if(repcountList_length > 0) {
			repcountList = new int[repcountList_length];
			for(int i = 0; i < repcountList_length; i++) {
				repcountList[i] = in.readInt();
			}
		}

		return true;
	}

	@Override
	public void handleResponseOK() {
		GetNativeFileTypeDataRequestListener OnRequestListener = (GetNativeFileTypeDataRequestListener) getRequestListener();
		if(OnRequestListener != null) {
			OnRequestListener.onGetNativeFileTypeDataSuccess(this);
		}
	}
}
