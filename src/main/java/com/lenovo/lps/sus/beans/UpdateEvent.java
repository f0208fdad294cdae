package com.lenovo.lps.sus.beans;

/**
 * The SDK's internal messages, carried as Message.what (the constant's ordinal) to SUSMSGHandler.
 */
public enum UpdateEvent {
    SUS_QUERY_RESPONE_EVENT,
    SUS_UPDATE_PROMPT_EVENT,
    SUS_UPDATE_USERACTION_CONFIRM_EVENT,
    SUS_UPDATE_USERACTION_CANCEL_EVENT,
    SUS_USER_CHANGESETTINGS_EVENT,
    SUS_DOWNLOAD_REQUESTSTART_EVENT,
    SUS_DOWNLOAD_COMMONHANDLER_EVENT,
    SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS,
    SUS_DOWNLOADTHREAD_FINISH,
    SUS_DOWNLOAD_EXCEPTION_EVENT,
    SUS_DOWNLOAD_COMPLETE_EVENT,
    SUS_INSTALLAPK_EVENT,
    SUS_NOTIFICATION_INSTALL_EVENT,
    SUS_SILENCEINSTALL_RESULT,
    SUS_TESTSERVER_RESP;

    public static int getEnumID(UpdateEvent event) {
        return event.ordinal();
    }

    /** null for a number that names no event. */
    public static UpdateEvent getEnumItem(int id) {
        UpdateEvent[] events = values();
        return (id >= 0 && id < events.length) ? events[id] : null;
    }
}
