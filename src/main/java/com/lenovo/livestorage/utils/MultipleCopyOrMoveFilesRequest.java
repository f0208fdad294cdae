/*
 * Copies or moves a list of file URLs into one target directory in batches. MultipleRequestBase
 * calls createRequest for each batch, and this class builds a CopyOrMoveFilesRequest for the
 * current slice. As the reply listener, it reports a zero result as progress by the batch size and
 * anything else as failure, which ends the run.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;

import java.util.List;

public class 
MultipleCopyOrMoveFilesRequest 
	extends MultipleRequestBase
	implements CopyOrMoveFilesRequest.CopyOrMoveFilesListener {

	/**
	 * reqOPType is copied unchecked into each request's reqOperationType.
	 */
	public static final int COPY_TYPE = 0;
	public static final int MOVE_TYPE = 1;
	public List<String> reqFileUrlList;

	public int reqOPType;
	private String path;
	
	@Override
	protected RequestBase createRequest() {
		LogUtil.d("glg", "createRequest()");
	    
		// Takes the slice from index up to the smaller of index+onceCount and allCount. For
		// example, allCount 60, onceCount 25 and index 50 give subList(50, 60), which is 10 URLs.
		// allCount must not exceed the list size, or subList throws.
		List<String> subList = reqFileUrlList.subList(index, (index + onceCount) > allCount ? allCount : (index + onceCount));
		CopyOrMoveFilesRequest mCopyOrMoveFilesRequest = new CopyOrMoveFilesRequest(this);
		mCopyOrMoveFilesRequest.reqFileUrlList = (String[])subList.toArray(new String[subList.size()]);
		mCopyOrMoveFilesRequest.reqOperationType = reqOPType;
		mCopyOrMoveFilesRequest.reqTargetDir = this.path;
		// Every batch gets the same timeout, whatever its size.
		mCopyOrMoveFilesRequest.setRequestTimeoutPeriod(40000);
		if(mCopyOrMoveFilesRequest == null)
			LogUtil.d("glg", "createRequest() mCopyOrMoveFilesRequest== null");
		return mCopyOrMoveFilesRequest;
	}

	public 
	MultipleCopyOrMoveFilesRequest(int allCount, String path, List<String> reqFileUrlList,int type, OnMultipleRequestListener listener) {
		// Each batch's URLs come from the list, while the base class uses allCount to decide when
		// the run is done.
		super(allCount, listener);
		this.path = path;
		this.reqFileUrlList = reqFileUrlList;
		this.reqOPType = type;
	}
    
	@Override
	public void onRequestError(RequestBase obj) {
		OnResponsed(false, 0, obj);
	}

	@Override
	public void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest obj) {
		if(obj.repResult == 0){
			// Progress advances by the number of URLs sent in this batch, which moves index to the
			// start of the next slice.
			OnResponsed(true, obj.reqFileUrlList.length, obj);
		}else{
			OnResponsed(false, 0, obj);
		}
	}
	
}
