/*
 * Fetches the server's configuration under command 0x6000 and sends an empty request body.
 * parseResponseData reads a result code and then one ServerInfo record, which it builds fresh and
 * publishes in repServerInfo. handleResponseOK then hands this object to the listener's success
 * callback.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class GetServerConfigRequest extends RequestSessionBase{

    public static final int RequestId = 0x6000;

    public int repResult;
    public ServerInfo repServerInfo;
    public GetServerConfigRequest(GetServerConfigRequestListener listener) {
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
        this.repResult = inputStream.readInt();
        // A new ServerInfo is built for each reply, so a listener that kept the previous
        // repServerInfo still holds the old values; they are not overwritten in place.
        ServerInfo serverInfo = new ServerInfo();
        ParseDataUtil.parseDataToServerInfo(inputStream, serverInfo);
        this.repServerInfo = serverInfo;
        LogUtil.d("GetServerInfo", "repServerInfo = " + repServerInfo.toString());
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerConfigRequestListener listener = (GetServerConfigRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetServerConfigSuccess(this);
        }
    }
    
    public static interface GetServerConfigRequestListener extends RequestBase.OnRequestListener {

        public void onGetServerConfigSuccess(GetServerConfigRequest instance);
    }

}
