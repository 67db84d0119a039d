/*
 * Row view for one search result. It inflates its layout into itself, shows name, artist, album
 * and a 1-based number through plain setters, and keeps the song URL for the caller.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import great.app.luck.R;

public class MusicSearchResultItem extends LinearLayout {
	private TextView tvNum, tvSongName, tvArtist, tvAlbum, tvSize;
	protected String mSongUrl;
	
	public MusicSearchResultItem(Context context) {
		super(context);
		
		View.inflate(context, R.layout.music_search_result_item, this);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvSongName = (TextView) findViewById(R.id.songName);
		tvArtist = (TextView) findViewById(R.id.tvArtist);
		tvAlbum = (TextView) findViewById(R.id.tvAlbum);
		tvSize = (TextView) findViewById(R.id.tvSize);
		// The size view starts hidden, so setSize changes text that stays unseen unless the view
		// is made visible.
		tvSize.setVisibility(View.GONE);
	}
	
	public void setName(CharSequence name) {
		tvSongName.setText(name);
	}
	
	public void setArtist(CharSequence artist) {
		tvArtist.setText(artist);
	}
	
	/**
	 * Position is 0-based: 0 shows "1.".
	 */
	public void setPosition(int position) {
		tvNum.setText(String.format("%d.", (position + 1)));
	}
	
	public void setSize(CharSequence size) {
		tvSize.setText(size);
	}
	
	public void setAlbum(CharSequence album) {
		tvAlbum.setText(album);
	}
	
	public void setIsPlaying(boolean playing) {
	}
	
	public String getSongUrl() {
		return mSongUrl;
	}
	
	public void setSongUrl(String songUrl) {
		mSongUrl = songUrl;
	}
	
}
