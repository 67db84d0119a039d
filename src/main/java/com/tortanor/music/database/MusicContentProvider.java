/*
 * Provider over a SQLite database. init must run first: it rebuilds the models' static URIs from
 * the authority. Every call takes its table name from the first path segment of the URI and passes
 * it straight to SQLite. Writes notify that URI, and query cursors watch it, so open lists
 * refresh. The helper creates the database with its tables and seeded playlists on first access.
 */
package com.tortanor.music.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tortanor.music.model.Albums;
import com.tortanor.music.model.Artists;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongStatisticData;
import com.tortanor.music.model.SongsBelong;

/**
 * The music library on SQLite: content://AUTHORITY/TABLE reaches one table, made by the models
 * (with the seeded favourites, recent and most played lists).
 */
public class MusicContentProvider extends ContentProvider {

	private static final String DATABASE = "music.db";
	private SQLiteOpenHelper mHelper;

	/** Points the models' URIs at this authority. */
	public static void init(String authority) {
		Uri base = Uri.parse("content://" + authority);
		Song.SONGS_URI = Uri.withAppendedPath(base, "songs");
		Artists.ARTISTS_URI = Uri.withAppendedPath(base, "artists");
		Albums.ALBUMS_URI = Uri.withAppendedPath(base, "albums");
		PlayList.PLAYLIST_URI = Uri.withAppendedPath(base, "playlist");
		SongsBelong.SONGS_BELONG_URI = Uri.withAppendedPath(base, "songs_belong");
		SongStatisticData.CONTENT_URI = Uri.withAppendedPath(base, SongStatisticData.TABLE_NAME);
	}

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), DATABASE, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				Song.createTableSongs(db);
				db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, year TEXT)");
				PlayList.createTablePlaylist(db);
				// Seeded right after the playlist table is created, so this happens once per new
				// database file.
				PlayList.initPlaylistData(db);
				SongsBelong.createTableSongsBelong(db);
				SongStatisticData.createStatisticTable(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private void notifyChange(Uri uri) {
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to the URI that notifyChange signals after writes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite returns -1 when the insert fails; the caller then gets null and no notification
		// is sent.
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		// Observers are notified even when no row changed.
		notifyChange(uri);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		notifyChange(uri);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports a directory type named after its table.
		return "vnd.android.cursor.dir/" + table(uri);
	}
}
