/*
 * Application subclass that configures the process once at startup. It sets the log tag and filter
 * level, and copies optional manifest meta-data (server URLs, image cache directory) into system
 * properties. It then initialises the subscription SDK and the user, online, data, table, service,
 * credential and image managers with API keys read the same way, and starts a media scan on the
 * first launch. Each manifest value is read through readMetaData. It also gives its
 * crash-reporting base class the dialog texts and report address, and offers a static helper that
 * opens an email chooser.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.dormerex.database.TaplerDataManager;
import com.tortanor.music.dormerex.managers.TaplerCredentialManager;
import com.tortanor.music.dormerex.managers.TaplerServiceManager;
import com.tortanor.music.model.Result;
import com.tortanor.music.service.manager.OnlineServiceManager;
import com.tortanor.music.service.manager.OnlineServiceProvider;
import com.tortanor.music.service.manager.TaskListener;
import com.tortanor.music.service.manager.UserServiceManager;
import com.tortanor.music.util.ImageManager;
import com.tortanor.music.util.SettingManager;
import com.dormerex.sdk.subscription.SubscriptionApplication;
import com.galbeto.music.crashreport.CrashReportingApplication;
import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.Log;

import great.app.luck.R;

public class MP3MusicAppliction extends CrashReportingApplication {
	private static final String TAG = MP3MusicAppliction.class.getSimpleName();

	/**
	 * Set in onCreate from getPackageName, so it stays null until the Application has been
	 * created.
	 */
	public static String PackName;
	
	public static final String KEY_API_KEY = "API_KEY";
	public static final String KEY_API_SECRET = "API_SECRET";

	protected static final String KEY_LOG_ENABLE = "LOG_ENABLE";
	protected static final String KEY_IMAGE_CACHE_DIR = "IMAGE_CACHE_DIR";
	protected static final String KEY_TORTANOR_API_KEY = "TORTANOR_API_KEY";
	protected static final String KEY_TORTANOR_API_SECRET = "TORTANOR_API_SECRET";
	protected static final String KEY_TORTANOR_SERVER_URL = "TORTANOR_SERVER_URL";
	protected static final String KEY_DORMEREX_SERVER_URL = "DORMEREX_SERVER_URL";

	/**
	 * Preference file whose PREFERENCE_KEY_EULA entry marks that the first-launch scan has run;
	 * the stored value is the launch time in milliseconds.
	 */
	public static final String PREFERENCE_NAME_LAUNCH = "tortanor_first_launch";
	public static final String PREFERENCE_KEY_EULA = "eula_accepted";
	public static final String PREFERENCE_KEY_SUCCESS = "subscription_successful";
	/**
	 * Works out to 604,800,000 milliseconds.
	 */
	public static final long SUBSCRIPTION_TIME_SPAN = 1000l * 3600 * 24 * 7;// 7 days




	@Override
	public void onCreate() {
		super.onCreate();
		Log.setApplicationTag(getString(R.string.app_name));
		// Debuggable builds get filter level -1 instead of android.util.Log.ERROR, so the level
		// depends on how the APK was built, not on meta-data.
		Log.setFilterLevel(isLogEnable() ? -1
				: android.util.Log.ERROR);
		PackName = getPackageName();
		
		// The system properties are set before initAPI, so they are already in place when the
		// managers are initialised; an empty or absent meta-data value leaves the property
		// untouched.
		initTortanorServerUrl(this);
		initDormerexServerUrl(this);
		initImageCacheDir(this);
		initAPI(this);
		// Runs last, after ImageManager and the other managers have been initialised.
		scanFisrtLaunch();
	}

	/**
	 * Uses the EULA key only as a first-launch flag: when it is absent the SD card scan starts and
	 * the key is written with the current time, so later launches skip the scan. commit() writes
	 * synchronously, so the flag is on disk before onCreate continues.
	 */
	private void scanFisrtLaunch() {
		SharedPreferences preferences = getSharedPreferences(
				PREFERENCE_NAME_LAUNCH, Context.MODE_PRIVATE);
		if (!preferences.contains(PREFERENCE_KEY_EULA)) {
			Log.v(TAG, "scanMediaFileFirstlaunch");
			MediaScanner.getInstance().scanSdcard();
			preferences.edit()
					.putLong(PREFERENCE_KEY_EULA, System.currentTimeMillis())
					.commit();
		}
	}

	private void initTortanorServerUrl(Context context) {
		String serverUrl = readMetaData(context, KEY_TORTANOR_SERVER_URL);
		if (!TextUtils.isEmpty(serverUrl)) {
			System.setProperty("tortanor.server", serverUrl);
		}

	}

	private void initDormerexServerUrl(Context context) {
		String serverUrl = readMetaData(context, KEY_DORMEREX_SERVER_URL);
		if (!TextUtils.isEmpty(serverUrl)) {
			System.setProperty("dormerex.server", serverUrl);
		}

	}

	private void initImageCacheDir(Context context) {
		String cacheDir = readMetaData(context, KEY_IMAGE_CACHE_DIR);
		if (!TextUtils.isEmpty(cacheDir)) {
			System.setProperty("cache.dir", cacheDir);
		}

	}

	/**
	 * Two key pairs are read: API_KEY/API_SECRET go to TaplerServiceManager, the TORTANOR pair to
	 * UserServiceManager. Missing meta-data arrives here as null or "".
	 */
	private void initAPI(Context context) {
		String apiKey = readMetaData(context, KEY_API_KEY);
		String apiSecret = readMetaData(context, KEY_API_SECRET);
		String tortanorApiKey = readMetaData(context, KEY_TORTANOR_API_KEY);
		String tortanorApiSecret = readMetaData(context, KEY_TORTANOR_API_SECRET);

		// The subscription SDK is set up first, then the managers in the order below; keys missing
		// from the manifest are passed on as they came back from readMetaData.
		SubscriptionApplication.initSubscriptionSDK(context);
		UserServiceManager.init(context, tortanorApiKey, tortanorApiSecret);
		OnlineServiceManager.init(context);
		TaplerDataManager.init(context);
		TableManager.init(context);
		TaplerServiceManager.init(context, apiKey, apiSecret);
		TaplerCredentialManager.init(context);
		ImageManager.init(context);
	}

	/**
	 * Reads one string from the application's manifest meta-data. It returns "" when the meta-data
	 * bundle is null or the lookup throws, and otherwise whatever Bundle.getString yields, which
	 * is null for an absent key. Any exception is caught and logged as a warning, so callers never
	 * see a failure.
	 */
	public static String readMetaData(Context context, String key) {
		String value = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				value = metaData.getString(key);
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not find custom server url,use default one");
		}

		return value;
	}

	/**
	 * True when the debuggable bit is set in the application flags.
	 */
	protected boolean isLogEnable() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * configure the error report
	 */
	@Override
	public Bundle getCrashResources() {
		// Each text is resolved from string resources when this method is called, so it follows
		// the current locale; the icon is stored as a drawable resource id, not as a drawable.
		Bundle result = new Bundle();
		result.putString("RES_EMAIL_SUBJECT",
				getResources().getText(R.string.dormerex_email_subject)
						.toString());
		result.putString("RES_EMAIL_TEXT",
				getResources().getText(R.string.dormerex_email_text)
						.toString());
		result.putString("RES_DIALOG_TITLE",
				getResources().getText(R.string.dormerex_dialog_title)
						.toString());
		result.putString("RES_DIALOG_TEXT",
				getResources().getText(R.string.dormerex_dialog_text)
						.toString());
		result.putString("RES_BUTTON_REPORT",
				getResources().getText(R.string.dormerex_report).toString());
		result.putString("RES_BUTTON_CANCEL",
				getResources().getText(R.string.dormerex_exit).toString());
		result.putString("RES_BUTTON_RESTART", "");
		result.putInt("RES_DIALOG_ICON", R.drawable.icon);
		return result;
	}

	@Override
	public String getReportEmail() {
		String email = getResources().getText(R.string.crash_report_email)
				.toString();
		return email;
	}

	/**
	 * Uploads song statistics only when more than 10,000 ms have passed since the last recorded
	 * upload. For example, an upload 15 s ago gives 15000 > 10000 and starts a new one, while an
	 * upload 5 s ago does not. Only UploadTask moves the stored date forward, after a successful
	 * response.
	 */
	private void launchUploadTask() {
		SettingManager settingManager = new SettingManager(this);
		long lastUploadDate = settingManager.getUplaodStatisticDate();

		if ((System.currentTimeMillis() - lastUploadDate) > 10000) {
			OnlineServiceProvider providerInstance = OnlineServiceProvider
					.getInstance(this);
			providerInstance.setUploadStatisticDataTaskListener(new UploadTask(
					this));
			providerInstance.uploadSongStatisticData();
		}
	}

	/**
	 * Listener for the statistics upload; it keeps its own Context because it writes the upload
	 * date after the request has finished.
	 */
	private class UploadTask implements TaskListener<Result> {
		private final Context mContext;

		public UploadTask(Context context) {
			mContext = context;
		}

		@Override
		public void onTaskBegin() {
		}

		@Override
		public void onTaskCancel() {
		}

		@Override
		public void onTaskComplete(boolean success, Result result) {
			// On failure the stored date is left as it was, so the next time-window check allows
			// another attempt.
			if (!success) {
				if (result != null) {
					Log.d(TAG, "POST faild" + result.getResultCode());
				}
				return;
			}

			// Only result code 200 counts as success; any other code is logged and the date is not
			// updated.
			if (result != null && result.getResultCode() == 200) {
				SettingManager settingManager = new SettingManager(mContext);
				settingManager.setUplaodStatisticDate(System
						.currentTimeMillis());
				Log.d(TAG, "POST SUCCESS" + result.getResultCode());
			} else if (result != null) {
				Log.d(TAG, "POST faild" + result.getResultCode());
			}
		}

	}

	/**
	 * Opens the system chooser for an email send with the given subject and body as plain text;
	 * the recipient and CC arrays each hold a single empty entry.
	 */
	public static void share(Context context, String subjcet, String body) {
		Uri mUri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SEND, mUri);
		String[] tos = { "" };
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subjcet);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		String[] ccs = { "" };
		intent.putExtra(Intent.EXTRA_CC, ccs);
		context.startActivity(Intent.createChooser(intent, "Choose Email Client"));

	}

}
