package com.galbeto.music.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/** The shared storage that the scan walks. */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/** Whether that storage is mounted, as Environment.MEDIA_* gives it. */
	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}
}
