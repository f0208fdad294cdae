/*
 * Pairs a ClientInfo with two int arrays of file counts and parcels them as one record. The client
 * is nested through ClientInfo's own writeToParcel and CREATOR behind a presence marker, and each
 * array follows its length. A null array and an empty array both come back as null.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentBackupClientInfo implements Parcelable{
	public ClientInfo clientInfo;
	public int[] newBackupFileNumList;
	public int[] fileNumList;

	public RecentBackupClientInfo() {
	}

	public RecentBackupClientInfo(ClientInfo clientInfo,
			int[] newBackupFileNumList, int[] fileNumList) {
		this.clientInfo = clientInfo;
		this.newBackupFileNumList = newBackupFileNumList;
		this.fileNumList = fileNumList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ClientInfo fields are written inline after a leading int marker (0 when null). The
		// reader decodes them with ClientInfo.CREATOR only when the marker is non-zero.
		if (clientInfo!=null) {
			dest.writeInt(1);
			clientInfo.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
		// The length is written even for an empty array, but the array data only when the length
		// is above 0. The reader mirrors this, so an empty array arrives as null.
		if (newBackupFileNumList==null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(newBackupFileNumList.length);
		}
		if (newBackupFileNumList!=null && newBackupFileNumList.length>0) {
			dest.writeIntArray(newBackupFileNumList);
		}
		if (fileNumList==null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(fileNumList.length);
		}
		if (fileNumList!=null && fileNumList.length>0) {
			dest.writeIntArray(fileNumList);
		}
	}
	
	public static final Creator<RecentBackupClientInfo> CREATOR = new Creator<RecentBackupClientInfo>() {

		@Override
		public RecentBackupClientInfo[] newArray(int size) {
			return new RecentBackupClientInfo[size];
		}

		@Override
		public RecentBackupClientInfo createFromParcel(Parcel source) {
			// ClientInfo.CREATOR consumes exactly the values that ClientInfo.writeToParcel wrote,
			// which leaves the parcel at the first array length.
			ClientInfo _clientInfo = source.readInt()!=0 ? ClientInfo.CREATOR.createFromParcel(source) : null;
			int length = source.readInt();
			int[] _newBackupFileNumList = null;
			if (length>0) {
				_newBackupFileNumList = new int[length];
				// readIntArray checks its own stored length against the array size, which the
				// count read above sets to match.
				source.readIntArray(_newBackupFileNumList);
			}
			length = source.readInt();
			int[] _fileNumList = null;
			if (length>0) {
				_fileNumList = new int[length];
				source.readIntArray(_fileNumList);
			}
			return new RecentBackupClientInfo(_clientInfo, _newBackupFileNumList, _fileNumList);
		}
	};
}
