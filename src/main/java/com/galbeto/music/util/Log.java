package com.galbeto.music.util;

/**
 * The application's logger: every message goes to android.util.Log under the application tag,
 * prefixed with the caller's tag, and only from the filter level up.
 */
public class Log extends com.dormerex.sdk.subscription.util.Log {

	public static void setApplicationTag(String tag) {
		sApplicationTag = tag;
	}

	/** Messages below this android.util.Log priority are dropped; -1 keeps all. */
	public static void setFilterLevel(int level) {
		sFilterLevel = level;
	}

	public static void i(String tag, String format, Object... args) {
		println(android.util.Log.INFO, tag, format, args);
	}
}
