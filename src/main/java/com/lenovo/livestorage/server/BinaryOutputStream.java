package com.lenovo.livestorage.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the wire types of the server protocol into a growing buffer: ints and longs big-endian,
 * a string as an int count of its UTF-8 bytes followed by those bytes (null is written as "").
 */
public class BinaryOutputStream {

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public void writeInt(int value) {
        mBuffer.write(value >>> 24);
        mBuffer.write(value >>> 16);
        mBuffer.write(value >>> 8);
        mBuffer.write(value);
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public void writeString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        writeBytes(bytes);
    }

    /** Writes the bytes as they are, without a count. */
    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            mBuffer.write(bytes, 0, bytes.length);
        }
    }

    public byte[] toArrayBytes() {
        return mBuffer.toByteArray();
    }
}
