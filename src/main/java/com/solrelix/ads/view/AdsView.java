package com.solrelix.ads.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.GoogleAdView;
import com.inmobi.androidsdk.impl.InMobiAdView;
import com.millennialmedia.android.MMAdView;
import com.mobfox.sdk.MobFoxView;
import com.solrelix.ads.entity.MainConfigSpec;
import com.solrelix.ads.util.LogHelper;

import great.app.luck.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Properties;

/**
 * An ad slot (attributes adId and shareId): it reads its settings from the raw resource
 * mobotap_config and tries the ad networks in turn, AdSense, AdMob, InMobi, Millennial and MobFox,
 * showing the first that returns an ad; when none does it shows the shareId layout instead. The
 * networks report through AdsViewHandler: 1 settings read, 2 a failed request, 3 next network,
 * 5 drop the failed network's view, 10 to 14 make that network's request.
 */
public class AdsView extends FrameLayout {

    private static final int[] NETWORKS = { 10, 11, 12, 13, 14 };

    Context context;
    MainConfigSpec configSpec;
    String googleAdSenseSpec;
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    final AdsViewHandler handler = new AdsViewHandler(this);
    final WeakReference<AdsView> adsViewRef = new WeakReference<AdsView>(this);
    GoogleAdView googleAdView;
    GoogleAdView googleAdsView;
    InMobiAdView inMobiAdView;
    LinearLayout inMobiLayout;
    MMAdView mmAdView;
    MobFoxView mobFoxView;
    final MobFoxBannerListener mobFoxBannerListener = new MobFoxBannerListener(this);

    /** A network failed: its view goes and the next network is tried. */
    final Runnable failRunnable = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(5);
            handler.sendEmptyMessage(3);
        }
    };

    /** InMobi failed (its view is dropped already): the next network is tried. */
    final Runnable inMobiFailRunnable = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(3);
        }
    };

    private final String mSlot;
    private final int mShareLayout;
    private int mNetwork = -1;

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_solrelix_ads_AdViewContainer);
        mSlot = a.getString(R.styleable.com_solrelix_ads_AdViewContainer_adId);
        mShareLayout = a.getResourceId(R.styleable.com_solrelix_ads_AdViewContainer_shareId, 0);
        a.recycle();
        Properties properties = new Properties();
        try (InputStream in = getResources().openRawResource(R.raw.mobotap_config)) {
            properties.load(in);
        } catch (IOException e) {
            LogHelper.e("AdsView", "no ad settings: " + e);
        }
        handler.obtainMessage(1, new MainConfigSpec(properties, mSlot)).sendToTarget();
    }

    /** Message 1: the settings are read; the first network is tried. */
    static void onConfigLoaded(AdsView view, MainConfigSpec spec) {
        view.configSpec = spec;
        String client = spec.getGoogleAdSenseClient();
        view.googleAdSenseSpec = client.isEmpty() ? null : client;
        view.mNetwork = -1;
        tryNextNetwork(view);
    }

    /** Message 3: the next network, or the share layout when every network failed. */
    static void tryNextNetwork(AdsView view) {
        view.mNetwork++;
        if (view.mNetwork >= NETWORKS.length) {
            LogHelper.i("AdsView", "no network returned an ad for " + view.mSlot);
            view.removeAllViews();
            if (view.mShareLayout != 0) {
                View.inflate(view.context, view.mShareLayout, view);
            }
            return;
        }
        switch (NETWORKS[view.mNetwork]) {
        case 10:
            if (view.googleAdSenseSpec == null) {
                view.handler.sendEmptyMessage(3);
            } else {
                view.uiHandler.post(new GoogleAdInitRunnable(view));
            }
            break;
        case 11:
            if (view.configSpec.getAdMobUnitId().isEmpty()) {
                view.handler.sendEmptyMessage(3);
            } else {
                view.googleAdsView = new GoogleAdView(view.context);
                view.googleAdsView.setAdListener(new GoogleAdListener(view));
                new AdRequestTask(view).execute(11);
            }
            break;
        case 12:
            view.uiHandler.post(new InMobiInitRunnable(view));
            break;
        case 13:
            if (view.configSpec.getMmAPId().isEmpty()) {
                view.handler.sendEmptyMessage(3);
            } else {
                view.uiHandler.post(new MillennialInitRunnable(view));
            }
            break;
        default:
            view.uiHandler.post(new MobFoxInitRunnable(view));
            break;
        }
    }

    /** Message 2: a request failed. */
    static void onRequestFailed(AdsView view, String error) {
        LogHelper.i("AdsView", error);
        view.uiHandler.post(view.failRunnable);
    }

    /** Message 5: the failed network's view goes. */
    static void removeFailedView(AdsView view) {
        view.removeAllViews();
    }

    /** Message 10: AdSense. */
    static void requestAdSense(AdsView view) {
        view.uiHandler.post(new ViewAdRunnable(view, view.googleAdView));
        view.googleAdView.showAds(view.googleAdSenseSpec);
    }

    /** Message 11: AdMob. */
    static void requestAdMob(AdsView view) {
        view.googleAdsView.loadAd(view.configSpec.getAdMobUnitId());
    }

    /** Message 12: InMobi. */
    static void requestInMobi(AdsView view) {
        view.inMobiAdView.loadNewAd();
    }

    /** Message 13: Millennial. */
    static void requestMillennial(AdsView view) {
        view.mmAdView.callForAd();
    }

    /** Message 14: MobFox. */
    static void requestMobFox(AdsView view) {
        view.mobFoxView.loadNextAd();
    }

    /** The Millennial request's meta values. */
    static Hashtable<String, String> getMillennialMetaValues(AdsView view) {
        Hashtable<String, String> values = new Hashtable<String, String>();
        if (!view.configSpec.getInMobiKeyword().isEmpty()) {
            values.put("keywords", view.configSpec.getInMobiKeyword());
        }
        return values;
    }
}
