package com.lenovo.livestorage.server.utils;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.bean.SecurityInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;

/**
 * Reads and writes the records of the server protocol. Each record goes field by field in the
 * order its bean writes itself to a Parcel; a string array is an int count followed by the strings.
 */
public class ParseDataUtil {

    public static void parseDataToServerInfo(BinaryInputStream input, ServerInfo info) {
        info.serverUUID = input.readString();
        info.serviceName = input.readString();
        info.hasPinCode = input.readInt();
        info.serverAutoBackupDir = input.readString();
        info.serverExpBackupDir = readStringArray(input);
        info.serverShareDir = readStringArray(input);
        info.serverExtensions = input.readString();
    }

    public static void parseDataToClientInfo(BinaryInputStream input, ClientInfo info) {
        info.id = input.readString();
        info.clientType = input.readInt();
        info.clientName = input.readString();
        info.clientAutoBackupDir = input.readString();
        info.clientExpBackupDir = readStringArray(input);
        info.privateFileDir = input.readString();
        info.clientFileTotal = input.readInt();
        info.clientUpdateTime = input.readLong();
        info.privateSpaceOpened = input.readInt();
        info.privateSpaceAttached = readStringArray(input);
        info.privagteFileCount = input.readInt();
    }

    public static void parseDataToFileInfo(BinaryInputStream input, FileInfo info) {
        info.id = input.readInt();
        info.fileType = input.readInt();
        info.fileName = input.readString();
        info.fileDisplayName = input.readString();
        info.size = input.readLong();
        info.clientId = input.readString();
        info.createTime = input.readLong();
        info.uploadTime = input.readLong();
        info.fileUrl = input.readString();
        info.thumbnailUrl = input.readString();
        info.duration = input.readLong();
        info.album = input.readString();
        info.artist = input.readString();
        info.filePath = input.readString();
        info.frame = input.readString();
        info.fileMD5 = input.readString();
        info.fileSpecialType = input.readInt();
        info.fileScenes = input.readInt();
        info.fileOperateTime = input.readLong();
    }

    public static void parseFileInfoToData(FileInfo info, BinaryOutputStream output) {
        output.writeInt(info.id);
        output.writeInt(info.fileType);
        output.writeString(info.fileName);
        output.writeString(info.fileDisplayName);
        output.writeLong(info.size);
        output.writeString(info.clientId);
        output.writeLong(info.createTime);
        output.writeLong(info.uploadTime);
        output.writeString(info.fileUrl);
        output.writeString(info.thumbnailUrl);
        output.writeLong(info.duration);
        output.writeString(info.album);
        output.writeString(info.artist);
        output.writeString(info.filePath);
        output.writeString(info.frame);
        output.writeString(info.fileMD5);
        output.writeInt(info.fileSpecialType);
        output.writeInt(info.fileScenes);
        output.writeLong(info.fileOperateTime);
    }

    public static void parseDataToGroupInfo(BinaryInputStream input, GroupInfo info) {
        info.groupId = input.readString();
        info.groupName = input.readString();
        info.fileNum = input.readInt();
    }

    public static void parseDataToUnreadFileInfo(BinaryInputStream input, UnreadFileInfo info) {
        info.id = input.readInt();
        info.clientId = input.readString();
        info.filePath = input.readString();
        info.fileName = input.readString();
        info.fileType = input.readInt();
    }

    public static void parseDataToUploadFileInfo(BinaryInputStream input, UploadFileInfo info) {
        info.oldName = input.readString();
        info.newName = input.readString();
        info.status = input.readInt();
        info.token = input.readString();
        info.fileId = input.readString();
    }

    public static void parseSecuritynfoToData(SecurityInfo info, BinaryOutputStream output) {
        output.writeString(info.securityId);
        output.writeString(info.securityAnswer);
    }

    private static String[] readStringArray(BinaryInputStream input) {
        int count = input.readInt();
        String[] strings = new String[Math.max(count, 0)];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = input.readString();
        }
        return strings;
    }
}
