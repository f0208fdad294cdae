/*
 * Holds the outcome of one file upload: the name before and after upload, a file id, a status code
 * and a token. It carries these between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the five fields in the same order (oldName, newName,
 * status, token, fileId), which differs from the constructor's argument order. Changing one side
 * without the other shifts every later field.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadFileInfo implements Parcelable {

	public String oldName;// 上传前原文件名
	public String newName;// 上传后重命名
	public String fileId;
	/**
	 * Compared against STATUS_NORMAL (1) or STATUS_CONFLICT (2) declared at the end of the class.
	 */
	public int status;// 1：正常; 2：文件重名
	public String token;

	public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Parcelable.Creator<UploadFileInfo>() {

		public UploadFileInfo[] newArray(int size) {
			return new UploadFileInfo[size];
		}

		// Reads the fields in exactly the order writeToParcel wrote them, so a string written as
		// null comes back as null.
		public UploadFileInfo createFromParcel(Parcel source) {
			UploadFileInfo mUploadFileInfo = new UploadFileInfo();
			mUploadFileInfo.oldName = source.readString();
			mUploadFileInfo.newName = source.readString();
			mUploadFileInfo.status = source.readInt();
			mUploadFileInfo.token = source.readString();
			mUploadFileInfo.fileId = source.readString();
			return mUploadFileInfo;
		}

	};

	public UploadFileInfo() {
		super();
	}

	/**
	 * Argument order is status, then token, then fileId, which is not the parcel order.
	 */
	public UploadFileInfo(String oldName, String newName, int status, String token,String fileId) {
		super();
		this.oldName = oldName;
		this.newName = newName;
		this.status = status;
		this.token = token;
		this.fileId = fileId;
	}

	@Override
	public String toString() {
		return "UploadFileInfo [oldName = " + oldName + "] [newName = " + newName
				+ "] [status = " + status + "] [token = " + token
				+ "] [fileId = " + fileId + "]";
	}

	@Override
	public int describeContents() {
		// it doesn't use Parcelable.CONTENTS_FILE_DESCRIPTOR
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(oldName);
		dest.writeString(newName);
		dest.writeInt(status);
		dest.writeString(token);
		dest.writeString(fileId);
	}
	
	
	public static final int STATUS_NORMAL = 1; // 正常
	public static final int STATUS_CONFLICT = 2; // 文件重名
	
}
