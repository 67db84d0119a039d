/*
 * Runs the user's cloud playlist jobs: backing up a playlist with its songs, restoring playlists,
 * and restoring a playlist's songs by backup id or by title. Each job has a Sync method that calls
 * UserServiceManager on the caller's thread. For backup and song restore, that method also writes
 * the outcome into the local tables through TableManager. A matching method wraps each Sync call
 * in an AsyncTask that reports to one listener field per job, calling onTaskBegin before the
 * background work and onTaskComplete after it. Backup stores the server's backup id on the local
 * playlist, and the restore-by-id path later looks the playlist up by that id.
 */
package com.tortanor.music.service.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.dormerex.managers.TaplerCredentialManager;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.model.BackupResult;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import java.util.ArrayList;
import java.util.List;

public class UserServiceProvider {
    /**
     * restore playlist
     */
    private TaskListener<List<PlayList>> mRestorePlaylistListener;
    
    /**
     * backup playlist
     */
    private TaskListener<BackupResult> mBackupPlaylistListener;
    
    /**
     * restore songs by id
     */
    private TaskListener<List<Song>> mRestoreSongsByIdListener;
    
    /**
     * restore songs by title
     */
    private TaskListener<List<Song>> mRestoreSongByTitleListener;
    
    private final Context mContext;
    
    /**
     * Built lazily by getInstance; the Context from the first call is the one kept, and later
     * arguments are ignored.
     */
    private static UserServiceProvider sInstance;
    public static final UserServiceProvider getInstance(Context aContext) {
        if(sInstance == null) {
            synchronized (UserServiceProvider.class) {
                // The null test is repeated inside the lock so two threads that both passed the
                // first test still create only one instance.
                if(sInstance == null) {
                    sInstance = new UserServiceProvider(aContext);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Each setter replaces the previous listener. A task reads its listener field when each
     * callback fires, not when it starts, so whichever listener is set at that moment is called,
     * and null silences the job.
     */
    public void setRestorePlaylistListener(TaskListener<List<PlayList>> aListener) {
        mRestorePlaylistListener = aListener;
    }
    
    public void setBackupPlaylistListener(TaskListener<BackupResult> aListener) {
        mBackupPlaylistListener = aListener;
    }

    public void setRestoreSongsByIdListener(TaskListener<List<Song>> aListener) {
        mRestoreSongsByIdListener = aListener;
    }
    
    public void setRestoreSongByTitleListener(TaskListener<List<Song>> aListener) {
        mRestoreSongByTitleListener = aListener;
    }
    
    /**
     * Blocks the caller while UserServiceManager does the work and writes nothing to the local
     * tables.
     */
    public List<PlayList> restorePlayListSync(String userId) {
        UserServiceManager manager = UserServiceManager.getInstance();
        return manager.restorePlayList(userId);
    }
    
    public void restorePlayList(final String userId) {
        AsyncTask<Void, Void, List<PlayList>> asyncTask = new AsyncTask<Void, Void, List<PlayList>> () {
            @Override
            protected void onPreExecute() {
                if(mRestorePlaylistListener != null) {
                    mRestorePlaylistListener.onTaskBegin();
                }
                super.onPreExecute();
            }
            @Override
            protected List<PlayList> doInBackground(Void... params) {
                return restorePlayListSync(userId);
            }
            @Override
            protected void onPostExecute(List<PlayList> result) {
                if(mRestorePlaylistListener != null) {
                    // Only a non-empty list counts as success; an empty list and a null result are
                    // both reported as false, with the raw result passed along.
                    if(result != null && result.size() > 0) {
                        mRestorePlaylistListener.onTaskComplete(true, result);
                    } else {
                        mRestorePlaylistListener.onTaskComplete(false, result);
                    }
                }
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }
    
    /**
     * The backup id is written only when the result reports success; a null or failed result
     * leaves the local playlist untouched and is returned as it is.
     */
    public BackupResult backupPlayListSync(String userId, PlayList aPlayList, List<Song> aList) {
        UserServiceManager manager = UserServiceManager.getInstance();
        BackupResult backupResult = manager.backupPlayList(userId, aPlayList, aList);
        if(backupResult != null && backupResult.isSuccess()) {
            TableManager tableManager = TableManager.getInstance();
            // Saving the server's backup id on the local row lets restoreSongsFromPlayListByIdSync
            // find this playlist later through queryTablePlaylistByBackupId.
            aPlayList.setBackupId(backupResult.getBackupId());
            tableManager.updateTablePlaylist(aPlayList);
        }
        return backupResult;
    }
    
    /**
     * Uses the signed-in owner's user id; with no owner nothing starts and the backup listener
     * gets no callback at all.
     */
    public void backupPlayList(PlayList aPlayList, List<Song> aList) {
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner owner = credentialManager.getCurrenUser();
        if(owner != null) {
            backupPlayList(owner.getUserId(), aPlayList, aList);
        }
    }
    
    public void backupPlayList(final String userId, final PlayList aPlayList, final List<Song> aList) {
        AsyncTask<Void, Void, BackupResult> asyncTask = new AsyncTask<Void, Void, BackupResult>() {
            @Override
            protected void onPreExecute() {
                if(mBackupPlaylistListener != null) {
                    mBackupPlaylistListener.onTaskBegin();
                }
            }
            
            @Override
            protected BackupResult doInBackground(Void... params) {
                return backupPlayListSync(userId, aPlayList, aList);
            }

            @Override
            protected void onPostExecute(BackupResult result) {
                if (mBackupPlaylistListener != null) {
                    // Here the flag only says a result came back: a BackupResult whose isSuccess
                    // is false still arrives with true, so the outcome must be read from the
                    // result itself.
                    if (result != null) {
                        mBackupPlaylistListener.onTaskComplete(true, result);
                    } else {
                        mBackupPlaylistListener.onTaskComplete(false, result);
                    }
                }
            }
        };
        asyncTask.execute();
    }
    
    /**
     * Local songs of the matching playlist are deleted before the server list is written, so an
     * empty server result leaves that playlist empty; a failed call (null) leaves it as it is.
     */
    public List<Song> restoreSongsFromPlayListByIdSync(String userId, Long backupId) {
        UserServiceManager manager = UserServiceManager.getInstance();
        List<Song> result = manager.restoreSongsFromPlayListById(userId, backupId);
        TableManager tableManager = TableManager.getInstance();
        PlayList playList = tableManager.queryTablePlaylistByBackupId(backupId);
        // When no local playlist carries this backup id, the server songs are returned but nothing
        // is written.
        if(playList != null && result != null) {
            tableManager.deleteSongsBelongByPlaylistId(playList.getId());
            if(result != null && result.size() > 0) {
                List<Long> playListIds = null;
                // Each song gets its own one-element list holding only the local playlist id,
                // which replaces whatever ids the server object carried. For example, three songs
                // for local playlist 7 each end up with [7] before being stored.
                for(int i = 0; i < result.size(); ++i) {
                    Song song = result.get(i);
                    playListIds = new ArrayList<Long>();
                    playListIds.add(playList.getId());
                    song.setPlayListId(playListIds);
                    updateSongInfoToDb(song);
                }
            }
        }
        return result;
    }
    
    /**
     * update song info
     * @param song
     */
    private void updateSongInfoToDb(Song song) {
        TableManager manager = TableManager.getInstance();
        // The row is chosen by song id: an existing row is updated, otherwise a new one is
        // inserted, so a song already stored under that id is overwritten rather than added again.
        boolean isExist = manager.isSongExistById(song.getId());
        if(isExist) {
            manager.updateTableSongs(song);
        } else {
            manager.insertTableSongs(song);
        }
    }
    
    public void restoreSongsFromPlayListById(final String userId, final Long backupId) {
        AsyncTask<Void, Void, List<Song>> asyncTask = new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected void onPreExecute() {
                if(mRestoreSongsByIdListener != null) {
                    mRestoreSongsByIdListener.onTaskBegin();
                }
                super.onPreExecute();
            }
            @Override
            protected List<Song> doInBackground(Void... params) {
                return restoreSongsFromPlayListByIdSync(userId, backupId);
            }
            @Override
            protected void onPostExecute(List<Song> result) {
                if(mRestoreSongsByIdListener != null) {
                    // As with playlists, an empty song list is reported as false even though the
                    // sync step has already cleared that playlist's local songs.
                    if(result != null && result.size() > 0) {
                        mRestoreSongsByIdListener.onTaskComplete(true, result);
                    } else {
                        mRestoreSongsByIdListener.onTaskComplete(false, result);
                    }
                }
            }
        };
        asyncTask.execute();
    }
    
    /**
     * Takes the same steps as the by-id restore, but the local playlist is matched by title
     * instead of backup id; the delete-then-write order and the null and empty cases behave the
     * same way.
     */
    public List<Song> restoreSongsFromPlayListByTitleSync(String userId, String title) {
        UserServiceManager manager = UserServiceManager.getInstance();
        List<Song> result = manager.restoreSongsFromPlayListByTitle(userId, title);
        
        TableManager tableManager = TableManager.getInstance();
        PlayList playList = tableManager.queryTablePlaylistByTitle(title);
        if(playList != null && result != null) {
            tableManager.deleteSongsBelongByPlaylistId(playList.getId());
            if(result != null && result.size() > 0) {
                List<Long> playListIds = null;
                for(int i = 0; i < result.size(); ++i) {
                    Song song = result.get(i);
                    playListIds = new ArrayList<Long>();
                    playListIds.add(playList.getId());
                    song.setPlayListId(playListIds);
                    updateSongInfoToDb(song);
                }
            }
        }
        return result;
    }
    
    public void restoreSongsFromPlayListByTitle(final String userId, final String title) {
        AsyncTask<Void, Void, List<Song>> asyncTask = new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected void onPreExecute() {
                if (mRestoreSongByTitleListener != null) {
                    mRestoreSongByTitleListener.onTaskBegin();
                }
            }
            @Override
            protected List<Song> doInBackground(Void... params) {
                return restoreSongsFromPlayListByTitleSync(userId, title);
            }
            @Override
            protected void onPostExecute(List<Song> result) {
                if (mRestoreSongByTitleListener != null) {
                    if (result != null && result.size() > 0) {
                        mRestoreSongByTitleListener.onTaskComplete(true, result);
                    } else {
                        mRestoreSongByTitleListener.onTaskComplete(false, result);
                    }
                }
            }
        };
        asyncTask.execute();
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private UserServiceProvider(Context aContext) {
        mContext = aContext;
    }
}
