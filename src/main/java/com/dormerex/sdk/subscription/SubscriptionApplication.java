/*
 * Bootstraps the subscription SDK from the app's manifest meta-data. As the Application class it
 * runs on creation; otherwise initSubscriptionSDK can be called directly. A server URL entry, when
 * present, is copied into the system property that MoboTapWebServiceClient reads for its server
 * address. The API key and secret are read separately and handed to
 * SubscriptionServiceClient.init.
 */
package com.dormerex.sdk.subscription;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dormerex.sdk.subscription.service.MoboTapWebServiceClient;
import com.dormerex.sdk.subscription.service.subscription.SubscriptionServiceClient;
import com.dormerex.sdk.subscription.util.Log;

public class SubscriptionApplication extends Application {

	private static final String TAG = SubscriptionApplication.class
			.getSimpleName();
	private static final String KEY_SUBSCRIPTION_SERVER = "com.dormerex.sdk.subscription.SUBSCRIPTION_SERVER";
	private static final String KEY_SUBSCRIPTION_APIKEY = "com.dormerex.sdk.subscription.SUBSCRIPTION_APIKEY";
	private static final String KEY_SUBSCRIPTION_APISECRET = "com.dormerex.sdk.subscription.SUBSCRIPTION_APISECRET";
	
	@Override
	public void onCreate() {
		// The SDK is set up before Application.onCreate of the framework runs.
		initSubscriptionSDK(this);
		super.onCreate();
	}

	public static final void initSubscriptionSDK(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context may not be null.");
		}

		// Log.init receives true only when a non-empty server URL came from the meta-data.
		Log.init(context, initServerUrl(context));
		SubscriptionServiceClient.init(getAPIKey(context), getAPISecret(context));
	}

	/**
	 * Returns false when the meta-data entry is missing, empty or unreadable, and leaves the
	 * system property as it was in that case.
	 */
	private static boolean initServerUrl(Context context) {
		boolean overridden = true;
		String serverUrl = null;

		try {
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			serverUrl = app.metaData
					.getString(KEY_SUBSCRIPTION_SERVER);
		} catch (Exception e) {
			Log.w(TAG, "Could not find custom server url,use default one");
		}

		if (!TextUtils.isEmpty(serverUrl)) {
			System.setProperty(MoboTapWebServiceClient.KEY_PROP_SERVER,
					serverUrl);
		} else {
			overridden = false;
		}

		return overridden;
	}

	/**
	 * Returns null when the key is absent or the meta-data cannot be read, since the exception is
	 * only printed. getAPISecret below follows the same pattern.
	 */
	protected static String getAPIKey(Context context) {
		String key = null;

		try {
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			key = app.metaData.getString(KEY_SUBSCRIPTION_APIKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	protected static String getAPISecret(Context context) {
		String secret = null;

		try {
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			secret = app.metaData.getString(KEY_SUBSCRIPTION_APISECRET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return secret;
	}
}
