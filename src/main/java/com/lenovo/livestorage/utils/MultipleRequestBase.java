/*
 * Sends a sequence of requests one after another. start sends the first request built by the
 * subclass's createRequest. Each successful reply passed to OnResponsed advances index by a count
 * and either sends the next request or reports completion. A failure, or a call to stop, clears
 * the started flag and detaches the current request from the application's response listeners.
 * Subclasses share index, allCount and onceCount to slice their batches.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public abstract class MultipleRequestBase {

	public static interface OnMultipleRequestListener{
		public void onMultipleRequestProgress(double progress, RequestBase obj);
		public void onMultipleRequestEnd(boolean IsSucess, RequestBase obj);
	}

	/**
	 * Batch size; it is public, so it can be changed before start or between batches.
	 */
	public int onceCount = 25;
	public int allCount = 0;
	protected int index = 0;
	/**
	 * Guards start against sending twice; after stop, start resumes from the current index rather
	 * than from zero.
	 */
	private boolean IsStart = false;
	private OnMultipleRequestListener mListener;
	private RequestBase currentRequest;

	public 
	MultipleRequestBase(int allCount, OnMultipleRequestListener listener) {
		this.allCount = allCount;
		this.mListener = listener;
		this.index = 0;
		this.IsStart = false;
	}
	
	public void start(){
		LogUtil.d("glg", "start()" + IsStart);
		if(!IsStart){
			LogUtil.d("glg", "start()" + IsStart);
			IsStart = true;
			nextRequest();
		}
	}
	
	public OnMultipleRequestListener getMultipleRequestListener(){
		return mListener;
	}
	
	
	public void stop(){
		LogUtil.d("glg", "stop()");
		IsStart = false;
		if(currentRequest != null){
			LiveStorageApplication app  = LiveStorageApplication.getInstance();
			if(app != null){
				if(currentRequest instanceof RequestSessionBase){
					LogUtil.d("glg", "removeResponseListener()");
					app.removeResponseListener((RequestSessionBase)currentRequest);
				}
			}
		}
	}
	
	protected void OnResponsed(boolean issuccessful, int ProgressCount, RequestBase obj){
		if(issuccessful){
			OnProgress(obj, ProgressCount);
		}else{
			OnRequestFail(obj);
		}
	}
	
	private void OnRequestFail(RequestBase obj){
		// Stopping first clears IsStart, so a reply that still arrives reports progress but sends
		// no further request.
		stop();
		if(mListener != null){
			mListener.onMultipleRequestEnd(false, obj);
		}
		
	}
	
	private void OnResuestEnd(RequestBase obj){
		if(mListener != null){
			mListener.onMultipleRequestEnd(true, obj);
		}
		

	}
	
	private void OnProgress(RequestBase obj, int count){
		index += count;
		if(mListener != null){
			// The fraction is index*0.1/allCount: with allCount 100, 50 done gives 0.05 and all
			// done gives 0.1.
			mListener.onMultipleRequestProgress((((double)index) * 0.1 / ((double)allCount))
					, obj);
		}
		// Only a started run continues; once stopped, neither the next request nor the end
		// callback happens.
		if(IsStart)
			if(index >= allCount)
				OnResuestEnd(obj);
			else 
				nextRequest();
	}
	
	
	private void nextRequest(){
		LogUtil.d("glg", "nextRequest()");
		RequestBase request = createRequest();
		// A null request is only logged: nothing is sent and the listener gets no callback.
		if(request == null){
		    LogUtil.d("glg", "request == null");
		}else{
		    currentRequest = request;
		    LiveStorageApplication app  = LiveStorageApplication.getInstance();
		    if(app != null){
			app.sendRequest(currentRequest);
			LogUtil.d("glg", "app.sendRequest");
		    }else{
			LogUtil.d("glg", "app != null");
			// A missing application instance counts as failure, which stops the run and notifies
			// the listener.
			OnRequestFail(currentRequest); 
		    }
		}
	}
	
	/**
	 * Implementations must build the batch starting at index and should return a request whose
	 * replies end up in OnResponsed.
	 */
	protected abstract RequestBase createRequest();
	
}
