/*
 * Requests a page of every file under one directory under command 0x7012. The body is
 * reqTargetDir, reqStartIndex and reqCount, in that order, with no sort mode. The reply is a
 * result code plus a counted list of FileInfo records, parsed into a list that is kept and cleared
 * between replies. onSpecifiedDirAllFileGeted receives the object afterwards.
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

public class GetSpecifiedDirAllFileRequest extends RequestSessionBase {
    public static final int RequestId = 0x7012;
    public String reqTargetDir;
    public int reqStartIndex;
    public int reqCount;

    public int repResult;
    public List<FileInfo> repFileInfoList;

    public String[] startDirPath; // 启始路径

    public GetSpecifiedDirAllFileRequest(GetSpecifiedDirAllFileRequestListener listener) {
        super(listener);
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        // Wire order is the directory string, then the start index, then the count.
        outputStream.writeString(this.reqTargetDir);
        outputStream.writeInt(this.reqStartIndex);
        outputStream.writeInt(this.reqCount);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // The list is allocated once and cleared on every parse, so records from an earlier page
        // never linger alongside the new ones.
        if (this.repFileInfoList == null) {
            this.repFileInfoList = new ArrayList<FileInfo>();
        }
        this.repFileInfoList.clear();
        int num = inputStream.readInt();
        LogUtil.d("glg", "size : " + num + " repResult=" + repResult);
        // One FileInfo is read per iteration; for example, num 5 reads five records back to back.
        // A count of zero or less leaves the list empty.
        for (int i = 0; i < num; i++) {
            FileInfo fileInfo = new FileInfo();
            ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
            this.repFileInfoList.add(fileInfo);
        }

        return true;

    }

    @Override
    public void handleResponseOK() {
        GetSpecifiedDirAllFileRequestListener listener = (GetSpecifiedDirAllFileRequestListener) getRequestListener();
        if (listener != null) {
            listener.onSpecifiedDirAllFileGeted(this);
        }
    }

    public static interface GetSpecifiedDirAllFileRequestListener extends RequestBase.OnRequestListener {
        void onSpecifiedDirAllFileGeted(GetSpecifiedDirAllFileRequest instance);
    }

}
