/*
 * Sends one int file type under command 0x7031 and reads back a result code and a length-prefixed
 * list of int counts into repcountList. The FILE_TYPE_* constants hold the values 0 to 3; setting
 * reqFileType to FILE_TYPE_MY_BACKUP, for example, sends 2.
 */
package com.lenovo.livestorage.server.request.three;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

import java.util.ArrayList;
import java.util.List;

public class GetNativeFileTypeFileCountRequest extends RequestSessionBase {
	
	public static final int RequestId = 0x7031;
	
	public static final int FILE_TYPE_ALL = 0;
	//private space
	public static final int FILE_TYPE_PRIVATE_SPACE = 1;
	// my backup
	public static final int FILE_TYPE_MY_BACKUP = 2;
	//all file
	public static final int FILE_TYPE_ALL_FILE = 3; 

	
	public int reqFileType;
	
	public int repResult;
	
	public int[] repcountList;

	/**
	 * Receives this request from handleResponseOK.
	 */
	public interface GetNativeFileTypeFileCountRequestListener extends RequestBase.OnRequestListener {
		 public void onGetNativeFileTypeFileCountSuccess(GetNativeFileTypeFileCountRequest o);
	}
	
	public GetNativeFileTypeFileCountRequest(GetNativeFileTypeFileCountRequestListener listener) {
		super(listener);
	}
	
	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream boss) {
		boss.writeInt(reqFileType);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream stream) {
		repResult = stream.readInt();
		int fileNumListLength = stream.readInt();
		// With a length of 0 or below, repcountList is not assigned and keeps its previous value,
		// which is null on a fresh request, so listeners must allow for null. A length of 4 reads
		// four ints into a four-element array in stream order.
		if(fileNumListLength > 0) {
			List<Integer> counts = new ArrayList<Integer>();
			for(int i = 0; i < fileNumListLength; i++) {
				counts.add(stream.readInt());
			}
			repcountList = new int[counts.size()];
			for(int i = 0; i < repcountList.length; i++) {
				repcountList[i] = counts.get(i);
			}
		}
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		GetNativeFileTypeFileCountRequestListener  l = (GetNativeFileTypeFileCountRequestListener) getRequestListener();
		if (null != l) {
			l.onGetNativeFileTypeFileCountSuccess(this);
		}
	}

}
