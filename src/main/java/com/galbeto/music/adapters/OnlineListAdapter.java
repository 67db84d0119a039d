/*
 * Groups PlayLists by type into one row per distinct type, with the type as the title and up to
 * three playlist titles as text lines. Rows keep the order in which each type first appears. Views
 * are recycled through a ViewHolder stored in the row's tag.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortanor.music.model.PlayList;

import great.app.luck.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineListAdapter extends BaseAdapter {

    private List<OnlineListItem> items;

    private final LayoutInflater mInflater;

    public OnlineListAdapter(Context context, List<PlayList> aPlaylist) {
        items = formatPlaylist(aPlaylist);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list gives an empty adapter.
     */
    private List<OnlineListItem> formatPlaylist(List<PlayList> aPlaylist) {
        List<OnlineListItem> items = new ArrayList<OnlineListItem>();
        if (aPlaylist != null) {
            for (PlayList playlist : aPlaylist) {
                 addPlayListToOnlineItems(items, playlist);
            }
        }
        return items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.online_gridview_item, null);
            ViewHolder cacheView = new ViewHolder();
            cacheView.tvTitle = (TextView)convertView.findViewById(R.id.gridview_item_title);
            cacheView.tvText[0] = (TextView)convertView.findViewById(R.id.gridview_item_text1);
            cacheView.tvText[1] = (TextView)convertView.findViewById(R.id.gridview_item_text2);
            cacheView.tvText[2] = (TextView)convertView.findViewById(R.id.gridview_item_text3);
            convertView.setTag(cacheView);
        }
        ViewHolder cacheView = (ViewHolder)convertView.getTag();
        OnlineListItem item = items.get(position);
        cacheView.tvTitle.setText(item.type);
        
        int dataSize = item.textlist.size();
        int viewSize = cacheView.tvText.length;

        // Five titles fill all three text views and the rest are not shown. One title fills slot
        // 0, and the loop below blanks slots 1 and 2.
        int count = dataSize > viewSize ? viewSize : dataSize;
        int i;
        for (i = 0; i < count; i++)
            cacheView.tvText[i].setText(item.textlist.get(i));
        
        // Blanking is needed because a recycled row can still show text from a row it displayed
        // earlier.
        if (dataSize < viewSize) {
            for ( ; i < viewSize; i++ )
                cacheView.tvText[i].setText("");
        }
        
        return convertView;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Row ids are simply positions.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans the existing rows for a matching type and appends the title there; a new row is
     * created only when none matches, so each type has at most one row.
     */
    private void addPlayListToOnlineItems(List<OnlineListItem> items, PlayList playList) {
        boolean found = false;
        for (OnlineListItem item : items) {
            if (item.type.equals(playList.getType())) {
                item.textlist.add(playList.getTitle());
                found = true;
            }
        }
        if (!found) {
            OnlineListItem item = new OnlineListItem();
            item.type = playList.getType();
            item.textlist.add(playList.getTitle());
            items.add(item);
        }
    }

    public class OnlineListItem {

        public String type;

        public List<String> textlist = new ArrayList<String>();
    }

    public class ViewHolder {
        public TextView tvTitle;
        /**
         * Three slots, one for each text view in the item layout; this length caps how many titles
         * a row shows.
         */
        public TextView[] tvText = new TextView[3];
    }
}
