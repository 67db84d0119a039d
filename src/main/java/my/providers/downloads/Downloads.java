/*
 * A content provider over a single SQLite table of download rows. startDownload inserts a pending
 * row and starts DownloadService, which then moves the row to running and on to success, failed or
 * canceled through update. Insert and update stamp lastmod, and insert, update and delete all
 * announce the change on the base uri. Every query cursor watches that base uri, so a cursor over
 * one row also hears of changes to any other row.
 */
package my.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.tortanor.music.model.Song;

/**
 * The download list on SQLite: content://great.app.luck.downloads/downloads for all rows and
 * .../downloads/ID for one. DownloadService works the rows off; DownloadPage shows them.
 */
public class Downloads extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://great.app.luck.downloads/downloads");

	public static final String _ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_ARTIST = "artist";
	public static final String COLUMN_ALBUM = "album";
	public static final String COLUMN_DATA = "_data";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_VISIBILITY = "visibility";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	public static final String COLUMN_LAST_MODIFICATION = "lastmod";

	/**
	 * The codes are ordered. Values below 200 count as not finished, 200 and above as finished,
	 * and 400 and above as errors, so canceled (490) is both finished and an error.
	 */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FAILED = 400;
	public static final int STATUS_CANCELED = 490;

	private SQLiteOpenHelper mHelper;

	/** Finished, whether it succeeded or failed. */
	public static boolean isStatusCompleted(int status) {
		return status >= 200 && status < 600;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	/** Adds the song's link to the list and starts the service; null when it has no link. */
	public static Uri startDownload(Context context, Song song) {
		if (TextUtils.isEmpty(song.getLink())) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, song.getLink());
		values.put(COLUMN_TITLE, song.getTitle());
		values.put(COLUMN_ARTIST, song.getArtist());
		values.put(COLUMN_ALBUM, song.getAlbum());
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_VISIBILITY, 1);
		// If the insert fails, the returned uri is null but the service is still started and
		// simply works off whatever rows are pending.
		Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
		context.startService(new Intent(context, DownloadService.class));
		return uri;
	}

	@Override
	public boolean onCreate() {
		// The version is 1 and onUpgrade is empty: the table is created on first open and never
		// altered.
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
						+ " artist TEXT, album TEXT, _data TEXT, status INTEGER, visibility INTEGER,"
						+ " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, lastmod INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Narrows the selection to the row that a .../downloads/ID uri names. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// parseId throws NumberFormatException when the last path segment is not a number.
		String id = "_id=" + ContentUris.parseId(uri);
		// The caller's selection is put in parentheses so an OR inside it cannot reach other rows.
		// For example, .../downloads/7 with status=? gives _id=7 AND (status=?).
		return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query("downloads", projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The time stamp is added to the caller's ContentValues in place.
		values.put(COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		long id = mHelper.getWritableDatabase().insert("downloads", null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// SQLiteDatabase.insert returns -1 on failure, which is reported here as a null uri.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update refreshes lastmod and notifies observers, including each progress write
		// from the service and an update that matched no row.
		values.put(COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		int rows = mHelper.getWritableDatabase().update("downloads", values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = mHelper.getWritableDatabase().delete("downloads", where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		// A uri with an id segment names one item; the bare base uri names the directory.
		return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/download" : "vnd.android.cursor.item/download";
	}
}
