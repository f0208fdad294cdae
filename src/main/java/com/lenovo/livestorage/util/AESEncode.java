/*
 * Encrypts and decrypts byte arrays with AES under the key text in AES_DYNAMIC_KEY, and encrypts
 * with RSA under a public key rebuilt from the XML text in RSA_PUBLIC_KEY. Both keys are static
 * strings that callers fill before use, and every method reads them on each call. The RSA path
 * goes from rsaEncrypt to getPublicKey(), which splits the XML into Base64 modulus and exponent
 * with getPublicKeyPart and builds a key from them. The cipher methods catch their own exceptions
 * and return null on failure.
 */
package com.lenovo.livestorage.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AESEncode {

    // AES完整秘钥
    public static String AES_DYNAMIC_KEY = "";
    // RSA完整秘钥
    public static String RSA_PUBLIC_KEY = "";

    /**
     * The key bytes are the UTF-8 encoding of AES_DYNAMIC_KEY, so for ASCII text 16, 24 or 32
     * characters select AES-128, -192 or -256; any other byte length makes init throw, and null is
     * returned.
     */
    public static byte[] aesEncrypt(byte[] content) {
        byte[] result = null;
        try {
            // 构造AES密码器
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 根据AES_DYNAMIC_KEY生成AES密钥
            SecretKeySpec key = new SecretKeySpec(AES_DYNAMIC_KEY.getBytes("utf-8"), "AES");
            // 初始化cipher
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 根据密码器的初始化方式--加密：将数据加密
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result; // 加密
    }

    public static byte[] aesDecrypt(byte[] content) {
        byte[] result = null;
        try {
            // 构造AES密码器
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 64位的秘钥只取前32位
            if(AES_DYNAMIC_KEY.length() ==64){
                AES_DYNAMIC_KEY = AES_DYNAMIC_KEY.substring(0,32);
            }
            SecretKeySpec key = new SecretKeySpec(AES_DYNAMIC_KEY.getBytes("utf-8"), "AES");
            // 初始化cipher
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 根据密码器的初始化方式--解密：将加密之后的数据进行解密
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result; // 解密
    }

    /**
     * PKCS#1 v1.5 padding limits content to the modulus length minus 11 bytes, e.g. 117 bytes for
     * a 1024-bit key; longer input, or a null key from getPublicKey(), ends in the catch and
     * returns null.
     */
    public static byte[] rsaEncrypt(byte[] content) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            result = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PublicKey getPublicKey() {
        PublicKey publicKey = null;
        if (!TextUtils.isEmpty(RSA_PUBLIC_KEY)) {
            String[] key = getPublicKeyPart(RSA_PUBLIC_KEY);
            if (key != null) {
                try {
                    publicKey = getPublicKey(key[0], key[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return publicKey;
    }

    //通过modulus和exponent生成公钥
    public static PublicKey getPublicKey(String modulus, String exponent) throws Exception {
        byte[] m = Base64.decode(modulus, Base64.DEFAULT);
        // Signum 1 reads the decoded big-endian bytes as unsigned, so a leading 0xFF byte is not
        // taken as negative; bytes 01 00 01 give 65537.
        BigInteger b1 = new BigInteger(1,m);
        byte[] e = Base64.decode(exponent, Base64.DEFAULT);
        BigInteger b2 = new BigInteger(1,e);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1,b2);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * Keeps the text of the last Modulus and last Exponent element found anywhere in the XML; a
     * missing element leaves its slot null, and the Base64 decode in getPublicKey then throws and
     * is caught there.
     */
    private static String[] getPublicKeyPart(String publicKeyXML) {
        // 定义pull解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(publicKeyXML));
            int eventType = parser.getEventType();
            String[] key = new String[2];
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Modulus".equals(parser.getName())) {
                            key[0] = parser.nextText();
                        } else if ("Exponent".equals(parser.getName())) {
                            key[1] = parser.nextText();
                        }
                        break;
                }
                eventType = parser.next();
            }
            return key;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
