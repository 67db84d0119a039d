/*
 * Song row without the size label, whose favorite checkbox adds the song to the favorites playlist
 * or removes it from there. A check change goes to FavoriteSongsActivity when that is the hosting
 * context, and otherwise to onUpdateFavorite here.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.widget.CompoundButton;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.galbeto.music.activities.FavoriteSongsActivity;

public class LocalSongItem extends SongItem {
	private CompoundButton.OnCheckedChangeListener mListener;
	public LocalSongItem(final Context context) {
		super(context);
		
		sizeTextView.setVisibility(GONE);
		
		mListener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (context instanceof FavoriteSongsActivity) {
					((FavoriteSongsActivity) context).onUpdateFavorite(song, isChecked);
				} else {
					onUpdateFavorite(song, isChecked);
				}
			}};
	}
	
	public void setIsFavorite(boolean isFavorite) {
		// The listener is detached while the state is set, so setting the state from data does not
		// count as a user change and does not write to the database.
		favoriteView.setOnCheckedChangeListener(null);
		favoriteView.setChecked(isFavorite);
		favoriteView.setOnCheckedChangeListener(mListener);
	}
	
	public boolean isFavorite() {
		return favoriteView.isChecked();
	}

	protected void onUpdateFavorite(Song song, boolean isFavorite) {
		TableManager tableManager = TableManager.getInstance();
		Song songDb = tableManager.queryTableSongsByPath(song.getFilePath());
		// If no stored song matches the file path, neither the playlist nor the song's flag
		// changes.
		if (songDb != null) {
			// 100 is the playlist id of the favorites list
			if (isFavorite) {
				tableManager.addSongToPlaylist(songDb.getId(), PlayList.ID_FAVORITES);
				song.setIsFavorites(true);
			} else {
				tableManager.removeSongFromPlaylist(songDb.getId(), PlayList.ID_FAVORITES);
				song.setIsFavorites(false);
			}
		}
	}
}
