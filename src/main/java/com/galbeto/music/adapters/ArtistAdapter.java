/*
 * Binds a list of Artists to ArtistItem rows that show the name and song count, and keeps at most
 * one artist flagged as selected.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortanor.music.model.Artists;
import com.galbeto.music.view.ArtistItem;

import java.util.List;

public class ArtistAdapter extends ArrayAdapter<Artists> {

  LayoutInflater mInflater;

  public ArtistAdapter(Context context, List<Artists> artist) {
    super(context, 0, artist);
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (null == convertView) {
      convertView = new ArtistItem(getContext());
    }

    ArtistItem item = (ArtistItem) convertView;
    Artists artist = this.getItem(position);
    String name = artist.getName();
    item.setArtist(name);
    item.setSongCount(artist.getSongsCount());
    return convertView;
  }

  /**
   * With selected true, only the artist at position is flagged and all others are cleared. With
   * false, every artist is cleared. A position outside 0..count-1 clears them all. The list is
   * then redrawn.
   */
  public void setSelectedAt(int position, boolean selected) {
    final int count = this.getCount();
    for (int i = 0; i < count; i++) {
      Artists artist = this.getItem(i);

      if (selected) {
        if (position == i) {
          artist.setSelected(true);
        } else {
          artist.setSelected(false);
        }
      } else {
        artist.setSelected(false);
      }

    }
    notifyDataSetChanged();
  }
}
