/*
 * Turns server responses into org.json objects and arrays, and sends JSON bodies, on top of the
 * string-based fetching and posting it inherits. Each fetch or decode method gets raw text,
 * filters out empty or literal "null" bodies, then parses it. A parse failure is logged and
 * returns null instead of throwing. The post overloads turn their content into a string and hand
 * it to the inherited string versions. The static addProperty helpers write one key and its value
 * into a JSONStringer.
 */
package com.tortanor.music.service;

import android.text.TextUtils;

import com.galbeto.music.util.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 *  从web上获取的JSON解析库
 *
 */
public abstract class JsonWebServiceClient extends WebServiceClient {
    private static final String TAG = JsonWebServiceClient.class.getSimpleName();

    /**
     * The key is written before the value, so the stringer must already be inside an open object
     * or JSONStringer throws JSONException.
     */
    public static final void addProperty(final JSONStringer stringer,
                                         final String name, final Object value) throws JSONException {
        stringer.key(name);
        stringer.value(value);
    }

    public static final void addProperty(final JSONStringer stringer,
                                         final String name, final boolean value) throws JSONException {
        stringer.key(name);
        stringer.value(value);
    }

    /**
     * JSONStringer rejects NaN and infinite doubles with a JSONException.
     */
    public static final void addProperty(final JSONStringer stringer,
                                         final String name, final double value) throws JSONException {
        stringer.key(name);
        stringer.value(value);
    }

    public static final void addProperty(final JSONStringer stringer,
                                         final String name, final long value) throws JSONException {
        stringer.key(name);
        stringer.value(value);
    }

    /**
     * Returns null for an empty or null body and for text that is not a JSON object, so callers
     * must check for null.
     */
    public static final JSONObject decodeEntityAsJSONObject(final HttpEntity entity) {
        final String s = decodeEntityAsString(entity);
        JSONObject json = null;

        if (!TextUtils.isEmpty(s)) {
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse string as JSON object.");
                Log.e(TAG, "Ordinary JSON: %s", s);
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Unlike getUrlAsJSONArray, the literal text "null" is not special here, so it fails to parse
     * and gives null.
     */
    public static final JSONArray decodeEntityAsJSONArray(final HttpEntity entity) {
        final String s = decodeEntityAsString(entity);
        JSONArray json = null;

        if (!TextUtils.isEmpty(s)) {
            try {
                json = new JSONArray(s);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse string as JSON object.");
                Log.e(TAG, "Ordinary JSON: %s", s);
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Compared ignoring case, so "NULL" and "Null" also count as a missing result.
     */
    private static final String NULL = "null";

    public JsonWebServiceClient(final String serverUrl) {
        super(serverUrl);
    }

    protected final JSONObject getUrlAsJSONObject(final String url) {
        final String s = getUrlAsString(url);
        JSONObject obj = null;

        // An empty body and a literal null both skip parsing and leave obj null, with a warning
        // instead of an error.
        if (!TextUtils.isEmpty(s) && !NULL.equalsIgnoreCase(s)) {
            try {
                obj = new JSONObject(s);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse string as JSON object.");
                Log.e(TAG, "Ordinary JSON: %s", s);
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "The returned JSON is \"%s\".", (s == NULL ? "<null>" : s));
        }

        return obj;
    }

    protected final JSONArray getUrlAsJSONArray(final String url) {
        final String s = getUrlAsString(url);
        JSONArray ary = null;
        Log.d(TAG, "recommendation json string:" + s);

        // A null string returns a null array, while "" or "null" falls through to an empty array,
        // so callers can tell the two cases apart.
        if (s != null) {
            String json = s;

            // An empty or "null" response is treated as an empty array.
            if ("".equals(json) || NULL.equalsIgnoreCase(json)) {
                Log.w(TAG, "The returned JSON is \"%s\".", (json == NULL ? "<null>" : json));
                // For example, a body of "NULL" becomes "[]" and parses to an array of length 0.
                json = "[]";
            }

            try {
                ary = new JSONArray(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse string as JSON array.");
                Log.e(TAG, "Ordinary JSON: %s", json);
                e.printStackTrace();
            }
        }

        return ary;
    }

    /**
     * The builder is checked before build() is called so a missing builder fails at once, not as a
     * null dereference.
     */
    protected final JSONArray getUrlBuilderAsJSONArray(final WebServiceUrlBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Url builder must not be null");
        }

        return getUrlAsJSONArray(builder.build());
    }

    protected final boolean postContent(final String url, final JSONStringer content) {
        return postContent(url, content.toString());
    }

    protected final boolean postContent(final String url, final JSONObject content) {
        return postContent(url, content.toString());
    }

    protected final boolean postContent(final String url, final JSONArray content) {
        return postContent(url, content.toString());
    }

    /**
     * The map is wrapped in one JSONObject and then sent through the JSONObject overload, which
     * serializes it.
     */
    protected final boolean postContent(final String url, final Map<?, ?> content) {
        return postContent(url, new JSONObject(content));
    }

    /**
     * These overloads return the response entity instead of a success flag, and serialize the
     * content the same way.
     */
    protected final HttpEntity postContentForEntity(final String url, final JSONStringer content) {
        return postContentForEntity(url, content.toString());
    }

    protected final HttpEntity postContentForEntity(final String url, final JSONObject content) {
        return postContentForEntity(url, content.toString());
    }

    protected final HttpEntity postContentForEntity(final String url, final JSONArray content) {
        return postContentForEntity(url, content.toString());
    }

    protected final HttpEntity postContentForEntity(final String url, final Map<?, ?> content) {
        return postContentForEntity(url, new JSONObject(content));
    }

}
