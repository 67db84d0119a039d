/*
 * Builds the Millennial Media banner view once from the config's getMmAPId value, shows it on the
 * UI thread and starts an AdRequestTask with code 13. An exception during setup is logged and ends
 * in a post of failRunnable.
 */
package com.solrelix.ads.view;

import android.app.Activity;

import com.solrelix.ads.util.LogHelper;
import com.millennialmedia.android.MMAdView;

final class MillennialInitRunnable implements Runnable {

    private AdsView adsView;

    MillennialInitRunnable(AdsView view) {
        adsView = view;
    }

    @Override
    public final void run() {
        try {
            if (adsView.mmAdView == null && adsView.configSpec != null && adsView.context != null) {
                LogHelper.i("AdsView", "mm apid :" + adsView.configSpec.getMmAPId());
                // The context must be an Activity for this cast; a ClassCastException is caught
                // below and reported as a failure.
                adsView.mmAdView = new MMAdView((Activity) adsView.context, adsView.configSpec.getMmAPId(), "MMBannerAdBottom", 0xffffffff);
                adsView.mmAdView.setTag(12);
                adsView.mmAdView.setId(1897808289);
                adsView.mmAdView.setMetaValues(AdsView.getMillennialMetaValues(adsView));
                adsView.mmAdView.setListener(new MillennialAdListener(adsView));
            }
            if (adsView.mmAdView != null) {
                adsView.uiHandler.post(new ViewAdRunnable(adsView.adsViewRef.get(), adsView.mmAdView));
                new AdRequestTask(adsView).execute(13);
            }
            // This return skips the failure post, so failRunnable runs only after an exception,
            // not when a missing config leaves no view.
            return;
        } catch (Exception exception) {
            LogHelper.i("AdsView", "init millennialmedia error...");
            exception.printStackTrace();
        }
        adsView.uiHandler.post(adsView.failRunnable);
    }
}
