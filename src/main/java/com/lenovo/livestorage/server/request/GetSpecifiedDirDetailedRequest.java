/*
 * Fetches summary details for one directory under command 0x7016 and sends only reqTargetDir. The
 * reply is a fixed sequence: result, file count, folder count, a long size, then one FileInfo
 * record. parseResponseData reads these into the rep fields, and handleResponseOK passes the
 * object to onSpecifiedDirDetailedGeted. toString prints all of these values for logs.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class GetSpecifiedDirDetailedRequest extends RequestSessionBase {

    public static final int RequestId = 0x7016;
    public String reqTargetDir;
    public int repResult;
    public int repFileCount;
    public int repFolderCount;
    public long repSize;
    public FileInfo repFileInfo;

    public GetSpecifiedDirDetailedRequest(GetSpecifiedDirDetailedRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        outputStream.writeString(this.reqTargetDir);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // These reads follow the reply layout exactly: two ints for the counts, then the long
        // size, then the FileInfo. Reading them in another order would shift every later value.
        this.repFileCount = inputStream.readInt();
        this.repFolderCount = inputStream.readInt();
        this.repSize = inputStream.readLong();
        // The FileInfo is created only on the first parse. On later replies the same object is
        // handed back to parseDataToFileInfo rather than replaced.
        if (this.repFileInfo == null) {
            this.repFileInfo = new FileInfo();
        }
        ParseDataUtil.parseDataToFileInfo(inputStream, this.repFileInfo);
        LogUtil.d("BaseContentFragment",
                " --- GetSpecifiedDirDetailedRequest parseResponseData  repFileInfo="
                        + this.repFileInfo);
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetSpecifiedDirDetailedRequestListener listener = (GetSpecifiedDirDetailedRequestListener) getRequestListener();
        if (listener != null) {
            listener.onSpecifiedDirDetailedGeted(this);
        }
    }

    public static interface GetSpecifiedDirDetailedRequestListener extends RequestBase.OnRequestListener {

        public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest instance);
    }

    @Override
    public String toString() {
        return "GetSpecifiedDirDetailedRequest [reqTargetDir=" + reqTargetDir + ", repResult="
                + repResult + ", repFileCount=" + repFileCount + ", repFolderCount="
                + repFolderCount + ", repSize=" + repSize + ", repFileInfo=" + repFileInfo + "]";
    }

}
