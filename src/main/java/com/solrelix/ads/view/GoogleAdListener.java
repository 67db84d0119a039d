/*
 * Receives Google ad callbacks for AdsView. The screen callbacks only log. A received ad is shown
 * on the UI thread, and a failure asks the handler to drop the failed view and try the next
 * network.
 */
package com.solrelix.ads.view;

import com.solrelix.ads.util.LogHelper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class GoogleAdListener implements AdListener {

    private AdsView adsView;

    GoogleAdListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final void onPresentScreen(Ad ad) {
        LogHelper.d("AdsView", "google.ads onPresentScreen  ...");
    }

    @Override
    public final void onLeaveApplication(Ad ad) {
        LogHelper.d("AdsView", "google.ads onLeaveApplication  ...");
    }

    @Override
    public final void onDismissScreen(Ad ad) {
        LogHelper.d("AdsView", " google.ads onDismissScreen  ...");
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        LogHelper.d("AdsView", "google.ads onReceiveAd  ...");
        // A received ad is shown only if googleAdsView exists; otherwise nothing is posted.
        if (adsView.googleAdsView != null) {
            adsView.uiHandler.post(new ViewAdRunnable(adsView.adsViewRef.get(), adsView.googleAdsView));
        }
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorcode) {
        LogHelper.d("AdsView", "google.ads onFailedToReceiveAd  ...");
        // Message 5 is queued before 3, so the failed view is removed before the next network is
        // tried.
        adsView.handler.sendEmptyMessage(5);
        adsView.handler.sendEmptyMessage(3);
    }
}
