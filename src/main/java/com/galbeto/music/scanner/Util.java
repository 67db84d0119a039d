/*
 * Reinterprets a string's characters in another charset, by default turning text decoded as
 * ISO-8859-1 back into bytes and decoding them as GBK.
 */
package com.galbeto.music.scanner;

import java.io.UnsupportedEncodingException;

public class Util {

	public static final String DEFAULT_ENCODE = "GBK";

	public static String convertString(String str) {
		return convertString(str, DEFAULT_ENCODE);
	}

	public static String convertString(String str, String destEncode) {
		String valueUTF8 = str;
		try {
			// Each char below 256 maps back to its byte; an empty string, or a charset name the
			// platform does not support, returns the input unchanged.
			byte[] bufferISO8859 = str.getBytes("ISO8859-1");
			if (bufferISO8859.length > 0)
				valueUTF8 = new String(bufferISO8859, 0, bufferISO8859.length,
						destEncode);
		} catch (UnsupportedEncodingException e) {
		}
		return valueUTF8;
	}
	
	public static String convertString(String str, String srcEncode, String destEncode) {
		String valueUTF8 = str;
		try {
			byte[] bufferSrc = str.getBytes(srcEncode);
			valueUTF8 = new String(bufferSrc, destEncode);
		} catch (UnsupportedEncodingException e) {
		}
		return valueUTF8;
	}

}
