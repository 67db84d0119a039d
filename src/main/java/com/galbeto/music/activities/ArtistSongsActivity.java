/*
 * Shows one artist's songs on the LocalSongsActivity screen, with the artist's name as the title
 * and the scan menu item hidden. The title, mode and artist id are read from the launching intent
 * before super.onCreate, so they are set before the superclass setup runs. A missing mode lists by
 * artist and a missing id becomes -1.
 */
package com.galbeto.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import great.app.luck.R;

public class ArtistSongsActivity extends LocalSongsActivity {

	private String mArtist;
	private int mode;
	private long artistId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mArtist = intent.getStringExtra(KEY_TITLE);
		mode = intent.getIntExtra(KEY_LIST_MODE, MODE_LIST_BY_ARTIST);
		artistId = intent.getLongExtra(KEY_ARTIST_ID, -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		setTitle(mArtist);
	}

	@Override
	protected void startLoadSongs() {
		LoadSongsTask loadSongsTask = new LoadSongsTask(mode, artistId);
		loadSongsTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem scan = menu.findItem(R.id.scan);
		scan.setVisible(false);
		return true;
	}

}
