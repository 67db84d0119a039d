/*
 * Queues link-to-file tasks in a synchronized queue. startDownloadService starts a single worker
 * thread, which polls the queue until it is empty and downloads each task in turn. Every listener
 * call is posted to the main looper. The worker keeps writing to the same DownloadTask objects it
 * posts, so the listener may read values newer than the event that reached it. installApk hands a
 * file to the system installer through the stored application context.
 */
package com.solrelix.ads.downloadhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Downloads the links appended to it one after another on a worker thread, telling the listener
 * (on the main thread) when it begins, as each task moves on and when a file is complete.
 */
public class DownloadManager {

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static DownloadManager sInstance;

	private final Context mContext;
	/**
	 * Bound to the main looper, so every listener callback runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Touched only from the synchronized appendDownloadLink and next.
	 */
	private final Queue<DownloadTask> mTasks = new LinkedList<DownloadTask>();
	private DownloadListener mListener;
	private Thread mWorker;

	public interface DownloadListener {
		void onDownloadBegin();

		void onDownloadTaskChange(DownloadTask downloadTask);

		void onDownloadComplete();
	}

	/** One link and the file it goes to, with its progress. */
	public static class DownloadTask {
		public final String url;
		public final File file;
		public final boolean overwrite;
		public long currentBytes;
		/**
		 * Stays -1 until a response gives a length; getContentLength also returns -1 when the
		 * length is unknown.
		 */
		public long totalBytes = -1;
		public boolean complete;
		public boolean failed;

		DownloadTask(String url, boolean overwrite, File file) {
			this.url = url;
			this.overwrite = overwrite;
			this.file = file;
		}
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			// Holds the application context, so no Activity is kept alive by the singleton.
			sInstance = new DownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private DownloadManager(Context context) {
		mContext = context;
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	/** Queues url to be saved as file; an existing file is kept unless overwrite. */
	public synchronized void appendDownloadLink(String url, boolean overwrite, File file) {
		mTasks.add(new DownloadTask(url, overwrite, file));
	}

	/** Starts working the queue off, unless that already runs. */
	public synchronized void startDownloadService() {
		// Only one worker at a time. Links appended while it runs are picked up by the same loop,
		// because it polls until the queue is empty.
		if (mWorker != null && mWorker.isAlive()) {
			return;
		}
		mWorker = new Thread(new Runnable() {
			public void run() {
				for (DownloadTask task; (task = next()) != null;) {
					download(task);
				}
			}
		}, "DownloadManager");
		mWorker.start();
	}

	private synchronized DownloadTask next() {
		return mTasks.poll();
	}

	private void download(final DownloadTask task) {
		// Posted once for every task, not once per queue run.
		post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onDownloadBegin();
				}
			}
		});
		// An existing file counts as complete without any network access.
		if (task.file.exists() && !task.overwrite) {
			task.complete = true;
		} else {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(task.url).openConnection();
				// Any status but 200 is handled as a failure.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				task.totalBytes = connection.getContentLength();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(task.file)) {
					byte[] buffer = new byte[16 * 1024];
					// read returns -1 at the end of the stream, which ends the loop; each chunk
					// posts a progress change.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						task.currentBytes += n;
						changed(task);
					}
				}
				task.complete = true;
			} catch (IOException e) {
				task.failed = true;
				// The partly written file is removed after a failure.
				task.file.delete();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// A final change is posted for both outcomes; onDownloadComplete follows only when the
		// task completed.
		changed(task);
		if (task.complete) {
			post(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.onDownloadComplete();
					}
				}
			});
		}
	}

	private void changed(final DownloadTask task) {
		post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onDownloadTaskChange(task);
				}
			}
		});
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	/** Offers the downloaded package to the system installer. */
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
