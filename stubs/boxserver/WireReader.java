package boxserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the wire types and records that the app writes (see WireWriter for the format). Reading
 * past the end throws java.nio.BufferUnderflowException.
 */
public class WireReader {

    private final ByteBuffer buffer;

    public WireReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public String readString() {
        int length = buffer.getInt();
        return length <= 0 ? "" : new String(readBytes(length), StandardCharsets.UTF_8);
    }

    /** An int count and that many strings. */
    public String[] readStrings() {
        String[] values = new String[Math.max(readInt(), 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = readString();
        }
        return values;
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public int remaining() {
        return buffer.remaining();
    }

    /** The app's FileInfo, as ParseDataUtil.parseFileInfoToData writes it. */
    public BoxFileInfo readFileInfo() {
        BoxFileInfo info = new BoxFileInfo();
        info.id = readInt();
        info.fileType = readInt();
        info.fileName = readString();
        info.fileDisplayName = readString();
        info.size = readLong();
        info.clientId = readString();
        info.createTime = readLong();
        info.uploadTime = readLong();
        info.fileUrl = readString();
        info.thumbnailUrl = readString();
        info.duration = readLong();
        info.album = readString();
        info.artist = readString();
        info.filePath = readString();
        info.frame = readString();
        info.fileMD5 = readString();
        info.fileSpecialType = readInt();
        info.fileScenes = readInt();
        info.fileOperateTime = readLong();
        return info;
    }

    /** The app's SecurityInfo: { securityId, securityAnswer }. */
    public String[] readSecurityInfo() {
        return new String[] { readString(), readString() };
    }
}
