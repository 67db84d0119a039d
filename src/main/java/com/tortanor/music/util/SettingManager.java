/*
 * Stores the time of the last statistics upload in the app's preferences file.
 */
package com.tortanor.music.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

	private final Context mContext;
	private final SharedPreferences mSetting;

	public static final int UPLOAD_STATISTIC_INTERVAL = 10000;
	private static final String KEY_UPLOAD_STATISTIC_DATE = "uploadStatisticDate";

	public SettingManager(Context context) {
		mContext = context;
		String packageName = mContext.getPackageName();
		// The file name is the package name plus _preferences, so package com.example.app uses
		// com.example.app_preferences.
		String mConfigFile = new StringBuilder(String.valueOf(packageName)).append(
				"_preferences").toString();
		mSetting = context
				.getSharedPreferences(
						mConfigFile,
						Context.MODE_APPEND);
	}

	public long getUplaodStatisticDate() {
		// Returns 0 until a date has been stored.
		return mSetting.getLong(KEY_UPLOAD_STATISTIC_DATE, 0);
	}

	public boolean setUplaodStatisticDate(long uploadDate) {
		// commit writes synchronously and returns whether the write succeeded.
		return mSetting.edit().putLong(KEY_UPLOAD_STATISTIC_DATE, uploadDate)
				.commit();
	}
}
