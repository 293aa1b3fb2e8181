/*
 * MD5 digest of a string as a 32-character lower-case hex string.
 */
package com.zalmevik.hitv.hicloud.account.util;

import java.security.MessageDigest;

public class MD5Signature {
	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0..255, so each byte prints as exactly two digits, e.g. -1 as
				// "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
