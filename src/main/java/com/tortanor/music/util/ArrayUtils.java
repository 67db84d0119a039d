package com.tortanor.music.util;

/** Array helpers. */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	/** The items' text between separators; a null array gives "". */
	public static String join(Object[] array, String separator) {
		StringBuilder builder = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					builder.append(separator);
				}
				builder.append(array[i]);
			}
		}
		return builder.toString();
	}
}
