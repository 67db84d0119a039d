/*
 * Puts a cache in front of OnlineServiceClient so that repeated catalogue queries can be answered
 * from it. Each read method builds an int key from its arguments and returns the cached value when
 * there is one. Otherwise it asks the client and stores the answer. getKeywords,
 * getRecommendationPlayList and getSongsByPlaylistId store only non-empty lists, while
 * searchKeyword and the two playlist lookups store any non-null list. recordKeyword always calls
 * the server, and the posting methods pass straight through. init must run with a Context before
 * getInstance.
 */
package com.tortanor.music.service.manager;

import android.content.Context;

import com.tortanor.music.cache.BasicCacheManager;
import com.tortanor.music.cache.CacheManager;
import com.tortanor.music.model.Keyword;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Result;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;
import com.tortanor.music.service.WebServiceManager;
import com.tortanor.music.service.impl.OnlineService;
import com.tortanor.music.service.impl.OnlineServiceClient;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class OnlineServiceManager extends WebServiceManager<OnlineServiceClient> implements
        OnlineService {

    /**
     * Single shared manager, set once by init.
     */
    private static OnlineServiceManager sInstance;

    /**
     * Only the first call builds the client and a new BasicCacheManager; the Context passed on
     * later calls is ignored.
     */
    public static OnlineServiceManager init(Context context) {
        if (sInstance == null) {
            OnlineServiceClient client = OnlineServiceClient.getInsance(context);
            sInstance = new OnlineServiceManager(context, new BasicCacheManager<Object>(), client);
        }
        return sInstance;
    }

    /**
     * Throws if init has not run yet.
     */
    public static OnlineServiceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Please call init(Context context) first");
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Keyword> getKeywords(String location, int count) {
        // The key covers location and count, so a larger count is not answered from a shorter list.
        int key = generateCacheKey(location, count);
        // A cache miss returns null; a null or empty answer from the client is not stored, so the
        // next call asks the server again.
        List<Keyword> items = (List<Keyword>) getCachedValue(key);
        if (items == null) {
            OnlineServiceClient service = getClient();
            items = service.getKeywords(location, count);
            if (items != null && items.size() > 0) {
                cacheValue(key, items);
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PlayList> getRecommendationPlayList(String location, int count) {
        // Same pattern as getKeywords: the key comes from location and count, and empty answers
        // are fetched again on the next call.
        int key = generateCacheKey(location, count);
        List<PlayList> items = (List<PlayList>) getCachedValue(key);
        if (items == null) {
            OnlineServiceClient service = getClient();
            items = service.getRecommendationPlayList(location, count);
            if (items != null && items.size() > 0) {
                cacheValue(key, items);
            }
        }
        return items;
    }

    public Result recordKeyword(String keyword, List<Song> resultList) {
        // The location is the default locale's language code, such as "en", so callers need not
        // supply one.
        String location = Locale.getDefault().getLanguage();
        return recordKeyword(keyword, location, resultList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Song> getSongsByPlaylistId(long playlistId, int startIndex, int size) {
        // The key covers playlist id, start index and page size, so (42, 0, 20) and (42, 20, 20)
        // are looked up under separate keys, one per page.
        int key = generateCacheKey(playlistId, startIndex, size);
        List<Song> items = (List<Song>) getCachedValue(key);
        if (items == null) {
            OnlineServiceClient service = getClient();
            items = service.getSongsByPlaylistId(playlistId, startIndex, size);
            if (items != null && items.size() > 0) {
                cacheValue(key, items);
            }
        }
        return items;
    }

    /**
     * Private, so instances come only from init.
     */
    private OnlineServiceManager(Context base, CacheManager<Object> cacheManager,
            OnlineServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public Result recordKeyword(String keyword, String location, List<Song> searchResult) {
        // Every search is recorded on the server; the latest non-null Result is cached under the
        // keyword and location.
        int key = generateCacheKey(keyword, location);
        OnlineServiceClient service = getClient();
        Result result = service.recordKeyword(keyword, location, searchResult);
        // A null result is not stored, which leaves any earlier entry under that key untouched.
        if (result != null) {
            cacheValue(key, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Song> searchKeyword(String keyword) {
        int key = generateCacheKey(keyword);
        List<Song> songList = (List<Song>) getCachedValue(key);
        if (songList == null) {
            OnlineServiceClient service = getClient();
            songList = service.searchKeyword(keyword);
            // Unlike getKeywords, an empty list is cached here, so an empty search keeps being
            // answered from the cache while the entry stays.
            if (songList != null) {
                cacheValue(key, songList);
            }
        }
        return songList;

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PlayList> getPlaylistByCategory(PlayListCategory playListCategory, int count,
            String location) {
        // The key covers category, count and location.
        int key = generateCacheKey(playListCategory, count, location);
        List<PlayList> playList = (List<PlayList>) getCachedValue(key);
        if (playList == null) {
            OnlineServiceClient service = getClient();
            playList = service
                    .getPlaylistByCategory(playListCategory, count, location);
            // Empty lists are cached as well; only a null answer leads to a new request.
            if (playList != null) {
                cacheValue(key, playList);
            }
        }
        return playList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PlayList> getPlaylistByType(String playListType, int startIndex, int size,
            String location) {
        // The key covers type, page and location.
        int key = generateCacheKey(playListType, startIndex, size, location);
        List<PlayList> playList = (List<PlayList>) getCachedValue(key);
        if (playList == null) {
            OnlineServiceClient service = getClient();
            playList = service
                    .getPlaylistByType(playListType, startIndex, size, location);
            // As in getPlaylistByCategory, any non-null list, empty or not, is stored.
            if (playList != null) {
                cacheValue(key, playList);
            }
        }
        return playList;
    }

    /**
     * Writes bypass the cache and return the client's result directly.
     */
    public boolean postJSONArray(String url, JSONArray array) {
        OnlineServiceClient service = getClient();
        return service.postJSONArray(url, array);
    }

    /**
     * The upload goes straight to the client; nothing is cached.
     */
    public Result uploadSongStatisticData(List<SongStatisticData> songStatisticDataList) {
        OnlineServiceClient service = getClient();
        return service.uploadSongStatisticData(songStatisticDataList);
    }
}
