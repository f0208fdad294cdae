package com.lenovo.livestorage.bean;

/**
 * One key and value that PostBigDataRequest sends with an event.
 */
public class UserParam {

    private final String key;
    private final String value;

    public UserParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
