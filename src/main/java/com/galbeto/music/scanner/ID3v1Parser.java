/*
 * Reads the 128-byte ID3v1 block at the end of a file. After the "TAG" marker come 30 bytes each
 * of title, artist and album, 4 of year, 30 of comment, and one genre byte. Each text field is
 * decoded with format and trimmed; format is GBK unless setFormat changed it before read.
 * read(File) records success in isId3v1, which isID3 reports. Text getters turn the literal word
 * null into an empty string, and the genre byte is named through GenreUtil. Picture and lyric are
 * always null.
 */
package com.galbeto.music.scanner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ID3v1解析器
 */
public class ID3v1Parser implements ID3 {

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

	/** 编码格式，默认为GBK */
	protected String format = ID3Util.FORMAT_GBK;

	/** 是否有ID3v1标签 */
	protected boolean isId3v1;

	/**
	 * Any failure, whether a missing tag, a file shorter than 128 bytes or an I/O error, marks the
	 * file as having no ID3v1 tag. The opened file is closed either way.
	 */
	public boolean read(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			read(raf);
			isId3v1 = true;
		} catch (Exception e) {
			isId3v1 = false;
		}
		return isId3v1;
	}

	private void read(RandomAccessFile file) throws IOException {

		// One 30-byte buffer is reused for every field. Each decode uses only the bytes just read
		// into its front.
		byte[] b = new byte[30];

		// 跳到文件末尾128字节的标签起始处
		file.seek(file.length() - 128);
		file.read(b, 0, 3);

		// Any other three bytes abort the read with an exception that read(File) turns into false.
		if (!"TAG".equals(new String(b, 0, 3)))// 看看有没有标签
			throw new IllegalStateException("ID3v1Parser tag not found.");

		// 读标题
		file.read(b, 0, 30);
		// trim also drops the zero bytes that pad a short field, because it removes every char up
		// to U+0020.
		title = new String(b, 0, 30, format).trim();

		// 读作者
		file.read(b, 0, 30);
		artist = new String(b, 0, 30, format).trim();

		// 读专辑
		file.read(b, 0, 30);
		album = new String(b, 0, 30, format).trim();

		// 读年
		file.read(b, 0, 4);
		year = new String(b, 0, 4, format).trim();

		// 读备注和音轨
		file.read(b, 0, 30);

		// For example, a comment field ending in 00 07 gives track 7 and a comment from the first
		// 28 bytes. A nonzero byte 28 means all 30 bytes are comment, and trace keeps its earlier
		// value.
		if (b[28] == 0) {
			trace = b[29];
			comment = new String(b, 0, 28, format).trim();
		} else {
			comment = new String(b, 0, 30, format).trim();
		}

		// 读类型
		file.read(b, 0, 1);
		// The byte is kept signed; getGenre reads it as 0-255.
		genre = b[0];
	}

	/**
	 * Each text getter returns null until read has set its field, because the null-word check is
	 * false for null.
	 */
	@Override
	public String getTitle() {
		return "null".equalsIgnoreCase(title) ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getArtist() {
		return "null".equalsIgnoreCase(artist) ? "" : artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public String getAlbum() {
		return "null".equalsIgnoreCase(album) ? "" : album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	@Override
	public String getYear() {
		return "null".equalsIgnoreCase(year) ? "" : year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String getComment() {
		return "null".equalsIgnoreCase(comment) ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getTrace() {
		// Gives "0" when the tag carried no track number and nothing was set.
		return String.valueOf(this.trace);
	}

	public void setTrace(byte trace) {
		this.trace = trace;
	}

	@Override
	public String getGenre() {
		// Masking turns byte 0xFF into "255" rather than "-1". GenreUtil then returns a name, or
		// those digits when it has none.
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
		return isId3v1;
	}

	public void setId3v1(boolean isId3v1) {
		this.isId3v1 = isId3v1;
	}

	@Override
	public String toString() {
		// Built from the getters, so the null-word mapping and the genre name are applied.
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
		builder.append(isId3v1);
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
