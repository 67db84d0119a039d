package com.galbeto.music.scanner;

/**
 * 评论信息帧
 */
public class COMMFrame extends ID3Frame {

	private int startIndex;

	public COMMFrame(ID3Frame id3Frame) {
		this(id3Frame.getTitle(), id3Frame.getSize(), id3Frame.getFlags(),
				id3Frame.getBody());
	}

	public COMMFrame(String title, int size, byte[] flags, byte[] body) {
		super(title, size, flags, body);
		init();
	}

	private void init() {
		// For bodies of 4 bytes or fewer startIndex stays 0.
		if (body != null && body.length > 4) {
			for (int i = 4; i < body.length; i += body[0] == 1 ? 2 : 1) {
				if (isTerminator(i, body[0] == 1)) {
					// With encoding byte 1 the terminator is two bytes at an even offset, so the
					// text starts two bytes later; the value is capped at body.length.
					startIndex = Math.min(body[0] == 1 ? i + 2 : i + 1,
							body.length);
					return;
				}
			}
		}
	}

	/**
	 * 返回字信息符串
	 **/
	@Override
	public String getBodyString() {
		String s = null;

		try {
			if (body.length < 1) {
				s = null;
			} else if (body.length <= 4) {
				s = new String(body, 0, body.length, ISO_8859_1);
			} else if (body[0] == 1) {
				// Reads two bytes from startIndex; if startIndex is near the end this can go out
				// of range, and the catch then leaves the result null.
				if (body[startIndex] == (byte) 0xfe
						&& body[startIndex + 1] == (byte) 0xff) {
					s = new String(body, startIndex + 2, body.length
							- startIndex - 2, UTF_16BE);
				} else if (body[startIndex] == (byte) 0xff
						&& body[startIndex + 1] == (byte) 0xfe) {
					s = new String(body, startIndex + 2, body.length
							- startIndex - 2, UTF_16LE);
				} else {
					s = new String(body, 4, body.length - 4, ISO_8859_1);
				}
			} else {
				// The text follows the description's terminator (from 4 when there is none).
				s = new String(body, Math.max(startIndex, 4), body.length - Math.max(startIndex, 4),
						ISO_8859_1);
			}
		} catch (Exception e) {
		}

		return s;
	}

	public int getCommStartIndex() {
		return startIndex;
	}

	public byte[] getCommByte() {
		byte[] b = new byte[body.length - startIndex];
		System.arraycopy(body, startIndex, b, 0, b.length);
		return b;
	}
}
