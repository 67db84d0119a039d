/*
 * Adds API-key authorization to the base web service client. Every URL built through this client's
 * builder gets apikey and t query parameters. An authorization value computed from the same
 * timestamp and the secret is then stored in a shared map, keyed by the finished URL string. When
 * a request for that URL is prepared, the value is removed from the map and sent as the
 * Authorization header. So a URL must be built through newUrlBuilder before its request is
 * prepared, and each stored value serves one request.
 */
package com.tortanor.music.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.json.JSONArray;

abstract public class AuthorizationWebServiceClient extends TortanorWebServiceClient {

    protected static final String QUERY_API_KEY = "apikey";

    protected static final String QUERY_TIMESTAMP = "t";

    private final String mAPIKey;

    private final String mAPISecret;

    private final HashMap<String, String> mAuthTable = new HashMap<String, String>();

    protected AuthorizationWebServiceClient(String apiKey, String apiSecret) {
        mAPIKey = apiKey;
        mAPISecret = apiSecret;
    }

    /**
     * Keeps the array order. A null array yields an empty String array rather than null.
     */
    protected static final String[] parseStringArray(JSONArray array) {
        final List<String> permissionList = new ArrayList<String>();
        if (array != null) {
            for (int i = 0, count = array.length(); i < count; i++) {
                final String permission = array.optString(i);
                if (permission != null) {
                    permissionList.add(permission);
                }
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * The hash input is the timestamp's decimal digits followed by the secret; timestamp 1000 and
     * secret S hash "1000S". Locale.US keeps the upper-casing independent of the device locale.
     */
    private static final String generateAuthorizationHeader(String apiSecret, long timestamp) {
        return SecurityUtil.md5String(timestamp + apiSecret).toUpperCase(Locale.US);
    }

    protected final String getAPIKey() {
        return mAPIKey;
    }

    protected final String getAPISecret() {
        return mAPISecret;
    }

    @Override
    protected boolean isDummySSL() {
        return false;
    }

    @Override
    protected WebServiceUrlBuilder newUrlBuilder() {
        return newUrlBuilder(false);
    }

    @Override
    protected WebServiceUrlBuilder newUrlBuilder(boolean secure) {
        String url = getServerUrl();
        if (secure && url.startsWith("http:")) {
            url = url.replaceFirst("http", "https");
        }
        return new AuthorizationUrlBuilder(this, mAPIKey, mAPISecret, url);
    }

    @Override
    final protected void prepareRequest(HttpRequest request, String thisUrl, Object... args) {
        // auth is null when no entry exists for thisUrl, which happens if the URL was not built by
        // AuthorizationUrlBuilder or its value was already consumed.
        final String auth = getAuthorization(thisUrl);
        request.addHeader("Authorization", auth);
    }

    protected final void putAuthorization(String url, String auth) {
        synchronized (mAuthTable) {
            mAuthTable.put(url, auth);
        }
    }

    /**
     * Removing rather than reading makes each stored value single-use. If two builds yield the
     * same URL string, the later put overwrites the earlier value.
     */
    protected final String getAuthorization(String url) {
        synchronized (mAuthTable) {
            final String auth = mAuthTable.remove(url);
            return auth;
        }
    }

    protected static class AuthorizationUrlBuilder extends WebServiceUrlBuilder {

        private final AuthorizationWebServiceClient mClient;

        private final String mAPIKey;

        private final String mAPISecret;

        protected AuthorizationUrlBuilder(AuthorizationWebServiceClient client, String apiKey,
                String apiSecret, String baseUrl) {
            super(baseUrl);

            mClient = client;
            mAPIKey = apiKey;
            mAPISecret = apiSecret;
        }

        @Override
        public String build() {
            // One timestamp feeds both the hash and the t parameter, so the server sees matching
            // values.
            final long timestamp = System.currentTimeMillis();
            final String auth = generateAuthorizationHeader(mAPISecret, timestamp);
            addQuery(QUERY_API_KEY, mAPIKey);
            addQuery(QUERY_TIMESTAMP, timestamp);

            // The query parameters are added before super.build so that they are part of the URL.
            // The map entry is stored after it, so its key is exactly the string that
            // prepareRequest later receives.
            final String url = super.build();
            mClient.putAuthorization(url, auth);
            return url;
        }

        @Override
        public void setPath(Object... segements) {
            appendPath(segements);
        }

    }

}
