package com.lenovo.lps.sus;

/**
 * Receives every event of an update affair (SUSMSGHandler.onUpdateNotificationByListener): the
 * event, its text, an optional object (a QueryResultExt, a progress Bundle or the affair id) and
 * the affair's id.
 */
public interface SUSListener {
    void onUpdateNotification(EventType type, String paramStr, Object paramObject, long updateAffairID);
}
