package com.solrelix.ads.view;

import com.solrelix.ads.util.LogHelper;

/**
 * Receives Millennial banner callbacks for one AdsView; only a failure changes state, every other
 * callback just logs.
 */
final class MillennialAdListener implements com.millennialmedia.android.MMAdView.MMAdListener {

    private AdsView adsView;

    MillennialAdListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final void MMAdRequestIsCaching(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad caching request");
    }

    @Override
    public final void MMAdReturned(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad View Success");
    }

    @Override
    public final void MMAdFailed(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad View Failed");
        // Failure handling is posted to the UI handler because the SDK may call back off the main
        // thread and failRunnable touches views.
        adsView.uiHandler.post(adsView.failRunnable);
    }

    @Override
    public final void MMAdOverlayLaunched(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad Overlay Launched");
    }

    @Override
    public final void MMAdClickedToNewBrowser(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad clicked, new browser launched");
    }

    @Override
    public final void MMAdClickedToOverlay(com.millennialmedia.android.MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad Clicked to overlay");
    }


}
