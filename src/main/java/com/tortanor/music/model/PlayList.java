/*
 * Models one playlist row and owns the SQLite schema of the playlist table: createTablePlaylist
 * creates the columns that the COLUMN_ constants name, and initPlaylistData inserts three fixed
 * user playlists with fixed ids. Instances are plain beans filled by the constructor or by
 * setters, and the category can only be set through setCategory. getCoverLink turns a relative
 * cover link into an absolute one by prefixing a server host, which is read from a system property
 * into shared static state, and stores the result back in the instance.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class PlayList{
    
    /**
     * Table name; the CREATE and INSERT statements below spell out "playlist" as literal text, so
     * renaming it means changing those as well.
     */
    public static final String PLAYLIST                         = "playlist";
    public static final String COLUMN_ID                        = "_id";
    public static final String COLUMN_TITLE                     = "title";
    public static final String COLUMN_DESCRIPTION               = "description";
    public static final String COLUMN_TYPE                      = "type";
    public static final String COLUMM_CATEGORY                  = "category";
    public static final String COLUMN_COVER_LINK                = "cover_link";
    public static final String COLUMN_COVER_ID                  = "cover_id";
    public static final String COLUMN_LASTMODIFY                = "lastmodify";
    public static final String COLUMN_SONGS_COUNT               = "songs_count";
    public static final String COLUMN_SONGS_LINK                = "songs_link";
    public static final String COLUMN_BACKUP_ID                 = "backup_id";
    
    /**
     * Titles for the title column. The first three are used by initPlaylistData, which puts them
     * inside single-quoted SQL literals, so they must not contain a quote.
     */
    public static final String TITLE_MOST_PLAY                  = "Most play list";
    public static final String TITLE_RECENT_PLAY                = "Recently play list";
    public static final String TITLE_FAVORITES                  = "My favorites list";
    public static final String TITLE_RECOMMENDATION_0           = "Recommendation 1";
    public static final String TITLE_RECOMMENDATION_1           = "Recommendation 2";
    public static final String TITLE_RECOMMENDATION_2           = "Recommendation 3";
    public static final String TITLE_RECOMMENDATION_3           = "Recommendation 4";
    public static final String TITLE_RECOMMENDATION_4           = "Recommendation 5";
    public static final String TITLE_BY_CATEGORY_0              = "Top Songs by Category 1";
    public static final String TITLE_BY_CATEGORY_1              = "Top Songs by Category 2";
    public static final String TITLE_BY_CATEGORY_2              = "Top Songs by Category 3";
    public static final String TITLE_BY_YEAR_0                  = "Top Songs by Year 1";
    public static final String TITLE_BY_YEAR_1                  = "Top Songs by Year 2";
    public static final String TITLE_BY_YEAR_2                  = "Top Songs by Year 3";
    
    
    public static final int ID_IMAGE                            = 0;
    public static final int ID_RECOMMENDATION                   = 10;
    public static final int ID_BY_YEAR                          = 20;
    public static final int ID_BY_CATEGORY                      = 30;
    
    /**
     * Fixed primary keys of the three rows that initPlaylistData inserts; Song also compares
     * playlist ids against ID_FAVORITES to set its favourite flag.
     */
    public static final int ID_FAVORITES                        = 100;
    public static final int ID_RECENT_PLAY                      = 200;
    public static final int ID_MOST_PLAY                        = 300;
    
    /**
     * Filled lazily from the "tortanor.server" system property the first time a relative cover link
     * is read.
     */
    private static String SERVER_HOST                           = "";
    /**
     * Starts null and is not assigned anywhere in this class.
     */
    public static Uri PLAYLIST_URI                              = null;

    
    private long id;
    private long backupId;
    private String title;
    private String description;
    private String type;
    private long lastModify;
    private String coverLink;
    private int coverId;
    private int songsCount;
    private PlayListCategory category;
    private String songsLink;
    
    /**
     * Takes every column except category. backupId is unboxed into a long field, so passing null
     * throws NullPointerException.
     */
    public PlayList(long id, Long backupId, String title, String description, String type,
                    long lastModify, String coverLink, int coverId, int songsCount, String songsLink) {
        this.id = id;
        this.backupId = backupId;
        this.title = title;
        this.description = description;
        this.type = type;
        this.lastModify = lastModify;
        this.coverLink = coverLink;
        this.coverId = coverId;
        this.songsCount = songsCount;
        this.songsLink = songsLink;
    }
    
    public PlayList() {
    }
    
    public PlayListCategory getCategory() {
        return category;
    }

    public void setCategory(PlayListCategory category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
        return id;
    }
    
    /**
     * Unboxes in the same way as the constructor, so a null argument throws NullPointerException.
     */
    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }
    
    public long getBackupId() {
        return backupId;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }
    
    public long getLastModify() {
        return lastModify;
    }
    
    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }
    
    public String getCoverLink() {
        // Links that are null, empty or start with http pass through unchanged. With host H, the
        // link c.jpg becomes H/c.jpg and is written back to the field, so the next call sees an
        // http-prefixed link and returns it as it is.
        if (!TextUtils.isEmpty(coverLink) && !coverLink.startsWith("http")) {
            // SERVER_HOST is static, so one lookup serves all instances. If the property is unset,
            // getProperty returns null, the prefix becomes the text null, and the lookup runs
            // again on the next relative link.
            if (TextUtils.isEmpty(SERVER_HOST)) {
                SERVER_HOST = System.getProperty("tortanor.server");
            }
            coverLink = SERVER_HOST + "/" + coverLink;
        }
        return coverLink;
    }
    
    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }
    
    public int getCoverId() {
        return coverId;
    }
    
    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }
    
    public int getSongsCount() {
        return songsCount;
    }
    
    public void setSongsLink(String songsLink) {
        this.songsLink = songsLink;
    }
    
    public String getSongsLink() {
        return songsLink;
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless, and these column names must stay in step with the
     * COLUMN_ constants. Because _id uses AUTOINCREMENT, rows inserted without an id get values
     * above the largest ever used, which is at least 300 once initPlaylistData has run.
     */
    public static void createTablePlaylist(SQLiteDatabase db) {
        final StringBuilder createStatement = new StringBuilder();
        createStatement
            .append("CREATE TABLE IF NOT EXISTS playlist(")
            .append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append(" backup_id LONG,")
            .append(" title TEXT,")
            .append(" description TEXT,")
            .append(" type TEXT,")
            .append(" category TEXT,")
            .append(" lastmodify LONG,")
            .append(" cover_link TEXT,")
            .append(" cover_id INTEGER,")
            .append(" songs_count INTEGER,")
            .append(" songs_link TEXT)");
        db.execSQL(createStatement.toString());
    }
    
    /**
     * Writes ids 100, 200 and 300, type texts that equal PlayListType.FAVORITES, RECENT_PLAY and
     * MOST_PLAY, and category User as the enum name. A second run fails on the duplicate primary
     * keys, so this belongs right after the table is first created.
     */
    public static void initPlaylistData(SQLiteDatabase db) {
        db.execSQL("INSERT INTO playlist(_id,title,description,type,category) "
                + "VALUES (" + ID_FAVORITES + ",'" + TITLE_FAVORITES + "','','Favorites','" + PlayListCategory.User + "')");
        db.execSQL("INSERT INTO playlist(_id,title,description,type,category) "
                + "VALUES (" + ID_RECENT_PLAY + ",'" + TITLE_RECENT_PLAY + "','','RecentPlay','" + PlayListCategory.User + "')");
        db.execSQL("INSERT INTO playlist(_id,title,description,type,category) "
                + "VALUES (" + ID_MOST_PLAY + ",'" + TITLE_MOST_PLAY + "','','MostPlay','" + PlayListCategory.User + "')");
    }
}
