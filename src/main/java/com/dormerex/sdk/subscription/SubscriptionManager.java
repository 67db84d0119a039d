/*
 * Runs newsletter subscriptions for the app and remembers the outcome. startSubscribe checks
 * connectivity, then a LoadTask calls SubscriptionServiceClient.subscribe off the main thread with
 * the email, product key, a client GUID and extras. The listener hears begin, complete or cancel
 * on the main thread. A successful result stores the email and a subscribed flag in the
 * newsletter_config preferences, which getSubscribedEmail and isSubscribe read back.
 */
package com.dormerex.sdk.subscription;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.dormerex.sdk.subscription.service.subscription.SubscriptionServiceClient;
import com.dormerex.sdk.subscription.util.StringUtil;
import com.dormerex.sdk.subscription.util.ToolUtil;

public class SubscriptionManager extends ContextWrapper {

	public interface SubscriptionListener {
		void onSubscribeComplete(boolean sucess);

		void onSubscribeBegin();

		void onSubscribeCancel();

	}

	private static final String PREF_FILE = "localConfig";
	private static final String KEY_CLIENT_GUID = "client_guid";

	private static final String PREF = "newsletter_config";
	private static final String KEY_SUBSCRIPTION_EMAIL = "subscription_email";
	private static final String KEY_SUBSCRIBE = "subscribe";


	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SubscriptionListener mSubscribeListener;

	private static SubscriptionManager sInstance;

	/**
	 * Created lazily on the first call, and the context passed then is the one kept. Arguments on
	 * later calls are ignored.
	 */
	public static SubscriptionManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SubscriptionManager(context);
		}
		return sInstance;
	}

	/**
	 * Each task carries one request, and an AsyncTask instance runs only once, so startSubscribe
	 * builds a new one per call.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private final String mEmail;
		private final String mProductKey;
		private final Bundle mBundle;

		public LoadTask(String email, String productKey, Bundle extraInfo) {
			mEmail = email;
			mProductKey = productKey;
			mBundle = extraInfo;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			 SubscriptionServiceClient service =
			 SubscriptionServiceClient.getInstace();

			return service
					.subscribe(mProductKey, mEmail, getClientGUID(mContext), mBundle);
		}

		@Override
		protected void onCancelled() {
			// mSubscribeListener is read when each callback fires, so whichever listener is set at
			// that moment is notified, not the one set when the task started.
			if (mSubscribeListener != null) {
				mSubscribeListener.onSubscribeCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The listener is told the result before preferences are written. A failed result
			// leaves any earlier stored email and flag unchanged.
			if (mSubscribeListener != null) {
				mSubscribeListener.onSubscribeComplete(result);
			}
			if (result) {
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString(KEY_SUBSCRIPTION_EMAIL, mEmail);
				// Only a true result is written here, and nothing in this class clears the flag.
				editor.putBoolean(KEY_SUBSCRIBE, result);
				editor.commit();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mSubscribeListener != null) {
				mSubscribeListener.onSubscribeBegin();
			}
			super.onPreExecute();
		}
	}

	/**
	 * Reads client_guid from the localConfig preferences, which this class never writes, so the
	 * fallback below applies unless other code stores a GUID there.
	 */
	private String getClientGUID(Context context) {
		SharedPreferences local = context.getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);

		String guid = local.getString(KEY_CLIENT_GUID, null);
		if (StringUtil.isNullOrEmpty(guid)) {
			// fall back to the device's Android ID
			guid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		return guid;
	}


	/**
	 * Returns an empty string, not null, until a subscription has succeeded.
	 */
	public String getSubscribedEmail() {
		return mPreferences.getString(KEY_SUBSCRIPTION_EMAIL, "");
	}

	@Deprecated
	public boolean isSubscribe() {
		return mPreferences.getBoolean(KEY_SUBSCRIBE, false);
	}

	
	public void startSubscribe(String email, String productKey, Bundle extras) {
		// Without a network the user sees a toast and no task starts, so the listener receives no
		// callback at all.
		if (!ToolUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "Network is not available",
					Toast.LENGTH_SHORT).show();
			return;
		}

		LoadTask loadTask = new LoadTask(email, productKey, extras);
		loadTask.execute();
	}



	private SubscriptionManager(Context context) {
		super(context);
		mContext = context;
		// getSharedPreferences goes through ContextWrapper to the wrapped context. This file is
		// separate from the localConfig file read for the GUID.
		mPreferences = getSharedPreferences(PREF, MODE_PRIVATE);
	}

	public void setSubscribeListener(SubscriptionListener subscribeListener) {
		mSubscribeListener = subscribeListener;
	}
}
