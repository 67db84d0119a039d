/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.inmobi.androidsdk;

import android.location.Location;

import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

/** What the app tells the InMobi view about the ad to request, and hears back. */
public interface InMobiAdDelegate {
	String siteId();

	GenderType gender();

	EthnicityType ethnicity();

	EducationType education();

	Date dateOfBirth();

	boolean testMode();

	String keywords();

	String interests();

	String searchString();

	String areaCode();

	int age();

	String postalCode();

	int income();

	boolean isPublisherProvidingLocation();

	Location currentLocation();

	boolean isLocationInquiryAllowed();

	void adRequestCompleted(InMobiAdView view);

	void adRequestFailed(InMobiAdView view);
}
