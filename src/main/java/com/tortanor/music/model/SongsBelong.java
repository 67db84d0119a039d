/*
 * Pairs a playlist id with a song id as one row of the songs_belong table, and holds that table's
 * name, column names and creation statement. SONGS_BELONG_URI starts as null and is not set here.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SongsBelong {
    private long playListId;
    private long SongsId;

    public static final String CLOUMN_PLAY_LIST_ID = "play_list_id";
    public static final String CLOUMN_SONGS_ID = "songs_id";
    public static final String SONGS_BELONG = "songs_belong";
    public static Uri SONGS_BELONG_URI = null;
    
    public void setPlayListId(long aPlayListId) {
        playListId = aPlayListId;
    }

    public long getPlayListId() {
        return playListId;
    }

    public void setSongsId(long aSongsId) {
        SongsId = aSongsId;
    }

    public long getSongsId() {
        return SongsId;
    }

    /**
     * Produces "CREATE TABLE IF NOT EXISTS songs_belong(play_list_id INTEGER,songs_id INTEGER)".
     * There is no key or unique constraint, so a song can sit in many playlists and the same pair
     * can be stored more than once.
     */
    public static void createTableSongsBelong(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(SONGS_BELONG + "(");
        sqlBuilder.append(CLOUMN_PLAY_LIST_ID + " INTEGER" + ",");
        sqlBuilder.append(CLOUMN_SONGS_ID + " INTEGER");
        sqlBuilder.append(")");
        db.execSQL(sqlBuilder.toString());
    }
}
