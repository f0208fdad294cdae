package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: what a finished transfer
 * hands to RequestCallBack.onSuccess; result is the file that was uploaded or downloaded.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
