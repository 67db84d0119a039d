/*
 * Row for a top song: a SongItem with the favorite checkbox and size text hidden.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.View;

/**
 * To show Top music.
 * 
 */
public class TopSongItem extends SongItem {
	
	public TopSongItem(Context context) {
		super(context);
		
		favoriteView.setVisibility(View.GONE);
		sizeTextView.setVisibility(View.GONE);
	}
}
