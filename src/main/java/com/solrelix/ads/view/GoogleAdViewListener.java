/*
 * Logs Google ad view fetch events. On a fetch failure it posts the view's shared failRunnable to
 * the UI thread instead of messaging the handler directly.
 */
package com.solrelix.ads.view;

import com.solrelix.ads.util.LogHelper;
import com.google.ads.AdViewListener;

final class GoogleAdViewListener implements AdViewListener {

    private AdsView adsView;

    GoogleAdViewListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final void onFinishFetchAd() {
        LogHelper.e("AdsView", " gooogle onFinishFetchAd");
    }

    @Override
    public final void onStartFetchAd() {
        LogHelper.i("AdsView", "gooogle onStartFetchAd");
    }

    @Override
    public final void onClickAd() {
        LogHelper.i("AdsView", "gooogle onClickAd");
    }

    @Override
    public final void onAdFetchFailure() {
        LogHelper.i("AdsView", "google onAdFetchFailure");
        adsView.uiHandler.post(adsView.failRunnable);
    }
}
