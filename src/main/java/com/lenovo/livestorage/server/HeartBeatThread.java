/*
 * Watchdog thread that calls onHeartBeatFinished once no reset has arrived for 30 seconds, then
 * stops itself. start records the current time, and callers push the deadline back with
 * resetHeartBeatTime. run wakes every 2 seconds, so the callback comes 30 to about 32 seconds
 * after the last reset. stopHeartHeat ends the loop at its next check.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;

public class HeartBeatThread extends Thread{
	
	public static final String TAG = "Heart";
    
    private static final long HEARTBEAT_PERIOD = 30000;
    private static final long HEARTBEAT_CHECK_PERIOD = 2000;
    
    public interface HeartBeatThreadListener{
        void onHeartBeatFinished();
    }
    private HeartBeatThreadListener mListener;
    /**
     * Volatile so run sees changes made by other threads without locking.
     */
    private volatile boolean mIsCanncel;
    private volatile long mLastTime;
    
    public HeartBeatThread(HeartBeatThreadListener listener, LiveStorageServer mediaStorageServer){
        mListener = listener;
        setName(TAG);
    }

    public synchronized void stopHeartHeat(){
    	LogUtil.d(TAG,"HeartBeatThread. heartbeat stop()");
    	LogUtil.d("SOCKET","HeartBeatThread. heartbeat stop()");
        mIsCanncel = true;
    }
    
    public boolean isHeartHeatStoped(){
        return mIsCanncel;
    }
    
    public synchronized void resetHeartBeatTime(){
    	LogUtil.d(TAG,"HeartBeatThread.reset HeartBeat");
        mLastTime = System.currentTimeMillis();
    }
    
    public synchronized void start(){
    	LogUtil.d(TAG,"heartbeat start()");
        // Resetting before the thread starts means run never sees mLastTime as 0, which would make
        // the period huge and fire at once.
        resetHeartBeatTime();
        super.start();
    }
    
    public void run(){
        while(isHeartHeatStoped() == false){
            try {
                // An interrupt only logs and goes on, so it cannot end the loop.
                sleep(HEARTBEAT_CHECK_PERIOD);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Rechecked after sleeping so a stop during the sleep skips the callback.
            if (isHeartHeatStoped()){
                break;
            }
            long period = System.currentTimeMillis() - mLastTime;
            
            LogUtil.d(TAG,"heartBeatThread . period="+period);
           
            // Example: reset at 0 ms, checks at 2000, 4000 and so on. At 30000 the period equals
            // the threshold and the callback fires.
            if (period >= HEARTBEAT_PERIOD){
                if (mListener != null){
                    mListener.onHeartBeatFinished();
                }
                // Stopping after firing makes the callback happen at most once.
                stopHeartHeat();
            }
            
        }
    }
}
