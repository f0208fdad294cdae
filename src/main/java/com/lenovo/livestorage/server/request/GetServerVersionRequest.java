/*
 * Asks the server for its version under command 0x6002 and sends no body. The reply holds a result
 * int, an int protocol version code and a version-name string. These are read in that order into
 * the rep fields before onServerVersionGeted receives the object.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class GetServerVersionRequest extends RequestSessionBase {

    public static final int RequestId = 0x6002;

    public int repResult;
    public String repSoftwareVersionName;
    public int repProtocolVersionCode;

    public GetServerVersionRequest(GetServerVersionRequestListener listener) {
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
        // On the wire the protocol code comes before the name string, the reverse of the field
        // declarations. Swapping these reads would misparse the reply.
        repProtocolVersionCode = inputStream.readInt();
        repSoftwareVersionName = inputStream.readString();
        
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerVersionRequestListener listener = (GetServerVersionRequestListener) getRequestListener();
        if (listener != null) {
            listener.onServerVersionGeted(this);
        }
    }

    public static interface GetServerVersionRequestListener extends RequestBase.OnRequestListener {
        void onServerVersionGeted(GetServerVersionRequest request);
    }

}
