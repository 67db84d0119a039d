package com.tortanor.music.util;

import org.json.JSONObject;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** The string under the key, or null where the key is missing or JSON null. */
	public static String optString(JSONObject object, String key) {
		return object == null || object.isNull(key) ? null : object.optString(key, null);
	}
}
