/*
 * Adds JSON handling on top of WebServiceClient. Responses fetched as text are parsed into a
 * JSONObject or JSONArray. JSON bodies are turned into strings and posted through the string
 * overloads of the base class. Parse failures are logged together with the raw text and returned
 * as null rather than thrown, so callers must check for null. The addProperty helpers write one
 * key/value pair into a JSONStringer.
 */
package com.dormerex.sdk.subscription.service;

import android.text.TextUtils;

import com.dormerex.sdk.subscription.util.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class JsonWebServiceClient extends WebServiceClient {

	private static final String TAG = JsonWebServiceClient.class
			.getSimpleName();
	private static final String NULL = "null";

	/**
	 * Returns null when the entity decodes to null or an empty string, or when the text is not a
	 * JSON array. decodeEntityAsJSONObject below does the same for objects.
	 */
	public static final JSONArray decodeEntityAsJSONArray(HttpEntity entity) {
		JSONArray array = null;
		String data = decodeEntityAsString(entity);

		if (!TextUtils.isEmpty(data)) {
			try {
				array = new JSONArray(data);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", data);
				e.printStackTrace();
			}
		}

		return array;
	}

	public static final JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
		JSONObject object = null;
		String data = decodeEntityAsString(entity);

		if (!TextUtils.isEmpty(data)) {
			try {
				object = new JSONObject(data);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", data);
				e.printStackTrace();
			}
		}

		return object;
	}

	/**
	 * Writes the key and then the value, so the stringer must already be inside object();
	 * otherwise org.json throws JSONException. The boolean, double and long overloads take the
	 * primitive value directly instead of an Object.
	 */
	public static final void addProperty(JSONStringer jsonStringer, String name,
			Object value) throws JSONException {
		jsonStringer.key(name);
		jsonStringer.value(value);
	}

	public static final void addProperty(JSONStringer jsonStringer, String name,
			boolean value) throws JSONException {
		jsonStringer.key(name);
		jsonStringer.value(value);
	}

	public static final void addProperty(JSONStringer jsonStringer, String name,
			double value) throws JSONException {
		jsonStringer.key(name);
		jsonStringer.value(value);
	}

	public static final void addProperty(JSONStringer jsonStringer, String name,
			long value) throws JSONException {
		jsonStringer.key(name);
		jsonStringer.value(value);
	}


	public JsonWebServiceClient(String serverUrl) {
		super(serverUrl);
	}

	/**
	 * Treats an empty body or the literal text null, in any case, as no object: it logs a warning
	 * and returns null. For example, a body of NULL gives null, while {} gives an empty
	 * JSONObject.
	 */
	protected final JSONObject getUrlAsJSONObject(String url) {
		JSONObject object = null;
		String content = getUrlAsString(url);

		if (TextUtils.isEmpty(content) || NULL.equalsIgnoreCase(content)) {
			Log.w(TAG, "The returned JSON is \"%s\".",
					(content == NULL ? "<null>" : content));
		} else {
			try {
				object = new JSONObject(content);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", content);
				e.printStackTrace();
			}
		}

		return object;
	}

	/**
	 * Unlike the object variant, only a null body yields null. An empty body or the text null
	 * becomes [] and parses to an empty array, so callers can tell a null body from an empty one.
	 */
	protected final JSONArray getUrlAsJSONArray(String url) {
		JSONArray array = null;
		String content = getUrlAsString(url);

		if (content == null) {
			// no content returned
		} else {
			if ("".equals(content) || NULL.equalsIgnoreCase(content)) {
				Log.w(TAG, "The returned JSON is \"%s\".",
						(content == NULL ? "<null>" : content));
				content = "[]";
			}

			try {
				array = new JSONArray(content);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON array.");
				Log.e(TAG, "Ordinary JSON: %s", content);
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Fails fast on a null builder, then fetches the URL the builder produces. For a
	 * MoboTapWebServiceUrlBuilder, that build call also records the request's authorization.
	 */
	protected final JSONArray getUrlBuilderAsJSONArray(
			WebServiceUrlBuilder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("Url builder must not be null");
		}

		return getUrlAsJSONArray(builder.build());
	}


	/**
	 * Each JSON form is converted to its string text and passed to the string overload of the base
	 * class. The Map form is first wrapped in a JSONObject.
	 */
	protected final boolean postContent(String url, JSONStringer content) {
		return postContent(url, content.toString());
	}

	protected final boolean postContent(String url, JSONObject content) {
		return postContent(url, content.toString());
	}

	protected final boolean postContent(String url, JSONArray content) {
		return postContent(url, content.toString());
	}

	protected final boolean postContent(String url, Map<?, ?> content) {
		return postContent(url, new JSONObject(content));
	}

	/**
	 * Applies the same conversions as postContent, but returns the response entity from the string
	 * overload of the base class.
	 */
	protected final HttpEntity postContentForEntity(String url,
			JSONStringer content) {
		return postContentForEntity(url, content.toString());
	}

	protected final HttpEntity postContentForEntity(String url,
			JSONObject content) {
		return postContentForEntity(url, content.toString());
	}

	protected final HttpEntity postContentForEntity(String url,
			JSONArray content) {
		return postContentForEntity(url, content.toString());
	}

	protected final HttpEntity postContentForEntity(String url,
			Map<?, ?> content) {
		return postContentForEntity(url, new JSONObject(content));
	}

}
