/*
 * Describes a server: its UUID, service name, an int pin-code flag, an auto-backup folder and two
 * folder lists. writeToParcel and CREATOR share a positional layout: four scalar fields followed
 * by the two counted string arrays, and they must change together. serverExtensions is set by
 * neither constructor nor written to the parcel, so a copy rebuilt by CREATOR has it null.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable {

    public String serverUUID;
    public String serviceName;
    /**
     * Stored as an int rather than a boolean and copied with no range check.
     */
    public int hasPinCode;
    public String serverAutoBackupDir;
    public String[] serverExpBackupDir;
    public String[] serverShareDir;
    public String serverExtensions;

    public ServerInfo() {
    }

    public ServerInfo(String serverUUID, String serviceName, int hasPinCode,
                      String serverAutoBackupDir, String[] serverExpBackupDir, String[] serverShareDir) {
        this.serverUUID = serverUUID;
        this.serviceName = serviceName;
        this.hasPinCode = hasPinCode;
        this.serverAutoBackupDir = serverAutoBackupDir;
        this.serverExpBackupDir = serverExpBackupDir;
        this.serverShareDir = serverShareDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverUUID);
        dest.writeString(serviceName);
        dest.writeInt(hasPinCode);
        dest.writeString(serverAutoBackupDir);
        // Each array goes out after its count. A null or empty array is sent as a lone 0, and the
        // reader reads array data only for a positive count.
        if (serverExpBackupDir == null || serverExpBackupDir.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(serverExpBackupDir.length);
            dest.writeStringArray(serverExpBackupDir);
        }

        if (serverShareDir == null || serverShareDir.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(serverShareDir.length);
            dest.writeStringArray(serverShareDir);
        }
    }

    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }

        @Override
        public ServerInfo createFromParcel(Parcel source) {
            String serverUUID = source.readString();
            String serviceName = source.readString();
            int hasPinCode = source.readInt();
            String serverAutoBackupDir = source.readString();
            // A count of 0 means the array was null or empty and nothing else was written for it.
            // serverExpBackupDir then stays null, and the next int read is the share-folder count.
            int length = source.readInt();
            String[] serverExpBackupDir = null;
            if (length > 0) {
                serverExpBackupDir = new String[length];
                // readStringArray needs the array size to equal the length that writeStringArray
                // stored, and sizing from the count keeps them equal.
                source.readStringArray(serverExpBackupDir);
            }

            int shareDirLength = source.readInt();

            String[] serverShareDir = null;
            if (shareDirLength > 0) {
                serverShareDir = new String[shareDirLength];
                source.readStringArray(serverShareDir);
            }
            return new ServerInfo(serverUUID, serviceName, hasPinCode,
                    serverAutoBackupDir, serverExpBackupDir, serverShareDir);
        }
    };

    @Override
    public String toString() {
        // Prints neither folder array.
        return "ServerInfo [serverUUID=" + serverUUID + ", serviceName="
                + serviceName + ", hasPinCode=" + hasPinCode
                + ", serverAutoBackupDir=" + serverAutoBackupDir
                + ", serverExtensions=" + serverExtensions + "]";
    }

}
