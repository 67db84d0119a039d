package com.galbeto.music.scanner;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ID3v2专辑封面帧
 */
public class APICFrame extends ID3Frame {
	private int startIndex;

	public APICFrame(String title, int size, byte[] flags, byte[] body) {
		super(title, size, flags, body);
		init();
	}

	public APICFrame(ID3Frame id3Frame) {
		this(id3Frame.getTitle(), id3Frame.getSize(), id3Frame.getFlags(),
				id3Frame.getBody());
	}

	/** 找到图片图片字节开始点 */
	private void init() {
		// Bodies of 14 bytes or fewer leave startIndex at 0, so the whole body is treated as
		// picture data.
		if (body != null && body.length > 14) {
			boolean imgEnd = false;
			// Scans for the zero after the MIME type, skips the picture type byte, then for the
			// description's terminator (two zero bytes at an even offset when it is UTF-16); the
			// picture starts after it.
			for (int i = 1; i < body.length; i += imgEnd && body[0] == 1 ? 2 : 1) {
				if (isTerminator(i, imgEnd && body[0] == 1)) {
					if (imgEnd) {
						startIndex = body[0] == 1 ? i + 2 : i + 1;
						return;
					}
					imgEnd = true;
					// The picture type byte is skipped here, or by the step of 2 for UTF-16.
					i += body[0] == 1 ? 0 : 1;
				}

			}
		}
	}

	/**
	 * 取图片开始字节
	 *
	 * @return 图片开始字节
	 **/
	public int getPictureStartIndex() {
		return startIndex;
	}

	/**
	 * 取图片字节
	 *
	 * @return 取图片字节
	 **/
	public byte[] getPictureByte() {
		// Copies from startIndex to the end of the body; with startIndex 0 this copies the whole
		// body.
		byte[] b = new byte[body.length - startIndex];
		System.arraycopy(body, startIndex, b, 0, b.length);
		return b;
	}

	public void write(String path) throws IOException {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(path));

			bos.write(body, startIndex, body.length - startIndex);
			bos.flush();
		} finally {
			if (bos != null)
				bos.close();
		}
	}
}
