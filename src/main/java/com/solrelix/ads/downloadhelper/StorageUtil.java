/*
 * Returns the device's primary shared storage directory, as Environment gives it.
 */
package com.solrelix.ads.downloadhelper;

import android.os.Environment;

import java.io.File;

/** Where downloaded files go. */
public class StorageUtil {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
