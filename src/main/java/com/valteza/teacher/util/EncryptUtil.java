/*
 * Provides DES encryption and decryption of Base64 strings in two variants. The ECB methods build
 * an 8-byte key with buildKey and use UTF-8 text. The CBC methods use the caller's key bytes
 * directly with the fixed IV and the platform default charset. Data encrypted by one variant must
 * be decrypted by the same variant.
 */
package com.valteza.teacher.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * The CBC methods share this IV, so the other party must use the same one.
     */
    private final static String IV = "vd0Ct0r_";

    private final static String CHARSET = "utf-8";

    /**
     * default secret-key
     */
    public static String decryptWithDefaultKey(String decryptString)
            throws Exception {
        byte[] byteMi = Base64.decode(decryptString,
                Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        SecretKeySpec deskey = new SecretKeySpec(buildKey("DEFAULT_DES_KEY"), "DES");
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        byte[] byteHasil = cipher.doFinal(byteMi);
        return new String(byteHasil, CHARSET);
    }

    /**
     * Decodes Base64, decrypts with DES/ECB and the key from buildKey, and reads the result as
     * UTF-8. A wrong key or damaged input throws from doFinal.
     */
    public static String decrypt(String decryptString, String secretKey)
            throws Exception {
        byte[] byteMi = Base64.decode(decryptString,
                Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        SecretKeySpec deskey = new SecretKeySpec(buildKey(secretKey), "DES");
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        byte[] byteHasil = cipher.doFinal(byteMi);
        return new String(byteHasil, CHARSET);
    }

    /**
     * On failure it prints the stack trace and returns null rather than throwing, so callers must
     * check for null.
     */
    public static String decryptCbc(String dataEncode, String secretKey) throws Exception {
        try {
            byte[] encryptedData = Base64.decode(dataEncode, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "DES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptCbc(String data, String secretKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] dataBytes = data.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "DES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(dataBytes);
            // Base64.DEFAULT inserts line breaks into the output, and Base64.decode in decryptCbc
            // accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The inverse of decrypt: UTF-8 bytes are encrypted with the buildKey key and Base64-encoded.
     */
    public static String encrypt(String encryptString, String secretKey)
            throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        SecretKeySpec deskey = new SecretKeySpec(buildKey(secretKey), "DES");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);
        byte[] byteHasil = cipher.doFinal(encryptString.getBytes("UTF-8"));
        return Base64.encodeToString(byteHasil, Base64.DEFAULT);
    }


    /**
     * Uses the first 8 bytes of the key rule as DES key, zero-padded if shorter.
     */
    public static byte[] buildKey(String keyRule) {
        byte[] bytes = keyRule.getBytes();
        byte[] mybyte = new byte[8];
        // Example: "abc" becomes 97,98,99,0,0,0,0,0, and "abcdefghij" keeps only "abcdefgh".
        for (int i = 0; i < 8; i++) {
            if (i >= bytes.length)
                break;
            mybyte[i] = bytes[i];
        }
        // Going through SecretKeySpec returns the same 8 bytes as a DES key encoding.
        Key deskey = new SecretKeySpec(mybyte, "DES");
        byte[] desKeyBytes = deskey.getEncoded();
        return desKeyBytes;
    }


}
