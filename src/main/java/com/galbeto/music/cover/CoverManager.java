/*
 * Loads album cover bitmaps for songs, either on the calling thread through loadCoverSync or in
 * the background through loadCover, which wraps the same lookup in an AsyncTask. The task reports
 * begin, completion and cancellation to one registered listener. A song with a stored cover path
 * is decoded directly. Otherwise a cover URL is found through DouBanAlbumImage and downloaded into
 * the image cache, and the cache path is saved on the song and in the table, so later loads take
 * the direct route. One shared instance holds the listener and the current task.
 */
package com.galbeto.music.cover;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.ImageManager;

import java.io.File;

public class CoverManager {

	private static CoverManager sInstance;
	private LoadCoverLister mLoadCoverLister;
	private LoadCoverTask mLoadCoverTask;

	public static CoverManager getInstance() {
		if (sInstance == null) {
			sInstance = new CoverManager();
		}
		return sInstance;
	}

	private CoverManager() {

	}

	public void setLoadCoverListener(LoadCoverLister loadCoverLister) {
		mLoadCoverLister = loadCoverLister;
	}

	/**
	 * Only the latest request survives: an unfinished previous task is cancelled with interruption
	 * before the new one starts, so the old song gets onLoadCancel and only the newest song gets a
	 * result.
	 */
	public void loadCover(Song music) {
		if (mLoadCoverTask != null && mLoadCoverTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadCoverTask.cancel(true);
		}
		mLoadCoverTask = new LoadCoverTask(music);
		mLoadCoverTask.execute();
	}

	/**
	 * Blocking, and may do network and disk work. It returns null for a null song, when no cover
	 * URL is found, or when the download fails.
	 */
	public Bitmap loadCoverSync(Song music) {
		Bitmap bitmap =null;
		if (music == null) {
			return bitmap;
		}
		String path = music.getCoverLink();
		ImageManager imageManager = ImageManager.getInstance();
		if (!TextUtils.isEmpty(path)) {
			bitmap = imageManager.loadBitmap(path);
		} else {
			DouBanAlbumImage douBanAlbumImage = new DouBanAlbumImage();
			String url = douBanAlbumImage.getCoverAddrFromDouban(music);
			if (!TextUtils.isEmpty(url)) {
				boolean value = imageManager.downloadBitmap(url);
				if (value) {
					File cacheFile = imageManager.getImageCacheFile(url);
					path = cacheFile.getAbsolutePath();
					music.setCoverLink(path);
					TableManager tableManager = TableManager.getInstance();
					tableManager.updateMusicCoverPath(music.getFilePath(), path);

					bitmap = imageManager.loadBitmap(path);
				}
			}
		
		}
		return bitmap;
	}

	private class LoadCoverTask extends AsyncTask<Void, Void, Bitmap> {

		private Song music;

		public LoadCoverTask(Song m) {
			music = m;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadCoverSync(music);
		}

		@Override
		protected void onCancelled() {
			// The listener is read when the callback fires, so a listener set after loadCover
			// still receives these events.
			if (mLoadCoverLister != null) {
				mLoadCoverLister.onLoadCancel(music);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mLoadCoverLister != null) {
				mLoadCoverLister.onLoadComplete(music, result, result != null);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mLoadCoverLister != null) {
				mLoadCoverLister.onLoadBegin(music);
			}
		}

	}

	public interface LoadCoverLister {
		public void onLoadBegin(Song music);

		public void onLoadComplete(Song music, Bitmap bitmap, boolean sucess);

		public void onLoadCancel(Song music);
	}

}
