/*
 * Work lives in the provider rows, and the service holds only the worker thread. onStartCommand
 * keeps at most one worker alive. That worker loops nextPending then download until nextPending
 * gives -1, taking rows in _id order. download reads the row, marks it running, fetches its link
 * with HttpURLConnection and, after each chunk, both checks the status and writes progress, so a
 * cancel takes effect within one chunk. The status is read once more at the end, and a row that
 * was deleted counts as canceled throughout.
 */
package my.providers.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.FileUtils;
import com.galbeto.music.util.Log;

import great.app.luck.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the pending rows of Downloads one after another on a worker thread into the songs
 * folder, keeping status and bytes in the row; a finished MP3 is scanned into the library. A row
 * set to STATUS_CANCELED while it runs stops and its partial file is removed.
 */
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();
	private static final String CHANNEL = "downloads";

	private Thread mWorker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Because the method is synchronized, two starts cannot both create a worker. A start
		// while a worker is alive adds nothing, and the live worker picks up new rows on its next
		// query.
		if (mWorker == null || !mWorker.isAlive()) {
			mWorker = new Thread(new Runnable() {
				public void run() {
					for (long id; (id = nextPending()) >= 0;) {
						download(ContentUris.withAppendedId(Downloads.CONTENT_URI, id));
					}
				}
			}, TAG);
			mWorker.start();
		}
		// Not sticky: if the process is killed the service is not restarted, and pending rows wait
		// for the next start.
		return START_NOT_STICKY;
	}

	/** Blocks until the rows pending now are done; for callers that must wait for the worker. */
	public void join() throws InterruptedException {
		Thread worker = mWorker;
		if (worker != null) {
			worker.join();
		}
	}

	/**
	 * Returns the lowest _id whose status is pending, or -1 when none is left, which ends the
	 * worker loop.
	 */
	private long nextPending() {
		Cursor c = getContentResolver().query(Downloads.CONTENT_URI, new String[] { Downloads._ID },
				Downloads.COLUMN_STATUS + "=?", new String[] { String.valueOf(Downloads.STATUS_PENDING) }, "_id");
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private int status(Uri uri) {
		Cursor c = getContentResolver().query(uri, new String[] { Downloads.COLUMN_STATUS }, null, null, null);
		try {
			// A row that no longer exists reads as canceled. Deleting a row therefore stops its
			// transfer and suppresses its final update and notification.
			return c.moveToFirst() ? c.getInt(0) : Downloads.STATUS_CANCELED;
		} finally {
			c.close();
		}
	}

	private void update(Uri uri, ContentValues values) {
		getContentResolver().update(uri, values, null, null);
	}

	private void download(Uri uri) {
		String link, title, artist;
		Cursor c = getContentResolver().query(uri, new String[] { Downloads.COLUMN_URI, Downloads.COLUMN_TITLE,
				Downloads.COLUMN_ARTIST }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return;
			}
			link = c.getString(0);
			title = c.getString(1);
			artist = c.getString(2);
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
		update(uri, values);

		File dir = FileUtils.getDownloadDirectory();
		// Each of the characters \ / : * ? " < > | in artist-title becomes an underscore. For
		// example, artist A/B and title Why? give A_B-Why_ followed by the extension constant.
		File file = dir == null ? null : new File(dir, (artist + "-" + title).replaceAll("[\\\\/:*?\"<>|]", "_")
				+ FileUtils.MP3_LOWCASE_FILE_TYPE);
		int status = Downloads.STATUS_FAILED;
		HttpURLConnection connection = null;
		try {
			// A missing directory and a non-200 reply are both thrown as IOException, so they land
			// in the generic catch, are logged and end as failed.
			if (file == null) {
				throw new java.io.IOException("no storage");
			}
			connection = (HttpURLConnection) new URL(link).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			values.clear();
			values.put(Downloads.COLUMN_TOTAL_BYTES, connection.getContentLength());
			values.put(Downloads.COLUMN_DATA, file.getPath());
			update(uri, values);
			long done = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[16 * 1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					// Each chunk of up to 16 KB costs one status query and one progress update. A
					// cancel seen here is signalled with InterruptedException so it takes the
					// canceled branch instead of the failure log.
					if (status(uri) == Downloads.STATUS_CANCELED) {
						throw new InterruptedException("canceled");
					}
					values.clear();
					values.put(Downloads.COLUMN_CURRENT_BYTES, done);
					update(uri, values);
				}
			}
			// The status becomes success before the scan and the count run. An exception from
			// either is only logged, and the row still ends as success with its file kept.
			status = Downloads.STATUS_SUCCESS;
			MediaScanner.getInstance().scanFileAfterDownload(file, link);
			ShareDialog.handleDownloadCount(this);
		} catch (InterruptedException e) {
			status = Downloads.STATUS_CANCELED;
		} catch (Exception e) {
			Log.w(TAG, "download of " + link + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// This runs after try-with-resources has closed both streams, so failed and canceled
		// transfers leave no partial file.
		if (status != Downloads.STATUS_SUCCESS && file != null) {
			file.delete();
		}
		// Re-reading the status lets a cancel that arrived after the last chunk win: such a row is
		// neither overwritten nor notified.
		if (status(uri) != Downloads.STATUS_CANCELED) {
			values.clear();
			values.put(Downloads.COLUMN_STATUS, status);
			update(uri, values);
			notifyDone(uri, title, status == Downloads.STATUS_SUCCESS);
		}
	}

	private void notifyDone(Uri uri, String title, boolean success) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.title_download_tasks),
				NotificationManager.IMPORTANCE_LOW));
		// Using the row uri as the intent data keeps each row's PendingIntent distinct, even
		// though all of them use request code 0.
		Intent open = new Intent("android.intent.action.DOWNLOAD_LIST", uri, this, DownloadReceiver.class);
		Notification notification = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.stat_notify_musicplayer).setContentTitle(title)
				.setContentText(getString(success ? R.string.notification_download_complete
						: R.string.notification_download_failed))
				.setContentIntent(PendingIntent.getBroadcast(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		// The row id is the notification id, so a later result for the same row replaces the
		// earlier notice.
		manager.notify((int) ContentUris.parseId(uri), notification);
	}
}
