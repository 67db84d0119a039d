/*
 * Dispatches messages from the ad view's worker code to AdsView on the handler's thread. Code 1
 * delivers a loaded config, 2 a failed request, 3 moves on to the next ad network, 5 removes a
 * failed view, and 10 to 14 each start a request on one network (AdSense, AdMob, InMobi,
 * Millennial, MobFox).
 */
package com.solrelix.ads.view;

import android.os.Handler;
import android.os.Message;

import com.solrelix.ads.entity.MainConfigSpec;

final class AdsViewHandler extends Handler {

    private AdsView adsView;

    AdsViewHandler(AdsView view) {
        adsView = view;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Unknown codes do nothing here beyond the base class call after the switch.
            default:
                break;
            case 1:
                // A code 1 message with no config object is ignored.
                if (message.obj != null) {
                    AdsView.onConfigLoaded(adsView, (MainConfigSpec) message.obj);
                }
                break;
            case 2:
                // The cast means a code 2 message must carry a String or null in obj.
                AdsView.onRequestFailed(adsView, (String) message.obj);
                break;
            case 3:
                AdsView.tryNextNetwork(adsView);
                break;
            case 5:
                AdsView.removeFailedView(adsView);
                break;
            case 10:
                AdsView.requestAdSense(adsView);
                break;
            case 11:
                AdsView.requestAdMob(adsView);
                break;
            case 12:
                AdsView.requestInMobi(adsView);
                break;
            case 13:
                AdsView.requestMillennial(adsView);
                break;
            case 14:
                AdsView.requestMobFox(adsView);
                break;
        }
        super.handleMessage(message);
    }
}
