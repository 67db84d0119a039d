package com.dormerex.sdk.subscription.service;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a service URL: the server URL, then the path segments, then the query, each part
 * URL-encoded ('/' in a segment stays a separator).
 */
public class WebServiceUrlBuilder {

	private final String mServerUrl;
	private final List<String> mPath = new ArrayList<String>();
	private final StringBuilder mQuery = new StringBuilder();

	public WebServiceUrlBuilder(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public final String getServerUrl() {
		return mServerUrl;
	}

	/** Replaces the path with these segments. */
	public void setPath(Object... path) {
		mPath.clear();
		appendPath(path);
	}

	public final void appendPath(Object... path) {
		for (Object segment : path) {
			mPath.add(Uri.encode(String.valueOf(segment), "/"));
		}
	}

	public final void addQuery(String name, Object value) {
		mQuery.append(mQuery.length() == 0 ? '?' : '&').append(Uri.encode(name)).append('=')
				.append(Uri.encode(String.valueOf(value)));
	}

	/** The path and query as they stand, such as "/services/x/v1/list?count=5". */
	protected final String buildPathAndQuery() {
		StringBuilder url = new StringBuilder();
		for (String segment : mPath) {
			url.append('/').append(segment);
		}
		return url.append(mQuery).toString();
	}

	public String build() {
		String server = mServerUrl.endsWith("/") ? mServerUrl.substring(0, mServerUrl.length() - 1) : mServerUrl;
		return server + buildPathAndQuery();
	}
}
