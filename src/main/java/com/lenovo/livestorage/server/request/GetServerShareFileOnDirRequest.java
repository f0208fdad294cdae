/*
 * Lists one page of a shared directory on the server under command 0x700F. The request body is the
 * sort mode, target directory, start index and count, in that order. The reply is a result code
 * and a counted list of FileInfo records, parsed into a list that is kept between replies.
 * handleResponseOK logs whether a listener is set and then calls onServerShareFileGeted.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class GetServerShareFileOnDirRequest extends RequestSessionBase {

    /**
     * Values for reqSortMode. There is no constant for 2, so set the field from these names rather
     * than by counting positions.
     */
    public static final int SORT_MODE_NAME = 0, SORT_MODE_LAST_EDIT_TIME = 1, SORT_MODE_TYPE = 3,
            SORT_MODE_SIZE = 4;
    public static final int RequestId = 0x700F;
    public int reqSortMode;
    public String reqTargetDir;
    public int reqStartIndex;
    public int reqCount;

    public int repResult;
    public List<FileInfo> repFileInfoList;

    public GetServerShareFileOnDirRequest(GetServerShareFileOnDirRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        outputStream.writeInt(this.reqSortMode);
        outputStream.writeString(this.reqTargetDir);
        outputStream.writeInt(this.reqStartIndex);
        outputStream.writeInt(this.reqCount);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();

        // The same list object is kept across replies: it is created once, then cleared before
        // each refill, so the listener's reference shows the latest parse.
        if (this.repFileInfoList == null) {
            this.repFileInfoList = new ArrayList<FileInfo>();
        }
        this.repFileInfoList.clear();
        int num = inputStream.readInt();
        LogUtil.d("RequestSessionBase", "size : " + num + " repResult=" + repResult);
        // Each pass reads one FileInfo. With num 0 or negative, the cleared list stays empty.
        for (int i = 0; i < num; i++) {
            FileInfo fileInfo = new FileInfo();
            ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
            this.repFileInfoList.add(fileInfo);
        }

        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerShareFileOnDirRequestListener listener = (GetServerShareFileOnDirRequestListener) getRequestListener();
        // Logs true when no listener is attached. In that case the reply is still parsed, but no
        // callback runs.
        LogUtil.d("sendRequest", "handleResponseOK " + (listener == null));
        if (listener != null) {
            listener.onServerShareFileGeted(this);
        }
    }

    public static interface GetServerShareFileOnDirRequestListener extends RequestBase.OnRequestListener {
        void onServerShareFileGeted(GetServerShareFileOnDirRequest request);
    }

}
