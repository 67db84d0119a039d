package com.solrelix.ads.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Counts an ad request of a network (10 AdSense, 11 AdMob, 12 InMobi, 13 Millennial, 14 MobFox)
 * off the main thread, then has the slot's handler make the request; a failure is sent as message 2.
 */
final class AdRequestTask extends AsyncTask<Integer, Void, Integer> {

	private final AdsView mAdsView;
	private String mError;

	AdRequestTask(AdsView adsView) {
		mAdsView = adsView;
	}

	@Override
	protected Integer doInBackground(Integer... networks) {
		int network = networks[0];
		try {
			SharedPreferences counts = mAdsView.context.getSharedPreferences("ads_requests", Context.MODE_PRIVATE);
			counts.edit().putInt("network_" + network, counts.getInt("network_" + network, 0) + 1).commit();
		} catch (RuntimeException e) {
			mError = "request of network " + network + " failed: " + e;
		}
		return network;
	}

	@Override
	protected void onPostExecute(Integer network) {
		if (mError != null) {
			mAdsView.handler.obtainMessage(2, mError).sendToTarget();
		} else {
			mAdsView.handler.sendEmptyMessage(network);
		}
	}
}
