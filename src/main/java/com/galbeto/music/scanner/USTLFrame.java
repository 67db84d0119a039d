package com.galbeto.music.scanner;

/**
 * Lyrics frame body: encoding byte, 3-byte language, null-terminated descriptor, then the lyric
 * text.
 */
public class USTLFrame extends ID3Frame {

	private int startIndex;

	public USTLFrame(String title, int size, byte[] flags, byte[] body) {
		super(title, size, flags, body);
		init();
	}

	public USTLFrame(ID3Frame id3Frame) {
		this(id3Frame.getTitle(), id3Frame.getSize(), id3Frame.getFlags(),
				id3Frame.getBody());
	}

	/**
	 * Searches from index 4 for the descriptor terminator; UTF-16 (encoding 1) uses a two-byte
	 * terminator at an even offset, hence steps of 2 and i + 2.
	 */
	private void init() {
		if (body == null || body.length <= 4) {
			return;
		}
		// 01 26 00 00 ff fe [4d 00]
		// 00 00 4c 00 72 00
		for (int i = 4; i < body.length; i += body[0] == 1 ? 2 : 1) {
			if (isTerminator(i, body[0] == 1)) {
				if (body[0] == 1)
					startIndex = i + 2;
				else
					startIndex = i + 1;
				break;
			}
		}
	}

	@Override
	public String getBodyString() {
		String lyric = null;
		try {
			if (body.length < 1) {
				lyric = null;
			} else if (body.length <= 4) {
				lyric = new String(body, 0, body.length, "ISO-8859-1");
			} else if (body[0] == 1) {
				// UTF16 encode
				if (body[startIndex] == (byte) 0xfe
						&& body[startIndex + 1] == (byte) 0xff) {
					// BE
					lyric = new String(body, startIndex + 2, body.length
							- startIndex - 2, "UTF-16BE");
				} else if (body[startIndex] == (byte) 0xff
						&& body[startIndex + 1] == (byte) 0xfe) {
					// LE
					lyric = new String(body, startIndex + 2, body.length
							- startIndex - 2, "UTF-16LE");
				} else {
					// no byte order mark, fall back to ISO-8859-1
					lyric = new String(body, 4, body.length - 4, "ISO-8859-1");
				}
			} else {
				lyric = new String(body, 4, body.length - 4, "ISO-8859-1");
			}
		} catch (Exception e) {
		}
		return lyric;
	}

	public int getUstlStartIndex() {
		return startIndex;
	}

	public byte[] getUstlByte() {
		// With startIndex 0 this copies the whole body including the encoding and language bytes.
		byte[] usl = new byte[body.length - startIndex];
		System.arraycopy(body, startIndex, usl, 0, usl.length);
		return usl;
	}

}
