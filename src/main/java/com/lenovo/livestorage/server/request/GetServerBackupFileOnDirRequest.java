/*
 * Asks the server for one page of file entries under command 0x700E, narrowed by a client id and a
 * search type. The caller fills the req fields, and gererateRequest writes them in a fixed order.
 * parseResponseData reads a result code and a counted list of FileInfo records into the rep
 * fields. handleResponseOK then passes the whole object to the listener, which reads those fields.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetServerBackupFileOnDirRequest extends RequestSessionBase {

    public static final int RequestId = 0x700E;
    public int reqSortMode;
    public String reqClientId;
    public int reqSearchType;
    public int reqStartIndex;
    public int reqCount;

    public int repResult;
    public List<FileInfo> repFileInfoList;

    public GetServerBackupFileOnDirRequest(GetServerBackupFileOnDirRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        // This write order is the wire layout: sort mode, client id, search type, start index,
        // count. Reordering these lines changes what the server reads.
        outputStream.writeInt(this.reqSortMode);
        outputStream.writeString(this.reqClientId);
        outputStream.writeInt(this.reqSearchType);
        outputStream.writeInt(this.reqStartIndex);
        outputStream.writeInt(this.reqCount);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // The list is reused: it is created on the first parse and cleared on later ones, so a
        // listener holding the same reference sees it refilled rather than replaced.
        if (this.repFileInfoList == null) {
            this.repFileInfoList = new ArrayList<FileInfo>();
        }
        this.repFileInfoList.clear();
        int num = inputStream.readInt();
        // A count of zero or below skips the loop and leaves the list empty. Each pass consumes
        // one FileInfo record, so the count has to match the records that follow it.
        for (int i = 0; i < num; i++) {
            FileInfo fileInfo = new FileInfo();
            ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
            this.repFileInfoList.add(fileInfo);
        }

        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerBackupFileOnDirRequestListener listener = (GetServerBackupFileOnDirRequestListener) getRequestListener();
        if (listener != null) {
            listener.onServerBackupFileGeted(this);
        }
    }

    public static interface GetServerBackupFileOnDirRequestListener extends RequestBase.OnRequestListener {
        void onServerBackupFileGeted(GetServerBackupFileOnDirRequest request);
    }

}
