package com.tortanor.music.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Loads images from local paths and URLs, keeping decoded bitmaps in memory and downloaded files
 * in a disk cache under the "cache.dir" system property (IMAGE_CACHE_DIR), else the app's cache.
 */
public class ImageManager {
	private static ImageManager sInstance;

	private final File mCacheDir;
	private final Map<String, Bitmap> mMemoryCache = new HashMap<String, Bitmap>();

	private ImageManager(Context context) {
		String dir = System.getProperty("cache.dir");
		mCacheDir = TextUtils.isEmpty(dir) ? new File(context.getCacheDir(), "images") : new File(dir);
		mCacheDir.mkdirs();
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager(context.getApplicationContext());
		}
	}

	public static ImageManager getInstance() {
		return sInstance;
	}

	/** Decodes a local file; null if it is missing or not an image. */
	public Bitmap loadBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		synchronized (mMemoryCache) {
			Bitmap bitmap = mMemoryCache.get(path);
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			synchronized (mMemoryCache) {
				mMemoryCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/** Loads the image of a URL from the caches, downloading it first if it is not cached. */
	public Bitmap loadBitmapFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (!isImageCacheValid(url) && !downloadBitmap(url)) {
			return null;
		}
		return loadBitmap(getImageCacheFile(url).getAbsolutePath());
	}

	/** Downloads the image of a URL into the disk cache; false on an empty URL or a failure. */
	public boolean downloadBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		File file = getImageCacheFile(url);
		File temp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			temp.delete();
			return false;
		}
	}

	public File getImageCacheFile(String url) {
		return new File(mCacheDir, Integer.toHexString(String.valueOf(url).hashCode()));
	}

	public boolean isImageCacheValid(String url) {
		return !TextUtils.isEmpty(url) && getImageCacheFile(url).length() > 0;
	}
}
