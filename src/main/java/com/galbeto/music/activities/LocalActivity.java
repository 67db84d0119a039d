/*
 * Presents the local library menu as a fixed five-row list. Each row's id is the string resource
 * of its title, and a click switches on that id to open the songs, artists, all-played, favorites
 * or download screen. The options menu opens the playback screen.
 */
package com.galbeto.music.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.util.DisplayManager;

import great.app.luck.R;

import my.providers.downloads.DownloadPage;

public class LocalActivity extends CustomTitleListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// While this screen is in front, the volume keys adjust the music stream rather than the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);

		MyAdapter myAdapter = new MyAdapter(this);
		setListAdapter(myAdapter);
		setTitle("Local");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The id is the TITLE_RES value returned by getItemId, so the switch matches by resource
		// rather than by row position.
		switch ((int) id) {
			case R.string.title_songs:
				startActivity(new Intent(this, LocalSongsActivity.class));
				break;
			case R.string.title_artists:
				startActivity(new Intent(this, ArtistActivity.class));
				break;
			case R.string.title_all_played:
				startActivity(new Intent(this, AllPlayedActivity.class));
				break;
			case R.string.title_download_tasks:
				startActivity(new Intent(this, DownloadPage.class));
				break;
			case R.string.title_my_favorites:
				startActivity(new Intent(this, FavoriteSongsActivity.class));
				break;
		}
	}

	private static class MyAdapter extends BaseAdapter {
		/**
		 * ICONS and TITLE_RES are parallel arrays indexed by position. Adding a row needs an entry
		 * in both arrays and a matching case in onListItemClick.
		 */
		private static final int[] ICONS = { R.drawable.ic_songs, R.drawable.ic_artists, R.drawable.ic_all_played, R.drawable.ic_my_favorites,
				R.drawable.ic_my_download };
		private static final int[] TITLE_RES = { R.string.title_songs, R.string.title_artists, R.string.title_all_played,
				R.string.title_my_favorites, R.string.title_download_tasks };

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return TITLE_RES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLE_RES[position];
		}

		@Override
		public long getItemId(int position) {
			// The string resource id doubles as the row id, which is what onListItemClick switches
			// on.
			return TITLE_RES[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Padding is set only when a new row is inflated, since recycled rows keep it. Colour,
			// icon and text are reset every time because a recycled row may have shown another
			// position.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.simple_list_item_1, null);
				TextView textView = (TextView) convertView;
				textView.setCompoundDrawablePadding(DisplayManager.dipToPixel(5));
			}

			TextView textView = (TextView) convertView;
			textView.setTextColor(mContext.getResources().getColor(R.color.color_ff959595));
			textView.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
			textView.setText(TITLE_RES[position]);
			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_playback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playback:
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		}
		// This always returns true, even for items that are not handled.
		return true;
	}

}
