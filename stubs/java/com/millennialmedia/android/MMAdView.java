/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.TextView;

import java.util.Hashtable;

/** The Millennial view: callForAd shows a placeholder for its ad id, or fails without one. */
public class MMAdView extends TextView {

	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdClickedToNewBrowser(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);
	}

	private final String mApid;
	private MMAdListener mListener;
	private Hashtable<String, String> mMetaValues;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
		mApid = apid;
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
		mMetaValues = metaValues;
	}

	public void setListener(MMAdListener listener) {
		mListener = listener;
	}

	public void callForAd() {
		boolean ok = mApid != null && !mApid.isEmpty();
		if (ok) {
			setText("Ad (Millennial stand-in)" + (mMetaValues != null && mMetaValues.containsKey("keywords")
					? ": " + mMetaValues.get("keywords") : ""));
		}
		if (mListener != null) {
			if (ok) {
				mListener.MMAdReturned(this);
			} else {
				mListener.MMAdFailed(this);
			}
		}
	}
}
