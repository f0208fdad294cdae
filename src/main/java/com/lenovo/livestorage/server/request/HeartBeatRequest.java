package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

/**
 * Tells the server the client is alive. The body is empty; the answer is an int result.
 */
public class HeartBeatRequest extends RequestSessionBase {

    public static final int RequestId = 0x0002;

    public interface HeartBeatRequestListener extends RequestBase.OnRequestListener {
        public void onHeartBeatRequested(HeartBeatRequest request);
    }

    public int repResult;

    public HeartBeatRequest(HeartBeatRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        repResult = inputStream.readInt();
        return true;
    }

    @Override
    public void handleResponseOK() {
        HeartBeatRequestListener listener = (HeartBeatRequestListener) getRequestListener();
        if (listener != null) {
            listener.onHeartBeatRequested(this);
        }
    }
}
