/*
 * Lower-case hex MD5 of bytes or of a string's UTF-8 bytes; MD5 and UTF-8 are required on every
 * Java platform, so their absence surfaces as IllegalStateException.
 */
package com.dormerex.sdk.subscription.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

	/** The lower-case hex MD5 of the bytes. */
	public static String md5String(byte[] content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking maps the signed byte into 0..255 so each byte gives two digits: -1 gives
				// "ff", 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The MD5 of the string's UTF-8 bytes. */
	public static String md5String(String content) {
		try {
			return md5String(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
