/*
 * Forwards the user service's playlist backup and restore calls to a single UserServiceClient
 * built from the API key and secret. init creates the shared instance on its first call; later
 * calls return that instance unchanged and ignore their context and keys. getInstance throws until
 * init has run. The cache handed to the parent is never read or written by any method here.
 */
package com.tortanor.music.service.manager;

import android.content.Context;

import com.tortanor.music.cache.BasicCacheManager;
import com.tortanor.music.cache.CacheManager;
import com.tortanor.music.model.BackupResult;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.service.WebServiceManager;
import com.tortanor.music.service.impl.UserService;
import com.tortanor.music.service.impl.UserServiceClient;

import java.util.List;

/** The user service's calls, made through one UserServiceClient signed with the API key pair. */
public class UserServiceManager extends WebServiceManager<UserServiceClient> implements UserService {

    /**
     * Set only by init.
     */
    private static UserServiceManager sInstance;

    /** Only the first call builds the client. */
    public static UserServiceManager init(Context context, String apiKey, String apiSecret) {
        if (sInstance == null) {
            sInstance = new UserServiceManager(context, new BasicCacheManager<Object>(),
                    UserServiceClient.init(apiKey, apiSecret));
        }
        return sInstance;
    }

    public static UserServiceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Please call init(Context, String, String) first");
        }
        return sInstance;
    }

    private UserServiceManager(Context base, CacheManager<Object> cacheManager, UserServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public BackupResult backupPlayList(String userId, PlayList playList, List<Song> songs) {
        // Each of the four service methods passes its arguments straight to the client and returns
        // its answer without caching it.
        return getClient().backupPlayList(userId, playList, songs);
    }

    @Override
    public List<PlayList> restorePlayList(String userId) {
        return getClient().restorePlayList(userId);
    }

    @Override
    public List<Song> restoreSongsFromPlayListByTitle(String userId, String playListTitle) {
        return getClient().restoreSongsFromPlayListByTitle(userId, playListTitle);
    }

    @Override
    public List<Song> restoreSongsFromPlayListById(String userId, Long playListId) {
        return getClient().restoreSongsFromPlayListById(userId, playListId);
    }
}
