/*
 * Base for clients of a signed JSON web service: it builds request URLs under a shared server
 * address, signs each one, and attaches the signature when the request is sent. The static server
 * URL comes from a system property. update() re-reads that property and pushes the result to every
 * live client held in a weak registry. newUrlBuilder returns a builder whose build() computes an
 * MD5 signature over timestamp, path and secret, adds the API key and timestamp as queries, and
 * stores the signature in the client's table keyed by the final URL string. prepareRequest later
 * removes that entry and sends it as the Authorization header, so a URL must be built by this
 * client's builder before it is requested.
 */
package com.tortanor.music.dormerex.service;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import android.net.Uri;
import android.text.TextUtils;

import com.tortanor.music.service.JsonWebServiceClient;
import com.tortanor.music.service.SecurityUtil;
import com.tortanor.music.service.WebServiceUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.json.JSONArray;

public abstract class MoboTapWebServiceClient extends JsonWebServiceClient {
    public static final String KEY_PROP_SERVER = "dormerex.server";

    protected static final String PATH_DIR_API = "api";
    protected static final String PATH_DIR_SERVICES = "services";

    protected static final String PROP_APPLICATION_NAME = "applicationName";
    protected static final String PROP_APP_NAME = "appName";
    protected static final String PROP_CREATE_TIME = "createTime";
    protected static final String PROP_CREATION_DATE = "creationDate";
    protected static final String PROP_CREATOR = "creator";
    protected static final String PROP_DESCRIPTION = "description";
    protected static final String PROP_DISPLAY_TEXT = "displayText";
    protected static final String PROP_ICON = "icon";
    protected static final String PROP_ID = "id";
    protected static final String PROP_IS_ACTIVE = "isActive";
    protected static final String PROP_LAST_MODIFIED = "lastModified";
    protected static final String PROP_NAME = "name";
    protected static final String PROP_PACKAGE_NAME = "packageName";
    protected static final String PROP_SORT_ORDER = "sortOrder";
    protected static final String PROP_TIMESTAMP = "timestamp";
    protected static final String PROP_TITLE = "title";
    protected static final String PROP_TYPE = "type";

    protected static final String QUERY_API_KEY = "apikey";
    protected static final String QUERY_CHECKSUM = "vccs";
    protected static final String QUERY_COUNT = "count";
    protected static final String QUERY_END_INDEX = "endIndex";
    protected static final String QUERY_LENGTH = "vcl";
    protected static final String QUERY_PACKAGE_NAME = "pname";
    protected static final String QUERY_QUERY = "query";
    protected static final String QUERY_RESULT_SIZE = "resultSize";
    protected static final String QUERY_SORT_ORDER = "sortOrder";
    protected static final String QUERY_START_INDEX = "startIndex";
    protected static final String QUERY_TIMELINE = "timeline";
    protected static final String QUERY_TIMESTAMP = "t";

    // Held weakly, so an abandoned client can be freed; synchronized for update() and constructors.
    private static final Set<MoboTapWebServiceClient> MOBOTAP_SERVICE_CLIENTS = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MoboTapWebServiceClient, Boolean>()));

    /**
     * Read once at class load. Constructors pass the value current at that moment to the base
     * class, so later changes reach existing clients only through update().
     */
    protected static String SERVER_URL = initServerUrl();

    /**
     * The static field is assigned before the loop so clients created afterwards start from the
     * same server. Iterating a synchronized set needs its lock held, and holding it also keeps
     * constructors from registering mid-loop.
     */
    protected static final void update() {
        String server = initServerUrl();
        SERVER_URL = server;
        synchronized (MOBOTAP_SERVICE_CLIENTS) {
            for (MoboTapWebServiceClient client : MOBOTAP_SERVICE_CLIENTS) {
                client.setServerUrl(server);
            }
        }
    }

    /**
     * Falls back to the built-in default when the property is unset or empty, so the result is
     * never null or empty.
     */
    private static String initServerUrl() {
        String serverUrl = System.getProperty(KEY_PROP_SERVER);
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "http://api.backend.example";
        }

        return serverUrl;
    }

    /**
     * Returns an empty array, never null, for a null input; entries keep their JSON order.
     */
    protected static final String[] parseStringArray(JSONArray jsonArray) {
        List<String> array = new ArrayList<String>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int idx = 0; idx < length; ++idx) {
                String value = jsonArray.optString(idx);
                if (value != null) {
                    array.add(value);
                }
            }
        }
        return array.toArray(new String[array.size()]);
    }

    /**
     * Example: now 1000, path "/api/v1/items?q=a" and secret S give "1000/API/V1/ITEMS?Q=AS"
     * before hashing, and the hex digest is upper-cased too. Case is folded on the path and query
     * only, not on the secret, and the timestamp is in milliseconds.
     */
    private static final String generateAuthorizationHeader(String pathAndQuery,
            String apiSecret,
            long now) {
        String value = now + pathAndQuery.toUpperCase(Locale.US) + apiSecret;
        value = SecurityUtil.md5String(value).toUpperCase(Locale.US);
        return value;
    }

    /**
     * The three paging helpers serve endpoints that take a page as start plus count, start plus
     * resultSize, or start plus an end index; all write startIndex first.
     */
    protected static final void appendPagingQueries(WebServiceUrlBuilder builder, int startIndex, int count) {
        builder.addQuery(QUERY_START_INDEX, startIndex);
        builder.addQuery(QUERY_COUNT, count);
    }

    protected static final void appendPagingQueries2(WebServiceUrlBuilder builder, int startIndex, int resultSize) {
        builder.addQuery(QUERY_START_INDEX, startIndex);
        builder.addQuery(QUERY_RESULT_SIZE, resultSize);
    }

    protected static final void appendPagingQueries3(WebServiceUrlBuilder builder, int startIndex, int endIndex) {
        builder.addQuery(QUERY_START_INDEX, startIndex);
        builder.addQuery(QUERY_END_INDEX, endIndex);
    }

    /**
     * Adds the body's byte length and its MD5 string as queries, so content must be non-null.
     * Calling this before build() puts both values inside the signed path and query.
     */
    protected static void appendContentChecksum(WebServiceUrlBuilder builder, byte[] content) {
        String checksum = SecurityUtil.md5String(content);
        builder.addQuery(QUERY_LENGTH, content.length);
        builder.addQuery(QUERY_CHECKSUM, checksum);
    }

    private final String mAPIKey;
    private final String mAPISecret;
    private final String mServiceName;
    private final String mServiceVersion;

    /**
     * Maps each built URL string to its signature until prepareRequest consumes it; every access
     * synchronizes on the map itself.
     */
    private final HashMap<String, String> mAuthTable = new HashMap<String, String>();

    /**
     * Uses the "api" service name, so URLs take the form api/<version> instead of
     * services/<name>/<version>.
     */
    protected MoboTapWebServiceClient(String apiKey, String apiSecret, String serviceVersion) {
        super(SERVER_URL);
        mAPIKey = apiKey;
        mAPISecret = apiSecret;
        mServiceName = PATH_DIR_API;
        mServiceVersion = serviceVersion;
        MOBOTAP_SERVICE_CLIENTS.add(this);
    }

    protected MoboTapWebServiceClient(String apiKey, String apiSecret,
            String serviceName, String serviceVersion) {
        super(SERVER_URL);
        mAPIKey = apiKey;
        mAPISecret = apiSecret;
        mServiceName = serviceName;
        mServiceVersion = serviceVersion;
        MOBOTAP_SERVICE_CLIENTS.add(this);
    }

    /**
     * Removes the registration when the collector finalizes the client.
     */
    @Override
    protected void finalize() throws Throwable {
        MOBOTAP_SERVICE_CLIENTS.remove(this);
        super.finalize();
    }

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
     * Removes rather than reads, so each stored signature is handed out once; a URL with no entry
     * yields null.
     */
    protected final String getAuthorization(String urlAsString) {
        final HashMap<String, String> table = mAuthTable;
        synchronized (table) {
            return table.remove(urlAsString);
        }
    }

    @Override
    protected boolean isDummySSL() {
        return false;
    }

    @Override
    protected WebServiceUrlBuilder newUrlBuilder() {
        return newUrlBuilder(mServiceVersion, false);
    }

    @Override
    protected WebServiceUrlBuilder newUrlBuilder(boolean https) {
        return newUrlBuilder(mServiceVersion, https);
    }

    protected WebServiceUrlBuilder newUrlBuilder(String version) {
        return newUrlBuilder(version, false);
    }

    protected WebServiceUrlBuilder newUrlBuilder(String version, boolean https) {
        String serverUrl = getServerUrl();
        if (https && serverUrl.startsWith("http:")) {
            serverUrl = serverUrl.replaceFirst("http", "https");
        }
        return new MoboTapWebServiceUrlBuilder(this, mAPIKey, mAPISecret, serverUrl, mServiceName, version);
    }

    /**
     * Looks the header value up by the exact URL string, so it depends on build() having stored it
     * for that string.
     */
    @Override
    protected final void prepareRequest(HttpRequest request, String urlAsString, Object... args) {
        String authorization = getAuthorization(urlAsString);
        request.addHeader("Authorization", authorization);
    }

    protected final void putAuthorization(String urlAsString, String authorization) {
        final HashMap<String, String> table = mAuthTable;
        synchronized (table) {
            table.put(urlAsString, authorization);
        }
    }

    /**
     * Builder that fixes the service path at construction and signs URLs on build; later setPath
     * calls extend that base instead of replacing it.
     */
    protected static class MoboTapWebServiceUrlBuilder extends WebServiceUrlBuilder {
        private final MoboTapWebServiceClient mClient;
        private final String mAPIKey;
        private final String mAPISecret;

        protected MoboTapWebServiceUrlBuilder(MoboTapWebServiceClient client,
                String apiKey, String apiSecret,
                String serverUrl, String serviceName, String serviceVersion) {
            super(serverUrl);
            // Service name "api" gives api/<version>; any other name gives
            // services/<name>/<version>, e.g. services/tapler/v1. super.setPath is used here
            // because this class's setPath only appends.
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
            Uri serverUri = Uri.parse(getServerUrl());
            String serverPath = serverUri.getPath();
            String urlPath = buildPathAndQuery();
            if (!TextUtils.isEmpty(serverPath)) {
                urlPath = new StringBuilder(serverPath).append(urlPath).toString();
            }

            // The signature is taken before apikey and t are added, so those two queries are not
            // part of the signed string; the same now value goes into both.
            long now = System.currentTimeMillis();
            String authorization = generateAuthorizationHeader(urlPath, mAPISecret, now);
            addQuery(QUERY_API_KEY, mAPIKey);
            addQuery(QUERY_TIMESTAMP, now);

            // The signature is stored under the final string, including apikey and t, which is the
            // exact string callers then request.
            String urlAsString = super.build();
            mClient.putAuthorization(urlAsString, authorization);

            return urlAsString;
        }

        @Override
        public void setPath(Object... elements) {
            // Appends to the service path instead of replacing it.
            appendPath(elements);
        }
    }
}
