/*
 * Runs online service requests off the UI thread through one AsyncTask helper, run, which takes
 * each request as a Callable and reports to the listener set for its kind at the moment the
 * request starts. Playlist loads share one listener, song loads another, and the statistics upload
 * a third; setting a listener replaces the earlier one and affects only requests started
 * afterwards. Requests go to OnlineServiceManager.getInstance() and TableManager.getInstance(),
 * which must be ready first. A null result, an empty list or an exception all reach the listener
 * as failure.
 */
package com.tortanor.music.service.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Result;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Runs the online service's requests in the background and reports each to its listener on the
 * UI thread; an empty or missing answer counts as failure.
 */
public class OnlineServiceProvider {

    /**
     * Number of playlists asked for in each category request.
     */
    private static final int CATEGORY_COUNT = 20;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static OnlineServiceProvider sInstance;

    private TaskListener<List<PlayList>> mLoadPlaylistTaskListener;
    private TaskListener<List<Song>> mLoadSongTaskListener;
    private TaskListener<Result> mUploadStatisticDataTaskListener;

    /** The context is not kept: the managers hold their own. */
    public static synchronized OnlineServiceProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnlineServiceProvider();
        }
        return sInstance;
    }

    public void setLoadPlaylistTaskListener(TaskListener<List<PlayList>> listener) {
        mLoadPlaylistTaskListener = listener;
    }

    public void setLoadSongTaskListener(TaskListener<List<Song>> listener) {
        mLoadSongTaskListener = listener;
    }

    public void setUploadStatisticDataTaskListener(TaskListener<Result> listener) {
        mUploadStatisticDataTaskListener = listener;
    }

    private static String location() {
        // The default locale's country code, e.g. "US"; it is an empty string when the locale
        // names no country.
        return Locale.getDefault().getCountry();
    }

    public void getPlayListByCategory(final PlayListCategory category) {
        run(mLoadPlaylistTaskListener, new Callable<List<PlayList>>() {
            public List<PlayList> call() {
                return OnlineServiceManager.getInstance().getPlaylistByCategory(category, CATEGORY_COUNT, location());
            }
        });
    }

    public void getPlaylistByType(final String type, final int startIndex, final int size) {
        run(mLoadPlaylistTaskListener, new Callable<List<PlayList>>() {
            public List<PlayList> call() {
                return OnlineServiceManager.getInstance().getPlaylistByType(type, startIndex, size, location());
            }
        });
    }

    /** Blocking: call it off the main thread. */
    public List<Song> getSongsByPlaylistIdSync(long playlistId, int startIndex, int size) {
        return OnlineServiceManager.getInstance().getSongsByPlaylistId(playlistId, startIndex, size);
    }

    public void getSongsByPlaylistId(final long playlistId, final int startIndex, final int size) {
        run(mLoadSongTaskListener, new Callable<List<Song>>() {
            public List<Song> call() {
                // Goes through the blocking variant so both paths make the same server call.
                return getSongsByPlaylistIdSync(playlistId, startIndex, size);
            }
        });
    }

    /** Posts the play counts still waiting in the database. */
    public void uploadSongStatisticData() {
        run(mUploadStatisticDataTaskListener, new Callable<Result>() {
            public Result call() {
                List<SongStatisticData> data = TableManager.getInstance().queryNeedUploadStatisticData();
                // With nothing waiting, no request is made and null is returned, so the listener
                // sees a failure rather than a skipped upload.
                return data == null || data.isEmpty() ? null
                        : OnlineServiceManager.getInstance().uploadSongStatisticData(data);
            }
        });
    }

    /**
     * execute is an AsyncTask call meant for the main thread; onPreExecute then runs there before
     * the background call starts.
     */
    private static <T> void run(final TaskListener<T> listener, final Callable<T> request) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onTaskBegin();
                }
            }

            @Override
            protected T doInBackground(Void... params) {
                try {
                    return request.call();
                } catch (Exception e) {
                    // Any exception thrown by the request becomes null, which onPostExecute
                    // reports as failure.
                    return null;
                }
            }

            @Override
            protected void onCancelled() {
                // After cancellation onPostExecute is not called, so the listener gets only
                // onTaskCancel.
                if (listener != null) {
                    listener.onTaskCancel();
                }
            }

            @Override
            protected void onPostExecute(T result) {
                if (listener != null) {
                    // An empty List<Song> gives success false along with the empty list; a Result
                    // object counts as success whatever its own fields say.
                    boolean empty = result == null || (result instanceof List && ((List<?>) result).isEmpty());
                    listener.onTaskComplete(!empty, result);
                }
            }
        }.execute();
    }
}
