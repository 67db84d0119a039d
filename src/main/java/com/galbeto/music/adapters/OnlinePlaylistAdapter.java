/*
 * Shows each PlayList as one row with its title, reusing a recycled row when the list passes one;
 * the root of simple_list_item_1 must be a TextView, because getView casts it.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortanor.music.model.PlayList;

import great.app.luck.R;

import java.util.List;

/** The playlists of one type, a row each with its title. */
public class OnlinePlaylistAdapter extends ArrayAdapter<PlayList> {

    public OnlinePlaylistAdapter(Context context, List<PlayList> playlists) {
        super(context, R.layout.simple_list_item_1, playlists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(getContext(), R.layout.simple_list_item_1, null));
        view.setText(getItem(position).getTitle());
        return view;
    }
}
