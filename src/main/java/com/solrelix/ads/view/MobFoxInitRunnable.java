/*
 * Builds the MobFox view once from the config's publish id and test flag, shows it on the UI
 * thread and starts an AdRequestTask with code 14. It uses the banner listener kept on AdsView
 * rather than a new one. Any exception during setup is logged and posts failRunnable.
 */
package com.solrelix.ads.view;

import com.solrelix.ads.util.LogHelper;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;

final class MobFoxInitRunnable implements Runnable {

    private AdsView adsView;

    MobFoxInitRunnable(AdsView view) {
        adsView = view;
    }

    @Override
    public final void run() {
        try {
            // Without a config or context no view is built; if none exists yet, nothing happens
            // and no failure is posted.
            if (adsView.mobFoxView == null && adsView.configSpec != null && adsView.context != null) {
                String mfPublishId = adsView.configSpec.getMFPublishId();
                boolean mfTestMode = adsView.configSpec.isMFTestMode();
                LogHelper.i("AdsView", "mf public id :" + adsView.configSpec.getMFPublishId());
                LogHelper.i("AdsView", "mf is test mode :" + mfTestMode);
                Mode mode = Mode.TEST;
                // Live ads unless the config asks for test mode.
                if (!mfTestMode) {
                    mode = Mode.LIVE;
                }
                adsView.mobFoxView = new MobFoxView(adsView.context, mfPublishId, mode, false, true);
                adsView.mobFoxView.setTag(13);
                adsView.mobFoxView.setBannerListener(adsView.mobFoxBannerListener);
            }
            if (adsView.mobFoxView != null) {
                adsView.uiHandler.post(new ViewAdRunnable(adsView.adsViewRef.get(), adsView.mobFoxView));
                new AdRequestTask(adsView).execute(14);
            }
        } catch (Exception exception) {
            LogHelper.i("AdsView", "init mobfox error...");
            exception.printStackTrace();
            adsView.uiHandler.post(adsView.failRunnable);
        }
    }
}
