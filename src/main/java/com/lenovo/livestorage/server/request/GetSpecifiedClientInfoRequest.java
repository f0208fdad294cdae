/*
 * Looks up details for a chosen set of clients under command 0x8002. gererateRequest writes the
 * number of ids, followed by each id string. parseResponseData reads a result code and a counted
 * list of ClientInfo records into a reused list. handleResponseOK then passes the object to
 * onGetSpecifiedClientInfoSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetSpecifiedClientInfoRequest extends RequestSessionBase {

    public static final int RequestId = 0x8002;

    public String[] reqClientIds;
    public int repResult;
    public List<ClientInfo> repClientInfoList;

    public GetSpecifiedClientInfoRequest(GetSpecifiedClientInfoRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        // A null array is sent as a count of 0 with no strings, the same bytes as an empty array.
        // For {"a","b"}, the body is 2, then "a", then "b".
        if (this.reqClientIds == null) {
            outputStream.writeInt(0);
        } else {
            int len = this.reqClientIds.length;
            outputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                outputStream.writeString(this.reqClientIds[i]);
            }
        }
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // The first parse creates the list, and later parses clear it in place, so the listener's
        // existing reference is refilled rather than replaced.
        if (this.repClientInfoList == null) {
            this.repClientInfoList = new ArrayList<ClientInfo>();
        } else {
            this.repClientInfoList.clear();
        }

        // 以下是获取新的设备列表
        int size = inputStream.readInt();
        // A size of zero or less reads no records and leaves the list empty. Otherwise each pass
        // consumes exactly one ClientInfo record.
        for (int i = 0; i < size; i++) {
            ClientInfo clientInfo = new ClientInfo();
            ParseDataUtil.parseDataToClientInfo(inputStream, clientInfo);
            this.repClientInfoList.add(clientInfo);
        }

        return true;
    }

    @Override
    public void handleResponseOK() {
        GetSpecifiedClientInfoRequestListener listener = (GetSpecifiedClientInfoRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetSpecifiedClientInfoSuccess(this);
        }
    }

    public interface GetSpecifiedClientInfoRequestListener extends RequestBase.OnRequestListener {

        public void onGetSpecifiedClientInfoSuccess(GetSpecifiedClientInfoRequest instance);
    }

}
