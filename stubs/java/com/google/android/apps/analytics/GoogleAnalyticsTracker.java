package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (not rebuilt): it sends nothing and only keeps the events it was
 * given until dispatch or stop.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final java.util.List<String> mPending = new java.util.ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackEvent(String category, String action, String label, int value) {
		mPending.add(category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		mPending.add(page);
	}

	public boolean dispatch() {
		mPending.clear();
		return true;
	}

	public void stop() {
		mPending.clear();
	}
}
