/*
 * Holds one group of a grouped file listing: an id, a display name and a file count. It is
 * parceled as two strings and then an int, and CREATOR reads them back in the same order into the
 * three-argument constructor. The SORTTYPE values are int codes, and no field of this class stores
 * or checks one.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfo implements Parcelable {
    
    public static final int SORTTYPE_DEVICES = 1;
    public static final int SORTTYPE_DATE = 2;
    public static final int SORTTYPE_DURATION = 3;
    public static final int SORTTYPE_FOLER = 4;
    public static final int SORTTYPE_ALBUM = 5;
    public static final int SORTTYPE_ARTIST = 6;
    public static final int SORTTYPE_TYPE = 7;
    public static final int SORTTYPE_NAME = 8;
    public static final int SORTTYPE_SIZE = 9;
    
    public String groupId;
	public String groupName;
    public int fileNum;

    public GroupInfo() {}

	/**
	 * Leaves groupId null. writeString accepts null, and the reader gets null back.
	 */
	public GroupInfo(String groupName, int fileNum) {
        this.groupName = groupName;
        this.fileNum = fileNum;
    }

    public GroupInfo(String groupId, String groupName, int fileNum) {
		this.groupId = groupId;
		this.groupName = groupName;
        this.fileNum = fileNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(fileNum);
        
    }
    
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            // Reads in write order: groupId, groupName, then fileNum.
            String groupId = source.readString();
            String groupName = source.readString();
			int fileNum = source.readInt();
            return new GroupInfo(groupId, groupName, fileNum);
        }
    };
    
    @Override
    public String toString() {
        return "GroupInfo [groupId=" + groupId + ", groupName=" + groupName + ", fileNum=" + fileNum + "]";
    }

}
