/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding, and uses Base64 text as
 * the encrypted form. The public methods convert text to bytes and call the private cipher
 * methods. They return null on any failure.
 */
package com.ms.smartsoundbox.utils;

import android.util.Base64;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtil {

    public static final String KEY_ALGORITHM = "AES";
    public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

    static {
        // Runs once when the class loads, so the "BC" provider requested in encrypt is registered.
        Security.addProvider(new BouncyCastleProvider());
    }

    private static Key toKey(byte[] key) throws Exception {
        // The key string's bytes are used directly as the AES key, so they must be 16, 24 or 32
        // bytes long. Any other length makes init throw, which the public methods turn into null.
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    private static byte[] encrypt(byte[] data, String key) throws Exception {
        Key k = toKey(key.getBytes());
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    private static byte[] decrypt(byte[] data, String key) throws Exception {
        Key k = toKey(key.getBytes());
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    public static String encryptString(String cleartext, String key) {
        byte[] result = null;
        try {
            result = encrypt(cleartext.getBytes(), key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // NO_WRAP keeps the output on one line. For example, 5 bytes of text pad to one 16-byte
        // block and encode to 24 characters.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decryptString(String encrypted, String key) {
        byte[] result = null;
        try {
            result = decrypt(Base64.decode(encrypted, Base64.DEFAULT), key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Converts the decrypted bytes back to text with the platform default charset, the same
        // one getBytes used when encrypting.
        return new String(result);
    }
}
