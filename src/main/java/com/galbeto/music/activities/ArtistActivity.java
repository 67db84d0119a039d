/*
 * Shows every artist from the database in a list. A background task loads the artists while a
 * loading bar shows, then the screen switches to either an empty-result message or the filled
 * list. onCreate binds the views before starting the load, because the task's first step changes
 * their visibility. Tapping an artist opens ArtistSongsActivity for that artist. The options menu
 * can shuffle all songs, open the local library or open the playback screen.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Artists;
import com.galbeto.music.adapters.ArtistAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;

import great.app.luck.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistActivity extends Activity {
	/**
	 * Each state leaves exactly one of the list, the empty message and the loading bar visible.
	 */
	private static final int STATE_LOAD_BEGIN = 0;
	private static final int STATE_NO_RESULT = 1;
	private static final int STATE_SUCCESS = 2;

	private ListView mArtistList;
	/**
	 * This starts empty and is replaced wholesale by fillData after each load.
	 */
	private List<Artists> mCurrentArtistList = new ArrayList<Artists>();
	private ArtistAdapter mAdapter;

	private TextView mNoArtistResult;
	private ProgressBar mLoadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_list);
		// initContentView must run first, because the task's onPreExecute changes the visibility
		// of views found there.
		initContentView();
		startLoadArtist();
	}

	private void initContentView() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.title_artists));

		mArtistList = (ListView) findViewById(R.id.artist_list);
		mArtistList.setOnItemClickListener(mOnItemClickListener);

		mNoArtistResult = (TextView) findViewById(R.id.no_artist_result);
		mLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the list's adapter, which is the ArtistAdapter set in fillData,
			// and a null item is ignored.
			Artists artist = (Artists) mArtistList.getAdapter().getItem(position);
			if (artist != null) {
				gotoSongList(artist);
			}

		}
	};

	/**
	 * The extra keys are the ones ArtistSongsActivity reads: title, list mode (which it defaults to
	 * by artist) and artist id (which it defaults to -1).
	 */
	private void gotoSongList(Artists artist) {
		Intent intent = new Intent(this, ArtistSongsActivity.class);
		intent.putExtra(LocalSongsActivity.KEY_TITLE, artist.getName());
		intent.putExtra(LocalSongsActivity.KEY_LIST_MODE, LocalSongsActivity.MODE_LIST_BY_ARTIST);
		intent.putExtra(LocalSongsActivity.KEY_ARTIST_ID, artist.getId());
		startActivity(intent);
	}

	/**
	 * Any value other than the three state constants leaves the visibility unchanged.
	 */
	private void setLoadingState(int state) {
		if (state == STATE_LOAD_BEGIN) {
			mArtistList.setVisibility(View.GONE);
			mNoArtistResult.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.VISIBLE);
		} else if (state == STATE_NO_RESULT) {
			mArtistList.setVisibility(View.GONE);
			mNoArtistResult.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
		} else if (state == STATE_SUCCESS) {
			mArtistList.setVisibility(View.VISIBLE);
			mNoArtistResult.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	private void startLoadArtist() {
		LoadArtistTask loadArtistTask = new LoadArtistTask();
		loadArtistTask.execute();
	}

	private class LoadArtistTask extends AsyncTask<Void, Void, List<Artists>> {

		@Override
		protected List<Artists> doInBackground(Void... params) {
			// This runs on a background thread, and the list it returns reaches onPostExecute on
			// the UI thread.
			TableManager tableManager = TableManager.getInstance();
			return tableManager.queryAllArtist();
		}

		@Override
		protected void onPreExecute() {
			setLoadingState(STATE_LOAD_BEGIN);
		}

		@Override
		protected void onPostExecute(List<Artists> artists_List) {
			if (artists_List == null || artists_List.size() == 0) {
				setLoadingState(STATE_NO_RESULT);
			} else {
				// The adapter is set before the list is made visible, so the list never shows
				// without data.
				fillData(artists_List);
				setLoadingState(STATE_SUCCESS);
			}
		}
	}

	private void fillData(List<Artists> artists_list) {
		mCurrentArtistList = artists_list;
		// Each load builds a new adapter rather than updating the old one.
		mAdapter = new ArtistAdapter(this, artists_list);
		mArtistList.setAdapter(mAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_artist, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This always returns true, so even ids that are not handled are reported as consumed.
		switch (item.getItemId()) {

		case R.id.shuffle_all:
			MusicUtils.shuffleAll(this);
			break;
		case R.id.library:
			startActivity(new Intent(this, LocalActivity.class));
			break;
		case R.id.playback:
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		}
		return true;
	}

}
