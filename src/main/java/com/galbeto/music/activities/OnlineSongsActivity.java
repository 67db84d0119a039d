/*
 * Lists the songs of one online playlist in an auto-loading list; the playlist id and title arrive
 * as intent extras. onCreate inflates the views and then reads the intent, which asks
 * OnlineServiceProvider for the first page of songs. The task listener switches between spinner,
 * list and failure text, and on success it builds a paging adapter bound to the playlist id.
 * Tapping a song does not play it; it opens MusicSearchActivity with a query built from the song's
 * title and artist.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.manager.OnlineServiceProvider;
import com.tortanor.music.service.manager.TaskListener;
import com.tortanor.music.view.AutoLoadAdapter;
import com.tortanor.music.view.AutoLoadListView;
import com.galbeto.music.adapters.OnlineSongPageAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;

import great.app.luck.R;

import java.util.List;

public class OnlineSongsActivity extends Activity implements AdapterView.OnItemClickListener {

   /**
    * Intent extra keys a caller uses to choose the playlist and the header title.
    */
   public static final String EXTRA_TITLE = "com.tortanor.extra.title";
   public static final String EXTRA_ID = "com.tortanor.extra.id";

   private AutoLoadListView   mList;
   private TextView           mTitle;
   private TextView           mLoadResult;
   private View               mLoading;

   /**
    * Stays 0 when no id extra is given; it is kept so the completion callback can hand the same id
    * to the adapter.
    */
   private long               mPlaylistId = 0;

   private static final int   STATE_LOAD_BEGIN   = 0;
   private static final int   STATE_LOAD_SUCCESS = 1;
   private static final int   STATE_LOAD_FAIL    = 2;

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      // Views must be looked up before handleIntent, which writes the title and starts a load
      // whose callbacks change their visibility.
      setupViews();
      handleIntent();
   }

   private void setupViews() {

      setContentView(R.layout.online_songs);
      mList = (AutoLoadListView) findViewById(R.id.list_main);
      mLoadResult = (TextView) findViewById(R.id.loading_result);
      mLoading = findViewById(R.id.progress_loading);
      mTitle = (TextView) findViewById(R.id.text_header);
   }

   private void handleIntent() {

      Intent intent = getIntent();

      // Without an id extra nothing is requested and the title is left as the layout defines it.
      if (intent.hasExtra(EXTRA_ID)) {
         mPlaylistId = intent.getLongExtra(EXTRA_ID, 0);
         doLoadSongs(mPlaylistId);

         if (intent.hasExtra(EXTRA_TITLE)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            mTitle.setText(title);
         } else {
            mTitle.setText("");
         }
      }
   }

   private void doLoadSongs(long aId) {

      OnlineServiceProvider provider = OnlineServiceProvider.getInstance(this);
      provider.setLoadSongTaskListener(mLoadSongsTask);
      // Requests only the first page: offset 0 and AutoLoadAdapter.ITEM_COUNT_PER_PAGE items.
      provider.getSongsByPlaylistId(aId, 0, AutoLoadAdapter.ITEM_COUNT_PER_PAGE);
   }

   private final TaskListener<List<Song>> mLoadSongsTask = new TaskListener<List<Song>>() {

      @Override
      public void onTaskComplete(boolean success, List<Song> result) {

         if (success) {
            fillAutoloadData(result, mPlaylistId);
            setLoadState(STATE_LOAD_SUCCESS);
         } else {
            setLoadState(STATE_LOAD_FAIL);
         }
      }

      @Override
      public void onTaskCancel() {

      }

      @Override
      public void onTaskBegin() {

         setLoadState(STATE_LOAD_BEGIN);
      }
   };

   private void fillAutoloadData(List<Song> aList, long playListId) {

      // The blank header is added only on the first fill, so repeated loads do not stack headers.
      // It is added before setAdapter because a ListView expects its header views to be in place
      // before the adapter is set.
      if (mList.getHeaderViewsCount() == 0) {
         mList.addHeaderView(new View(this));
      }

      // The adapter receives the playlist id along with the first page of songs.
      OnlineSongPageAdapter adapter = new OnlineSongPageAdapter(this, aList, playListId, true);
      mList.addLoadingView(R.layout.loading_view);
      mList.setAdapter(adapter);
      mList.setOnItemClickListener(this);
   }

   /*
    * (non-Javadoc)
    * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int,
    * long)
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // The position counts the blank header row; an item that is null reaches searchSong, which
      // ignores it.
      ListAdapter adapter = mList.getAdapter();
      Song song = (Song) adapter.getItem(position);
      searchSong(song);
   }

   private void searchSong(Song song) {

      if (song != null) {
         String name = song.getTitle();
         String artist = song.getArtist();
         String query = name + " " + artist;
         // The condition groups as (query of 30 or more characters and non-empty name) or empty
         // artist. Example: title "Hello" and artist "Adele" give "Hello Adele", 11 characters,
         // which is kept. A 25-character title with a 10-character artist gives 36 characters, so
         // only the title is sent. An empty artist always leaves just the title.
         if (query.length() >= 30 && !TextUtils.isEmpty(name) || TextUtils.isEmpty(artist))
            query = name;
         Intent intent = new Intent(this, MusicSearchActivity.class);
         intent.putExtra("query", query);
         startActivity(intent);
      }
   }

   /**
    * Each known state shows exactly one of spinner, list and failure text; unknown values change
    * nothing.
    */
   private void setLoadState(int state) {

      if (state == STATE_LOAD_BEGIN) {
         mLoading.setVisibility(View.VISIBLE);
         mLoadResult.setVisibility(View.GONE);
         mList.setVisibility(View.GONE);
      } else if (state == STATE_LOAD_SUCCESS) {
         mLoading.setVisibility(View.GONE);
         mLoadResult.setVisibility(View.GONE);
         mList.setVisibility(View.VISIBLE);
      } else if (state == STATE_LOAD_FAIL) {
         mLoading.setVisibility(View.GONE);
         mLoadResult.setVisibility(View.VISIBLE);
         mList.setVisibility(View.GONE);
      }
   }

   @Override
   protected void onDestroy() {

      super.onDestroy();
      OnlineServiceProvider.getInstance(this).setLoadSongTaskListener(null);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_playback, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // All menu items count as handled, but only the playback item starts an activity.
      switch (item.getItemId()) {
         case R.id.playback: {
            Intent intent = new Intent(this, MediaPlaybackActivity.class);
            startActivity(intent);
            break;
         }
      }
      return true;
   }
}
