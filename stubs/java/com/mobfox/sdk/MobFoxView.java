/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.mobfox.sdk;

import android.content.Context;
import android.widget.TextView;

/** The MobFox view: loadNextAd shows a placeholder for its publisher id, or finds no ad without one. */
public class MobFoxView extends TextView {

	private final String mPublisherId;
	private final Mode mMode;
	private BannerListener mListener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean animation, boolean location) {
		super(context);
		mPublisherId = publisherId;
		mMode = mode;
	}

	public void setBannerListener(BannerListener listener) {
		mListener = listener;
	}

	public void loadNextAd() {
		if (mPublisherId == null || mPublisherId.isEmpty()) {
			if (mListener != null) {
				mListener.noAdFound();
			}
			return;
		}
		setText("Ad (MobFox stand-in, " + mMode + ")");
		if (mListener != null) {
			mListener.bannerLoadSucceeded();
		}
	}
}
