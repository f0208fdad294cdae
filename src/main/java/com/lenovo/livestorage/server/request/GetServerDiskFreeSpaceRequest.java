/*
 * Queries the free disk space for one path under command 0x7018. The request body is only reqPath.
 * The reply is a result int followed by a long, stored in repResult and repDiskFreeSpace.
 * getServerDiskFreeSpaceSuccess then receives this object so it can read them.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetServerDiskFreeSpaceRequest extends RequestSessionBase {
    public static final int RequestId = 0x7018;
    public String reqPath;
    public int repResult;
    public long repDiskFreeSpace;

    public GetServerDiskFreeSpaceRequest(GetServerDiskFreeSpaceRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        outputStream.writeString(reqPath);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        // Read order must match the reply layout: the int result comes first, then the long
        // free-space value. Swapping these two reads would misparse both values.
        repResult = inputStream.readInt();
        repDiskFreeSpace = inputStream.readLong();
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerDiskFreeSpaceRequestListener listener = (GetServerDiskFreeSpaceRequestListener) getRequestListener();
        if (listener != null) {
            listener.getServerDiskFreeSpaceSuccess(this);
        }
    }

    public interface GetServerDiskFreeSpaceRequestListener extends RequestBase.OnRequestListener {
        public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest instance);

    }
}
