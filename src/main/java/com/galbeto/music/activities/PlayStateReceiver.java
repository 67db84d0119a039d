/*
 * Relays playback broadcasts to a single static listener and, for open-complete broadcasts,
 * updates play statistics in the song database. Screens call registerStateReceiver to install
 * their listener and register the shared mReceiver for the playback actions, and call
 * unregisterStateReceiver to remove both. setPlayStateChangeListener swaps the listener without
 * touching the registration. The shared instance overrides onReceive to dispatch to the listener.
 * The class's own onReceive records the last play date and play count, then rebuilds the recent
 * and most-played playlist memberships.
 */
package com.galbeto.music.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import com.galbeto.music.playback.MusicUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongsBelong;
import com.galbeto.music.util.Log;

import java.util.List;

public class PlayStateReceiver extends BroadcastReceiver {

   /**
    * Static, so only one listener exists at a time; each register or set call replaces the
    * previous one and unregister clears it.
    */
   private static OnSongStateChangeListener mSongStateChangeListener;

   /**
    * This registered instance runs only the listener dispatch below, never the database update in
    * the class's own onReceive.
    */
   private static PlayStateReceiver         mReceiver       = new PlayStateReceiver() {

                                                              @Override
                                                              public void onReceive(Context context, Intent intent) {

                                                                 String action = intent.getAction();
                                                                 Song song = MusicUtils.getCurrentMusic();
                                                                 // Open-complete and play-state actions both go to
                                                                 // onPlayStateChange with the current song, and only
                                                                 // while a listener is installed and a song is open.
                                                                 if (ACTION_ASYNC_OPEN_COMPLETE.equals(action)
                                                                       || ACTION_PLAYSTATE_CHNAGE.equals(action)) {
                                                                    if (mSongStateChangeListener != null && song != null) {
                                                                       mSongStateChangeListener.onPlayStateChange(
                                                                             song.getPlayState(), song);
                                                                    }
                                                                 }
                                                                 // Favorites broadcasts go to onFavoritesStateChange
                                                                 // instead.
                                                                 if (ACTION_FAVORITES_CHNAGE.equals(intent.getAction())) {
                                                                    if (mSongStateChangeListener != null && song != null) {
                                                                       mSongStateChangeListener
                                                                             .onFavoritesStateChange(song.isFavorites(),
                                                                                   song);
                                                                    }
                                                                 }
                                                              }
                                                           };
   private static final String             TAG             = PlayStateReceiver.class.getSimpleName();

   /**
    * Of the registered actions, the shared receiver acts only on open-complete, play-state and
    * favorites; the others are delivered but ignored.
    */
   private static final String             ACTION_ASYNC_OPEN_COMPLETE      = "galbeto.intent.action.asyncopencomplete";

   private final static String             ACTION_FAVORITES_CHNAGE         = "com.galbeto.Intent.Action.UpdateFavorites";

   private static final String             ACTION_PLAYSTATE_CHNAGE         = "galbeto.intent.action.playstatechanged";

   private static final String             ACTION_PLAYBACK_ERROR           = "galbeto.intent.action.asyncopenfailed";

   private static final String             ACTION_QUEUE_CHANGE             = "galbeto.intent.action.queuechanged";

   private static final String             ACTION_PLAYBACK_QUEUE_COMPLETED = "galbeto.intent.action.playbackcomplete";

   @Override
   public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      Log.d(TAG, "PlayStateReceiver.action=" + action);

      if (ACTION_ASYNC_OPEN_COMPLETE.equals(action)) {
         // The song arrives under the "currentMusic" extra; a missing song or an empty file path
         // skips the update.
         Song song = intent.getParcelableExtra("currentMusic");

         if (song != null && !TextUtils.isEmpty(song.getFilePath())) {
            updateSongsBelongTo(song.getFilePath());
         }
      }
   }

   /**
    * The song is looked up by file path, so a file missing from the songs table gets no count
    * update, but both playlists are still rebuilt.
    */
   private void updateSongsBelongTo(String path) {

      TableManager tableManager = TableManager.getInstance();
      //Create recent play list
      Song song = tableManager.queryTableSongsByPath(path);
      if (song != null) {
         song.setLastPlayDate(System.currentTimeMillis());
         song.increatePlayCount();
         tableManager.updateTableSongs(song);
      }
      // Playlist id 200 receives the recent-play query. Its membership rows are deleted and
      // reinserted, so the table mirrors the query result each time instead of accumulating
      // entries.
      List<Song> list = tableManager.queryRecentPlayList();

      tableManager.deleteSongsBelongByPlaylistId(PlayList.ID_RECENT_PLAY);
      for (int i = 0; i < list.size(); i++) {
         Song _song = list.get(i);
         SongsBelong songsBelong = new SongsBelong();
         songsBelong.setPlayListId(PlayList.ID_RECENT_PLAY);
         songsBelong.setSongsId(_song.getId());

         tableManager.insertTableSongBelong(songsBelong);
      }

      //Create most play list

      list = tableManager.queryMostPlayList();
      // Playlist id 300 is rebuilt the same way from the most-played query.
      tableManager.deleteSongsBelongByPlaylistId(PlayList.ID_MOST_PLAY);
      for (int i = 0; i < list.size(); i++) {
         Song _song = list.get(i);
         SongsBelong songsBelong = new SongsBelong();
         songsBelong.setPlayListId(PlayList.ID_MOST_PLAY);
         songsBelong.setSongsId(_song.getId());

         tableManager.insertTableSongBelong(songsBelong);
      }
   }

   /**
    * The filter also includes the meta-changed action, which the shared receiver does not act on.
    * The listener is stored before registering, so the first broadcast delivered can already reach
    * it.
    */
   public static void registerStateReceiver(Context context, OnSongStateChangeListener playStateChangeListener) {

      IntentFilter filter = new IntentFilter();
      filter.addAction(ACTION_PLAYSTATE_CHNAGE);
      filter.addAction("galbeto.intent.action.metachanged");
      filter.addAction(ACTION_QUEUE_CHANGE);
      filter.addAction(ACTION_PLAYBACK_QUEUE_COMPLETED);
      filter.addAction(ACTION_ASYNC_OPEN_COMPLETE);
      filter.addAction(ACTION_PLAYBACK_ERROR);
      filter.addAction(ACTION_FAVORITES_CHNAGE);
      mSongStateChangeListener = playStateChangeListener;
      context.registerReceiver(mReceiver, filter);
   }

   /**
    * Must follow a matching registerStateReceiver on the same context; Android throws
    * IllegalArgumentException when unregistering a receiver that is not registered.
    */
   public static void unregisterStateReceiver(Context context) {

      context.unregisterReceiver(mReceiver);
      mSongStateChangeListener = null;
   }

   public static void setPlayStateChangeListener(OnSongStateChangeListener playStateChangeListener) {

      mSongStateChangeListener = playStateChangeListener;
   }

   /**
    * Callbacks for play-state and favorites changes; the play state is passed as an int, not a
    * boolean.
    */
   public interface OnSongStateChangeListener {

      void onPlayStateChange(int isPlaying, Song song);

      void onFavoritesStateChange(boolean isFavorite, Song song);
   }

}
