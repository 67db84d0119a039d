/*
 * Supplies InMobi with request settings and receives its results for AdsView. Only the site id and
 * keywords come from the loaded config. Every targeting answer is null, zero or false, so no
 * demographic, location or test data is sent. A completed request shows the InMobi layout on the
 * UI thread. A failed one removes the failed view through message 5 and then posts the InMobi
 * failure runnable.
 */
package com.solrelix.ads.view;

import android.location.Location;

import com.solrelix.ads.util.LogHelper;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

final class InMobiAdListener implements InMobiAdDelegate {

    private AdsView adsView;

    InMobiAdListener(AdsView view) {
        adsView = view;
    }

    @Override
    public final String siteId() {
        // Returns null until a config has been loaded; keywords below follow the same rule.
        return adsView.configSpec != null ? adsView.configSpec.getInMobiSiteId() : null;
    }

    @Override
    public final GenderType gender() {
        return null;
    }

    @Override
    public final EthnicityType ethnicity() {
        return null;
    }

    @Override
    public final EducationType education() {
        return null;
    }

    @Override
    public final Date dateOfBirth() {
        return null;
    }

    @Override
    public final boolean testMode() {
        return false;
    }

    @Override
    public final String keywords() {
        return adsView.configSpec != null ? adsView.configSpec.getInMobiKeyword() : null;
    }

    @Override
    public final String interests() {
        return null;
    }

    @Override
    public final String searchString() {
        return null;
    }

    @Override
    public final String areaCode() {
        return null;
    }

    @Override
    public final int age() {
        // Zero is returned for age and, below, for income, as no value is supplied.
        return 0;
    }

    @Override
    public final String postalCode() {
        return null;
    }

    @Override
    public final int income() {
        return 0;
    }

    @Override
    public final boolean isPublisherProvidingLocation() {
        return false;
    }

    @Override
    public final Location currentLocation() {
        return null;
    }

    @Override
    public final boolean isLocationInquiryAllowed() {
        return false;
    }

    @Override
    public final void adRequestCompleted(InMobiAdView inmobiadview) {
        LogHelper.i("AdsView", "inmobi adRequestCompleted");
        // Shows inMobiLayout, the container InMobiInitRunnable filled with the ad view, not the
        // view passed in.
        adsView.uiHandler.post(new ViewAdRunnable(adsView.adsViewRef.get(), adsView.inMobiLayout));
    }

    @Override
    public final void adRequestFailed(InMobiAdView inmobiadview) {
        LogHelper.i("AdsView", "inmobi adRequestFailed");
        // Same failure order as when InMobiInitRunnable finds no site id: message 5 is queued
        // first, then inMobiFailRunnable is posted.
        adsView.handler.sendEmptyMessage(5);
        adsView.uiHandler.post(adsView.inMobiFailRunnable);
    }
}
