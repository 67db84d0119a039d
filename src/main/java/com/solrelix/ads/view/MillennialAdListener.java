/*
 * Logs Millennial Media ad events for AdsView. Only MMAdFailed acts, by posting the shared failure
 * runnable to the UI thread.
 */
package com.solrelix.ads.view;

import com.millennialmedia.android.MMAdView;
import com.solrelix.ads.util.LogHelper;

final class MillennialAdListener implements MMAdView.MMAdListener {

    private AdsView adsView;

    MillennialAdListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final void MMAdRequestIsCaching(MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad caching request");
    }

    @Override
    public final void MMAdReturned(MMAdView adview) {
        // Success only logs, because MillennialInitRunnable posts the ad view for display before
        // the request starts.
        LogHelper.i("AdsView", "Millennial Ad View Success");
    }

    @Override
    public final void MMAdFailed(MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad View Failed");
        // Unlike the InMobi and Google failures, no message 5 is sent here to remove the view.
        adsView.uiHandler.post(adsView.failRunnable);
    }

    @Override
    public final void MMAdOverlayLaunched(MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad Overlay Launched");
    }

    @Override
    public final void MMAdClickedToNewBrowser(MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad clicked, new browser launched");
    }

    @Override
    public final void MMAdClickedToOverlay(MMAdView adview) {
        LogHelper.i("AdsView", "Millennial Ad Clicked to overlay");
    }


}
