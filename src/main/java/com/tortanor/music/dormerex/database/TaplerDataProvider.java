/*
 * Exposes one SQLite database through a content provider where the first path segment of each URI
 * names the table that query, insert, update, delete and getType act on. init must run before
 * getBaseUri returns anything but null; it builds the base URI from the authority, then has
 * TaplerOwner set its content URI. onCreate only builds the open helper, so the database file is
 * opened on the first query or write, and the helper's onCreate then has TaplerOwner create its
 * table. The schema is version 1 and the upgrade step does nothing.
 */
package com.tortanor.music.dormerex.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tortanor.music.dormerex.model.TaplerOwner;

/** The accounts on SQLite: content://AUTHORITY/TABLE reaches one table. */
public class TaplerDataProvider extends ContentProvider {

	private static final String DATABASE = "tapler.db";

	/**
	 * Null until init runs.
	 */
	private static Uri sBaseUri;

	private SQLiteOpenHelper mHelper;

	public static Uri getBaseUri() {
		return sBaseUri;
	}

	static void init(String authority) {
		sBaseUri = Uri.parse("content://" + authority);
		TaplerOwner.initContentUri();
	}

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), DATABASE, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				TaplerOwner.createTable(db);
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

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Group-by and having are always null, so callers can only filter, project and sort.
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes null; otherwise the row id is
		// appended, e.g. .../owners becomes .../owners/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}
}
