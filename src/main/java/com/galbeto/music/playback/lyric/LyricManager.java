/*
 * Finds lyrics for a Song, first as a saved file at the path FileUtils gives, then over the
 * network, and reports the resulting file path to one SearchOneLyricListener. The network path
 * runs in LyricSearchTask, which calls getNetLrcSync to try two providers in turn and write any
 * text found to that save path. The flags isComplete and isSearchCancel are shared between the
 * manager and the task callbacks. The first keeps at most one task running, and the second stops
 * callbacks after a cancel.
 */
package com.galbeto.music.playback.lyric;

import android.os.AsyncTask;

import com.tortanor.music.model.LyricItem;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.StringUtil;
import com.galbeto.music.util.FileUtils;
import com.galbeto.music.util.Log;

import java.io.File;

/**
 * 歌词管理类
 * 
 */
public class LyricManager {

    private static final String TAG = LyricManager.class.getSimpleName();
    /**
     * True while no task is running. onPreExecute clears it, and onPostExecute or onCancelled sets
     * it back.
     */
    private boolean isComplete = true;
    private boolean isSearchCancel = false;
    private LyricSearchTask mSearchTask;
    private SearchOneLyricListener listener;

    public void setSearchListener(SearchOneLyricListener listener) {
        this.listener = listener;
    }

    public interface SearchOneLyricListener {
        void onSearchBegin();

        void onSearchCancel();

        void onSearchComplete(String filePath);
    }

    /**
     * A saved file is reported synchronously on the calling thread. If FileUtils gives no save
     * path, no callback is made at all.
     */
    public void getLyric(Song song) {
        // 查询本地歌词文件
        // search song lyric from local
        if (song != null) {
            String lrcSavePath = FileUtils.getLrcSavePath(song);
            if (lrcSavePath != null) {
                File lrcfile = new File(lrcSavePath);
                if (lrcfile != null && lrcfile.exists()) {
                    // 有歌词返回
                    // return lyric path to caller
                    if (listener != null) {
                        listener.onSearchComplete(lrcfile.getAbsolutePath());
                        Log.v(TAG, "found lyric file : " + lrcSavePath);
                    }
                } else {
                    Log.v(TAG, "Not found local lyric file : " + lrcSavePath);
                    getNetLyric(song);
                }
            }
        } else {
            Log.v(TAG, "song is null, can't search lyric");
        }
    }

    /**
     * 通过网络获取歌词
     * 
     * @param song
     */
    public void getNetLyric(Song song) {
        if (listener != null) {
            Log.v(TAG, "begin search lryic from network");
            listener.onSearchBegin();
        }
        // A call made while a task runs still fires onSearchBegin but starts nothing new, so only
        // the running song's result is reported.
        if (isComplete) {
            mSearchTask = new LyricSearchTask(song);
            mSearchTask.execute();
        }

    }

    public void cancelSearch() {
        if (mSearchTask != null) {
            // Passing true lets the running download be interrupted; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            mSearchTask.cancel(true);
        }
    }

    /**
     * Blocks on network and file I/O, so it runs from doInBackground. Any existing file is deleted
     * before the new text is written, and null is returned when no text or no path was found.
     */
    public String getNetLrcSync(Song song) {
        String result = getLyricText(song);

        String filePath = FileUtils.getLrcSavePath(song);

        File file = null;
        // An empty string from getLyricText saves no file, so a later search tries again.
        if (filePath != null && !StringUtil.isEmpty(result)) {
            file = new File(filePath);

            if (file.exists()) {
                file.delete();
            }
            FileUtils.writeOutput(result, file);
            Log.v("save lyric file", "file path:" + file.getAbsolutePath());
        }

        return file == null ? null : file.getAbsolutePath();
    }

    private String getLyricText(Song song) {
        IMusicLyricProvider youdaoProvider = new YoudaoMusicLyricProvider();
        LyricItem lyricItem = youdaoProvider.searchOne(getKeyword(song));

        // The second provider is asked only when the first returns nothing or an item without
        // text. If both fail, the result is an empty string.
        if (lyricItem == null || StringUtil.isEmpty(lyricItem.getLrcText())) {
            IMusicLyricProvider lrc123Provider = new Lrc123MusicLyricProvider();
            lyricItem = lrc123Provider.searchOne(getKeyword(song));
        }

        return lyricItem != null ? lyricItem.getLrcText() : "";
    }

    /**
     * 搜索歌词
     * 
     * @ClassName: LyricSearchTask
     */
    private class LyricSearchTask extends AsyncTask<Void, Void, String> {

        private final Song song;

        public LyricSearchTask(Song song) {
            this.song = song;
        }

        @Override
        protected void onPreExecute() {
            isComplete = false;
            isSearchCancel = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.v(TAG, "[doInBackground] search network lryic");

            return getNetLrcSync(song);
        }

        @Override
        protected void onCancelled() {
            Log.v(TAG, "[onCancelled] search network lryic");
            isComplete = true;
            // 通知搜索结束歌词
            if (!isSearchCancel && listener != null) {
                listener.onSearchCancel();
            }
            // 防止消息处理递归
            listener = null;
            // The listener was cleared just before, so later searches report nothing until
            // setSearchListener is called again.
            isSearchCancel = true;
        }

        @Override
        protected void onPostExecute(String filePath) {

            Log.v(TAG, "[onPostExecute] search result filepath = " + filePath);

            isComplete = true;

            if (listener != null && !isSearchCancel) {
                // filePath is null when the network search saved nothing, so listeners must treat
                // a null path as a miss.
                listener.onSearchComplete(filePath);
            }
        }
    }

    /**
     * Joins the trimmed title and artist with one space, skipping blank parts: title " Song " with
     * artist "Band" gives "Song Band", and two blanks give "".
     */
    private String getKeyword(Song song) {
        String title = song.getTitle();
        String artist = song.getArtist();
        StringBuilder keywordBuilder = new StringBuilder();
        if (title != null) {
            title = title.trim();
            if (title.length() > 0) {
                keywordBuilder.append(title);
            }
        }
        if (artist != null && artist.trim().length() > 0) {
            if (keywordBuilder.length() > 0) {
                keywordBuilder.append(' ');
            }
            keywordBuilder.append(artist.trim());
        }
        return keywordBuilder.toString();
    }
}
