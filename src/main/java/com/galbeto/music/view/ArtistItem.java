/*
 * List row that inflates the artist_item layout into itself and fills its two text views with an
 * artist name and a song count.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import great.app.luck.R;

public class ArtistItem extends LinearLayout {

	protected TextView artisTextView;
	protected TextView songCountTextView;

	public ArtistItem(Context context) {
		super(context);
		
		View.inflate(context, R.layout.artist_item, this);

		artisTextView = (TextView) findViewById(R.id.txtArtist);
		songCountTextView = (TextView) findViewById(R.id.txtSongCount);
	}

	public void setArtist(String artisName) {
		artisTextView.setText(artisName);
	}

	public void setSongCount(int count) {
		// The count is formatted into the song_count_temp string resource, so for example 12 fills
		// its placeholder with 12.
		songCountTextView.setText(getResources().getString(R.string.song_count_temp, count));
	}

}
