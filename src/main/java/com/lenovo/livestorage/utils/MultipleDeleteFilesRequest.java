/*
 * Deletes a list of file URLs in batches. MultipleRequestBase calls createRequest for each batch,
 * and this class sends one DeleteFilesRequest for the current slice. As the reply listener, it
 * reports a zero result as progress by the batch length and any other result, or a request error,
 * as failure that ends the whole run.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;

import java.util.List;

public class 
MultipleDeleteFilesRequest 
	extends MultipleRequestBase
	implements DeleteFilesRequest.DeleteFilesListener {

	public List<String> reqFileUrlList;
	
	@Override
	protected RequestBase createRequest() {
		LogUtil.d("glg", "createRequest()");
	    
		// With allCount 25, onceCount 25 and index 0 this is subList(0, 25), so a single batch
		// covers everything. The bound is capped at allCount, not at the list size.
		List<String> subList = reqFileUrlList.subList(index, (index + onceCount) > allCount ? allCount : (index + onceCount));
		LogUtil.d("MultipleDeleteFilesRequest", "reqFileUrlList size : " + reqFileUrlList.size() + " ,subList size : " + subList.size());
		DeleteFilesRequest mDeleteFilesRequest = new DeleteFilesRequest(this);
		mDeleteFilesRequest.reqFileUrlList = (String[])subList.toArray(new String[subList.size()]);
		mDeleteFilesRequest.setRequestTimeoutPeriod(40000);
		if(mDeleteFilesRequest == null)
			LogUtil.d("glg", "createRequest() mDeleteFilesRequest== null");
		return mDeleteFilesRequest;
	}

	public 
	MultipleDeleteFilesRequest(int allCount, List<String> reqFileUrlList, OnMultipleRequestListener listener) {
		super(allCount, listener);
		this.reqFileUrlList = reqFileUrlList;
	}

	@Override
	public void onRequestError(RequestBase obj) {
		LogUtil.d("gang", "onRequestError");
		// A transport error is handled like a nonzero result: no retry, and the run stops.
		OnResponsed(false, 0, obj);
	}

	@Override
	public void onDeleteFilesRequestSuccess(DeleteFilesRequest obj) {
		if(obj.repResult == 0){
			// Adding the batch length to index is what selects the next slice and finally reaches
			// allCount.
			OnResponsed(true, obj.reqFileUrlList.length, obj);
		}else{
			OnResponsed(false, 0, obj);
		}
	}

}
