/*
 * Background thread that checks for timed-out session requests every two seconds. Each pass copies
 * the server's response list. For each request whose time since its start stamp has reached its
 * timeout period, it calls removeRequestTimeout. The stop flag is checked before and after every
 * sleep, so a stop takes effect within one period.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestTimeOutThread extends Thread {
    
    public static final String TAG = "RequestTimeOut";
    
    private LiveStorageServer mServer;
    
    private static final long TIMEOUT_CHECK_PERIOD = 2000;
    
    /**
     * Set by stopRequestTimeOut, cleared by start, and read on each loop pass.
     */
    private boolean mIsCanncel;
    
    public RequestTimeOutThread (LiveStorageServer server) {
        this.setName("RequestTimeOut");
        mServer = server;
    }
    
    public void stopRequestTimeOut() {
        LogUtil.d( TAG , "stopRequestTimeout ");
        mIsCanncel = true;
    }
    
    public boolean isRequestTimeOutStoped() {
        return mIsCanncel;
    }
    
    @Override
    public synchronized void start() {
        LogUtil.d(TAG,"request timeout start()");
        mIsCanncel = false;
        super.start();
    }
    
    public void run() {
        while (!isRequestTimeOutStoped()) {
            try {
                // An interrupt is only logged; the loop carries on to the checks below.
                sleep(TIMEOUT_CHECK_PERIOD);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A stop requested during the sleep skips this scan.
            if (isRequestTimeOutStoped()) {
                break;
            }
            // The scan works on a copy, so removeRequestTimeout can change the server's list while
            // this loop iterates.
            List<RequestSessionBase> copy = new ArrayList<RequestSessionBase>(mServer.getResponseList());
            LogUtil.d(TAG,"timeout checking -- size = "+copy.size());
            for (RequestSessionBase request : copy) {
                // A start time or timeout of -1 means the request is not being timed, so it is
                // skipped.
                if ( request == null || request.getRequestStartTime() == -1 || request.getRequestTimeoutPeriod() == -1) {
                    // has been removed
                    
                } else {
                    final long period = System.currentTimeMillis() - request.getRequestStartTime();
                    LogUtil.d(TAG, " request.mRequestStartTime="+request.getRequestStartTime() +"  period = "+period+" ; "+ request.getClass().getSimpleName()+" cmdid="+request.getCmdId()+" sequenceId="+request.getSequenceId());
                    // Example: a request started at 10000 ms and checked at 25000 ms gives a
                    // period of 15000, which removes it when its timeout is 15000 or less.
                    if (period >= request.getRequestTimeoutPeriod()) {
                        mServer.removeRequestTimeout(request);
                    }
                }
            }
           
        }
    }

}
