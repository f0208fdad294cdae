/*
 * Requests a page of files grouped by media type under command 0x7003. The caller sets the media
 * type, sort mode, paging window, client id, group id and picture scene, and gererateRequest
 * writes them in that order. parseResponseData builds a new FileInfo list from the counted records
 * in the reply, and handleResponseOK hands the request to onServerFileGeted. toString prints every
 * req and rep field for logging.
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

public class GetServerFileOnCategoryRequest extends RequestSessionBase {
    public static final int RequestId = 0x7003;
    /**
     * Ready-made value for reqClientId. It is a String because that field is sent with
     * writeString.
     */
    public static final String REQUEST_CLIENTID_ALL = "-1";
    public int reqMediaType;
    public int reqSortMode;
    public int reqStartIndex;
    public int reqCount;
    public String reqClientId;
    public String reqGroupId;
    public int reqPictureScene;
    public int repResult;
    public List<FileInfo> repFileInfoList;

    public GetServerFileOnCategoryRequest(GetServerFileOnCategoryRequestListener listener) {
        super(listener);
        // Writes the object's hash code next to its sequence id in the log, so separate instances
        // of this request can be told apart.
        int hashCode = hashCode();
        LogUtil.d("SequenceId", "GetServerFileOnCategoryRequest hashCode=" + hashCode
                + " ClaassId=" + getSequenceId());
    }

    @Override
    public int getCmdId() {
        return RequestId;
    }

    @Override
    public void gererateRequest(BinaryOutputStream outputStream) {
        // Wire order is four ints (media type, sort mode, start index, count), then the two id
        // strings, then the picture-scene int. Changing this order breaks the server's parse.
        outputStream.writeInt(this.reqMediaType);
        outputStream.writeInt(this.reqSortMode);
        outputStream.writeInt(this.reqStartIndex);
        outputStream.writeInt(this.reqCount);
        outputStream.writeString(this.reqClientId);
        outputStream.writeString(this.reqGroupId);
        outputStream.writeInt(this.reqPictureScene);
    }

    @Override
    public boolean parseResponseData(BinaryInputStream inputStream) {
        this.repResult = inputStream.readInt();
        // A fresh list is allocated for each reply, so a list reference taken from an earlier
        // reply is left untouched.
        this.repFileInfoList = new ArrayList<FileInfo>();
        int num = inputStream.readInt();
        LogUtil.d("RequestSessionBase", "fileInfoList.size = " + num);
        // For example, with num 3 the loop reads three FileInfo records back to back. A zero or
        // negative num leaves the list empty.
        for (int i = 0; i < num; i++) {
            FileInfo fileInfo = new FileInfo();
            ParseDataUtil.parseDataToFileInfo(inputStream, fileInfo);
            this.repFileInfoList.add(fileInfo);
        }
        return true;
    }

    @Override
    public void handleResponseOK() {
        GetServerFileOnCategoryRequestListener listener = (GetServerFileOnCategoryRequestListener) getRequestListener();
        if (listener != null) {
            listener.onServerFileGeted(this);
        }
    }

    @Override
    public String toString() {
        return "GetServerFileOnCategoryRequest [reqMediaType=" + reqMediaType + ", reqSortMode="
                + reqSortMode + ", reqStartIndex=" + reqStartIndex + ", reqCount=" + reqCount
                + ", reqClientId=" + reqClientId + ", reqGroupId=" + reqGroupId
                + ", reqPictureScene=" + reqPictureScene + ", repResult=" + repResult
                + ", repFileInfoList=" + repFileInfoList + "]";
    }

    public static interface GetServerFileOnCategoryRequestListener extends RequestBase.OnRequestListener {
        void onServerFileGeted(GetServerFileOnCategoryRequest request);
    }

}
