/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.inmobi.androidsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.inmobi.androidsdk.InMobiAdDelegate;

/** The InMobi view: loadNewAd shows a placeholder for the delegate's site id, or fails without one. */
public class InMobiAdView extends TextView {

	private final InMobiAdDelegate mDelegate;

	private InMobiAdView(Context context, InMobiAdDelegate delegate) {
		super(context);
		mDelegate = delegate;
	}

	public static InMobiAdView requestAdUnitWithDelegate(Context context, InMobiAdDelegate delegate, Activity activity,
			int adUnit) {
		return new InMobiAdView(context, delegate);
	}

	public void loadNewAd() {
		String site = mDelegate.siteId();
		if (site == null || site.isEmpty()) {
			mDelegate.adRequestFailed(this);
		} else {
			setText("Ad (InMobi stand-in)");
			mDelegate.adRequestCompleted(this);
		}
	}
}
