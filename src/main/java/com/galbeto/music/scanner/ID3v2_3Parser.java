/*
 * Reads an ID3v2.3 tag from the start of a file and keeps the bodies of a chosen set of frames,
 * keyed by their four-character frame id. The constructors and addFrame/goneFrame fill
 * id3FrameMaps with wanted ids mapped to null and keep number in step with them. read(File) then
 * walks the tag's frames, stores each wanted frame once, and stops early once number frames are
 * stored. The getters look up a frame id and turn its body into text or bytes, giving "" or null
 * when that frame was not read.
 */
package com.galbeto.music.scanner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class ID3v2_3Parser implements ID3{
	/**
	 * Length of the fixed tag header; read subtracts it from the file pointer so the frame loop
	 * compares bytes consumed after the header against size.
	 */
	public static final int HEAD_SIZE = 10;

	/**
	 * Tag size decoded from the header, counting the bytes after the 10-byte header.
	 */
	protected int size;
	protected boolean extendedHeader;
	/**
	 * A key mapped to null means the frame is wanted but not yet read, and a non-null value means
	 * it was read; frames whose ids are absent are skipped.
	 */
	protected Map<String, ID3Frame> id3FrameMaps = new HashMap<String, ID3Frame>();
	protected String format;
	protected boolean isId3v2_3;
	/**
	 * Count of wanted ids, used by read to stop once that many frames are stored.
	 */
	protected int number;

	public ID3v2_3Parser() {
		super();
		id3FrameMaps.put("TIT2", null);
		id3FrameMaps.put("TALB", null);
		id3FrameMaps.put("TCON", null);
		id3FrameMaps.put("TYER", null);
		id3FrameMaps.put("TRCK", null);
		id3FrameMaps.put("TPE1", null);
		id3FrameMaps.put("COMM", null);
		number = 7;
	}

	public ID3v2_3Parser(String frame) {
		super();
		id3FrameMaps.put(frame, null);
		number = 1;
	}

	public ID3v2_3Parser(String[] frames) {
		super();
		for (String frame : frames) {
			id3FrameMaps.put(frame, null);
		}
		number = frames.length;
	}

	public synchronized void addFrame(String frame) {
		// Re-adding an id already present changes nothing, so a frame that was already read is
		// kept and number is not counted twice.
		if (!id3FrameMaps.containsKey(frame)) {
			id3FrameMaps.put(frame, null);
			number++;
		}
	}

	public synchronized void goneFrame(String frame) {
		if (id3FrameMaps.containsKey(frame)) {
			id3FrameMaps.remove(frame);
			number--;
		}
	}

	/**
	 * Any exception, including the IllegalStateException thrown for a missing or non-2.3 tag,
	 * turns into false, and the file is closed either way; frames stored by an earlier call stay
	 * in the map.
	 */
	public synchronized boolean read(File file) {
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(file, "r");
			read(raFile);
			isId3v2_3 = true;
		} catch (Exception e) {
			isId3v2_3 = false;
		} finally {
			if (raFile != null)
				try {
					raFile.close();
				} catch (IOException e) {
				}
		}
		return isId3v2_3;
	}

	private void read(RandomAccessFile file) throws IOException {
		byte b[] = new byte[4];
		file.seek(0);
		// Read ID3 tag
		file.read(b, 0, 3);
		if (!"ID3".equals(new String(b, 0, 3)))
			throw new IllegalStateException("ID3v2.3 tag not found.");
		// Read version
		file.read(b, 0, 2);
		// The two version bytes must be major 3 and revision 0.
		if (!(b[0] == 3 && b[1] == 0))
			throw new IllegalStateException("ID3v2.3 tag not found.");
		// Read flags
		file.read(b, 0, 1);
		// Extended header flag is bit 6, read whatever the other flag bits are.
		extendedHeader = (b[0] & 0x40) != 0;
		// Read header size
		file.read(b, 0, 4);
		// Synchsafe size: each byte carries only its low 7 bits.
		size = byte2intHead(b);
		if (extendedHeader) {
			// Read extended header
			file.read(b, 0, 4);
			// The extended header size is a plain 32-bit value and the whole extended header is
			// skipped unread.
			int extendedHeaderSize = byte2int(b);
			file.skipBytes(extendedHeaderSize);
		}

		// Read frames
		int processNo = 0;
		// For size 1000 the loop runs until the file pointer reaches 1010.
		while (file.getFilePointer() - HEAD_SIZE < size) {
			// Read frame title
			file.read(b, 0, 4);
			String frameTitle = new String(b, 0, 4);
			// Zero-byte padding after the last frame trims to an empty id, which ends the loop.
			if (frameTitle == null || frameTitle.trim().length() == 0)
				break;
			// Read frame size
			file.read(b, 0, 4);
			// In v2.3 the frame size is a plain 32-bit value and excludes the 10-byte frame
			// header.
			int frameSize = byte2int(b);
			// Read frame flags (2 bytes)
			file.read(b, 0, 2);
			byte[] flags = new byte[] { b[0], b[1] };
			// Unwanted frames and frames already read are skipped by their size, so the first
			// frame with a given id wins.
			if (!id3FrameMaps.containsKey(frameTitle) || id3FrameMaps.get(frameTitle) != null) {
				file.skipBytes(frameSize);
				continue;
			}
			// Read frame body
			if (frameSize < 0
					|| frameSize > file.length() - file.getFilePointer())
				throw new IllegalStateException("Invalid ID3v2.3 frame size.");
			// The size check above keeps the allocation from a negative size or one running past
			// the end of the file.
			byte[] frameBody = new byte[frameSize];
			file.read(frameBody, 0, frameBody.length);
			ID3Frame frame = new ID3Frame(frameTitle, frameSize, flags,
					frameBody);
			id3FrameMaps.put(frameTitle, frame);
			processNo++;
			// Returns as soon as every wanted frame is stored, without reading the rest of the
			// tag.
			if (processNo >= number)
				return;
		}
	}

	public int byte2intHead(byte[] b) {
		// Bytes 00 00 02 01 give 2<<7 | 1 = 257.
		int size = (b[0] & 0xFF) << 21 | (b[1] & 0xFF) << 14
				| (b[2] & 0xFF) << 7 | (b[3] & 0xFF);
		return size;
	}

	public int byte2int(byte[] b) {
		// Bytes 00 00 01 00 give 256.
		int size = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16
				| (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
		return size;
	}

	public byte[] getFrameBytes(String frame) {
		return id3FrameMaps.get(frame) == null ? null : id3FrameMaps.get(frame).getBody();
	}

	public ID3Frame getFrame(String frame) {
		return id3FrameMaps.get(frame);
	}

	@Override
	public String getTitle() {
		ID3Frame id3Frame = id3FrameMaps.get("TIT2");
		return id3Frame == null ? "" : id3Frame.getBodyString();
	}

	@Override
	public String getArtist() {
		ID3Frame id3Frame = id3FrameMaps.get("TPE1");
		return id3Frame == null ? "" : id3Frame.getBodyString();
	}

	@Override
	public String getAlbum() {
		ID3Frame id3Frame = id3FrameMaps.get("TALB");
		return id3Frame == null ? "" : id3Frame.getBodyString();
	}

	@Override
	public String getYear() {
		ID3Frame id3Frame = id3FrameMaps.get("TYER");
		return id3Frame == null ? "" : id3Frame.getBodyString();
	}

	@Override
	public String getComment() {
		ID3Frame id3Frame = id3FrameMaps.get("COMM");
		return id3Frame == null ? "" : new COMMFrame(id3Frame).getBodyString();
	}

	@Override
	public String getTrace() {
		ID3Frame id3Frame = id3FrameMaps.get("TRCK");
		return id3Frame == null ? "" : id3Frame.getBodyString();
	}

	@Override
	public String getGenre() {
		ID3Frame id3Frame = id3FrameMaps.get("TCON");
		return id3Frame == null ? "" : GenreUtil.getGenre(id3Frame.getBodyString());
	}

	@Override
	public byte[] getPicture() {
		// APIC is not among the default constructor's frames, so this is null unless it was added
		// through addFrame or another constructor.
		ID3Frame id3Frame = id3FrameMaps.get("APIC");
		return id3Frame == null ? null : new APICFrame(id3Frame).getPictureByte();
	}

	@Override
	public byte[] getLyric() {
		// USLT is likewise filled only when added through addFrame or another constructor.
		ID3Frame id3Frame = id3FrameMaps.get("USLT");
		return id3Frame == null ? null : new USTLFrame(id3Frame).getUstlByte();
	}

	@Override
	public String toString() {
		return "ID3v2_3Parser [title=" + getTitle() + ", artist=" + getArtist()
				+ ", album=" + getAlbum() + ", year=" + getYear()
				+ ", comment=" + getComment() + ", trace=" + getTrace()
				+ ", genre=" + getGenre() + ", format=" + getFormat()
				+ ", isId3v2_3=" + isId3v2_3() + "]";
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isId3v2_3() {
		return isId3v2_3;
	}

	public void setId3v2_3(boolean id3v2_3) {
		this.isId3v2_3 = id3v2_3;
	}

	@Override
	public boolean isID3() {
		return isId3v2_3();
	}

}
