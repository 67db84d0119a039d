/*
 * Lists the songs of a stored playlist, the one with id 200, reusing the LocalSongsActivity
 * screen. setCurrentIndex runs before the superclass setup so that mCurrentPlayList is already
 * chosen, and subclasses override it to show another playlist. A background task loads the
 * playlist's songs and passes them to the inherited fillData.
 */
package com.galbeto.music.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import great.app.luck.R;

import java.util.ArrayList;
import java.util.List;

public class AllPlayedActivity extends LocalSongsActivity {

	protected PlayList mCurrentPlayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate so mCurrentPlayList is set before any superclass
		// setup runs.
		setCurrentIndex();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		setTitle(getString(R.string.title_all_played));
	}

	@Override
	protected void startLoadSongs() {
		LoadSongsTask loadSongsTask = new LoadSongsTask();
		loadSongsTask.execute(mCurrentPlayList);
	}

	protected void setCurrentIndex() {
		mCurrentPlayList = TableManager.getInstance().queryTablePlaylist(PlayList.ID_RECENT_PLAY);
	}

	/**
	 * Returns an empty list when the playlist is null or its id is not 100, 200 or 300. All three
	 * known ids run the same query.
	 */
	private List<Song> getSongsByPlaylist(PlayList playlist) {
		List<Song> songs = new ArrayList<>();
		if (playlist != null) {
			TableManager tableManager = TableManager.getInstance();
			if (playlist.getId() == PlayList.ID_FAVORITES) {
				songs = tableManager.queryTableSongsByPlayListId(playlist.getId());

			} else if (playlist.getId() == PlayList.ID_MOST_PLAY) {
				songs = tableManager.queryTableSongsByPlayListId(playlist.getId());

			} else if (playlist.getId() == PlayList.ID_RECENT_PLAY) {
				songs = tableManager.queryTableSongsByPlayListId(playlist.getId());
			}
		}
		return songs;
	}

	private class LoadSongsTask extends AsyncTask<PlayList, Void, List<Song>> {

		@Override
		protected void onPreExecute() {
			setState(STATE_BEGIN);
		}

		@Override
		protected List<Song> doInBackground(PlayList... params) {
			PlayList playlist = params[0];
			return getSongsByPlaylist(playlist);
		}

		@Override
		protected void onPostExecute(List<Song> songs) {
			if (songs == null || songs.size() == 0) {
				setState(STATE_NO_RESULT);
			} else {
				setState(STATE_SUCCESS);
				fillData(songs);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// This relies on the menu built by the superclass containing R.id.scan, because findItem
		// returns null for an absent id.
		MenuItem scan = menu.findItem(R.id.scan);
		scan.setVisible(false);
		return true;
	}

}
