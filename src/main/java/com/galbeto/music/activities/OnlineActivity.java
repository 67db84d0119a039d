/*
 * Shows a grid of system playlists loaded through OnlineServiceProvider, plus a search box. On
 * create it gives the provider its task listener and requests the System category. The listener's
 * begin and complete callbacks switch between a spinner, the grid and a failure text through
 * setLoadState, and on success build the grid adapter. Tapping a cell opens TopsongsActivity with
 * that cell's type, and the search button opens MusicSearchActivity with the typed keyword.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.service.manager.OnlineServiceProvider;
import com.tortanor.music.service.manager.TaskListener;
import com.galbeto.music.adapters.OnlineListAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.util.Log;

import great.app.luck.R;

import java.util.List;

public class OnlineActivity extends Activity implements AdapterView.OnItemClickListener {

   private final String TAG = OnlineActivity.class.getSimpleName();

   /**
    * Only one of these three views is visible at a time, and setLoadState decides which.
    */
   private GridView mTopSongs;
   private View     mLoading;
   private TextView mLoadResult;

   /**
    * Load states passed to setLoadState; BEGIN comes from the task listener before any result
    * arrives.
    */
   private static final int STATE_LOAD_BEGIN   = 0;
   private static final int STATE_LOAD_SUCCESS = 1;
   private static final int STATE_LOAD_FAIL    = 2;

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.online_list);
      initContentView();
   }

   private void initContentView() {

      Button searchButton = (Button) findViewById(R.id.btn_search);
      searchButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // The keyboard is hidden first so it does not stay up over the search screen; the
            // keyword is sent even when empty.
            EditText et = (EditText) findViewById(R.id.edit_search);
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(et.getWindowToken(), 0);
            String keyword = et.getText().toString();
            Intent i = new Intent(OnlineActivity.this, MusicSearchActivity.class);
            i.putExtra("query", keyword);
            startActivity(i);
         }
      });
      mTopSongs = (GridView) findViewById(R.id.list_recommendation);
      mLoading = findViewById(R.id.progress_loading);
      mLoadResult = (TextView) findViewById(R.id.load_result);
      // The listener is set before the request so that the begin and complete callbacks of this
      // load reach this activity.
      OnlineServiceProvider provider = OnlineServiceProvider.getInstance(this);
      provider.setLoadPlaylistTaskListener(mTaskListener);
      provider.getPlayListByCategory(PlayListCategory.System);
   }

   /**
    * Builds a new adapter over the fetched playlists on every call and attaches the click handler
    * together with it.
    */
   private void fillData(List<PlayList> playList) {

      Log.d(TAG, "Filling data...");
      OnlineListAdapter adapter = new OnlineListAdapter(this, playList);
      mTopSongs.setAdapter(adapter);
      mTopSongs.setOnItemClickListener(this);
   }

   /*
    * (non-Javadoc)
    * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // Items of the grid's adapter are OnlineListAdapter.OnlineListItem objects, not PlayList,
      // and only their type string is passed on.
      ListAdapter adapter = mTopSongs.getAdapter();
      String type = ((OnlineListAdapter.OnlineListItem) adapter.getItem(position)).type;
      Intent intent = new Intent(this, TopsongsActivity.class);
      intent.putExtra(TopsongsActivity.EXTRA_TYPE, type);
      startActivity(intent);
   }

   /**
    * Created as a field initializer, so it already exists when initContentView hands it to the
    * provider during onCreate.
    */
   private final TaskListener<List<PlayList>> mTaskListener = new TaskListener<List<PlayList>>() {

      @Override
      public void onTaskBegin() {

         setLoadState(STATE_LOAD_BEGIN);
      }

      @Override
      public void onTaskComplete(boolean success, List<PlayList> result) {

         if (success) {
            fillData(result);
            setLoadState(STATE_LOAD_SUCCESS);
         } else {
            setLoadState(STATE_LOAD_FAIL);
         }
      }

      // A cancelled load changes no views.
      @Override
      public void onTaskCancel() {

      }

   };

   /**
    * For example, STATE_LOAD_SUCCESS shows the grid and hides both the spinner and the failure
    * text; any value other than the three constants leaves every view unchanged.
    */
   private void setLoadState(int state) {

      if (state == STATE_LOAD_BEGIN) {
         mLoading.setVisibility(View.VISIBLE);
         mTopSongs.setVisibility(View.GONE);
         mLoadResult.setVisibility(View.GONE);
      } else if (state == STATE_LOAD_FAIL) {
         mLoading.setVisibility(View.GONE);
         mTopSongs.setVisibility(View.GONE);
         mLoadResult.setVisibility(View.VISIBLE);
      } else if (state == STATE_LOAD_SUCCESS) {
         mLoading.setVisibility(View.GONE);
         mTopSongs.setVisibility(View.VISIBLE);
         mLoadResult.setVisibility(View.GONE);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_playback, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // Every item returns true, so the selection counts as handled even when it is not the
      // playback entry.
      switch (item.getItemId()) {
         case R.id.playback: {
            Intent intent = new Intent(this, MediaPlaybackActivity.class);
            startActivity(intent);
            break;
         }
      }
      return true;
   }

   /**
    * (non-Javadoc)
    * @see android.app.Activity#onDestroy()
    */
   @Override
   protected void onDestroy() {

      super.onDestroy();
      OnlineServiceProvider.getInstance(this).setLoadPlaylistTaskListener(null);
   }
}
