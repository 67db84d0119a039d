/*
 * Reads the same 128-byte trailing ID3v1 block as ID3v1Parser, but picks the text charset itself
 * when format is null. In that case ID3Util.getEncode inspects the 30 title bytes and returns
 * UTF-16LE, GBK or ISO-8859-1. With UTF-16LE, the first three bytes of each text field are skipped
 * before decoding. read(File) returns nothing: success is recorded in id3v1, and failures print
 * their stack trace. Getters return fields exactly as read, with no mapping of the word null.
 */
package com.galbeto.music.scanner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ID3v1_bak implements ID3 {

	/** 标题 */
	protected String title;

	/** 表演者 */
	protected String artist;

	/** 专辑 */
	protected String album;

	/** 专辑发行年 */
	protected String year;

	/** 备注 */
	protected String comment;

	/** 类型 */
	protected byte genre;

	/** 音轨 */
	protected byte trace;

	/** 编码格式，为空时根据标签内容判断 */
	protected String format;

	/** 是否有ID3v1标签 */
	protected boolean id3v1;

	/**
	 * Any exception, including one from a file shorter than 128 bytes or a missing marker, sets
	 * id3v1 to false. The file is closed either way.
	 */
	public void read(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			read(raf);
			id3v1 = true;
		} catch (Exception e) {
			id3v1=false;
			e.printStackTrace();
		}
	}

	private void read(RandomAccessFile raf) throws IOException {
		byte[] buffer = new byte[30];
		raf.seek(raf.length() - 128L);
		raf.read(buffer, 0, 3);
		if (!"TAG".equals(new String(buffer, 0, 3)))
			throw new IllegalStateException("ID3v1Parser tag not found.");

		raf.read(buffer, 0, 30);
		// Detection runs only while format is null. The charset chosen for the first file read
		// therefore stays for later reads on this instance unless setFormat resets it.
		if (format == null) {
			format = ID3Util.getEncode(buffer);
		}
		int s = 0;

		// For UTF-16 the first 3 bytes (marker and byte order mark) of each field are skipped; for
		// example, the title is decoded from 27 bytes starting at index 3.
		if (format.equals(ID3Util.FORMAT_UTF_16LE)) {
			s = 3;
		}

		title = new String(buffer, s, 30 - s, format).trim();

		raf.read(buffer, 0, 30);
		artist = new String(buffer, s, 30 - s, format).trim();

		raf.read(buffer, 0, 30);
		album = new String(buffer, s, 30 - s, format).trim();

		raf.read(buffer, 0, 4);
		// The year is decoded with the platform default charset and not trimmed, unlike the other
		// fields.
		year = new String(buffer, 0, 4);

		raf.read(buffer, 0, 30);

		// As in ID3v1Parser, a zero byte 28 marks byte 29 as the track number. The comment then
		// spans 30 - s - 2 bytes: 28 for single-byte charsets, or 25 from index 3 for UTF-16LE.
		if (buffer[28] == 0) {
			trace = buffer[29];
			comment = new String(buffer, s, 30 - s - 2, format).trim();
		} else {
			comment = new String(buffer, s, 30 - s, format).trim();
		}

		raf.read(buffer, 0, 1);
		genre = buffer[0];
	}

	@Override
	public String getTitle() {
		// Returns null before a successful read, because the fields start unset.
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	@Override
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getTrace() {
		// Gives "0" when no track byte was read or set.
		return String.valueOf(trace);
	}

	public void setTrace(byte trace) {
		this.trace = trace;
	}

	@Override
	public String getGenre() {
		// The mask gives a value from 0 to 255, and GenreUtil returns that number as text when it
		// has no name for it.
		return GenreUtil.getGenre(String.valueOf(genre & 0xff));
	}

	public void setGenre(byte genre) {
		this.genre = genre;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isId3v1() {
		return id3v1;
	}

	public void setId3v1(boolean id3v1) {
		this.id3v1 = id3v1;
	}

	@Override
	public String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append("ID3v1Parser [title=");
		builder.append(getTitle());
		builder.append(", artist=");
		builder.append(getArtist());
		builder.append(", album=");
		builder.append(getAlbum());
		builder.append(", year=");
		builder.append(getYear());
		builder.append(", comment=");
		builder.append(getComment());
		builder.append(", trace=");
		builder.append(getTrace());
		builder.append(", genre=");
		builder.append(getGenre());
		builder.append(", format=");
		builder.append(format);
		builder.append(", isId3v1=");
		builder.append(id3v1);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public byte[] getPicture() {
		return null;
	}

	@Override
	public byte[] getLyric() {
		return null;
	}

	@Override
	public boolean isID3() {
		return isId3v1();
	}

}
