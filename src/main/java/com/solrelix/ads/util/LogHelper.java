/*
 * Passes ad-view messages straight to android.util.Log at debug, info or error level.
 */
package com.solrelix.ads.util;

import android.util.Log;

/** Logging of the ad views. */
public class LogHelper {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
