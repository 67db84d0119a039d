/*
 * Checks the config and sets up InMobi, then starts an AdRequestTask with code 12. The layout and
 * ad view are built once and kept on AdsView for later runs. Any setup failure queues message 5
 * and posts inMobiFailRunnable, the same path InMobiAdListener takes when a request fails.
 */
package com.solrelix.ads.view;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.solrelix.ads.util.LogHelper;
import com.inmobi.androidsdk.impl.InMobiAdView;

final class InMobiInitRunnable implements Runnable {

    private AdsView adsView;

    InMobiInitRunnable(AdsView view) {
        adsView = view;
    }

    @Override
    public final void run() {
        LogHelper.i("AdsView", "inmobi runnable....");
        // With no context the runnable does nothing and reports no failure.
        if (adsView.context != null) {
            // A zero or negative rate, or an empty site id, turns InMobi off; for example, a rate
            // of 0 fails here before any view is built.
            if (adsView.configSpec == null || adsView.configSpec.getInMobiRate() <= 0
                    || TextUtils.isEmpty(adsView.configSpec.getInMobiSiteId())) {
                adsView.handler.sendEmptyMessage(5);
                adsView.uiHandler.post(adsView.inMobiFailRunnable);
                return;
            }
            if (adsView.inMobiLayout == null) {
                adsView.inMobiLayout = new LinearLayout(adsView.context);
            }
            if (adsView.inMobiAdView == null) {
                // The context is cast to Activity, so it must be one or this call throws
                // ClassCastException, which nothing here catches.
                adsView.inMobiAdView = InMobiAdView.requestAdUnitWithDelegate(adsView.context,
                        new InMobiAdListener(adsView), (Activity) adsView.context, 9);
                LogHelper.i("AdsView", "mInmobiAdView is null:" + (adsView.inMobiAdView == null));
                // No ad view from the SDK is reported as an InMobi failure, as above.
                if (adsView.inMobiAdView == null) {
                    adsView.handler.sendEmptyMessage(5);
                    adsView.uiHandler.post(adsView.inMobiFailRunnable);
                    return;
                }
                adsView.inMobiLayout.addView(adsView.inMobiAdView);
                adsView.inMobiLayout.setTag(14);
            }
            new AdRequestTask(adsView).execute(12);
        }
    }
}
