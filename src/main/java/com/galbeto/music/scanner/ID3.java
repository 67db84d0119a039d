package com.galbeto.music.scanner;

/**
 * Frame ids and the common getters shared by the ID3v1 and ID3v2 readers.
 */
public interface ID3 {
	/** 标题 */
	public static final String TIT2 = "TIT2";

	/** 艺术家/演奏者/创作者/制作人 */
	public static final String TPE1 = "TPE1";

	/** 专辑 */
	public static final String TALB = "TALB";

	/** 年 */
	public static final String TYER = "TYER";

	/** 评论 */
	public static final String COMM = "COMM";

	/** 音轨 */
	public static final String TRCK = "TRCK";

	/** 类型 */
	public static final String TCON = "TCON";

	/** 专辑封面 */
	public static final String APIC = "APIC";

	/** 未同步歌词（歌词？） */
	public static final String USLT = "USLT";

	public boolean isID3();

	/** 标题 */
	public String getTitle();

	/** 艺术家 */
	public String getArtist();

	/** 专辑 */
	public String getAlbum();

	/** 年份 */
	public String getYear();

	/** 评论 */
	public String getComment();

	/** 音轨 */
	public String getTrace();

	/** 类型 */
	public String getGenre();

	/** 专辑封面 */
	public byte[] getPicture();

	/** 歌词 */
	public byte[] getLyric();
}
