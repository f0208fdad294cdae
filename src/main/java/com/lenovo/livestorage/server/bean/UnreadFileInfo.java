/*
 * Records a file not yet viewed: its id, client id, path, name and type code, plus a parentPath
 * derived from the path. Only the first five fields go into the parcel. createFromParcel passes
 * them to the five-argument constructor, which works out parentPath again, so that field never
 * travels.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 未读文件提示显示类
 */
public class UnreadFileInfo implements Parcelable {


    public int id;

    public String clientId;

    public String filePath;

    public String fileName;

    public int fileType;

    public String parentPath;

    public UnreadFileInfo() {
        super();

    }

    public UnreadFileInfo(int id, String clentId, String filePath, String fileName, int fileType) {
        super();
        this.id = id;
        this.clientId = clentId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileType = fileType;
        // filePath must be non-null and must contain '/'.
        this.parentPath = getParentPath(this.filePath);
    }

    /**
     * fileInfo must be non-null. FileInfo's default filePath of "" has no '/', so getParentPath
     * throws for a FileInfo whose filePath was never set.
     */
    public UnreadFileInfo(FileInfo fileInfo) {
        super();
        this.id = fileInfo.id;
        this.clientId = fileInfo.clientId;
        this.filePath = fileInfo.filePath;
        this.fileName = fileInfo.fileName;
        this.fileType = fileInfo.fileType;
        this.parentPath = getParentPath(this.filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(clientId);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeInt(fileType);
    }

    public static final Creator<UnreadFileInfo> CREATOR = new Creator<UnreadFileInfo>() {

        @Override
        public UnreadFileInfo[] newArray(int size) {
            return new UnreadFileInfo[size];
        }

        @Override
        public UnreadFileInfo createFromParcel(Parcel source) {

            // Java evaluates arguments left to right, so these reads run in write order: an int,
            // three strings, then an int.
            return new UnreadFileInfo(source.readInt(), source.readString(),
                    source.readString(), source.readString(), source.readInt());
        }
    };

    @Override
    public String toString() {
        return "UnreadFileInfo [id=" + id + ", filePath=" + filePath + ", fileName=" + fileName + ", fileType="
                + fileType + "]";
    }

    /**
     * Cuts the path at its last '/'. For example, "/DCIM/a.jpg" gives "/DCIM", and "/a.jpg" gives
     * "". With no '/', lastIndexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException. A null path throws NullPointerException.
     */
    public String getParentPath(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(0, index);
    }

}
