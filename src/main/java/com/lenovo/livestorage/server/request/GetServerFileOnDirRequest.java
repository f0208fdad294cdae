/*
 * Lists one page of a server directory under command 0x7004. gererateRequest sends the sort mode,
 * reqTargetDir, start index and count in that order. parseResponseData reads a result code and a
 * counted run of FileInfo records into a new list. handleResponseOK then delivers this object to
 * onServerFileGeted, where the listener reads the rep fields.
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

public class GetServerFileOnDirRequest extends RequestSessionBase {

    public static final int RequestId = 0x7004;
    public int reqSortMode;
    public String reqTargetDir;
    public int reqStartIndex;
    public int reqCount;

    public int repResult;
    public List<FileInfo> repFileInfoList;

    public GetServerFileOnDirRequest(GetServerFileOnDirRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        // The directory string sits between the sort mode and the two paging ints. The reading
        // side expects exactly this sequence.
        outputStream.writeInt(this.reqSortMode);
        outputStream.writeString(this.reqTargetDir);
        outputStream.writeInt(this.reqStartIndex);
        outputStream.writeInt(this.reqCount);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // A new list is made for each reply, so an earlier repFileInfoList reference kept by the
        // listener stays as it was.
        this.repFileInfoList = new ArrayList<FileInfo>();
        int num = inputStream.readInt();
        LogUtil.d("glg", "size : "+ num + " repResult=" + repResult);
        // Each iteration consumes one FileInfo from the stream. A count of zero or less yields an
        // empty list.
        for (int i = 0; i < num; i++) {
            FileInfo fileInfo = new FileInfo();
            ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
            this.repFileInfoList.add(fileInfo);
        }

        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerFileOnDirRequestListener listener = (GetServerFileOnDirRequestListener) getRequestListener();
        if (listener != null) {
            listener.onServerFileGeted(this);
        }
    }

    public static interface GetServerFileOnDirRequestListener extends RequestBase.OnRequestListener {
        void onServerFileGeted(GetServerFileOnDirRequest request);
    }

}
