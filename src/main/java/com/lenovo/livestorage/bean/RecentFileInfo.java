/*
 * Describes one recently visited file and can be passed between Android components as a
 * Parcelable. writeToParcel and CREATOR must handle the eight fields in the same order. The type
 * constants give the values for fileType.
 */
package com.lenovo.livestorage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentFileInfo implements Parcelable{

	public String fileUrl;
	public int fileType;
	public String fileName;
	public String clientId;
	public long createTime;
	public long lastVisitTime;
	public String thumbnailUrl;
	public String filePath;
	public static final int PICTRUE_TYPE = 0;
	public static final int MUSIC_TYPE = 1;
	public static final int VIDEO_TYPE = 2;
	public static final int DOCUMENT_TYPE = 3;
	public static final int FILE_INSTALLATION_PACKAGE_TYPE = 4;
	public static final int CONTACTS_TYPE = 5;
	public static final int OTHER_TYPE = 6;
	public static final int FOLDER_TYPE = 7;
	
	public RecentFileInfo(){
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The parameter order differs from the field declaration order: fileUrl comes after
	 * lastVisitTime, matching where it is written in the parcel.
	 */
	public RecentFileInfo(int fileType, String fileName, String clientId,long createTime,
			long lastVisitTime, String fileUrl, String thumbnailUrl,
			String filePath) {
		super();
		this.fileType = fileType;
		this.fileName = fileName;
		this.clientId = clientId;
		this.createTime = createTime;
		this.lastVisitTime = lastVisitTime;
		this.fileUrl = fileUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.filePath = filePath;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is fixed: one int, two strings, two longs, then three strings. A new
		// field must be added at the same point in createFromParcel, or every later read picks up
		// the wrong value.
		dest.writeInt(fileType);
		dest.writeString(fileName);
		dest.writeString(clientId);
		dest.writeLong(createTime);	
		dest.writeLong(lastVisitTime);	
		dest.writeString(fileUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(filePath);
		
	}
	
	public static final Creator<RecentFileInfo> CREATOR = new Creator<RecentFileInfo>() {

		@Override
		public RecentFileInfo[] newArray(int size) {
			return new RecentFileInfo[size];
		}

		@Override
		public RecentFileInfo createFromParcel(Parcel source) {
			// Reads in exactly the order written, then passes the values to the full constructor
			// in that same order.
			int _fileType = source.readInt();
			String _fileName = source.readString();
			String _clientId = source.readString();
			long _createTime = source.readLong();
			long _lastVisitTime = source.readLong();
			String _fileUrl = source.readString();
			String _thumbnailUrl = source.readString();
			String _filePath = source.readString();
			return new RecentFileInfo(_fileType, _fileName, _clientId,
					_createTime, _lastVisitTime, _fileUrl, _thumbnailUrl, _filePath);
		}

	};
	@Override
	public String toString() {
		return "RecentFileInfo [fileUrl=" + fileUrl + ", fileType=" + fileType
				+ ", fileName=" + fileName + ", clientId=" + clientId
				+ ", createTime=" + createTime + ", lastVisitTime="
				+ lastVisitTime + ", thumbnailUrl=" + thumbnailUrl
				+ ", filePath=" + filePath + "]";
	}
}
