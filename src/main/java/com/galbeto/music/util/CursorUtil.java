package com.galbeto.music.util;

import android.database.Cursor;

import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;

/**
 * Static helpers for null and empty checks on Cursor objects and for turning a Song into
 * upload-ready statistic data.
 */
public class CursorUtil {
	/**
	 * Check if Cursor object has value. It will return true when three
	 * conditions are met: (1) The Cursor object is not null. (2) Row count in
	 * Cursor is not 0. (3) Column count in Cursor is not 0.
     * 
     * @param cursor
     *            The Cursor object to check.
     * 
     * @return Return true if Cursor has value.
     */
    public static boolean cursorHaveValue(Cursor cursor) {
        // Order matters: the null test short-circuits before getCount and getColumnCount are
        // called on the cursor.
        if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if Cursor object not have any value. It will return true when any
     * one of these conditions are met: (1) The Cursor object is null. (2) Row
     * count in Cursor is 0. (3) Column count in Cursor is 0.
     * 
     * @param cursor
     *            The Cursor object to check.
     * 
     * @return Return true if Cursor not have any value.
     */
    public static boolean cursorHaveNoValue(Cursor cursor) {
        // Exact negation of cursorHaveValue, so a null cursor yields true here without being
        // touched.
        if (cursor == null || cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if Cursor object need to be close. It will return true when the
     * Cursor object is not null and not closed.
     * 
     * @param cursor
     *            The Cursor object to check
     * 
     * @return Return true if Cursor need to be close.
     */
    public static boolean cursorNeedClose(Cursor cursor) {
        // Null is checked first, so isClosed is never called on a null reference.
        if (cursor != null && !cursor.isClosed()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if Cursor object is null.
     * 
     * @param cursor
     *            The Cursor object to check.
     * 
     * @return Return true if Cursor object is null.
     */
    public static boolean cursorIsNull(Cursor cursor) {
        if (cursor == null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Transform song data to song statistic data. Only the link and the title
     * are copied, and the data is marked as needing upload.
     * 
     * @param song
     *            The song data that will be transformed.
     * 
     * @return Return the transformed song statistic data.
     */
    public static SongStatisticData songToSongStatisticData(Song song) {
        // The song must be non-null; a null song throws NullPointerException at the first getter.
        SongStatisticData data = new SongStatisticData();

        data.setLink(song.getLink());
        // Every converted record starts flagged for upload, whatever state the source song had.
        data.setNeedUpload(true);
        data.setSongTitle(song.getTitle());

        return data;
    }
}
