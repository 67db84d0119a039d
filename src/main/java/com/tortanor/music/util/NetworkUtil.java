/*
 * Adds to the SDK's ToolUtil a helper that opens the system wireless settings screen.
 */
package com.tortanor.music.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dormerex.sdk.subscription.util.ToolUtil;

public class NetworkUtil extends ToolUtil {

	public static void startWirelessSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
