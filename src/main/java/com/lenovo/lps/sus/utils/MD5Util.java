/*
 * Computes MD5 digests as upper-case hex strings for three inputs: the signing certificates of an
 * installed package, a file's contents, or a string's bytes. All three share toHexString. Failures
 * are logged or swallowed and give null.
 */
package com.lenovo.lps.sus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

    private MD5Util() {
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static String encodingAlgorithm = "MD5";

    /**
     * get APK cret MD5
     */
	public static String getSignalFileMD5(Context context, String packName) {
        String certFileMD5 = null;

        try {

            PackageInfo packInfo = null;
            packInfo = context.getPackageManager().getPackageInfo(packName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signer = packInfo.signatures;

            MessageDigest md = MessageDigest.getInstance(encodingAlgorithm);
            md.reset();

            // Every certificate is fed in order into one digest, so a package with several signers
            // yields one combined hash, not one hash per certificate.
            for (int i = 0; i < signer.length; i++) {
                md.update(signer[i].toByteArray());
            }
            certFileMD5 = toHexString(md.digest());

        } catch (Exception e) {
            SUSLogger.logD("getCretMD5 error!" + e.getMessage());
        }
        return certFileMD5;
    }

    public static String md5sum(String filepath) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        String filemd5 = null;
        try {
            fis = new FileInputStream(filepath);
            
            md5 = MessageDigest.getInstance(encodingAlgorithm);
            md5.reset();
            // Reads in 1024-byte chunks until read returns -1; an empty file gives the digest of
            // empty input.
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            filemd5 = toHexString(md5.digest());
        } catch (Exception e) {
            SUSLogger.logD("md5sum error!" + e.getMessage());
        } finally {
            // The stream is closed whether or not hashing failed, and close errors are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        return filemd5;
    }
    
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Example: byte 0xA5 (-91 as a Java byte) gives high nibble (0xA5 & 0xf0) >>> 4 = 10,
            // which is 'A', and low nibble 5, together "A5". Masking first drops the sign
            // extension of negative bytes.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
    
    /**
     * @desc: Return MD5
     * @param s
     *            string that need to get MD5.
     * @retval String upper-case MD5, or null if s is null or MD5 is unavailable
     */
  public static String toMD5Str(String s) {
        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
        }
        if (messagedigest == null || s == null) {
            return null;
        }
        // getBytes uses the platform default charset, so a non-ASCII string hashes according to
        // that encoding.
        messagedigest.update(s.getBytes());
        byte abyte0[] = messagedigest.digest();
        // Two upper-case digits a byte, 32 characters in all.
        return toHexString(abyte0);
    }
}
