/*
 * Mutable holder for one song's statistic row, holding id, title, current and expired link, and an
 * upload flag. It also declares the songs_statistic table name, its column names and the statement
 * that creates the table. CONTENT_URI starts as null and is never assigned in this class.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SongStatisticData {
    private long mSongId;
    private String mSongTitle;
    private String mLink;
    private String mExpiredLink;
    private boolean needUpload;
    public static Uri CONTENT_URI = null;

    public static final String TABLE_NAME = "songs_statistic";

    public static final String COLUMN_SONG_ID = "song_id";

    public static final String COLUMN_SONG_TITLE = "song_title";

    public static final String COLUMN_LINK = "link";

    public static final String COLUMN_EXPIRED_LINK = "expired_link";

    public static final String COLUMN_NEED_UPLOAD = "need_upload";

    /**
     * The resulting SQL is "CREATE TABLE IF NOT EXISTS songs_statistic(song_id INTEGER PRIMARY
     * KEY,song_title TEXT,link TEXT,expired_link TEXT,need_upload BOOLEAN)". IF NOT EXISTS makes a
     * repeat call on an existing table a no-op. As INTEGER PRIMARY KEY, song_id aliases SQLite's
     * rowid, which allows one row per song id. SQLite has no real boolean type, so need_upload
     * takes numeric affinity.
     */
    public static void createStatisticTable(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(TABLE_NAME);
        sqlBuilder.append("(");
        sqlBuilder.append(COLUMN_SONG_ID + " INTEGER PRIMARY KEY,");
        sqlBuilder.append(COLUMN_SONG_TITLE + " TEXT,");
        sqlBuilder.append(COLUMN_LINK + " TEXT,");
        sqlBuilder.append(COLUMN_EXPIRED_LINK + " TEXT,");
        sqlBuilder.append(COLUMN_NEED_UPLOAD + " BOOLEAN");
        sqlBuilder.append(")");
        db.execSQL(sqlBuilder.toString());
    }

    public long getSongId() {
        return mSongId;
    }

    public void setSongId(long songId) {
        this.mSongId = songId;
    }

    public String getSongTitle() {
        return mSongTitle;
    }

    public void setSongTitle(String songTitle) {
        this.mSongTitle = songTitle;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getExpiredLink() {
        return mExpiredLink;
    }

    public void setExpiredLink(String expired_link) {
        this.mExpiredLink = expired_link;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(boolean need_upload) {
        this.needUpload = need_upload;
    }

}
