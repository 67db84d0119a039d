package com.solrelix.ads.view;

import android.widget.FrameLayout;

import com.solrelix.ads.util.LogHelper;
import com.google.ads.GoogleAdView;

/**
 * Lazily builds the Google ad view once, then always starts an ad request tagged 10.
 */
final class GoogleAdInitRunnable implements Runnable {

    private AdsView adsView;

    GoogleAdInitRunnable(AdsView view) {
        adsView = view;
    }

    @Override
    public final void run() {
        // Without a spec there is nothing to request, so no view is built and no request task
        // starts.
        if (adsView.googleAdSenseSpec == null) {
            LogHelper.i("AdsView", "mGoogleAdSenseSpec is null");
            return;
        }
        if (adsView.googleAdView == null && adsView.context != null) {
            adsView.googleAdView = new GoogleAdView(adsView.context);
            GoogleAdViewListener googleadviewlistener = new GoogleAdViewListener(adsView);
            adsView.googleAdView.setAdViewListener(googleadviewlistener);
            // -1, -1 is MATCH_PARENT in both directions and gravity 17 is CENTER, so each child
            // fills and centres in the ad view.
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -1);
            layoutparams.gravity = 17;
            int i = 0;
            // Runs zero times when the new view has no children yet.
            do {
                if (i >= adsView.googleAdView.getChildCount()) {
                    break;
                }
                adsView.googleAdView.getChildAt(i).setLayoutParams(layoutparams);
                i++;
            } while (true);
        }
        (new AdRequestTask(adsView)).execute(new Integer[] {
            Integer.valueOf(10)
        });
    }
}
