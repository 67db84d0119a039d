/*
 * Prepares the Google ad view for an AdSense request, then starts an AdRequestTask with code 10,
 * which AdsViewHandler also uses for AdSense. The view and its listener are built once and reused
 * on later runs.
 */
package com.solrelix.ads.view;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.solrelix.ads.util.LogHelper;
import com.google.ads.GoogleAdView;

final class GoogleAdInitRunnable implements Runnable {

    private AdsView adsView;

    GoogleAdInitRunnable(AdsView view) {
        adsView = view;
    }

    @Override
    public final void run() {
        // Without an AdSense spec nothing is requested and no failure is reported.
        if (adsView.googleAdSenseSpec == null) {
            LogHelper.i("AdsView", "mGoogleAdSenseSpec is null");
            return;
        }
        if (adsView.googleAdView == null && adsView.context != null) {
            adsView.googleAdView = new GoogleAdView(adsView.context);
            adsView.googleAdView.setAdViewListener(new GoogleAdViewListener(adsView));
            // Each child fills and centres in the ad view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            for (int i = 0; i < adsView.googleAdView.getChildCount(); i++) {
                adsView.googleAdView.getChildAt(i).setLayoutParams(layoutParams);
            }
        }
        // This still runs when the view could not be built because the context is null.
        new AdRequestTask(adsView).execute(10);
    }
}
