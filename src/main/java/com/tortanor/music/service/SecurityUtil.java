/*
 * Adds a lookup of the device's Android ID, read from secure settings, to the subscription SDK's
 * SecurityUtil.
 */
package com.tortanor.music.service;

import android.content.Context;
import android.provider.Settings;

public class SecurityUtil extends com.dormerex.sdk.subscription.util.SecurityUtil {

	/** The device's Android ID. */
	public static String getSystemDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
