/*
 * Base for API clients that sign each request. A subclass calls newUrlBuilder, whose
 * MoboTapWebServiceUrlBuilder lays out the path and, on build(), hashes the timestamp, path and
 * secret with SecurityUtil.md5String. build() then adds the apikey and t query parameters and
 * stores the hash in the client's table, keyed by the final URL. prepareRequest later takes that
 * entry out and sends it as the Authorization header, so build() must run before the request for
 * the same URL string. Every constructed client is registered so that update() can move it to a
 * new server URL.
 */
package com.dormerex.sdk.subscription.service;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.sdk.subscription.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.json.JSONArray;

public abstract class MoboTapWebServiceClient extends JsonWebServiceClient {

	// Held weakly, so an abandoned client can be freed; synchronized for update() and constructors.
	private static final Set<MoboTapWebServiceClient> MOBOTAP_SERVICE_CLIENTS = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MoboTapWebServiceClient, Boolean>()));

	// ====================================================================================================
	// Statics
	// ----------------------------------------------------------------------------------------------------
	public static final String KEY_PROP_SERVER = "dormerex.server";
	/**
	 * Read once when the class loads, from the KEY_PROP_SERVER system property or the built-in
	 * default. A property set after that takes effect only through update().
	 */
	protected static String SERVER_URL = initServerUrl();

	protected static final String PATH_DIR_API = "api";
	protected static final String PATH_DIR_SERVICES = "services";
	protected static final String QUERY_API_KEY = "apikey";
	protected static final String QUERY_TIMESTAMP = "t";

	/**
	 * Re-reads the property and pushes the result into the static field and every registered
	 * client. The set's own lock is held while iterating, as a synchronizedSet requires.
	 */
	protected static final void update() {
		String url = initServerUrl();
		SERVER_URL = url;

		synchronized (MOBOTAP_SERVICE_CLIENTS) {
			for (MoboTapWebServiceClient client : MOBOTAP_SERVICE_CLIENTS) {
				client.setServerUrl(url);
			}
		}
	}

	private static String initServerUrl() {
		String property = System.getProperty(KEY_PROP_SERVER);
		if (TextUtils.isEmpty(property)) {
			property = "https://service.dormerex.com";
		}

		return property;
	}

	/**
	 * A null array gives an empty String array. Entries are converted with optString and keep
	 * their order.
	 */
	protected static final String[] parseStringArray(JSONArray data) {
		List<String> list = new ArrayList<String>();

		if (data != null) {
			for (int i = 0, len = data.length(); i < len; ++i) {
				String value = data.optString(i);

				if (value != null) {
					list.add(value);
				}
			}
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Upper-cases the path and secret and prefixes the time in milliseconds. It hashes that text
	 * and upper-cases the result. For example, time 1000, path /api/v1 and secret ab hash the text
	 * 1000/API/V1AB.
	 */
	private static final String generateAuthorizationHeader(String path,
			String secret, long curTimeMillis) {
		return SecurityUtil.md5String(
				curTimeMillis + path.toUpperCase(Locale.US)
						+ secret.toUpperCase(Locale.US)).toUpperCase(Locale.US);
	}

	protected static class MoboTapWebServiceUrlBuilder extends WebServiceUrlBuilder {

		private final MoboTapWebServiceClient mClient;
		private final String mAPIKey;
		private final String mAPISecret;

		protected MoboTapWebServiceUrlBuilder(MoboTapWebServiceClient client,
				String apiKey, String apiSecret, String serverUrl, String serviceName,
				String serviceVersion) {
			super(serverUrl);
			// super.setPath is called directly because this class overrides setPath to append. The
			// layout is api/version when the name is api, otherwise services/name/version, so name
			// news and version v1 give services/news/v1.
			if (PATH_DIR_API.equals(serviceName)) {
				super.setPath(PATH_DIR_API, serviceVersion);
			} else {
				super.setPath(PATH_DIR_SERVICES, serviceName, serviceVersion);
			}
			mClient = client;
			mAPIKey = apiKey;
			mAPISecret = apiSecret;
		}


		@Override
		public String build() {
			Uri.Builder builder = Uri.parse(getServerUrl()).buildUpon();
			String main_path = builder.build().getPath();
			String path = buildPathAndQuery();
			
			if (!TextUtils.isEmpty(main_path)) {
				path = main_path + path;
			}

			long curTimeMillis = System.currentTimeMillis();
			String value = generateAuthorizationHeader(path, mAPISecret,
					curTimeMillis);

			// The apikey and t parameters are added only after the path was taken for signing, so
			// they are not part of the signed text. The same timestamp goes into both.
			addQuery(QUERY_API_KEY, mAPIKey);
			addQuery(QUERY_TIMESTAMP, curTimeMillis);

			String url = super.build();
			// The hash is stored under the exact URL string returned, which prepareRequest later
			// uses as the lookup key.
			mClient.putAuthorization(url, value);
			return url;
		}

		// the service prefix is fixed in the constructor, further segments are appended after it
		@Override
		public void setPath(Object... path) {
			appendPath(path);
		}
	}

	// ====================================================================================================
	// Constructor
	// ----------------------------------------------------------------------------------------------------
	protected MoboTapWebServiceClient(String apiKey, String apiSecret,
			String version) {
		this(apiKey, apiSecret, PATH_DIR_API, version);
	}

	/**
	 * Registers the new client so update() reaches it. Its server URL is whatever SERVER_URL holds
	 * at construction time.
	 */
	protected MoboTapWebServiceClient(String apiKey, String apiSecret,
			String name, String version) {
		super(SERVER_URL);
		mAPIKey = apiKey;
		mAPISecret = apiSecret;
		mServiceName = name;
		mServiceVersion = version;
		MOBOTAP_SERVICE_CLIENTS.add(this);
	}

	@Override
	protected void finalize() throws Throwable {
		MOBOTAP_SERVICE_CLIENTS.remove(this);
		super.finalize();
	}

	// ====================================================================================================
	// Variables
	// ----------------------------------------------------------------------------------------------------
	private final HashMap<String, String> mAuthTable = new HashMap<String, String>();
	private final String mAPIKey;
	private final String mAPISecret;
	private final String mServiceName;
	private final String mServiceVersion;

	// ====================================================================================================
	// Methods for setters/getters
	// ----------------------------------------------------------------------------------------------------
	public final String getServiceName() {
		return mServiceName;
	}

	public final String getServiceVersion() {
		return mServiceVersion;
	}

	protected final String getAPIKey() {
		return mAPIKey;
	}

	protected final String getAPISecret() {
		return mAPISecret;
	}

	/**
	 * Uses remove, not get, so each stored authorization is handed out once, and a URL with no
	 * entry yields null.
	 */
	protected final String getAuthorization(String url) {
		synchronized (mAuthTable) {
			return mAuthTable.remove(url);
		}
	}

	// ====================================================================================================
	// Methods for/from SuperClass/Interfaces
	// ----------------------------------------------------------------------------------------------------
	@Override
	protected boolean isDummySSL() {
		return false;
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder() {
		return newUrlBuilder(mServiceVersion, false);
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder(boolean dummySSL) {
		return newUrlBuilder(mServiceVersion, dummySSL);
	}

	/**
	 * Builds a URL for this client's service name but with a different version, without dummySSL.
	 */
	protected WebServiceUrlBuilder newUrlBuilder(String version) {
		return newUrlBuilder(version, false);
	}

	protected WebServiceUrlBuilder newUrlBuilder(String version, boolean dummySSL) {
		String url = getServerUrl();
		if (dummySSL && url.startsWith("http:")) {
			url = url.replaceFirst("http", "https");
		}
		return new MoboTapWebServiceUrlBuilder(this, mAPIKey, mAPISecret, url, mServiceName, version);
	}

	@Override
	protected final void prepareRequest(HttpRequest request, String url, Object... params) {
		// Finds an entry only if MoboTapWebServiceUrlBuilder.build stored one under this same url
		// string.
		String auth = getAuthorization(url);
		request.addHeader("Authorization", auth);
	}

	protected final void putAuthorization(String url, String authorization) {
		synchronized (mAuthTable) {
			// A later build that produces the same URL string replaces the earlier entry.
			mAuthTable.put(url, authorization);
		}
	}

}
