/*
 * Sends every message to android.util.Log under the one tag sApplicationTag, putting the caller's
 * tag in brackets, and drops messages whose priority is below sFilterLevel; at -1 every Android
 * priority passes. init only logs whether the package uses a configured or the default server.
 */
package com.dormerex.sdk.subscription.util;

import android.content.Context;

/**
 * Logger of the subscription SDK. A message is formatted with its arguments only when it has any,
 * so a plain message may hold '%'.
 */
public class Log {

	protected static String sApplicationTag = "Subscription";
	protected static int sFilterLevel = -1;

	public static void init(Context context, boolean serverOverridden) {
		d(Log.class.getSimpleName(), "%s uses the %s subscription server", context.getPackageName(),
				serverOverridden ? "configured" : "default");
	}

	protected static void println(int priority, String tag, String format, Object... args) {
		if (priority < sFilterLevel) {
			return;
		}
		// When arguments are given, a literal '%' in the format must be written "%%" as
		// String.format requires.
		String message = (args == null || args.length == 0) ? format : String.format(format, args);
		// A null tag gives the bare message.
		android.util.Log.println(priority, sApplicationTag, (tag == null ? "" : "[" + tag + "] ") + message);
	}

	public static void v(String tag, String format, Object... args) {
		println(android.util.Log.VERBOSE, tag, format, args);
	}

	public static void d(String tag, String format, Object... args) {
		println(android.util.Log.DEBUG, tag, format, args);
	}

	public static void w(String tag, String format, Object... args) {
		println(android.util.Log.WARN, tag, format, args);
	}

	public static void e(String tag, String format, Object... args) {
		println(android.util.Log.ERROR, tag, format, args);
	}
}
