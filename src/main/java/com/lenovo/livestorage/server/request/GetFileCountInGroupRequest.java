/*
 * Asks how many files a group holds for a given scene and reports the outcome as two ints.
 * gererateRequest writes the group id string and then the scene int. parseResponseData reads a
 * result and a count, and handleResponseOK passes those two values, not the request, to
 * onGetFileCountListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetFileCountInGroupRequest extends RequestSessionBase{
	public static final int RequestId = 0x701B;
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_FAILED = 1;
	
	public String reqGroupId;
	public int reqScene;
	
	/**
	 * Filled from the reply by parseResponseData, as is reqCount; both stay 0 until a reply has
	 * been parsed.
	 */
	public int reqResult;
	public int reqCount;
	
	public GetFileCountInGroupRequest(onGetFileCountListener getlistener) {
		super(getlistener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bos) {
		bos.writeString(reqGroupId);
		bos.writeInt(reqScene);

	}

	@Override
	public boolean parseResponseData(BinaryInputStream bis) {
		reqResult = bis.readInt();
		reqCount = bis.readInt();
		
		return true;
	}

	@Override
	public void handleResponseOK() {
		onGetFileCountListener getlistener = (onGetFileCountListener) getRequestListener();
		if(getlistener != null){
			getlistener.onGetCount(reqResult,reqCount);
		}
	}
	
	@Override
	public String toString() {
		return "GetFileCountInGroupRequest reqGroupId = " + reqGroupId + ",reqScence = " + reqScene;
	}
	
	public interface onGetFileCountListener extends
		RequestBase.OnRequestListener {
		abstract void onGetCount(int result,int count);
	}

}
