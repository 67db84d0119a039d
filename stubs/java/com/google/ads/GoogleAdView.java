/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The Google ad view: showAds(clientId) (AdSense, AdViewListener) or loadAd(unitId) (AdMob,
 * AdListener) shows a placeholder and reports it fetched; an empty id reports a failure.
 */
public class GoogleAdView extends FrameLayout implements Ad {

	private AdViewListener mAdViewListener;
	private AdListener mAdListener;

	public GoogleAdView(Context context) {
		super(context);
	}

	public void setAdViewListener(AdViewListener listener) {
		mAdViewListener = listener;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void showAds(String clientId) {
		if (mAdViewListener != null) {
			mAdViewListener.onStartFetchAd();
		}
		boolean ok = show("Google", clientId);
		if (mAdViewListener != null) {
			if (ok) {
				mAdViewListener.onFinishFetchAd();
			} else {
				mAdViewListener.onAdFetchFailure();
			}
		}
	}

	public void loadAd(String unitId) {
		boolean ok = show("AdMob", unitId);
		if (mAdListener != null) {
			if (ok) {
				mAdListener.onReceiveAd(this);
			} else {
				mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
			}
		}
	}

	private boolean show(String network, String id) {
		removeAllViews();
		if (id == null || id.isEmpty()) {
			return false;
		}
		TextView text = new TextView(getContext());
		text.setText("Ad (" + network + " stand-in)");
		addView(text);
		return true;
	}
}
