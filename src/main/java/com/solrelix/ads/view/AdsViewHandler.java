package com.solrelix.ads.view;

import android.os.Handler;
import android.os.Message;

import com.solrelix.ads.entity.MainConfigSpec;

/**
 * Dispatches AdsView work by message code; codes 4, 6 to 9 and any other fall to default and do
 * nothing.
 */
final class AdsViewHandler extends Handler {

    private AdsView adsView;

    AdsViewHandler(AdsView view) {
        adsView = view;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 1:
                // A code 1 message without an object is dropped rather than cast and passed on.
                if (message.obj != null) {
                    MainConfigSpec mainconfigspec = (MainConfigSpec) message.obj;
                    AdsView.access$2100(adsView, mainconfigspec);
                }
                break;
            case 2:
                // Code 2 passes obj unchecked, so a null string reaches AdsView as is.
                String s = (String) message.obj;
                AdsView.access$2600(adsView, s);
                break;
            case 3:
                AdsView.access$1600(adsView);
                break;
            case 5:
                AdsView.access$3200(adsView);
                break;
            case 10:
                AdsView.access$2700(adsView);
                break;
            case 11:
                AdsView.access$2800(adsView);
                break;
            case 12:
                AdsView.access$2900(adsView);
                break;
            case 13:
                AdsView.access$3000(adsView);
                break;
            case 14:
                AdsView.access$3100(adsView);
                break;
        }
        // Hands every message to the base Handler after dispatch.
        super.handleMessage(message);
    }
}
