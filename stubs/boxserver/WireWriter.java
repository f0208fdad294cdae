package boxserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the wire types of the app's protocol: ints and longs big-endian, a string as an int
 * count of its UTF-8 bytes and the bytes (null as ""), a string array as an int count and the
 * strings; and the records, field by field in the order the app's ParseDataUtil reads them.
 */
public class WireWriter {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public WireWriter writeInt(int value) {
        buffer.write(value >>> 24);
        buffer.write(value >>> 16);
        buffer.write(value >>> 8);
        buffer.write(value);
        return this;
    }

    public WireWriter writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public WireWriter writeString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        return writeBytes(bytes);
    }

    public WireWriter writeStrings(String[] values) {
        if (values == null) {
            return writeInt(0);
        }
        writeInt(values.length);
        for (String value : values) {
            writeString(value);
        }
        return this;
    }

    /** The bytes as they are, without a count. */
    public WireWriter writeBytes(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    /** The app's ServerInfo. */
    public WireWriter writeServerInfo(BoxServerInfo info) {
        writeString(info.serverUUID);
        writeString(info.serviceName);
        writeInt(info.hasPinCode);
        writeString(info.serverAutoBackupDir);
        writeStrings(info.serverExpBackupDir);
        writeStrings(info.serverShareDir);
        return writeString(info.serverExtensions);
    }

    /** The app's ClientInfo. */
    public WireWriter writeClientInfo(BoxClientInfo info) {
        writeString(info.id);
        writeInt(info.clientType);
        writeString(info.clientName);
        writeString(info.clientAutoBackupDir);
        writeStrings(info.clientExpBackupDir);
        writeString(info.privateFileDir);
        writeInt(info.clientFileTotal);
        writeLong(info.clientUpdateTime);
        writeInt(info.privateSpaceOpened);
        writeStrings(info.privateSpaceAttached);
        return writeInt(info.privagteFileCount);
    }

    /** The app's FileInfo. */
    public WireWriter writeFileInfo(BoxFileInfo info) {
        writeInt(info.id);
        writeInt(info.fileType);
        writeString(info.fileName);
        writeString(info.fileDisplayName);
        writeLong(info.size);
        writeString(info.clientId);
        writeLong(info.createTime);
        writeLong(info.uploadTime);
        writeString(info.fileUrl);
        writeString(info.thumbnailUrl);
        writeLong(info.duration);
        writeString(info.album);
        writeString(info.artist);
        writeString(info.filePath);
        writeString(info.frame);
        writeString(info.fileMD5);
        writeInt(info.fileSpecialType);
        writeInt(info.fileScenes);
        return writeLong(info.fileOperateTime);
    }

    /** The app's GroupInfo. */
    public WireWriter writeGroupInfo(String groupId, String groupName, int fileNum) {
        writeString(groupId);
        writeString(groupName);
        return writeInt(fileNum);
    }

    /** The app's UnreadFileInfo. */
    public WireWriter writeUnreadFileInfo(int id, String clientId, String filePath, String fileName, int fileType) {
        writeInt(id);
        writeString(clientId);
        writeString(filePath);
        writeString(fileName);
        return writeInt(fileType);
    }

    /** The app's UploadFileInfo. */
    public WireWriter writeUploadFileInfo(String oldName, String newName, int status, String token, String fileId) {
        writeString(oldName);
        writeString(newName);
        writeInt(status);
        writeString(token);
        return writeString(fileId);
    }
}
