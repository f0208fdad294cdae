package com.lenovo.livestorage.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the wire types that BinaryOutputStream writes from a received buffer. Reading past the
 * end throws java.nio.BufferUnderflowException.
 */
public class BinaryInputStream {

    private final ByteBuffer mBuffer;

    public BinaryInputStream(byte[] data) {
        mBuffer = ByteBuffer.wrap(data);
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public long readLong() {
        return mBuffer.getLong();
    }

    public String readString() {
        int length = mBuffer.getInt();
        if (length <= 0) {
            return "";
        }
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        mBuffer.get(bytes);
        return bytes;
    }
}
