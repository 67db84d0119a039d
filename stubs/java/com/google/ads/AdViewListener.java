/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.google.ads;

public interface AdViewListener {
	void onStartFetchAd();

	void onFinishFetchAd();

	void onClickAd();

	void onAdFetchFailure();
}
