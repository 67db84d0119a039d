/*
 * A paged song list for one playlist id. The AutoLoadAdapter base asks loadMoreItem for further
 * pages, which fetches them from OnlineServiceProvider with a synchronous call, and addPlayList
 * appends a page.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.manager.OnlineServiceProvider;
import com.tortanor.music.util.ImageManager;
import com.tortanor.music.view.AutoLoadAdapter;
import com.galbeto.music.view.TopSongItem;

import java.util.List;

public class OnlineSongPageAdapter extends AutoLoadAdapter<Song> {

    private final long mPlayListId;

    private final Context mContext;
    
    public OnlineSongPageAdapter(Context context, List<Song> result, long playListId, boolean isHasMoreData) {
        super(context, ImageManager.getInstance(), result);
        mContext = context;
        mPlayListId = playListId;
        setHasMoreData(isHasMoreData);
    }

    public void addPlayList(List<Song> data) {
        if (data != null) {
            // Notifications are off during the batch so the list redraws once, then they are
            // turned back on for later single changes.
            setNotifyOnChange(false);
            final int size = data.size();
            for (int i = 0; i < size; i++) {
                add(data.get(i));
            }
            notifyDataSetChanged();
            setNotifyOnChange(true);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is not a TopSongItem is replaced.
        if (convertView == null || !(convertView instanceof TopSongItem)) {
            convertView = new TopSongItem(mContext);
        }
        TopSongItem item = (TopSongItem)convertView;
        Song song = this.getItem(position);
        item.setPosition(position);
        item.setName(song.getTitle());
        item.setArtist(song.getArtist());
        return convertView;
    }

    @Override
    public List<Song> loadMoreItem(int firstVisiblePosition, int pagerCount, int maxSize) {
        // The next page starts after the songs already loaded; the list's visible positions also
        // count its header and loading rows. The page size comes from getItemCountPerPage.
        int startPoint = getCount();
        OnlineServiceProvider provider = OnlineServiceProvider.getInstance(mContext);
        List<Song> songList = provider.getSongsByPlaylistIdSync(mPlayListId, startPoint, getItemCountPerPage());
        return songList;
    }

    @Override
    public boolean doAction(Song currentItem) {
        // Always true for every song, and isItemCached below always reports true as well.
        return true;
    }

    @Override
    public boolean isItemCached(Song item) {
        return true;
    }
}
