/*
 * Sends requests on background tasks and tracks them until they finish. sendRequest adds each
 * non-null request to a shared list and starts a RequestTask for it. The task links itself to the
 * request and stops early if the request is already cancelled. Otherwise it stamps the start time,
 * resets the server heartbeat and runs doRequest, then takes the request off the list. Unless the
 * request was cancelled, it calls the OK or error handler. removeHandler cancels pending requests
 * and detaches their listener; all list access is guarded by the manager's own monitor.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;
import com.lenovo.livestorage.util.AsyncTaskEx;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	
	/**
	 * Server whose heartbeat is reset before each request and whose response list loses failed
	 * session requests.
	 */
	private LiveStorageServer mServer;
	/**
	 * Requests sent but not yet finished or cancelled.
	 */
	private List<RequestBase> mRequestList;
	
	private static final String TAG_SERVER = "server_socket";
	
	
	public RequestManager(LiveStorageServer server) {
		mServer = server;
		mRequestList = new ArrayList<RequestBase>();
	}
	
	/**
	 * The request is listed before its task starts, so removeHandler can reach it while it runs;
	 * null is ignored.
	 */
	public void sendRequest(RequestBase request) {
		
		if (request != null) {
		    synchronized (this) {
		        mRequestList.add(request);
            }
			new RequestTask(request).execute();
		}
		
	}
	
	/**
	 * Listeners are compared by identity, so only the exact object matches. Matching requests stay
	 * in the list here; their task removes them in onCancelled or onPostExecute.
	 */
	public void removeHandler(RequestBase.OnRequestListener handler) {
        synchronized (this) {
            for (int i = 0; i < mRequestList.size(); i++) {
                RequestBase request = mRequestList.get(i);
                RequestBase.OnRequestListener h = request.getRequestListener();
                if (h == handler) {
                    request.cancel();
                    request.clearRuquestListener();
                }
            }
        }
	}
	
	private void removeRequest(RequestBase request) {
	    synchronized (this) {
	        mRequestList.remove(request);
        }
	}
	
	/**
	 * One task per request; it works on mRequest and ignores the params passed to doInBackground.
	 */
	class RequestTask extends AsyncTaskEx<RequestBase, String, Boolean> {
		
		private RequestBase mRequest = null;
		
		public RequestTask(RequestBase request) {
			mRequest = request;
		}
		
		@Override
		protected void onPreExecute() {
			mRequest.setExecTask(this);
			// Covers a request cancelled after sendRequest but before this point.
			if (mRequest.isCancel()) {
				cancel(false);
			} else {
				LogUtil.d("SOCKET", ">----> start write ----> " + mRequest.getClass().getSimpleName());
			}
		}
		
		@Override
		protected Boolean doInBackground(RequestBase... params) {
			
			if(mRequest instanceof NotifySessionBase){
			    LogUtil.d(TAG_SERVER, "  doInBackground mRequest = " + mRequest.getClass().getSimpleName()+" cmdid="+((NotifySessionBase)mRequest).getCmdId()+" sequenceId="+((NotifySessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());
			} else if (mRequest instanceof RequestSessionBase) {
	             LogUtil.d(TAG_SERVER, "  doInBackground mRequest = " + mRequest.getClass().getSimpleName()+" cmdid="+((RequestSessionBase)mRequest).getCmdId()+" sequenceId="+((RequestSessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());
	             if(mRequest instanceof DeleteFilesRequest){
	             	LogUtil.d("guo", "  doInBackground mRequest = " + mRequest.getClass().getSimpleName()+" cmdid="+((RequestSessionBase)mRequest).getCmdId()+" sequenceId="+((RequestSessionBase)mRequest).getSequenceId()+" requesttime = "+mRequest.getRequestStartTime());
	             }
			}
			// RequestTimeOutThread measures elapsed time from this stamp and skips requests whose
			// start time is -1.
			mRequest.setRequestStartTime(System.currentTimeMillis());
			
			mServer.resetHeartBeat();
			boolean req =  mRequest.doRequest();
			
			return req;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			removeRequest(mRequest);
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
			LogUtil.d("SOCKET", ">----> end write ---->");
            
			// Removal comes before the cancel check, so a finished request leaves the list whether
			// or not it was cancelled.
			removeRequest(mRequest);
			
			LogUtil.d(TAG_SERVER, "  onPostExecute mRequest.isCancel() ? "+mRequest.isCancel()+" ; mRequest = "+(mRequest==null?null:mRequest.getClass().getSimpleName())+" ; req success = "+success);
			
			// A cancelled request gets neither handler call.
			if  ( !mRequest.isCancel() ){
				LogUtil.d(TAG_SERVER, "  onPostExecute request success ? "+
			                success+" ; "+ (success?"mRequest.handleRequestOK();":"mRequest.handleRequestError();"));			    
				if (mRequest instanceof DeleteFilesRequest) {
					LogUtil.d("guo", "  onPostExecute request success ? "+
							success+" ; "+ (success?"mRequest.handleRequestOK();":"mRequest.handleRequestError();"));
				}
                if (success) {
                    mRequest.handleRequestOK();
                } else {
                    mRequest.handleRequestError();
                    // A failed session request is also taken off the server's response list, the
                    // list RequestTimeOutThread scans.
                    if (mRequest instanceof RequestSessionBase   &&   mServer != null) {
                        mServer.removeResponseList((RequestSessionBase)mRequest);
                    }
                }
			}
		}
		
	}
	
}
