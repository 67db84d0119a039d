/*
 * Rewrites an MP3 file in full: commitChange reads every byte, finds where the audio starts after
 * any ID3v2 tag, writes a temp file holding a new ID3v2.3 tag followed by the audio, and renames
 * it over the original. Frames of an old v2.3 tag without an extended header pass through
 * keepFrames, minus those being replaced. A trailing ID3v1 tag is patched inside the byte array
 * before it is copied out with the audio. The setters only store values; the file is untouched
 * until commitChange.
 */
package com.tortanor.music.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Writes title, artist and album into an MP3 file: a new ID3v2.3 tag (UTF-16 text frames) in front
 * of the audio, keeping the other frames of an ID3v2.3 tag already there, and the ID3v1 tag at the
 * end updated when the file has one.
 */
public class Mp3TagEditor {

	/**
	 * Length of both the ID3v2 tag header and each v2.3 frame header.
	 */
	private static final int HEADER = 10;
	/**
	 * An ID3v1 tag is a fixed 128-byte block at the very end of the file.
	 */
	private static final int V1_SIZE = 128;

	private final File mFile;
	private String mTitle;
	private String mArtist;
	private String mAlbum;

	public Mp3TagEditor(String path) throws IOException {
		mFile = new File(path);
		if (!mFile.isFile()) {
			throw new IOException("No such file: " + path);
		}
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setArtist(String artist) {
		mArtist = artist;
	}

	public void setAlbum(String album) {
		mAlbum = album;
	}

	/** Rewrites the file with the values set; a value left null keeps what the file has. */
	public void commitChange() throws IOException {
		byte[] data = Files.readAllBytes(mFile.toPath());
		int audioStart = 0;
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		if (data.length >= HEADER && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The tag size is synchsafe, 7 bits per byte: bytes 00 00 02 01 give 2<<7 | 1 = 257
			// bytes after the header.
			int size = (data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f);
			boolean footer = (data[5] & 0x10) != 0;
			// The footer flag 0x10 adds ten bytes; min keeps a size that claims more than the file
			// holds from running past its end.
			audioStart = Math.min(data.length, HEADER + size + (footer ? HEADER : 0));
			// Old frames are kept only for version 3 tags without the extended-header flag 0x40;
			// any other tag is dropped whole.
			if (data[3] == 3 && (data[5] & 0x40) == 0) {
				keepFrames(data, HEADER, audioStart, frames);
			}
		}
		int audioEnd = data.length;
		// The TAG marker is looked for only in bytes after the old v2 tag, so tag data cannot be
		// mistaken for an ID3v1 block.
		boolean hasV1 = data.length - audioStart >= V1_SIZE && data[audioEnd - V1_SIZE] == 'T'
				&& data[audioEnd - V1_SIZE + 1] == 'A' && data[audioEnd - V1_SIZE + 2] == 'G';
		if (hasV1) {
			// Offsets 3, 33 and 63 within the ID3v1 block are its 30-byte title, artist and album
			// fields.
			putV1(data, audioEnd - V1_SIZE + 3, mTitle);
			putV1(data, audioEnd - V1_SIZE + 33, mArtist);
			putV1(data, audioEnd - V1_SIZE + 63, mAlbum);
		}

		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		putFrame(tag, "TIT2", mTitle);
		putFrame(tag, "TPE1", mArtist);
		putFrame(tag, "TALB", mAlbum);
		// New frames go first, then kept ones; because keepFrames drops any ID written here, each
		// set field appears only once.
		frames.writeTo(tag);
		// The size excludes the 10-byte header, and no padding is added.
		int size = tag.size();

		File tmp = new File(mFile.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			// Version 3, revision 0, no flags, then the size in synchsafe form: 257 becomes 00 00
			// 02 01.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
					(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
			tag.writeTo(out);
			out.write(data, audioStart, audioEnd - audioStart);
		}
		// The original file is only touched by this rename, after the temp file has been fully
		// written and closed.
		if (!tmp.renameTo(mFile)) {
			tmp.delete();
			throw new IOException("Cannot replace " + mFile);
		}
	}

	/** Copies the frames of an ID3v2.3 tag except the ones this editor writes. */
	private void keepFrames(byte[] data, int pos, int end, ByteArrayOutputStream out) {
		// A zero byte where a frame ID should be marks the start of padding, which ends the
		// frames.
		while (pos + HEADER <= end && data[pos] != 0) {
			String id = new String(data, pos, 4, StandardCharsets.ISO_8859_1);
			// v2.3 frame sizes are plain 32-bit big-endian, not synchsafe; a set top bit makes the
			// size negative, and the loop stops.
			int size = (data[pos + 4] & 0xff) << 24 | (data[pos + 5] & 0xff) << 16 | (data[pos + 6] & 0xff) << 8
					| (data[pos + 7] & 0xff);
			if (size < 0 || pos + HEADER + size > end) {
				break;
			}
			// A frame is dropped only when this editor writes its replacement: with just the title
			// set, an old TALB is copied through.
			if (!(("TIT2".equals(id) && mTitle != null) || ("TPE1".equals(id) && mArtist != null)
					|| ("TALB".equals(id) && mAlbum != null))) {
				out.write(data, pos, HEADER + size);
			}
			pos += HEADER + size;
		}
	}

	private static void putFrame(ByteArrayOutputStream out, String id, String value) {
		if (value == null) {
			return;
		}
		byte[] text = value.getBytes(StandardCharsets.UTF_16LE);
		// The size counts the encoding byte and the two-byte BOM, so "Hi" gives 4 text bytes and a
		// size of 7.
		int size = text.length + 3;
		out.write(id.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
		// Four size bytes, two zero flag bytes, encoding 1 (UTF-16 with BOM), then the BOM FF FE
		// for little-endian.
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1,
				(byte) 0xff, (byte) 0xfe }, 0, 9);
		out.write(text, 0, text.length);
	}

	private static void putV1(byte[] data, int offset, String value) {
		if (value != null) {
			// The field is zeroed first so a shorter value leaves no old characters behind; longer
			// text is cut at 30 bytes, and characters outside ISO-8859-1 become '?'.
			Arrays.fill(data, offset, offset + 30, (byte) 0);
			byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(text, 0, data, offset, Math.min(30, text.length));
		}
	}
}
