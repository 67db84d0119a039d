/*
 * Row for a played song: a LocalSongItem with its favorite checkbox hidden.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.View;

/**
 * To show Played music item
 * 
 */
public class PlayedSongItem extends LocalSongItem {
	
	public PlayedSongItem(Context context) {
		super(context);
		favoriteView.setVisibility(View.GONE);
	}
}
