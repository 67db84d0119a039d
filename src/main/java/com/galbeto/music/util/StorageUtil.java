package com.galbeto.music.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/** The shared storage that the scan walks. */
	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
