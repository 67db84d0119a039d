/*
 * Gates app startup behind license agreement and an optional subscription prompt. Until the
 * "agree" preference is set, a welcome screen leads to the license screen, and agreeing saves the
 * flag and always opens SubscriptionActivity. On later launches, non-subscribers see that screen
 * again when the installed version code is higher than the saved one or more than seven whole days
 * have passed since the saved time. A RESULT_OK from that screen saves the version and time and
 * starts MainActivity. If the activity is destroyed before agreement, the process is killed.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.dormerex.sdk.subscription.SubscriptionManager;

import great.app.luck.R;

public class LicenseActivity extends Activity implements View.OnClickListener {

	private static final int CODE_SUBSCRIPTION = 100;
	/**
	 * onDestroy reads this flag, and it stays false until the user agrees in this session or the
	 * saved flag is found.
	 */
	private boolean isAgreeEULA = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAgreeEULA = getLicense();
		if (isAgreeEULA) {
			boolean needPopSubscription = isPopSubscription();

			if (needPopSubscription) {
				gotoSubscription();
			} else {
				startup();
			}
		} else {
			setContentView(R.layout.welcome);
			findViewById(R.id.btn_next).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDisagree:
			finish();
			break;

		case R.id.btnAgree:
			isAgreeEULA = true;
			// The flag is saved so later launches skip the license, and the subscription screen
			// opens here whatever isPopSubscription would say.
			saveLicense();
			gotoSubscription();
			break;

			case R.id.btn_next:
				// The agree and disagree buttons exist only after this layout is set, so they are
				// wired here.
				setContentView(R.layout.license);

				findViewById(R.id.btnAgree).setOnClickListener(this);
				findViewById(R.id.btnDisagree).setOnClickListener(this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CODE_SUBSCRIPTION:

			switch (resultCode) {
			case RESULT_OK:
				saveVersion();
				saveTime();
				startup();
				break;
			// A cancel saves neither the version nor the time, so the prompt conditions still hold
			// on the next launch.
			case RESULT_CANCELED:
				break;
			}

			break;

		}
	}

	private void startup() {
		startActivity(new Intent(this, MainActivity.class));
		// finish keeps this gate off the back stack behind MainActivity.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isAgreeEULA) {
			Process.killProcess(Process.myPid());
		}
	}

	private void gotoSubscription() {
		Intent i = new Intent(this, SubscriptionActivity.class);
		startActivityForResult(i, CODE_SUBSCRIPTION);
	}

	private boolean getLicense() {
		// getPreferences(0) uses this activity's private preferences, so these keys are not shared
		// with other activities.
		SharedPreferences appInfo = getPreferences(0);
		boolean isAgree = appInfo.getBoolean("agree", false);
		return isAgree;
	}

	private void saveLicense() {
		SharedPreferences appInfo = getPreferences(0);
		SharedPreferences.Editor editor = appInfo.edit();
		editor.putBoolean("agree", true);
		editor.commit();
	}

	private boolean isPopSubscription() {
		boolean isSubscriber = isSubscribed();

		boolean needPopSubsctription = false;

		if (!isSubscriber) {
			boolean versionChanged = getVersionUpdate();
			boolean sevenDay = getIs7days();

			if (versionChanged || sevenDay) {
				needPopSubsctription = true;
			}
		}
		return needPopSubsctription;
	}

	private boolean isSubscribed() {
		SubscriptionManager manager = SubscriptionManager.getInstance(this);
		String email = manager.getSubscribedEmail();

		if (!TextUtils.isEmpty(email)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean getIs7days() {
		long prevPopTime = getTime();
		boolean is7days = init7days(prevPopTime);
		return is7days;
	}

	private long getTime() {
		SharedPreferences appInfo = getPreferences(0);
		// With no saved time the default of 0 makes the elapsed span huge, so the seven-day check
		// passes.
		long prevPopTime = appInfo.getLong("time", 0);
		return prevPopTime;
	}

	private void saveTime() {
		SharedPreferences appInfo = getPreferences(0);
		SharedPreferences.Editor editor = appInfo.edit();
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
	}

	private int getVersion() {
		SharedPreferences appInfo = getPreferences(0);
		// Both this default and getCurrentVersion's fallback are 1, so a failed lookup never
		// counts as an update.
		int prevVersion1 = appInfo.getInt("version", 1);
		return prevVersion1;
	}

	private void saveVersion() {
		SharedPreferences appInfo = getPreferences(0);
		SharedPreferences.Editor editor = appInfo.edit();
		editor.putInt("version", getCurrentVersion());
		editor.commit();
	}

	private boolean getVersionUpdate() {
		int currentVersion = getCurrentVersion();
		int prevVersion = getVersion();
		boolean isVersionUpdate = currentVersion > prevVersion;

		return isVersionUpdate;
	}

	private int getCurrentVersion() {
		int currentVersion = 1;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

			currentVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	private boolean init7days(long prevPopTime) {
		long curentTime = System.currentTimeMillis();

		// Integer division drops partial days. For example, 8.5 days gives 8, which passes the
		// check, while exactly 7 days gives 7, which does not, so at least 8 whole days are
		// needed.
		long day = (curentTime - prevPopTime) / (24 * 60 * 60 * 1000);
		// A negative span means the clock went back; reset the stored time
		if (day < 0) {
			saveTime();
		}
		// After a clock reset this call still returns false, because day is negative.
		boolean isOverSevenDays = (day > 7) ? true : false;
		return isOverSevenDays;
	}

}
