package com.solrelix.ads.view;

import android.view.View;
import android.view.ViewGroup;

/** Shows one network's ad view in the slot, in place of what the slot showed. */
final class ViewAdRunnable implements Runnable {

    private final AdsView mAdsView;
    private final View mAdView;

    ViewAdRunnable(AdsView adsView, View adView) {
        mAdsView = adsView;
        mAdView = adView;
    }

    @Override
    public void run() {
        if (mAdsView == null || mAdView == null) {
            return;
        }
        mAdsView.removeAllViews();
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdsView.addView(mAdView);
        mAdsView.setVisibility(View.VISIBLE);
    }
}
