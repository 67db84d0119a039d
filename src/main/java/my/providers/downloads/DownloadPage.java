/*
 * Lists the visible rows of the downloads provider, newest first, and reloads whenever that
 * provider reports a change under its content URI. Each row shows its title and, until the
 * download completes, a progress bar, with status text for success, canceled, error, running with
 * a percentage, or pending. A tap opens the row's context menu, whose items depend on its status:
 * open plays the file if the song table knows its path, retry resets the row to pending and starts
 * DownloadService, and cancel and delete act on that row. The options menu clears finished rows or
 * cancels all unfinished ones.
 */
package my.providers.downloads;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import great.app.luck.R;

import java.util.Collections;

/** The download list: progress while a song downloads, then finished or failed, with its actions. */
public class DownloadPage extends Activity {

	/**
	 * Columns are read by position below (1 title, 2 status, 3 current bytes, 4 total bytes, 5
	 * file path), so reordering this array changes what bindView and the menus read.
	 */
	private static final String[] COLUMNS = { Downloads._ID, Downloads.COLUMN_TITLE, Downloads.COLUMN_STATUS,
			Downloads.COLUMN_CURRENT_BYTES, Downloads.COLUMN_TOTAL_BYTES, Downloads.COLUMN_DATA };

	private ListView mList;
	private CursorAdapter mAdapter;

	/**
	 * The handler is on the main looper so reload, which swaps the adapter's cursor, runs on the
	 * UI thread.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloads_page);
		((TextView) findViewById(R.id.title)).setText(R.string.title_download_tasks);
		mList = (ListView) findViewById(R.id.list_main);
		mList.setEmptyView(findViewById(R.id.empty));
		// The adapter starts with no cursor; reload supplies the first one.
		mAdapter = new CursorAdapter(this, null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.download_item, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				int status = cursor.getInt(2);
				long current = cursor.getLong(3), total = cursor.getLong(4);
				((TextView) view.findViewById(R.id.download_title)).setText(cursor.getString(1));
				ProgressBar bar = (ProgressBar) view.findViewById(R.id.download_progress);
				bar.setVisibility(Downloads.isStatusCompleted(status) ? View.GONE : View.VISIBLE);
				// The percentage comes from the byte counts, worked out in long before the cast:
				// 3,000,000 of 4,000,000 gives 75, and an unknown total of 0 shows 0.
				bar.setProgress(total > 0 ? (int) (100 * current / total) : 0);
				TextView text = (TextView) view.findViewById(R.id.progress_text);
				// Checked in this order, the first match wins; a status matching none of the tests
				// shows as pending.
				if (status == Downloads.STATUS_SUCCESS) {
					text.setText(R.string.download_success);
				} else if (status == Downloads.STATUS_CANCELED) {
					text.setText(R.string.download_canceled);
				} else if (Downloads.isStatusError(status)) {
					text.setText(R.string.download_error);
				} else if (status == Downloads.STATUS_RUNNING) {
					text.setText(getString(R.string.download_running) + " " + (total > 0 ? 100 * current / total : 0) + "%");
				} else {
					text.setText(R.string.download_pending);
				}
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap shows the same context menu as a long press.
				view.showContextMenu();
			}
		});
		registerForContextMenu(mList);
		// Passing true also delivers changes to descendant URIs, so an update to a single row's
		// URI triggers reload as well.
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mObserver);
		reload();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		// changeCursor closes the previous cursor, so this releases the last query.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private void reload() {
		// Only rows whose visibility column is 1 are listed.
		mAdapter.changeCursor(getContentResolver().query(Downloads.CONTENT_URI, COLUMNS,
				Downloads.COLUMN_VISIBILITY + "=1", null, "_id DESC"));
	}

	/**
	 * Queries a single row afresh, so the menu sees its current status rather than the list
	 * cursor's; the caller closes the result, and null is returned, with the cursor closed, when
	 * the row no longer exists.
	 */
	private Cursor row(long id) {
		Cursor c = getContentResolver().query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), COLUMNS, null,
				null, null);
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu info's id is the row's _id, since a CursorAdapter uses the _id column as the
		// item id.
		Cursor c = row(((AdapterView.AdapterContextMenuInfo) menuInfo).id);
		if (c == null) {
			return;
		}
		int status = c.getInt(2);
		menu.setHeaderTitle(c.getString(1));
		c.close();
		// Success gets the finished menu, any other completed status the failed menu, and anything
		// not completed the running menu.
		getMenuInflater().inflate(status == Downloads.STATUS_SUCCESS ? R.menu.downloadhistorycontextfinished
				: Downloads.isStatusCompleted(status) ? R.menu.downloadhistorycontextfailed
						: R.menu.downloadhistorycontextrunning, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
		Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		ContentValues values = new ContentValues();
		switch (item.getItemId()) {
		case R.id.download_menu_open:
			Cursor c = row(id);
			if (c != null) {
				// Playback needs the song table's record for the file path in column 5; if there
				// is none, nothing happens.
				Song song = TableManager.getInstance().queryTableSongsByPath(c.getString(5));
				c.close();
				if (song != null) {
					MusicUtils.playAll(this, Collections.singletonList(song), 0);
					startActivity(new Intent(this, MediaPlaybackActivity.class));
				}
			}
			return true;
		case R.id.download_menu_retry:
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
			// The byte count goes back to zero so the download starts over; starting the service
			// lets it find the pending row.
			values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
			getContentResolver().update(uri, values, null, null);
			startService(new Intent(this, DownloadService.class));
			return true;
		case R.id.download_menu_cancel:
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_CANCELED);
			// Only a row whose status is below STATUS_SUCCESS is changed, so a finished row keeps
			// its status.
			getContentResolver().update(uri, values, Downloads.COLUMN_STATUS + "<?",
					new String[] { String.valueOf(Downloads.STATUS_SUCCESS) });
			return true;
		case R.id.download_menu_delete:
			getContentResolver().delete(uri, null, null);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.downloadhistory, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ContentValues values = new ContentValues();
		switch (item.getItemId()) {
		case R.id.download_menu_clear_all:
			// Deletes every row whose status is STATUS_SUCCESS or higher and leaves those below
			// it, the ones the cancel actions treat as unfinished.
			getContentResolver().delete(Downloads.CONTENT_URI, Downloads.COLUMN_STATUS + ">=?",
					new String[] { String.valueOf(Downloads.STATUS_SUCCESS) });
			return true;
		case R.id.download_menu_cancel_all:
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_CANCELED);
			// The same rule as the single-row cancel, applied to every row.
			getContentResolver().update(Downloads.CONTENT_URI, values, Downloads.COLUMN_STATUS + "<?",
					new String[] { String.valueOf(Downloads.STATUS_SUCCESS) });
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
