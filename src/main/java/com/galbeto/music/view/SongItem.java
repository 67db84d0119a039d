/*
 * Base row view for a song list. It inflates song_item into itself and keeps its child views
 * protected so subclasses such as TopSongItem can hide them. It shows name, artist, a 1-based
 * number and a playing icon; the Song and file path are only stored here for callers.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortanor.music.model.Song;

import great.app.luck.R;

/**
 * To show music item
 * 
 */
public class SongItem extends LinearLayout {
	protected TextView nameTextView, artisTextView;
	protected TextView positionTextView, sizeTextView;
	protected ImageView iconImageView;
	protected CheckBox favoriteView;
	protected Song song;
	protected String filePath;
	
	public SongItem(Context context) {
		super(context);
		
		View.inflate(context, R.layout.song_item, this);
		artisTextView = (TextView) findViewById(R.id.txtArtist);
		nameTextView = (TextView) findViewById(R.id.txtName);
		favoriteView = (CheckBox) findViewById(R.id.chkFavorite);
		positionTextView = (TextView) findViewById(R.id.txtPosition);
		iconImageView = (ImageView) findViewById(R.id.image);
		sizeTextView = (TextView) findViewById(R.id.txtSize);
	}
	
	public void setName(String name) {
		nameTextView.setText(name);
	}
	
	public void setArtist(String artist) {
		artisTextView.setText(artist);
	}
	
	/**
	 * Position is 0-based: 0 shows "1.".
	 */
	public void setPosition(int position) {
		positionTextView.setText(String.format("%d.", (position + 1)));
	}
	
	/**
	 * Swaps the icon's background drawable; the image resource itself is left unchanged.
	 */
	public void setIsPlaying(boolean playing) {
		if (playing) {
			iconImageView.setBackgroundResource(R.drawable.ic_songs_playing);
		} else {
			iconImageView.setBackgroundResource(R.drawable.ic_songs);
		}
	}
	
	public void setMusicFilePath(String path) {
		filePath = path;
	}
	
	public String getMusicFilePath() {
		return filePath;
	}
	
	public void setSong(Song song) {
		this.song = song;
	}
}
