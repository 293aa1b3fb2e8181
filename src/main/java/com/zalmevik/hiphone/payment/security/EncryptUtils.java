/*
 * Encrypts strings with AES into Base64 text and reverses that, using one key fixed in the class.
 * Any failure, such as a null input to AESEncrypt or bad input to AESDecrypt, returns null instead
 * of throwing.
 */
package com.zalmevik.hiphone.payment.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5) of the fields the pay server wants hidden, Base64 text; null on failure. */
public class EncryptUtils {
    private static final String AES_KEY = "YOUR_PAY_AES_KEY";

    public static String AESEncrypt(String content) {
        try {
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String AESDecrypt(String content) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the UTF-8 bytes of the constant, so AES accepts it only at 16, 24 or 32
        // bytes.
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
