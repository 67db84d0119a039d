/*
 * Binds Songs to LocalSongItem rows. Play state and favourite flags are stored on the Song objects
 * themselves, so each method changes them in place and then calls notifyDataSetChanged. Favourite
 * toggles from row clicks are also written through TableManager. When the adapter shows the
 * favourites list, a song that loses its favourite flag is removed from the adapter.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.view.LocalSongItem;

import java.util.List;

public class LocalSongAdapter extends ArrayAdapter<Song> implements View.OnClickListener {
  private final String TAG = LocalSongAdapter.class.getSimpleName();
  private final LayoutInflater mInflater;
  private final boolean mIsFavoritesList;

  public LocalSongAdapter(Context context, List<Song> songList, boolean isFavoritesList) {
    // initSongList runs before the superclass receives the list, so it must be static.
    super(context, 0, initSongList(songList));
    mInflater = LayoutInflater.from(context);
    mIsFavoritesList = isFavoritesList;
  }

  /**
   * Copies the current song's play state onto the first song with the same file path and returns
   * the same list, changed in place. When the list is null or nothing is playing, the list is
   * returned untouched.
   */
  private static List<Song> initSongList(List<Song> songList) {
    final Song currentPlaySong = MusicUtils.getCurrentMusic();
    if (currentPlaySong == null || songList == null) {
      return songList;
    }

    final int size = songList.size();
    for (int i = 0; i < size; i++) {
      final String currentFilePath = currentPlaySong.getFilePath();
      final Song song = songList.get(i);
      final String filePath = song.getFilePath();
      // An empty current path never matches, so no state is copied.
      if (!TextUtils.isEmpty(currentFilePath)
          && currentFilePath.equals(filePath)) {
        song.setPlayState(currentPlaySong.getPlayState());
        break;
      }
    }
    return songList;
  }

  /**
   * State 1 marks only the song at position and sets all others to 0. For example, position 2 in
   * four songs gives 0, 0, 1, 0. Any other state is written to every song.
   */
  public void changePlayStateAt(int position, int state) {
    final int count = this.getCount();
    for (int i = 0; i < count; i++) {
      Song song = this.getItem(i);

      if (state == 1) {
        if (position == i) {
          song.setPlayState(1);
        } else {
          song.setPlayState(0);
        }
      } else {
        song.setPlayState(state);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Same rule as changePlayStateAt, keyed by file path. An empty path does nothing. With state 1
   * and no matching path, every song is set to 0.
   */
  public void changePlayStateByPath(String path, int state) {
    if (TextUtils.isEmpty(path)) {
      return;
    }

    final int count = this.getCount();
    for (int i = 0; i < count; i++) {
      Song song = this.getItem(i);
      if (state == 1) {
        if (path.equals(song.getFilePath())) {
          song.setPlayState(1);
        } else {
          song.setPlayState(0);
        }
      } else {
        song.setPlayState(state);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Only the first song with the path is changed. The loop breaks right after any removal, so
   * removing while indexing cannot skip or overrun entries.
   */
  public void changeFavoriteStateByPath(String path, boolean isFavorites) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    
    final int count = this.getCount();
    for (int i = 0; i < count; i++) {
      Song song = this.getItem(i);
      if (path.equals(song.getFilePath())) {
        song.setIsFavorites(isFavorites);
        if (mIsFavoritesList && !isFavorites) { // remove from list.
          this.remove(song);
        }
        break;
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (null == convertView) {
      convertView = new LocalSongItem(getContext());
    }

    LocalSongItem item = (LocalSongItem) convertView;
    Song song = this.getItem(position);
    // The playing indicator compares each song with the current music using equals; it does not
    // read the song's stored play state.
    Song playSong = MusicUtils.getCurrentMusic();
    if (song != null) {
      item.setPosition(position);
      item.setName(song.getTitle());
      item.setArtist(song.getArtist());
      item.setIsFavorite(song.isFavorites());
      if (playSong != null) {
        item.setIsPlaying(playSong.equals(song));
      } else {
        item.setIsPlaying(false);
      }
      item.setSong(song);
    }
    return convertView;
  }

  public void onClick(View v) {
    // The clicked view's tag must hold this row's position as an Integer.
    Integer position = (Integer) v.getTag();
    Song favoritesSong = this.getItem(position);
    TableManager tableManager = TableManager.getInstance();
    // 100 is the id of the favorites playlist.
    if (favoritesSong.isFavorites()) {
      // The database is updated before the in-memory flag is changed.
      tableManager.removeSongFromPlaylist(favoritesSong.getId(),
          PlayList.ID_FAVORITES);
      favoritesSong.setIsFavorites(false);
      if (mIsFavoritesList) {
        this.remove(favoritesSong);
      }
    } else {
      tableManager.addSongToPlaylist(favoritesSong.getId(),
          PlayList.ID_FAVORITES);
      favoritesSong.setIsFavorites(true);
    }
    notifyDataSetChanged();
  }

  public void removeSong(Song song) {
    if (song != null) {
      this.remove(song);
      notifyDataSetChanged();
    }
  }
  
  /**
   * Matches by id and copies album, artist, title and favourite flag onto the first match. File
   * path and play state are kept.
   */
  public void replaceSong(Song song) {
    if (song != null) {
      final int count = this.getCount();
      for (int i = 0; i < count; i++) {
        Song thisSong = this.getItem(i);
        if (song.getId() == thisSong.getId()) {
          thisSong.setAlbum(song.getAlbum());
          thisSong.setArtist(song.getArtist());
          thisSong.setTitle(song.getTitle());
          thisSong.setIsFavorites(song.isFavorites());
          break;
        }
      }
      notifyDataSetChanged();
    }
  }
}
