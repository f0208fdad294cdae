/*
 * Sums up a recent upload: a file type code, a path, a file count, a total count and a long time
 * value. Parceling writes fileType, filePath, fileNum, totalCount and recentTime in that order.
 * CREATOR reads them in the same order and passes them to the constructor, whose arguments also
 * follow that order.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentUpLoadInfo implements Parcelable {

	public int fileType;
	public int fileNum;
	public String filePath;
	public int totalCount;
	public long recentTime;

	public RecentUpLoadInfo() {
	}

	/**
	 * filePath comes before fileNum here, unlike the field declarations. This argument order
	 * matches the parcel layout.
	 */
	public RecentUpLoadInfo(int fileType, String filePath, int fileNum, int totalCount, long recentTime) {
		this.fileType = fileType;
		this.fileNum = fileNum;
		this.filePath = filePath;
		this.totalCount = totalCount;
		this.recentTime = recentTime;
	}

	@Override
	public String toString() {
		return "RecentUpLoadInfo [fileType=" + fileType + ",filePath=" + filePath + ", fileNum=" + fileNum + ", totalCount=" + totalCount + ", recentTime="
				+ recentTime + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fileType);
		dest.writeString(filePath);
		dest.writeInt(fileNum);
		dest.writeInt(totalCount);
		dest.writeLong(recentTime);
	}

	public static final Creator<RecentUpLoadInfo> CREATOR = new Creator<RecentUpLoadInfo>() {

		@Override
		public RecentUpLoadInfo[] newArray(int size) {
			return new RecentUpLoadInfo[size];
		}

		@Override
		public RecentUpLoadInfo createFromParcel(Parcel source) {
			int fileType = source.readInt();
			String filePath = source.readString();
			int fileNum = source.readInt();
			int totalCount = source.readInt();
			long recentTime = source.readLong();
			return new RecentUpLoadInfo(fileType, filePath, fileNum, totalCount, recentTime);
		}
	};

}
