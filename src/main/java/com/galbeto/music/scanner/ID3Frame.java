/*
 * Holds one raw ID3v2 frame: its title, declared size, flag bytes and body, stored as given, with
 * subclasses reading the body through isTerminator and getBodyString. getBodyString chooses a
 * decoding from the first body byte. A 1 with a byte order mark gives UTF-16 in that order, and a
 * 3 gives UTF-8. Anything else is read as ISO-8859-1 and passed to Util.convertString.
 */
package com.galbeto.music.scanner;

/**
 * ID3v2帧
 */
public class ID3Frame {
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String UTF_8 = "UTF-8";
	public static final String GBK = "GBK";

	public static final String UTF_16BE = "UTF-16BE";
	public static final String UTF_16LE = "UTF-16LE";

	/** 帧标题 **/
	protected String title;
	/** 帧大小 **/
	protected int size;
	/** 帧标志 **/
	protected byte[] flags;
	/** 帧数据体 **/
	protected byte[] body;

	public ID3Frame(String title, int size, byte[] flags, byte[] body) {
		this.title = title;
		this.size = size;
		this.flags = flags;
		this.body = body;
	}

	/**
	 * True when a text terminator starts at i: a zero byte, or two of them for UTF-16 text.
	 */
	protected boolean isTerminator(int i, boolean utf16) {
		// The UTF-16 form also needs the next byte to be in range and zero. Callers must keep i
		// below body.length, since body[i] is read unchecked.
		return body[i] == 0 && (!utf16 || (i + 1 < body.length && body[i + 1] == 0));
	}

	/**
	 * 返回字符串
	 **/
	public String getBodyString() {
		String result = "";

		try {
			if (body.length < 1) {
				// 空数据体返回空字符串
			} else if (body.length == 1) {
				result = new String(body, 0, body.length, ISO_8859_1);
			} else if (body[0] == 1) {
				// With encoding byte 1, a two-byte body throws on body[2]; the catch prints the
				// exception and the result stays "".
				if (body[1] == (byte) 0xfe && body[2] == (byte) 0xff) {
					result = new String(body, 3, body.length - 3, UTF_16BE);
				} else if (body[1] == (byte) 0xff && body[2] == (byte) 0xfe) {
					result = new String(body, 3, body.length - 3, UTF_16LE);
				} else {
					// 编码标志为1但没有BOM时，先按ISO-8859-1读取，再转换编码
					String string = new String(body, 1, body.length - 1,
							ISO_8859_1);
					result = Util.convertString(string);
				}
			} else if (body[0] == 3) {
				result = new String(body, 1, body.length - 1, UTF_8);
			} else {
				String string = new String(body, 1, body.length - 1,
						ISO_8859_1);
				result = Util.convertString(string);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A frame whose text decodes to the word null, in any letter case, is reported as empty.
		if ("null".equalsIgnoreCase(result)) {
			result = "";
		}

		return result;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getFlags() {
		return flags;
	}

	public void setFlags(byte[] flags) {
		this.flags = flags;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
