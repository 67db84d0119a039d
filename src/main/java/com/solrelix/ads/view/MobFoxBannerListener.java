/*
 * Handles MobFox banner results for AdsView. A load error or an empty result posts the shared
 * failure runnable. Success only logs, because MobFoxInitRunnable has already posted the view for
 * display.
 */
package com.solrelix.ads.view;

import com.solrelix.ads.util.LogHelper;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.RequestException;

final class MobFoxBannerListener implements BannerListener {

    private AdsView adsView;

    MobFoxBannerListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final void bannerLoadFailed(RequestException requestexception) {
        LogHelper.i("AdsView", "bannerLoadFailed....");
        requestexception.printStackTrace();
        adsView.uiHandler.post(adsView.failRunnable);
    }

    @Override
    public final void bannerLoadSucceeded() {
        LogHelper.i("AdsView", "bannerLoadSucceeded....");
    }

    @Override
    public final void noAdFound() {
        LogHelper.i("AdsView", "noAdFound....");
        adsView.uiHandler.post(adsView.failRunnable);
    }
}
