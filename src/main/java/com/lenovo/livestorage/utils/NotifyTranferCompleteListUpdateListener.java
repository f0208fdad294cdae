package com.lenovo.livestorage.utils;

/**
 * An interface which used to monitor the complete task list update status
 */
public interface NotifyTranferCompleteListUpdateListener {
    
    public void onNotifyAddCompleteListListener();
    
    public void onNotifyUpdateListener();

}
