/*
 * Describes a lyric entry by track name, artist, album and the URL of its lyrics, and holds the
 * lyric text itself once a caller stores it through setLrcText.
 */
package com.tortanor.music.model;

public class LyricItem {
	
	private String trackName;
	private String artist;
	private String album;
	private String lrcUrl;
	private String lrcText;
	
	public LyricItem(String trackName, String artist, String album, String lrcUrl) {
		this.trackName = trackName;
		this.artist = artist;
		this.album = album;
		this.lrcUrl = lrcUrl;
		// Starts as an empty string rather than null, so getLrcText returns a non-null value until
		// a caller sets null.
		this.lrcText = "";
	}
	
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	
	public String getTrackName() {
		return trackName;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}
	
	public String getLrcUrl() {
		return lrcUrl;
	}

	public void setLrcText(String lrcText) {
		this.lrcText = lrcText;
	}

	public String getLrcText() {
		return lrcText;
	}
	
}
