package com.galbeto.music.scanner;

import java.io.UnsupportedEncodingException;

/**
 * ID3标签编码判断工具
 */
public class ID3Util {
	public static final String FORMAT_GBK = "GBK";
	public static final String FORMAT_UTF_8 = "UTF-8";
	public static final String FORMAT_ISO_8859_1 = "ISO-8859-1";
	public static final String FORMAT_UTF_16LE = "UTF-16LE";

	/**
	 * 得到编码类型
	 * 
	 * @param b
	 *            编码字节
	 * @return 返回编码类型
	 */
	public static String getEncode(byte[] b) {
		return isUtf(b) ? FORMAT_UTF_16LE
				: (isGbk(b) ? FORMAT_GBK : FORMAT_ISO_8859_1);
	}

	/**
	 * 判断是否是utf8编码
	 * 
	 * @param b
	 *            编码字节
	 * @return true为utf，false为非utf
	 */
	public static boolean isUtf(byte[] b) {
		// Only checks for the byte sequence 01 FF FE at the start (UTF-16 with its little-endian
		// byte order mark).
		return b.length >= 3 && b[0] == 1 && b[1] == (byte) 0xff && b[2] == (byte) 0xfe;
	}

	/**
	 * 判断是否是GBK编码
	 * 
	 * @param b
	 *            编码的字节
	 * @return true是是不是都按GBK来的，false不是都按GBK来的
	 */
	public static boolean isGbk(byte[] b) {
		return encodeFormat(b, FORMAT_GBK);
	}

	/**
	 * 判断是否编码
	 * 
	 * @param b
	 *            编码的字节
	 * @return true是是不是都按参数指定的编码方式，false不是符合指定的编码
	 */
	public static boolean encodeFormat(byte[] b, String format) {
		boolean result = true;
		try {
			// Decodes and re-encodes the bytes with the given charset; the input counts as a match
			// only if this round trip gives the same bytes back.
			byte[] b2 = new String(b, format).getBytes(format);
			if (b2 == null || b2.length != b.length) {
				return false;
			}
			for (int i = 0; i < b2.length; i++) {
				if (b2[i] != b[i]) {
					result = false;
					break;
				}
			}
		} catch (UnsupportedEncodingException e) {
		}

		return result;
	}
}
