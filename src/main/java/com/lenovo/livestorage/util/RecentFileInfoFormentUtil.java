/*
 * Copies the shared file fields from a RecentFileInfo into a new FileInfo, returning null for null
 * input.
 */
package com.lenovo.livestorage.util;

import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.server.bean.FileInfo;

public class RecentFileInfoFormentUtil {
    public static FileInfo FormentToFlieinfo(RecentFileInfo mRecentFileInfo){
        // FileInfo fields not set below keep the values its constructor gives.
        FileInfo f = null;
        if(mRecentFileInfo != null){
            f = new FileInfo();
            f.fileUrl = mRecentFileInfo.fileUrl;
            f.fileName = mRecentFileInfo.fileName;
            f.fileType = mRecentFileInfo.fileType;
            f.thumbnailUrl = mRecentFileInfo.thumbnailUrl;
            f.createTime = mRecentFileInfo.createTime;
            f.clientId = mRecentFileInfo.clientId;
            f.filePath = mRecentFileInfo.filePath;
        }
        return f;
    }
}
