/*
 * Fetches details for a single file path under command 0x701D. gererateRequest writes only
 * reqTargetPath. parseResponseData reads a result code and, only when that code is 0, a FileInfo
 * record into repFileInfo. handleResponseOK then hands the object to onSpecifiedFileDetailedGeted.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class GetSpecifiedFileDetailedRequest extends RequestSessionBase {

    public static final int RequestId = 0x701D;
    public String reqTargetPath;
    public FileInfo repFileInfo;
    public int repResult;
    public RecentFileInfo mRecentFileInfo;

    public GetSpecifiedFileDetailedRequest(GetSpecifiedFileDetailedRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        outputStream.writeString(this.reqTargetPath);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // repFileInfo is never null after parsing, even on failure. With a nonzero result it stays
        // a blank FileInfo on the first reply, or keeps the values from an earlier successful
        // reply if the object is reused.
        if (this.repFileInfo == null) {
            this.repFileInfo = new FileInfo();
        }
        // File details follow only on success
        if (this.repResult == 0) {
            ParseDataUtil.parseDataToFileInfo(inputStream, this.repFileInfo);
        }
        LogUtil.d("BaseContentFragment"," --- GetSpecifiedDirDetailedRequest parseResponseData  repFileInfo="
                        + this.repFileInfo);
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetSpecifiedFileDetailedRequestListener listener = (GetSpecifiedFileDetailedRequestListener) getRequestListener();
        if (listener != null) {
            listener.onSpecifiedFileDetailedGeted(this);
        }
    }

    public static interface GetSpecifiedFileDetailedRequestListener extends RequestBase.OnRequestListener {

        public void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest instance);
    }

    @Override
    public String toString() {
        // Prints only the target path and the file info.
        return "GetSpecifiedDirDetailedRequest [reqTargetPath=" + reqTargetPath + ", repFileInfo="
                + repFileInfo + "]";
    }

}
