/*
 * onCreate wires the views and, when the query extra is present, fills the box and searches at
 * once. Each search clears the list, registers mSearchListener and lets SongManager report through
 * begin, update, cancel and complete callbacks. Songs are appended per provider as they arrive.
 * The no-result text shows only when the final total list is empty. A tapped song opens a dialog
 * whose buttons start a LinkTask, which fetches the link in the background before playing or
 * downloading; onDestroy cancels any search still running.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.music.online.IMusicProvider;
import com.galbeto.music.online.SongManager;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.view.MusicSearchResultItem;
import com.galbeto.music.view.SongDialog;
import com.tortanor.music.model.Song;

import great.app.luck.R;

import java.util.Collections;
import java.util.List;

/**
 * Searches the music sites through SongManager for the text of the search box (or the "query"
 * extra), lists the songs as each site answers, and plays or downloads a tapped one.
 */
public class MusicSearchActivity extends Activity implements AdapterView.OnItemClickListener {

	private EditText mQuery;
	private ListView mList;
	private View mLoading;
	private TextView mResult;
	/**
	 * Created with resource 0 because getView builds its own rows and never inflates one.
	 */
	private ArrayAdapter<Song> mAdapter;
	private SongManager mSongManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mQuery = (EditText) findViewById(R.id.edit_search);
		mList = (ListView) findViewById(R.id.list_main);
		mLoading = findViewById(R.id.progress_loading);
		mResult = (TextView) findViewById(R.id.load_result);
		mAdapter = new ArrayAdapter<Song>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row can only be a MusicSearchResultItem, since this adapter creates
				// no other kind.
				MusicSearchResultItem item = convertView != null ? (MusicSearchResultItem) convertView
						: new MusicSearchResultItem(getContext());
				Song song = getItem(position);
				item.setPosition(position);
				item.setName(song.getTitle());
				item.setArtist(song.getArtist());
				item.setAlbum(song.getAlbum());
				return item;
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The box is read at tap time, so edits made after an earlier search count.
				search(mQuery.getText().toString());
			}
		});
		// Created before the query extra is handled, because search uses it.
		mSongManager = new SongManager();
		String query = getIntent().getStringExtra("query");
		if (query != null) {
			mQuery.setText(query);
			search(query);
		}
	}

	@Override
	protected void onDestroy() {
		mSongManager.cancelSearch();
		super.onDestroy();
	}

	private void search(String query) {
		// Whitespace-only text such as "   " shows the hint and leaves the current list as it is.
		if (TextUtils.isEmpty(query.trim())) {
			Toast.makeText(this, R.string.tell_search, Toast.LENGTH_SHORT).show();
			return;
		}
		// The old results go before the new search starts, so its updates land in an empty list.
		mAdapter.clear();
		mSongManager.setSearchListener(mSearchListener);
		mSongManager.searchSongs(query);
	}

	private final SongManager.SearchListener mSearchListener = new SongManager.SearchListener() {
		public void onSearchBegin() {
			mLoading.setVisibility(View.VISIBLE);
			mResult.setVisibility(View.GONE);
		}

		// A provider that answers null adds nothing; other lists are appended in the order the
		// providers answer.
		public void onSearchUpdate(IMusicProvider musicProvider, List<Song> songList) {
			if (songList != null) {
				mAdapter.addAll(songList);
			}
		}

		// Only the spinner is hidden; the no-result text keeps its last state.
		public void onSearchCancel() {
			mLoading.setVisibility(View.GONE);
		}

		public void onSearchComplete(List<Song> sumList) {
			mLoading.setVisibility(View.GONE);
			// sumList must be non-null; a search that found songs hides the no-result text.
			mResult.setVisibility(sumList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Final so the two button listeners can hand the same song to their tasks.
		final Song song = mAdapter.getItem(position);
		SongDialog dialog = new SongDialog(this);
		dialog.setTitle(song.getTitle());
		dialog.setButton1(getString(R.string.play_now), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// true plays the song and false downloads it.
				new LinkTask(song, true).execute();
			}
		});
		dialog.setButton2(getString(R.string.dlg_btn_download), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new LinkTask(song, false).execute();
			}
		});
		dialog.show();
	}

	/** Asks the song's site for its file link, then plays or downloads it. */
	private class LinkTask extends AsyncTask<Void, Void, String> {
		private final Song mSong;
		private final boolean mPlay;

		LinkTask(Song song, boolean play) {
			mSong = song;
			mPlay = play;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; afterwards only the link's emptiness is checked, and the
			// song itself is what is played or downloaded.
			return mSong.retrieveLink();
		}

		@Override
		protected void onPostExecute(String link) {
			Context context = MusicSearchActivity.this;
			// Both a null and an empty link count as failure.
			if (TextUtils.isEmpty(link)) {
				Toast.makeText(context, R.string.retrieve_link_fail, Toast.LENGTH_SHORT).show();
			} else if (mPlay) {
				// A queue of just this song, started at index 0, before the player screen opens.
				MusicUtils.playAll(context, Collections.singletonList(mSong), 0);
				startActivity(new Intent(context, MediaPlaybackActivity.class));
			} else {
				MusicUtils.downloadSong(context, mSong);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playback:
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		case R.id.library:
			startActivity(new Intent(this, LocalActivity.class));
			break;
		}
		// Returns true for every item, unlisted ones too.
		return true;
	}
}
