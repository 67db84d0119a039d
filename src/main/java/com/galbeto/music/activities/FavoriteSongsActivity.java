/*
 * Reuses AllPlayedActivity's loading but points it at playlist 100 and gives it the favorites
 * title. Toggling a song's favorite status adds it to or removes it from that playlist in the
 * database.
 */
package com.galbeto.music.activities;

import android.os.Bundle;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import great.app.luck.R;

public class FavoriteSongsActivity extends AllPlayedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		setTitle(getString(R.string.title_my_favorites));
	}

	@Override
	protected void setCurrentIndex() {
		mCurrentPlayList = TableManager.getInstance().queryTablePlaylist(PlayList.ID_FAVORITES);
	}

	@Override
	public void onUpdateFavorite(Song song, boolean isAdd) {
		TableManager tableManager = TableManager.getInstance();
		Song songDb = tableManager.queryTableSongsByPath(song.getFilePath());
		if (songDb != null) {
			if (isAdd) {
				tableManager.addSongToPlaylist(songDb.getId(), PlayList.ID_FAVORITES);
				song.setIsFavorites(true);

			} else {
				tableManager.removeSongFromPlaylist(songDb.getId(), PlayList.ID_FAVORITES);
				song.setIsFavorites(false);
				list.remove(song);
			}
		}
		refresh();
	}

}
