/*
 * Gathers the reads and writes for the music library's songs, albums, artists, playlists,
 * song-to-playlist membership rows and per-song statistic rows behind one process-wide instance
 * that talks to MusicContentProvider through the ContentResolver. init must run once with a
 * Context before getInstance is used, because the constructor hands the provider its authority.
 * Songs store album and artist as numeric ids, so writes go through updateSongsAndOtherReleated to
 * turn names into ids, and reads go through CursorToSong to turn ids back into names and playlist
 * lists. Deletes cascade by hand: removing a song prunes albums and artists left without songs,
 * and removing a playlist removes its membership rows.
 */
package com.tortanor.music.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tortanor.music.model.Albums;
import com.tortanor.music.model.Artists;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;
import com.tortanor.music.model.SongsBelong;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from the static singleton and constants, the only state used is mContext from
 * AbstractDataManager, which supplies the ContentResolver for every call.
 */
public class TableManager extends AbstractDataManager {

	/**
	 * Column positions read by CursorToPlayList; its queries pass a null projection, so these
	 * positions depend on the provider's own column order for the playlist table.
	 */
	public static final int PLAYLIST_ID_INDEX = 0;
    public static final int PLAYLIST_BACKUP_ID_INDEX = 1;
    public static final int PLAYLIST_TITLE_INDEX = 2;
    public static final int PLAYLIST_DESCRIPTION_INDEX = 3;
    public static final int PLAYLIST_TYPE_INDEX = 4;
    public static final int PLAYLIST_CATEGORY_INDEX = 5;
    public static final int PLAYLIST_LASTMODIFY_INDEX = 6;
    public static final int PLAYLIST_COVER_LINK_INDEX = 7;
    public static final int PLAYLIST_COVER_ID_INDEX = 8;
    public static final int PLAYLIST_SONGS_COUNT_INDEX = 9;
    public static final int PLAYLIST_SONGS_LINK_INDEX = 10;

	/**
	 * Column positions read by CursorToSong; they follow the order of SONGS_PROJECTION, and
	 * queries that pass a null projection rely on the songs table having the same order.
	 */
	public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_TITLE_INDEX = 1;
    public static final int PROJECTION_ARTIST_INDEX = 2;
    public static final int PROJECTION_ALBUM_INDEX = 3;
    public static final int PROJECTION_LASTMODIFY_INDEX = 4;
    public static final int PROJECTION_CATEGORY_INDEX = 5;
    public static final int PROJECTION_MIME_TYPE_INDEX = 6;
    public static final int PROJECTION_TAGS_INDEX = 7;
    public static final int PROJECTION_LINK_INDEX = 8;
    public static final int PROJECTION_COVER_LINK_INDEX = 9;
    public static final int PROJECTION_LRC_LINK_INDEX = 10;
    public static final int PROJECTION_LRC_PATH_INDEX = 11;
    public static final int PROJECTION_FILE_PATH_INDEX = 12;
    public static final int PROJECTION_PLAY_COUNT_INDEX = 13;
    public static final int PROJECTION_LAST_PLAY_DATE_INDEX = 14;

	/**
	 * Passed by the single-song lookups so the PROJECTION_* positions line up with the returned
	 * columns.
	 */
	public static final String[] SONGS_PROJECTION = new String[] {
		"_id",  // 0
    	"title",  //1
    	"artist",  //2
    	"album",  //3
    	"lastmodify",  //4
    	"category",  //5
    	"mime_type",  //6
    	"tags",  //7
    	"link",  //8
    	"cover_link",  //9
    	"lrc_link",  //10
    	"lrc_path",  //11
    	"file_path",  //12
    	"play_count",  //13
    	"last_play_date",  //14
    };
   
	public static final String[] PLAYLIST_PROJECTION = new String[] {
		"_id",  // 0
    	"backup_id",  //1
    	"title",  //2
    	"description",  //3
    	"type",  //4
    	"lastmodify",  //5
    	"cover_link",  //6
    	"cover_id",  //7
    	"songs_count",  //8
    	"songs_link",  //9
    };

	/**
	 * 3 * 24 * 60 * 60 * 1000 is 259,200,000, which fits in an int, so the product is computed in
	 * int arithmetic without overflow and then widened to long.
	 */
	public static final long EXPIRED_DAYS_TIME_MILLS = 3 * 24 * 60 * 60 * 1000;//3 days 
	/**
	 * Upper bound on how many rows queryMostPlayList returns.
	 */
	private static final int MOST_PLAY_COUNT = 10;

	private static TableManager sInstance = null;
    
    /**
     * Private so instances only come from init; the authority is pushed into MusicContentProvider
     * before any query can be issued.
     */
    private TableManager(Context context) {
	    super(context);
        String authority = getAuthority(context, MusicContentProvider.class);
        MusicContentProvider.init(authority);
    }

    /**
     * Throws instead of creating an instance because no Context is available here; callers must
     * have called init earlier.
     */
    public static TableManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Please call init first.");
        }
        return sInstance;
    }
 
    /**
     * Later calls return the first instance and ignore their Context argument.
     */
    public static TableManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TableManager(context);
        }
        return sInstance;
    }

	/**
	 * Returns false for a null song or playlist, and also when no matching membership row existed
	 * to delete.
	 */
	public boolean removeSongFromPlayList(Song song, PlayList playList) {
		boolean isSuccess = false;
		if (song != null && playList != null) {
			SongsBelong songsBelong = new SongsBelong();
			songsBelong.setPlayListId(playList.getId());
			songsBelong.setSongsId(song.getId());
			isSuccess = deleteTableSongBelong(songsBelong);
		}
		
		return isSuccess;
	}
	
	/**
	 * A null playlist gives false without touching the database.
	 */
	public boolean deleteSongsByPlaylist(PlayList playlist) {
		boolean isSuccess = false;
		if (playlist != null) {
			isSuccess = deleteSongsByPlaylistId(playlist.getId());
		}
		return isSuccess;
	}
	
	/**
	 * Removes each song of the playlist from the songs table itself, not only from the playlist,
	 * and each deletion may also drop an artist or album left without songs. A failure on one song
	 * sets the result to false but the loop goes on with the rest; an empty playlist returns true.
	 */
	public boolean deleteSongsByPlaylistId(long playlistId) {
		boolean isSuccess = true;
		// The song list is read once up front, so deletions inside the loop do not change what is
		// iterated.
		List<Song> songs = queryTableSongsByPlayListId(playlistId);
		boolean result;
		for (int i = 0; i < songs.size(); i++) {
			result = true;
			Song song = songs.get(i);
			result = deleteTableSongs(song);
			if (!result) {
				isSuccess = false;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Counts all song rows; a null cursor is reported as no songs.
	 */
	public boolean hasSongs() {
		boolean hasSongs = false;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(Song.SONGS_URI, null, null, null, null);
		if (cursor != null) {
			hasSongs = cursor.getCount() > 0;
			cursor.close();
		}
		return hasSongs;
	}
	
	/**
	 * The song row is written first: its own id is not written, so the provider assigns a new one,
	 * which the song takes before its artist, album and membership rows are written.
	 */
	public boolean insertTableSongs(Song song) {
		// Stays false for a null song or when the provider returns no Uri for the insert.
		boolean isSuccess = false;
		if (song != null) {
			ContentValues values;
			values = formatSongToContentValuesIgnoreId(song);
			Uri uri;
			uri = mContext.getContentResolver().insert(Song.SONGS_URI, values);
			if (uri != null) {
				// The new row id must be on the song before membership rows are built, since they
				// key on song.getId().
				song.setId(ContentUris.parseId(uri));
				song = updateSongsAndOtherReleated(song);
				values = formatSongToContentValuesIgnoreId(song);
				// This second write stores the album and artist ids resolved just above, which the
				// first insert did not yet have, and refreshes lastmodify again.
				mContext.getContentResolver().update(Song.SONGS_URI, values, "_id=" + song.getId(), null);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * A null type returns true, as does a type with no playlists. Only the playlist-row deletions
	 * decide the result; one failure makes it false while the loop still deletes the others.
	 */
	public boolean deleteTablePlayListByType(String playListType) {
		boolean result = true;
		if (playListType != null) {
			List<PlayList> playLists = queryTablePlayListByType(playListType);
			for (int i = 0; i < playLists.size(); i++) {
				PlayList playlist = playLists.get(i);
				boolean deletePlaylist = deleteTablePlaylist(playlist);
				// deleteTablePlaylist already removes the membership rows, so this second delete
				// finds none and its result is not counted.
				deleteSongsBelongByPlaylistId(playlist.getId());
				if (!deletePlaylist) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Every playlist of the category is deleted in turn and the loop continues after failures; a
	 * null category returns true without querying.
	 */
	public boolean deleteTablePlayListByCategory(PlayListCategory category) {
		boolean result = true;
		if (category != null) {
			List<PlayList> playLists = queryTablePlayListByCategory(category);
			for (int i = 0; i < playLists.size(); i++) {
				PlayList playlist = playLists.get(i);
				boolean deletePlaylist = deleteTablePlaylist(playlist);
				boolean deleteSongBelong = deleteSongsBelongByPlaylistId(playlist
						.getId());
				if (!deleteSongBelong || !deletePlaylist) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes every membership row of the playlist; success means at least one row went away, so a
	 * playlist with no songs yields false.
	 */
	public boolean deleteSongsBelongByPlaylistId(long playlistId) {
		boolean isSuccess = false;
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(SongsBelong.SONGS_BELONG_URI, 
				"play_list_id=" + playlistId, null);
		if (row > 0) {
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Albums must be resolved before artists and memberships so the album and artist ids are set
	 * on the song before it is turned into ContentValues. Memberships use song.getId(), so a new
	 * song's row is inserted first.
	 */
	public Song updateSongsAndOtherReleated(Song song) {
		//Insert and update albums at first.
		if (!TextUtils.isEmpty(song.getAlbum())) {
			// An existing album is updated so its stored year follows the song being saved; a new
			// album gets the id parsed from the insert Uri, or -1 if that id was not all digits.
			Albums album = queryTableAlbumsByName(song.getAlbum());
			if (album == null) {
				album = new Albums();
				album.setName(song.getAlbum());
				album.setYear(song.getYear());
				int albumId = insertTableAlbums(album);
				album.setId(albumId);
			} else {
				album.setName(song.getAlbum());
				album.setYear(song.getYear());
				updateTableAlbums(album);
			}
			song.setAlbumId(album.getId());
		}
		
		//Insert/update artist
		if (!TextUtils.isEmpty(song.getArtist())) {
			// The lookup goes through CursorToArtist, which returns null for an artist row that no
			// song references yet, so such a name is inserted as a new artist row here.
			Artists artist = queryTableArtists(song.getArtist());
			if (artist == null) {
				artist = new Artists();
				artist.setName(song.getArtist());
				int artistId = insertTableArtists(artist);
				artist.setId(artistId);
			} else {
				artist.setName(song.getArtist());
				updateTableArtists(artist);
			}
			song.setArtistId(artist.getId());
		}
		
		//Insert/update songsbelong;
		List<Long> playListIds = song.getPlayListId();
		for (int i = 0; i < playListIds.size(); i++) {
			Long playListId = playListIds.get(i);
			SongsBelong songsBelong = new SongsBelong();
			songsBelong.setPlayListId(playListId);
			songsBelong.setSongsId(song.getId());
			insertTableSongBelong(songsBelong);
		}
		
		return song;
	}
	
	/**
	 * Success means at least one row with that id was deleted.
	 */
	public boolean deleteTableSongsById(long songsId) {
		boolean isSuccess = false;
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(Song.SONGS_URI, 
				"_id=" + songsId, null);
		if (row > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Songs played within the last three days, newest first. The cutoff is computed on each call,
	 * so a song played at now minus 259,200,001 ms is excluded.
	 */
	public List<Song> queryRecentPlayList() {
		List<Song> songsList = new ArrayList<Song>();
		
		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, null, 
						"last_play_date>" + getTimeInterval(), 
						null, 
						"last_play_date DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = CursorToSong(cursor);
				if (song != null) {
					songsList.add(song);
				}
			}
			cursor.close();
		}
		return songsList;
	}
	
	/**
	 * Only songs with a positive play count, ordered highest first and cut off after
	 * MOST_PLAY_COUNT rows; with 25 played songs the 10 most played come back.
	 */
	public List<Song> queryMostPlayList() {
		List<Song> songsList = new ArrayList<Song>();
		
		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, null, 
						"play_count>0" , 
						null, 
						"play_count DESC");
		int index = 0;
		if (cursor != null) {
			// The counter advances even if CursorToSong gave null, so at most ten rows are read,
			// not ten songs collected.
			while (cursor.moveToNext() && index < MOST_PLAY_COUNT) {
				Song song = CursorToSong(cursor);
				if (song != null) {
					songsList.add(song);
				}
				
				index ++;
			}
			cursor.close();
		}
		return songsList;
	}
	
	private long getTimeInterval() {
		long timeMills = System.currentTimeMillis() - EXPIRED_DAYS_TIME_MILLS;
		return timeMills;
	}
	
	/**
	 * The artist and album cleanup runs only when the song row was really deleted. An artist or
	 * album is removed once no song row points at its id any more, which is why the song row has
	 * to go first.
	 */
	public boolean deleteTableSongs(Song song) {
		boolean isSuccess = false;
		if (song != null) {
			long songsId = song.getId();
			isSuccess = deleteTableSongsById(songsId);
			if (isSuccess) {
				// Uses the ids stored on the passed song object, not a fresh read, so they must
				// match the deleted row.
				List<Song> songs = queryTableSongsByArtistId(song.getArtistId());
				if (songs == null || songs.size() == 0) {
					deleteTableArtistsById(song.getArtistId());
				}
				List<Song> songsAlbums = queryTableSongsByAlbumId(song.getAlbumId());
				if (songsAlbums == null || songsAlbums.size() == 0) {
					deleteTableAlbumsById(song.getAlbumId());
				}
				
				String coverLink = song.getLink();
				if (!TextUtils.isEmpty(coverLink)) {
					
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * A song without a file path is not written at all and the call returns false. Otherwise names
	 * are resolved to ids and membership rows added before the row with the song's id is
	 * overwritten; false also means no row had that id.
	 */
	public boolean updateTableSongs(Song song) {
		boolean isSuccess = false;
		ContentValues values;
		if (song != null) {
			if (!TextUtils.isEmpty(song.getFilePath())) {
				song = updateSongsAndOtherReleated(song);
				values = formatSongToContentValuesIgnoreId(song);
				long songsId = song.getId();
				int rowId = mContext.getContentResolver().update(Song.SONGS_URI, values, 
							"_id=" + songsId, null);
				if (rowId > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns null if no row has the id; like every path through CursorToSong, it also fills album
	 * and artist names and playlist ids.
	 */
	public Song queryTableSongs(long songsId) {
		Song song = null;
		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, 
						SONGS_PROJECTION, 
						"_id=" + songsId, 
						null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = CursorToSong(cursor);
			}
			cursor.close();
		}
		return song;
	}
	
	/**
	 * Existence check by row count only, without building a Song.
	 */
	public boolean isSongExistById(long songsId) {
		boolean result = false;
		Cursor cursor = mContext.getContentResolver().query(Song.SONGS_URI, 
				null, 
				"_id=" + songsId, 
				null, 
				null);
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Empty or null titles return null without a query; when several songs share a title the first
	 * row the provider returns wins.
	 */
	public Song queryTableSongsByTitle(String title) {
		Song song = null;
		if (!TextUtils.isEmpty(title)) {
			Cursor cursor = mContext.getContentResolver()
					.query(Song.SONGS_URI, 
							SONGS_PROJECTION, 
							"title=?", 
							new String[] {title}, 
							null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					song = CursorToSong(cursor);
				}
				cursor.close();
			}
		}
		return song;
	}
	
	/**
	 * Empty or null paths return null without a query; only the first matching row is returned.
	 */
	public Song queryTableSongsByPath(String path) {
		Song song = null;
		if (!TextUtils.isEmpty(path)) {
			Cursor cursor = mContext.getContentResolver()
					.query(Song.SONGS_URI, 
							SONGS_PROJECTION, 
							"file_path=?", 
							new String[] {path}, 
							null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					song = CursorToSong(cursor);
				}
				cursor.close();
			}
		}
		return song;
	}
	
	/**
	 * Same first-match rule as the title and path lookups, keyed on the song's link.
	 */
	public Song queryTableSongsByLink(String link) {
		Song song = null;
		if (!TextUtils.isEmpty(link)) {
			Cursor cursor = mContext.getContentResolver()
					.query(Song.SONGS_URI, 
							SONGS_PROJECTION, 
							"link=?", 
							new String[] {link}, 
							null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					song = CursorToSong(cursor);
				}
				cursor.close();
			}
		}
		return song;
	}
	
	/**
	 * The songs table's artist column holds the artist id, so this matches by id; deleteTableSongs
	 * uses the empty result to decide when to delete an artist.
	 */
	public List<Song> queryTableSongsByArtistId(long artistId) {
		List<Song> songs = new ArrayList<Song>();
		
		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, 
						SONGS_PROJECTION, 
						"artist=" + artistId, 
						null, "title DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = CursorToSong(cursor);
				if (song != null) {
					songs.add(song);
				}
			}
			cursor.close();
		}
		return songs;
	}
	
	/**
	 * Matches the numeric album id in the album column, sorted by title ascending; an empty list
	 * lets deleteTableSongs remove the album.
	 */
	public List<Song> queryTableSongsByAlbumId(long albumId) {
		List<Song> songs = new ArrayList<Song>();
		
		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, 
						SONGS_PROJECTION, 
						"album=" + albumId, 
						null, 
						"title ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = CursorToSong(cursor);
				if (song != null) {
					songs.add(song);
				}
			}
			cursor.close();
		}
		return songs;
	}
	
	/**
	 * Returns -1 for a null album or when the last Uri segment is not all digits; the id is parsed
	 * as an int even though row ids are long.
	 */
	public int insertTableAlbums(Albums album) {
		int albumsId = -1;
		if (album != null) {
			ContentValues values = new ContentValues();
			values.put("name", album.getName());
			values.put("year", album.getYear());
			Uri uri = mContext.getContentResolver().insert(Albums.ALBUMS_URI, values);
			String idStr = uri.getLastPathSegment();
			if (TextUtils.isDigitsOnly(idStr)) {
				albumsId = Integer.valueOf(idStr);
			}
		}
		
		return albumsId;
	}
	
	/**
	 * Deletes by bound argument; success means at least one row was removed.
	 */
	public boolean deleteTableAlbumsById(long id) {
		boolean isSuccess = false;
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(Albums.ALBUMS_URI, "_id = ?", new String[] {
				String.valueOf(id)});
		if (row > 0) {
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * A null album returns false without touching the database.
	 */
	public boolean deleteTableAlbums(Albums album) {
		boolean isSuccess = false;
		if (album != null) {
			long id = album.getId();
			isSuccess = deleteTableAlbumsById(id);
		}
		
		return isSuccess;
	}
	
	/**
	 * Rewrites name and year of the row with the album's id; false when the album is null or no
	 * row has that id.
	 */
	public boolean updateTableAlbums(Albums album) {
		boolean isSuccess = false;
		if (album != null) {
			ContentValues values = new ContentValues();
			values.put("name", album.getName());
			values.put("year", album.getYear());
			long id = album.getId();
			int row = mContext.getContentResolver()
					.update(Albums.ALBUMS_URI, values, 
							"_id = ?", new String[]{String.valueOf(id)});
			if (row > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns null when no row matches; only the first row is read.
	 */
	public Albums queryTableAlbumsById(long id) {
		Albums albums = null;
		Cursor cursor = mContext.getContentResolver()
				.query(Albums.ALBUMS_URI, null, "_id=" + id, null, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				albums = CursorToAlbum(cursor);
			}
			cursor.close();
		}
		
		return albums;
	}
	
	/**
	 * Exact name match through a bound argument; the first match is used.
	 */
	public Albums queryTableAlbumsByName(String name) {
		Albums albums = null;
		Cursor cursor = mContext.getContentResolver()
				.query(Albums.ALBUMS_URI, null, "name=?", new String[] {name}, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				albums = CursorToAlbum(cursor);
			}
			cursor.close();
		}
		
		return albums;
	}
	
	/**
	 * The year is matched as a string argument, and albums come back sorted by name descending.
	 */
	public List<Albums> queryTableAlbumsByYear(String year) {
		List<Albums> albums = new ArrayList<Albums>();
		Cursor cursor = mContext.getContentResolver()
				.query(Albums.ALBUMS_URI, null, "year=?", new String[] {year}
					, "name DESC");
		if (cursor != null && !cursor.isClosed()) {
			while (cursor.moveToNext()) {
				Albums album = CursorToAlbum(cursor);
				if (album != null) {
					albums.add(album);
				}
			}
			cursor.close();
		}
		
		return albums;
	}
	
	/**
	 * Same id parsing as insertTableAlbums: -1 when the insert Uri does not end in digits.
	 */
	public int insertTableArtists(Artists artist) {
		int artistId = -1;
		if (artist != null) {
			ContentValues values = new ContentValues();
			values.put("name", artist.getName());
			Uri uri = mContext.getContentResolver().insert(Artists.ARTISTS_URI, values);
			String idStr = uri.getLastPathSegment();
			if (TextUtils.isDigitsOnly(idStr)) {
				artistId = Integer.valueOf(idStr);
			}
		}
		
		return artistId;
	}
	
	/**
	 * Success means at least one artist row was deleted.
	 */
	public boolean deleteTableArtistsById(long id) {
		boolean isSuccess = false;
		
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(Artists.ARTISTS_URI, "_id=?", 
				new String[]{ String.valueOf(id)});
		if (row > 0) {
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * A null artist returns false without touching the database.
	 */
	public boolean deleteTableArtists(Artists artist) {
		boolean isSuccess = false;
		if (artist != null) {
			long id = artist.getId();
			isSuccess = deleteTableArtistsById(id);
		}
		
		return isSuccess;
	}
	
	/**
	 * No result is reported; an id with no row just updates nothing.
	 */
	public void updateTableArtists(Artists artist) {
		if (artist != null) {
			ContentValues values = new ContentValues();
			values.put("name", artist.getName());
			long id = artist.getId();
			mContext.getContentResolver().update(Artists.ARTISTS_URI, values, 
					"_id = ?", new String[]{String.valueOf(id)});
		}
	}

	/**
	 * Can return null even when the row exists, because CursorToArtist drops artists that no song
	 * references.
	 */
	public Artists queryTableArtists(long id) {
		Artists artists = null;
		Cursor cursor = mContext.getContentResolver()
				.query(Artists.ARTISTS_URI, null, "_id=" + id, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				artists = CursorToArtist(cursor);
			}
			cursor.close();
		}
		
		return artists;
	}
	
	/**
	 * Empty or null names return null without querying; the first matching row is used, subject to
	 * the same no-songs rule.
	 */
	public Artists queryTableArtists(String name) {
		Artists artists = null;
		if (!TextUtils.isEmpty(name)) {
			Cursor cursor = mContext.getContentResolver()
					.query(Artists.ARTISTS_URI, 
							null, 
							"name=?", 
							new String[]{name}, 
							null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					artists = CursorToArtist(cursor);
				}
				cursor.close();
			}
		}
		
		return artists;
	}
	
	/**
	 * Returns -1 for a null playlist or a null insert Uri; the id is parsed from the last path
	 * segment.
	 */
	public int insertTablePlaylist(PlayList playlist) {
		int playlistId = -1;
		if (playlist != null) {
			ContentValues values = formatPlayListToContentValuesIgnoreId(playlist);
			Uri uri = mContext.getContentResolver()
					.insert(PlayList.PLAYLIST_URI, values);
			if (uri != null) {
				playlistId = Integer.valueOf(uri.getLastPathSegment());
			}
		}
		return playlistId;
	}
	
	/**
	 * Success needs the playlist row to be deleted; its membership rows go with it.
	 */
	public boolean deleteTablePlaylistById(long id) {
		boolean isSuccess = false;
		
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(PlayList.PLAYLIST_URI, "_id = ?", new String[] {
				String.valueOf(id)});
		// The membership delete's row count is not checked, so a playlist without songs can still
		// report success.
		resolver.delete(SongsBelong.SONGS_BELONG_URI, 
				"play_list_id=" + id, null);
		
		if (row > 0) {
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * A null playlist returns false.
	 */
	public boolean deleteTablePlaylist(PlayList playlist) {
		boolean isSuccess = false;
		
		if (playlist != null) {
			long id = playlist.getId();
			isSuccess = deleteTablePlaylistById(id);
		}

		return isSuccess;
	}
	
	/**
	 * Type and category are left untouched in the row when they are null on the object, because
	 * formatPlayListToContentValuesIgnoreId omits those keys.
	 */
	public void updateTablePlaylist(PlayList playlist) {
		if (playlist != null) {
			ContentValues values = formatPlayListToContentValuesIgnoreId(playlist);
			long id = playlist.getId();
			mContext.getContentResolver().update(PlayList.PLAYLIST_URI, values, 
					"_id=?", new String[] {String.valueOf(id)});
		}
	}

	/**
	 * Returns null when no row has the id.
	 */
	public PlayList queryTablePlaylist(long playlistId) {
		PlayList playList = null;
		Cursor cursor = mContext.getContentResolver()
				.query(PlayList.PLAYLIST_URI, null, "_id=" + playlistId
						, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				playList = CursorToPlayList(cursor);
			}
			cursor.close();
		}
		
		return playList;
	}

	/**
	 * Empty or null titles return null without a query; the first match is returned.
	 */
	public PlayList queryTablePlaylistByTitle(String title) {
		PlayList playList = null;
		if (!TextUtils.isEmpty(title)) {
			Cursor cursor = mContext.getContentResolver()
					.query(PlayList.PLAYLIST_URI, null, "title=?"
							, new String[] {title}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					playList = CursorToPlayList(cursor);
				}
				cursor.close();
			}
		}
		
		return playList;
	}
	
	/**
	 * Looks up by backup_id rather than the row id; the first match is returned.
	 */
	public PlayList queryTablePlaylistByBackupId(long id) {
		PlayList playList = null;
		Cursor cursor = mContext.getContentResolver()
				.query(PlayList.PLAYLIST_URI, 
						null, 
						"backup_id=" + id, 
						null, 
						null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				playList = CursorToPlayList(cursor);
			}
			cursor.close();
		}
		
		return playList;
	}
	
    /**
     * Reads the columns by position, so the cursor must have the songs columns in SONGS_PROJECTION
     * order. Each call runs further queries for the album, the artist (plus the artist's song
     * count) and the membership rows, so list queries cost several round trips per song.
     */
    private Song CursorToSong(Cursor cursor) {
    	Song song = null;
    	if (cursor != null && !cursor.isClosed()) {
	    	song = new Song();
	    	song.setId(cursor.getLong(PROJECTION_ID_INDEX));
	    	song.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
	    	
	    	song.setArtistId(cursor.getLong(PROJECTION_ARTIST_INDEX));
	    	song.setAlbumId(cursor.getLong(PROJECTION_ALBUM_INDEX));
	    	song.setLastmodify(cursor.getLong(PROJECTION_LASTMODIFY_INDEX));
	    	song.setCategory(cursor.getString(PROJECTION_CATEGORY_INDEX));
	    	song.setMimeType(cursor.getString(PROJECTION_MIME_TYPE_INDEX));
	    	song.setTags(cursor.getString(PROJECTION_TAGS_INDEX));
	    	song.setLink(cursor.getString(PROJECTION_LINK_INDEX));
	    	song.setCoverLink(cursor.getString(PROJECTION_COVER_LINK_INDEX));
	    	song.setLrcLink(cursor.getString(PROJECTION_LRC_LINK_INDEX));
	    	song.setLrcPath(cursor.getString(PROJECTION_LRC_PATH_INDEX));
	    	song.setFilePath(cursor.getString(PROJECTION_FILE_PATH_INDEX));
	    	song.setPlayCount(cursor.getInt(PROJECTION_PLAY_COUNT_INDEX));
	    	song.setLastPlayDate(cursor.getLong(PROJECTION_LAST_PLAY_DATE_INDEX));
	    	// An album id with no row leaves the song's album name unset.
	    	Albums albums = queryTableAlbumsById(song.getAlbumId());
	    	if (albums != null) {
	    		song.setAlbum(albums.getName());
	    	}
	    	Artists artists = queryTableArtists(song.getArtistId());
	    	if (artists != null) {
	    		song.setArtist(artists.getName());
	    	}
	    	List<SongsBelong> songsBelongs = queryTableSongBelongBySongId(song.getId());
	    	// The playlist id list is replaced only when membership rows exist, and negative
	    	// playlist ids are skipped.
	    	if (songsBelongs.size() > 0) {
	    		SongsBelong songsBelong;
	    		int size = songsBelongs.size();
	    		List<Long> ids = new ArrayList<Long>();
	    		for (int i = 0; i < size; i++) {
	    			songsBelong = songsBelongs.get(i);
	    			long id = songsBelong.getPlayListId();
	    			if (id >= 0) {
	    				ids.add(id);
	    			}
	    		}
	    		song.setPlayListId(ids);
	    	}
    	}
    	
        return song;
    }
    
    /**
     * Reads by column name, so any projection that includes _id, name and year works.
     */
    private Albums CursorToAlbum(Cursor cursor) {
    	Albums album = null;
    	if (cursor != null && !cursor.isClosed()) {
	    	album = new Albums(cursor.getLong(cursor.getColumnIndex("_id")),
	    			cursor.getString(cursor.getColumnIndex("name")),
	    			cursor.getString(cursor.getColumnIndex("year")));
    	}
        return album;
    }
    
    /**
     * Runs one extra query to count songs for this artist; with zero songs it returns null, so
     * artists without songs are left out of queryAllArtist and queryTableArtists.
     */
    private Artists CursorToArtist(Cursor cursor) {
    	Artists artist = null;
    	if (cursor != null && !cursor.isClosed()) {
    		long aristId = cursor.getLong(cursor.getColumnIndex("_id"));
    		int aristSongCount = 0;
    		Cursor songsCursor = mContext.getContentResolver().query(Song.SONGS_URI, 
    						null, 
    						"artist=" + aristId, 
    						null, 
    						null);
    		if (songsCursor != null) {
    			aristSongCount = songsCursor.getCount();
    			songsCursor.close();
    		}
    		if (aristSongCount > 0) {
	    		artist = new Artists();
	    		artist.setId(aristId);
	    		artist.setName(cursor.getString(cursor.getColumnIndex("name")));
	    		artist.setSongsCount(aristSongCount);
    		}
    	}
        return artist;
    }
    
    /**
     * Reads by position using the PLAYLIST_* indices, so the cursor's column order must match
     * them; the category string is turned back into a PlayListCategory.
     */
    private PlayList CursorToPlayList(Cursor cursor) {
    	PlayList playlist = null;
    	if (cursor != null && !cursor.isClosed()) {
    		 playlist = new PlayList();
    		 playlist.setId(cursor.getLong(PLAYLIST_ID_INDEX));
    		 playlist.setBackupId(cursor.getLong(PLAYLIST_BACKUP_ID_INDEX));
    		 playlist.setTitle(cursor.getString(PLAYLIST_TITLE_INDEX));
    		 playlist.setDescription(cursor.getString(PLAYLIST_DESCRIPTION_INDEX));
    		 playlist.setType(cursor.getString(PLAYLIST_TYPE_INDEX));
    		 playlist.setLastModify(cursor.getLong(PLAYLIST_LASTMODIFY_INDEX));
    		 playlist.setCoverLink(cursor.getString(PLAYLIST_COVER_LINK_INDEX));
    		 playlist.setCoverId(cursor.getInt(PLAYLIST_COVER_ID_INDEX));
    		 playlist.setSongsCount(cursor.getInt(PLAYLIST_SONGS_COUNT_INDEX));
    		 playlist.setSongsLink(cursor.getString(PLAYLIST_SONGS_LINK_INDEX));
    		 playlist.setCategory(PlayListCategory.valueOfIgnoreCase(
    				 cursor.getString(PLAYLIST_CATEGORY_INDEX)));
    	}
        return playlist;
    }
    
    /**
     * An existing pair counts as success without a second insert, so the call can be repeated
     * safely for the same song and playlist.
     */
    public boolean insertTableSongBelong(SongsBelong songsBelong) {
    	boolean isSuccess = false;
    	boolean songsBelongExist = isSongsBelongExist(songsBelong);
    	if (!songsBelongExist) {
    		Uri uri = mContext.getContentResolver()
    				.insert(SongsBelong.SONGS_BELONG_URI, buildSongsBelongValues(songsBelong));
    		if (uri != null) {
    			isSuccess = true;
    		}
    	} else {
    		isSuccess = true;
    	}
    	return isSuccess;
    }
    
    /**
     * The keys here must match the column names used in the membership selections elsewhere.
     */
    private ContentValues buildSongsBelongValues(SongsBelong songsBelong) {
		ContentValues values = new ContentValues();
    	values.put("songs_id", songsBelong.getSongsId());
    	values.put("play_list_id", songsBelong.getPlayListId());
    	return values;
    }
    
    /**
     * Removes only the row for this exact song and playlist pair; false when it did not exist or
     * the argument is null.
     */
    public boolean deleteTableSongBelong(SongsBelong songsBelong) {
    	boolean isSuccess = false;
    	if (songsBelong != null) {
    		ContentResolver resolver = mContext.getContentResolver();
    		int row = resolver.delete(SongsBelong.SONGS_BELONG_URI, "play_list_id" 
    						+ "=" + songsBelong.getPlayListId()
    						+ " and " + "songs_id" + "=" + songsBelong.getSongsId(), 
    						null);
    		if (row > 0) {
    			isSuccess = true;
    		}
    	}
    	
    	return isSuccess;
    }
    
    /**
     * Null song or playlist gives false; otherwise delegates to the id form.
     */
    public boolean addSongToPlaylist(Song song, PlayList playList) {
    	boolean result = false;
    	if (song != null && playList != null) {
    		result = addSongToPlaylist(song.getId(), playList.getId());
    	}
    	
    	return result;
    }
    
    /**
     * Adding a song that is already in the playlist returns true and changes nothing.
     */
    public boolean addSongToPlaylist(long songId, long playListId) {
		SongsBelong songsBelong = new SongsBelong();
		songsBelong.setPlayListId(playListId);
		songsBelong.setSongsId(songId);
    	return insertTableSongBelong(songsBelong);
    }
    
    /**
     * Null song or playlist gives false; otherwise delegates to the id form.
     */
    public boolean removeSongFromPlaylist(Song song, PlayList list) {
    	boolean result = false;
    	if (song != null && list != null) {
    		result = removeSongFromPlaylist(song.getId(), list.getId());
    	}
    	return result;
    }
    
    /**
     * Returns false when the song was not in the playlist.
     */
    public boolean removeSongFromPlaylist(long songId, long playListId) {
    	SongsBelong songsBelong = new SongsBelong();
		songsBelong.setPlayListId(playListId);
		songsBelong.setSongsId(songId);
		return deleteTableSongBelong(songsBelong);
    }
    
    /**
     * The argument must not be null, since its ids are read to build the selection.
     */
    public boolean isSongsBelongExist(SongsBelong songsBelong) {
    	boolean result = false;
    	Cursor cursor = mContext.getContentResolver().query(SongsBelong.SONGS_BELONG_URI,
    			null,
    			"songs_id" + "=" + songsBelong.getSongsId() 
    			+ " and " + "play_list_id" + "=" + songsBelong.getPlayListId()
    			, null, null);
    	if (cursor != null) {
    		result = cursor.getCount() > 0;
    		cursor.close();
    	}
    	
    	return result;
    }
    
    /**
     * Returns the membership rows of one playlist in provider order; an empty list when it has no
     * songs.
     */
    public List<SongsBelong> queryTableSongBelongByPlayListId(long playlistId) {
    	List<SongsBelong> songsBelongList = new ArrayList<SongsBelong>();
    	ContentResolver resolver = mContext.getContentResolver();
    	Cursor cursor = resolver.query(
    					SongsBelong.SONGS_BELONG_URI, 
    					null, 
    					"play_list_id=" + playlistId,
    					null,
    					null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			SongsBelong songsBelong = CursorToSongsBelong(cursor);
    			if (songsBelong != null) {
    				songsBelongList.add(songsBelong);
    			}
    		}
    		cursor.close();
    	}
    	
    	return songsBelongList;
    }
    
    /**
     * Returns null when the pair is not stored.
     */
    public SongsBelong queryTableSongBelong(long songsId, long playlistId) {
    	SongsBelong songsBelong = null;
    	ContentResolver resolver = mContext.getContentResolver();
    	Cursor cursor = resolver.query(
    					SongsBelong.SONGS_BELONG_URI, 
    					null, 
    					"play_list_id=" + playlistId 
    							+ " and " + "songs_id" + "=" + songsId,
    					null,
    					null);
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			songsBelong = new SongsBelong();
    			songsBelong = CursorToSongsBelong(cursor);
    		}
    		cursor.close();
    	}
    	
    	return songsBelong;
    }
    
    /**
     * Reads by column name, so the cursor must include play_list_id and songs_id.
     */
    private SongsBelong CursorToSongsBelong(Cursor cursor) {
    	SongsBelong songsBelong = new SongsBelong();
    	songsBelong.setPlayListId(cursor.getLong(cursor.getColumnIndex("play_list_id")));
    	songsBelong.setSongsId(cursor.getLong(cursor.getColumnIndex("songs_id")));
    	return songsBelong;
    }
    
    /**
     * Used by CursorToSong to list the playlists a song belongs to.
     */
    public List<SongsBelong> queryTableSongBelongBySongId(long songsId) {
    	List<SongsBelong> songsBelongList = new ArrayList<SongsBelong>();
    	ContentResolver resolver = mContext.getContentResolver();
    	Cursor cursor = resolver.query(
    					SongsBelong.SONGS_BELONG_URI, 
    					null, 
    					"songs_id=" + songsId,
    					null,
    					null);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			SongsBelong songsBelong = CursorToSongsBelong(cursor);
    			if (songsBelong != null) {
    				songsBelongList.add(songsBelong);
    			}
    		}
    		cursor.close();
    	}
    	
    	return songsBelongList;
    }
    
    /**
     * Every field except the id is written, and lastmodify is set to the current time on each
     * write rather than taken from the song.
     */
    private ContentValues formatSongToContentValuesIgnoreId(Song song) {
    	ContentValues values = new ContentValues();
    	values.put("title", song.getTitle());
    	values.put("artist", song.getArtistId());
    	values.put("album", song.getAlbumId());
    	values.put("lastmodify", System.currentTimeMillis());
    	values.put("category", song.getCategory());
    	values.put("mime_type", song.getMimeType());
    	values.put("tags", song.getTags());
    	values.put("link", song.getLink());
    	values.put("cover_link", song.getCoverLink());
    	values.put("lrc_link", song.getLrcLink());
    	values.put("lrc_path", song.getLrcPath());
    	values.put("file_path", song.getFilePath());
    	values.put("play_count", song.getPlayCount());
    	values.put("last_play_date", song.getLastPlayDate());
    	return values;
    }
    
    /**
     * backup_id and the count and link fields are always written; type and category keys are added
     * only when set, so an update with them null keeps the stored values.
     */
    private ContentValues formatPlayListToContentValuesIgnoreId(PlayList playList) {
    	ContentValues values = new ContentValues();
    	values.put("backup_id", playList.getBackupId());
    	values.put("title", playList.getTitle());
    	values.put("description", playList.getDescription());
    	if (playList.getType() != null) {
    		values.put("type", playList.getType());
    	}
    	values.put("lastmodify", System.currentTimeMillis());
    	values.put("cover_link", playList.getCoverLink());
    	values.put("cover_id", playList.getCoverId());
    	values.put("songs_count", playList.getSongsCount());
    	values.put("songs_link", playList.getSongsLink());
    	PlayListCategory category = playList.getCategory();
    	if (category != null) {
    		values.put("category", category.name());
    	}
    	return values;
    }
    
    /**
     * Playlists whose type column equals the literal Custom, sorted by title descending.
     */
    public List<PlayList> getCustomPlayList() {
		return queryTablePlayListByType("Custom");
    }
    
	/**
	 * A null type returns an empty list without querying.
	 */
	public List<PlayList> queryTablePlayListByType(String type) {
		ArrayList<PlayList> playLists = new ArrayList<PlayList>();
		ContentResolver resolver = mContext.getContentResolver();
		if (type != null) {
			Cursor cursor = resolver.query(PlayList.PLAYLIST_URI, null,
					"type=?", new String[] { type },
					"title DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PlayList playlist = CursorToPlayList(cursor);
					if (playlist != null) {
						playLists.add(playlist);
					}
				}
				cursor.close();
			}
		}
		return playLists;
	}

	/**
	 * Matches on the enum's name(), the same form formatPlayListToContentValuesIgnoreId stores.
	 */
	public List<PlayList> queryTablePlayListByCategory(
			PlayListCategory category) {
		ArrayList<PlayList> playLists = new ArrayList<PlayList>();
		ContentResolver resolver = mContext.getContentResolver();
		if (category != null) {
			Cursor cursor = resolver.query(PlayList.PLAYLIST_URI, 
					null,
					"category=?", 
					new String[] { category.name() },
					"title DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PlayList playlist = CursorToPlayList(cursor);
					if (playlist != null) {
						playLists.add(playlist);
					}
				}
				cursor.close();
			}
		}
		return playLists;
	}
	
    /**
     * One query per membership row; rows whose song no longer exists are skipped, so the result
     * can be shorter than the membership count.
     */
    public List<Song> queryTableSongsByPlayListId(long playlistId) {
    	List<Song> songList = new ArrayList<Song>();
    	List<SongsBelong> songsBelong = queryTableSongBelongByPlayListId(playlistId);
    	Song song;
    	SongsBelong currentSongsBelong;
    	int size = songsBelong.size();
    	for (int i = 0; i < size; i++) {
    		currentSongsBelong = songsBelong.get(i);
    		song = queryTableSongs(currentSongsBelong.getSongsId());
    		if (song != null) {
    			songList.add(song);
    		}
    	}
    	
    	return songList;
    }
    
    /**
     * A row with the exact file path counts as existing; unlike queryTableSongsByPath it does not
     * skip an empty path.
     */
    public boolean isSongsExistByPath(String path) {
    	boolean isExist = false;
    	Cursor cursor = mContext.getContentResolver()
    			.query(Song.SONGS_URI, null, "file_path=?", new String[] {path}, 
    					null);
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			isExist = true;
    		}
    		cursor.close();
    	}
    	return isExist;
    }
    
	/**
	 * All songs sorted by title descending; each row goes through CursorToSong and its extra
	 * queries.
	 */
	public List<Song> queryAllSongs() {
		List<Song> songList = new ArrayList<Song>();

		Cursor cursor = mContext.getContentResolver()
				.query(Song.SONGS_URI, null, null, null, "title DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = CursorToSong(cursor);
				if (song != null) {
					songList.add(song);
				}
			}
			cursor.close();
		}
		return songList;
	}
	
	/**
	 * Artists sorted by name descending; artists with no songs are dropped by CursorToArtist.
	 */
	public List<Artists> queryAllArtist() {
		List<Artists> artistList = new ArrayList<Artists>();

		Cursor cursor = mContext.getContentResolver()
				.query(Artists.ARTISTS_URI, null, null, null, "name DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Artists artist = CursorToArtist(cursor);
				if (artist != null) {
					artistList.add(artist);
				}
			}
			cursor.close();
		}
		return artistList;
	}
	
	/**
	 * Returns null when no statistic row exists for the song; only the first row is read.
	 */
	public SongStatisticData queryStatisticDataBySongId(long songId) {
		SongStatisticData songStatisticData = null;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(SongStatisticData.CONTENT_URI, 
				null, 
				"song_id=" + songId, 
				null, 
				null);
		if (cursor.moveToFirst()) {
			songStatisticData = CursorToStatisticData(cursor);
		}
		cursor.close();
		
		return songStatisticData;
	}

	/**
	 * Collects every statistic row flagged need_upload=1, the form a true boolean takes when
	 * written through buildStatisticDataValues.
	 */
	public List<SongStatisticData> queryNeedUploadStatisticData() {
		List<SongStatisticData> songStatisticDataList =
				new ArrayList<SongStatisticData>();
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(SongStatisticData.CONTENT_URI, 
				null,
				"need_upload=1",
				null,
				null);
		while (cursor.moveToNext()) {
			songStatisticDataList.add(CursorToStatisticData(cursor));
		}
		cursor.close();
		
		return songStatisticDataList;
	}

	/**
	 * A null data object gives empty values.
	 */
	private ContentValues buildStatisticDataValues(SongStatisticData data) {
		ContentValues values = new ContentValues();
		if (data != null) {
			values.put("song_id", data.getSongId());
			values.put("link", data.getLink());
			values.put("need_upload", data.isNeedUpload());
			values.put("expired_link", data.getExpiredLink());
			values.put("song_title", data.getSongTitle());
		}
		return values;
	}

	/**
	 * Success means at least one statistic row for the song id was deleted.
	 */
	public boolean deleteStatisticDataBySongId(int songId) {
		boolean isSuccess = false;
		
		ContentResolver resolver = mContext.getContentResolver();
		int row = resolver.delete(SongStatisticData.CONTENT_URI, "song_id=" + songId, null);
		if (row > 0) {
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Rewrites all statistic fields of the rows matching the song id; a null argument or no
	 * matching row gives false.
	 */
	public boolean updateStatisticDataBySongId(SongStatisticData data) {
		boolean isSuccess = false;
		//Update statistic data.
		if (data != null) {
			ContentResolver resolver = mContext.getContentResolver();
			int row = resolver.update(SongStatisticData.CONTENT_URI, 
					buildStatisticDataValues(data), 
					"song_id=" + data.getSongId(), 
					null);
			if (row > 0) {
				isSuccess = true;
			}
			
		}
		return isSuccess;
	}
	
	/**
	 * The stored need_upload integer is turned back into a boolean through translateIntToBoolean.
	 */
	private SongStatisticData CursorToStatisticData(Cursor cursor) {
		SongStatisticData songStatisticData = new SongStatisticData();
		songStatisticData.setSongTitle(cursor.getString(
				cursor.getColumnIndex("song_title")));
		songStatisticData.setExpiredLink(cursor.getString(
				cursor.getColumnIndex("expired_link")));
		songStatisticData.setSongId(cursor.getLong(
				cursor.getColumnIndex("song_id")));
		songStatisticData.setLink(cursor.getString(
				cursor.getColumnIndex("link")));
		songStatisticData.setNeedUpload(translateIntToBoolean(cursor.getInt(
				cursor.getColumnIndex("need_upload"))));
		return songStatisticData;
	}
	
	/**
	 * Synchronized on the instance, so concurrent callers insert one at a time; it does not check
	 * for an existing row, and a null argument inserts empty values.
	 */
	public synchronized boolean insertStatisticData(SongStatisticData data) {
		boolean isSuccess = false;
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = resolver.insert(SongStatisticData.CONTENT_URI, 
				buildStatisticDataValues(data)
				);
		if (uri != null) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Checks by link, not song id, through a bound argument.
	 */
	public boolean isExsitStatisticDataBySongLink(String songLink) {
		boolean isExsit = false;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor c = resolver.query(SongStatisticData.CONTENT_URI, 
				null, 
				"link= ?", 
				new String[] {
					songLink
				}, 
				null
				);
		if (c != null) {
			isExsit = c.getCount() > 0;
			c.close();
		}
		
		return isExsit;
	}
	
	/**
	 * Sets cover_link on every song row with that file path; a null file path or cover path
	 * returns false without writing.
	 */
	public boolean updateMusicCoverPath(String filePath, String path) {
		boolean isSuccess = false;
		if (filePath != null && path != null) {
			ContentValues values = new ContentValues();
			values.put("cover_link", path);
			int row = mContext.getContentResolver().update(
					Song.SONGS_URI, 
					values, 
					"file_path = ?", new String[] {
						filePath
					});
			if (row > 0) {
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
}
