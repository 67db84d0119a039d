/*
 * Null-safe string checks: emptiness, and whether trimmed text has the shape of an e-mail address.
 */
package com.dormerex.sdk.subscription.util;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmailValid(String email) {
		// Surrounding spaces pass, since the text is trimmed before matching.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
