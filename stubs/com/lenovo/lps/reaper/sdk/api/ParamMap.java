package com.lenovo.lps.reaper.sdk.api;

import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK's event parameters (see AnalyticsTracker): numbered name/value
 * pairs.
 */
public class ParamMap {
    private final TreeMap<Integer, String> mParams = new TreeMap<Integer, String>();

    public void put(int index, String name, String value) {
        mParams.put(index, name + "=" + value);
    }

    @Override
    public String toString() {
        return mParams.values().toString();
    }
}
