/*
 * Represents one track both as a row of the songs table, whose schema createTableSongs builds from
 * the COLUMN_ names, and as a Parcelable that writeToParcel and the Parcel constructor copy field
 * by field in one fixed order. Besides track metadata, it keeps the ids of the playlists that hold
 * the song, derives the favourite flag from them whenever ids are set or added, and holds
 * in-memory play and download state codes. Identity is the numeric id alone, and playback uses the
 * local file path when one is set and the link otherwise.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Song implements Parcelable {
    /**
     * Table and column names; they must match the statement in createTableSongs.
     */
    public static final String          SONGS                       = "songs";
    public static final String          COLUMN_ID                   = "_id";
    public static final String          COLUMN_TITLE                = "title";
    public static final String          COLUMN_ARTIST               = "artist";
    public static final String          COLUMN_ALBUM                = "album";
    public static final String          COLUMN_LASTMODIFY           = "lastmodify";
    public static final String          COLUMN_CATEGORY             = "category";
    public static final String          COLUMN_MIME_TYPE            = "mime_type";
    public static final String          COLUMN_TAGS                 = "tags";
    public static final String          COLUMN_LINK                 = "link";
    public static final String          COLUMN_COVER_LINK           = "cover_link";
    public static final String          COLUMN_LRC_LINK             = "lrc_link";
    public static final String          COLUMN_LRC_PATH             = "lrc_path";
    public static final String          COLUMN_FILE_PATH            = "file_path";
    public static final String          COLUMN_PLAY_COUNT           = "play_count";
    public static final String          COLUMN_LAST_PLAY_DATE       = "last_play_date";

    public static final String          UNKNOWN_ARTIST              = "Unknown Artist";
    public static final String          UNKNOWN_ALBUM               = "Unknown Album";

    /**
     * Starts null and is not assigned anywhere in this class.
     */
    public static Uri                   SONGS_URI                   = null;

    /**
     * Play state codes and download state codes are separate sets that both start at 0, so each
     * value has meaning only through the getter it came from.
     */
    public static final int             PLAYING_NOT_START           = 0;
    public static final int             PLAYING_ON_GOING            = 1;
    public static final int             PLAYING_PAUSED              = 2;
    public static final int             PLAYING_BUFFERING           = 3;

    public static final int             DOWNLOAD_NOT_START          = 0;
    public static final int             DOWNLOAD_ON_GOING           = 1;
    public static final int             DOWNLOAD_COMPLETE           = 2;
    public static final int             DOWNLOAD_FAILED             = 3;

    private static final long serialVersionUID = -4417503304133987182L;
    
    /**
     * -1 marks a song with no database id. Because equals compares only ids, any two songs that
     * both still have -1 are equal.
     */
    private long  id                        = -1;
    /**
     * Starts as an empty list, but setPlayListId or addPlayListId can replace it with the caller's
     * list or with null.
     */
    private List<Long> playListIds          = new ArrayList<Long>();
    private String title;
    private String artist;
    private String album;
    private long lastmodify                 = 0;
    private String category;
    private String mimeType;
    private String tags;
    private String link;
    private String coverLink;
    private String lrcLink;
    private String mYear;
    private boolean isFavorites             = false;
    private String lrcPath;
    private String filePath;
    private int playCount;
    private long lastPlayDate;
    private long artistId;
    private long albumId;
    
    private int mPlayState                  = PLAYING_NOT_START;
    private int mDownloadState              = DOWNLOAD_NOT_START;

    private final String TAG = Song.class.getSimpleName();

    private SearchSource mSearchSource;
    public Song() {}

    /**
     * Fields must be read in exactly the order writeToParcel writes them. playListIds and mYear
     * are not in the parcel, so a copy has an empty id list and a null year.
     */
    public Song(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.lastmodify = in.readLong();
        this.category = in.readString();
        this.mimeType = in.readString();
        this.tags = in.readString();
        this.link = in.readString();
        this.coverLink = in.readString();
        this.lrcLink = in.readString();
        this.lrcPath = in.readString();
        this.filePath = in.readString();
        this.mSearchSource = (SearchSource)in.readValue(null);
        this.playCount = in.readInt();
        this.lastPlayDate = in.readLong();
        this.artistId = in.readLong();
        this.albumId = in.readLong();

        // Mirrors the one-element array written by writeToParcel; readBooleanArray throws if the
        // array it was written with has a different length.
        boolean[] isFavoritesArray = new boolean[1];
        in.readBooleanArray(isFavoritesArray);
        this.isFavorites = isFavoritesArray[0];
        this.mPlayState = in.readInt();
        this.mDownloadState = in.readInt();
    }
    
    public Song(String title, String artist, String album) {
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public Song(String title, String artist, String album, String link) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.link = link;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
        return id;
    }

    /**
     * The list is stored by reference rather than copied. The flag is true exactly when an id
     * equals ID_FAVORITES.
     */
    public void setPlayListId(List<Long> playListId) {
        this.playListIds = playListId;
        if (playListIds != null && playListIds.size() > 0) {
            isFavorites = false;
            for (int i = 0; i < playListIds.size(); i++) {
                // Each element is a Long that gets unboxed for comparison with the int constant,
                // so a null element throws NullPointerException.
                if (playListIds.get(i) == PlayList.ID_FAVORITES) {
                    isFavorites = true;
                }
            }
        } else {
            isFavorites = false;
        }
    }

    /**
     * Appends only ids not already present. If the current list is null, the given list is adopted
     * as is, without removing duplicates. Adding ID_FAVORITES marks the song as a favourite.
     */
    public void addPlayListId(List<Long> newPlayListId) {
        if (this.playListIds != null) {
            if (newPlayListId != null) {
                int size = newPlayListId.size();
                for (int i = 0; i < size; i++) {
                    Long currentId = newPlayListId.get(i);
                    // contains uses Long.equals, so an id already present by value is skipped, for
                    // example adding [5, 100] to [5] gives [5, 100].
                    if (!this.playListIds.contains(currentId)) {
                        this.playListIds.add(currentId);
                    }
                }
            }
        } else {
            this.playListIds = newPlayListId;
        }
        // The cast makes contains look for a Long, since an Integer 100 would never equal a Long
        // 100. This step can only set the flag and never clears it.
        if (newPlayListId != null && newPlayListId.contains((long) PlayList.ID_FAVORITES)) {
            isFavorites = true;
        }
    }

    /**
     * When the current list is null, this fresh one-element list becomes the stored list.
     */
    public void addPlayListId(long id){
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        addPlayListId(ids);
    }

    public int getPlayState() {
        return mPlayState;
    }

    public void setPlayState(int mPlayState) {
        this.mPlayState = mPlayState;
    }

    public int getDownloadState() {
        return mDownloadState;
    }
    
    public void setDownloadState(int mDownloadState) {
        this.mDownloadState = mDownloadState;
    }
    
    /**
     * Returns the internal list itself, which is null after setPlayListId(null).
     */
    public List<Long> getPlayListId() {
        return this.playListIds;
    }
    
    public SearchSource getSearchSource() {
        return mSearchSource;
    }
    
    public void setSearchSource(SearchSource searchSource) {
        this.mSearchSource = searchSource;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
    
    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
    
    public String getAlbum() {
        return album;
    }

    public void setLastmodify(long lastmodify) {
        this.lastmodify = lastmodify;
    }
    
    public long getLastmodify() {
        return lastmodify;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
    public String getCategory() {
        return category;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
    
    public String getTags() {
        return tags;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
    
    public String getLink() {
        return link;
    }
    
    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }
    
    public String getCoverLink() {
        return coverLink;
    }
    
    public void setLrcLink(String lrcLink) {
        this.lrcLink = lrcLink;
    }
    
    public String getLrcLink() {
        return lrcLink;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public String getFilePath() {
        return filePath;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setLastPlayDate(long lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    public long getLastPlayDate() {
        return lastPlayDate;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }
    
    public String getLrcPath() {
        return lrcPath;
    }
    
    public String retrieveLink() {
        return link;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getArtistId() {
        return artistId;
    }
    
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in Song(Parcel); any field added here has to be read
     * at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write the data of the Parcelable
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeLong(this.lastmodify);
        dest.writeString(this.category);
        dest.writeString(this.mimeType);
        dest.writeString(this.tags);
        dest.writeString(this.link);
        dest.writeString(this.coverLink);
        dest.writeString(this.lrcLink);
        dest.writeString(this.lrcPath);
        dest.writeString(this.filePath);
        dest.writeValue(this.mSearchSource);
        dest.writeInt(this.playCount);
        dest.writeLong(this.lastPlayDate);
        dest.writeLong(this.artistId);
        dest.writeLong(this.albumId);

        dest.writeBooleanArray(new boolean[] { this.isFavorites });
        dest.writeInt(this.mPlayState);
        dest.writeInt(this.mDownloadState);
    }
    
    /**
     * Required by Parcelable; each parcel is rebuilt through the Song(Parcel) constructor.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Creator<Song>() {

        @Override
        public Song createFromParcel(Parcel source) {

            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {

            return new Song[size];
        }
    };
    
    /**
     * IF NOT EXISTS makes repeat calls harmless, and play_count and last_play_date default to 0.
     * Artist and album are declared INTEGER, so under SQLite type affinity a numeric-looking name
     * such as 1999 is stored as a number while other names stay text.
     */
    public static void createTableSongs(SQLiteDatabase db) {
        final StringBuilder createStatement = new StringBuilder();
        createStatement
            .append("CREATE TABLE IF NOT EXISTS songs(")
            .append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append(" title TEXT,")
            .append(" artist INTEGER,")
            .append(" album INTEGER,")
            .append(" lastmodify INTEGER,")
            .append(" category TEXT,")
            .append(" mime_type TEXT,")
            .append(" tags TEXT,")
            .append(" link TEXT,")
            .append(" cover_link TEXT,")
            .append(" lrc_link TEXT,")
            .append(" lrc_path TEXT,")
            .append(" file_path TEXT,")
            .append(" play_count INTEGER DEFAULT 0,")
            .append(" last_play_date INTEGER DEFAULT 0)");
        db.execSQL(createStatement.toString());
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        this.mYear = year;
    }

    /**
     * Changes only the in-memory count; nothing here writes it to the table.
     */
    public void increatePlayCount() {
        playCount = playCount + 1;
    }
    
    /**
     * Returns false for a null or empty path without touching the file system.
     */
    public boolean existInFile(){
        boolean isExist = false;
        if (!TextUtils.isEmpty(this.filePath)){
            File file = new File(this.filePath);
            isExist = file.exists();
        }
        return isExist;
    }

    public boolean isFavorites(){
        return isFavorites;
    }
    
    /**
     * Sets the flag directly without touching playListIds, so afterwards the flag and the list can
     * disagree until the next call to setPlayListId or addPlayListId.
     */
    public void setIsFavorites(boolean mIsFavorites){
        this.isFavorites = mIsFavorites;
    }

    /**
     * Equality uses the id alone, and so does hashCode.
     */
    @Override
    public boolean equals(Object o) {
        // Because only ids are compared, a DownloadMusicInfo equals a plain Song that has the same
        // id.
        boolean ret = (o != null) && (o instanceof Song);
        if (ret) {
            Song songObject = (Song)o;
            ret = (songObject.getId() == this.getId());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 bits, as Long.hashCode does. For an id
        // of -1 the two halves cancel and the hash is 0.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * This is the actual file url
     */
    public String getPlayUrl() {
        // A song with file path /sd/a.mp3 plays from that path even when a link is set; with a
        // null or empty path it falls back to the link, which may itself be null.
        return TextUtils.isEmpty(filePath) ? link : filePath;
    }

    /**
     * Concatenate artist and title pattern
     */
    public String generateSaveFileName() {
        // For artist A and title T this gives A-T, with no extension; a null part appears as the
        // text null.
        return artist + "-" + title;
    }

    /**
     * Remove file from file system
     */
    public void deleteSavedFile() {
        // filePath must be non-null because new File(null) throws NullPointerException. The field
        // keeps its value after the delete, so isSaved then returns false.
        File saved = new File(filePath);
        saved.delete();
    }

    /**
     * Guards only against null; an empty path is passed to File.exists, whereas existInFile
     * rejects it before that.
     */
    public boolean isSaved() {
        return (filePath != null) && new File(filePath).exists();
    }
}
