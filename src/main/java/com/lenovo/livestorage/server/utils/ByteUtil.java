package com.lenovo.livestorage.server.utils;

public class ByteUtil {

    /** Lower-case hex of the bytes, two digits each. */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Whether every bit of type is set in bits. */
    public static boolean checkType(int bits, int type) {
        return (bits & type) == type;
    }
}
