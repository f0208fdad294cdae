package com.lenovo.livestorage.server;

/**
 * A request that is one message on the server socket: doRequest writes the framed bytes of
 * toRequestBytes to the socket of its LiveStorageServer.
 */
public abstract class SessionBase extends RequestBase {

    public SessionBase(OnRequestListener listener) {
        super(listener);
    }

    public abstract int getCmdId();

    public abstract int getSequenceId();

    public abstract byte[] toRequestBytes();

    @Override
    protected boolean doRequest() {
        LiveStorageServer server = getLiveStorageServer();
        boolean written = server != null && server.writeSocketData(toRequestBytes(), this);
        if (!written) {
            errorCode = -1;
            errorString = "server not connect";
        }
        return written;
    }
}
