/*
 * Sends GET and POST requests through HttpURLConnection, while subclasses add headers to the
 * Apache request object built for each call; execute copies that object's method, headers and body
 * onto the connection. Each answer body is read fully into memory before the connection closes. A
 * map shared under its own lock records the status and headers of URLs registered by
 * rememberResponse. Callers register before the request and collect with forgetResponse after it.
 * String bodies are sent as JSON and read back as UTF-8.
 */
package com.dormerex.sdk.subscription.service;

import com.dormerex.sdk.subscription.util.Log;

import java.io.IOException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of a web service: subclasses build the URLs and sign each request in prepareRequest.
 * A call that fails or answers with a status other than 2xx gives null or false.
 */
public abstract class WebServiceClient {

	private static final String TAG = WebServiceClient.class.getSimpleName();

	private String mServerUrl;

	/** URLs whose answer (status and headers) is kept for forgetResponse. */
	private final java.util.Map<String, HttpResponse> mResponses = new java.util.HashMap<String, HttpResponse>();

	public WebServiceClient(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public final String getServerUrl() {
		return mServerUrl;
	}

	public final void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	protected abstract boolean isDummySSL();

	protected abstract WebServiceUrlBuilder newUrlBuilder();

	protected abstract WebServiceUrlBuilder newUrlBuilder(boolean dummySSL);

	/**
	 * Hook called by execute before the connection opens; any header set here with a non-null
	 * value is copied onto the connection. execute passes no params, and the default adds nothing.
	 */
	protected void prepareRequest(org.apache.http.HttpRequest request, String url, Object... params) {
	}

	/**
	 * UTF-8 is used when the entity names no charset, which holds for the bodies execute returns;
	 * a read failure is logged and gives null.
	 */
	public static String decodeEntityAsString(HttpEntity entity) {
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Failed to read the response: %s", e);
			return null;
		}
	}

	/**
	 * Boolean.parseBoolean ignores case, so " TRUE\n" gives true; null, empty or any other text
	 * gives false.
	 */
	public static boolean decodeEntityAsBoolean(HttpEntity entity) {
		String value = decodeEntityAsString(entity);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/** Sends the request and returns the body of a 2xx answer, or null. */
	private HttpEntity execute(HttpRequestBase request, String url) {
		// Runs first so the headers it sets are on the request before the loop below copies them.
		prepareRequest(request, url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(request.getMethod());
			for (Header header : request.getAllHeaders()) {
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// Only POST reaches this branch; its entity must be non-null, and its content type
			// replaces any Content-Type header copied above.
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntity content = ((HttpEntityEnclosingRequest) request).getEntity();
				connection.setDoOutput(true);
				if (content.getContentType() != null) {
					connection.setRequestProperty("Content-Type", content.getContentType().getValue());
				}
				// Closing the stream ends the upload before the response code is requested.
				try (OutputStream out = connection.getOutputStream()) {
					content.writeTo(out);
				}
			}
			int status = connection.getResponseCode();
			// Integer division picks the stream: 204 / 100 = 2 reads the normal body, while 404 /
			// 100 = 4 reads the error body, which is null when the server sent none.
			InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			synchronized (mResponses) {
				// Only URLs registered by rememberResponse are filled, and only with the status
				// line and headers; the null placeholder, or an earlier answer, is replaced.
				if (mResponses.containsKey(url)) {
					BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
					for (java.util.Map.Entry<String, java.util.List<String>> field : connection.getHeaderFields().entrySet()) {
						// HttpURLConnection lists the status line under a null key, and the status
						// is already in the response built above.
						if (field.getKey() != null) {
							for (String value : field.getValue()) {
								response.addHeader(field.getKey(), value);
							}
						}
					}
					mResponses.put(url, response);
				}
			}
			connection.disconnect();
			// A non-2xx answer is still recorded above, so forgetResponse can report the status of
			// a failed call.
			if (status / 100 != 2) {
				Log.w(TAG, "%s answered %d", url, status);
				return null;
			}
			// The buffered copy stays readable after the disconnect above.
			return new ByteArrayEntity(body);
		} catch (IOException e) {
			Log.e(TAG, "%s failed: %s", url, e);
			return null;
		}
	}

	/** Keeps the answer of the next call to url, for forgetResponse. */
	protected final void rememberResponse(String url) {
		synchronized (mResponses) {
			// The null value marks the URL as wanted, and execute tells it apart from an absent
			// key with containsKey; each URL has one entry, so the last call to finish wins.
			mResponses.put(url, null);
		}
	}

	/** Returns the answer kept for url, or null, and stops keeping it. */
	protected final HttpResponse forgetResponse(String url) {
		synchronized (mResponses) {
			// Gives null both for an unregistered URL and for one whose call got no answer.
			return mResponses.remove(url);
		}
	}

	protected final String getUrlAsString(String url) {
		return decodeEntityAsString(execute(new HttpGet(url), url));
	}

	protected final HttpEntity postContentForEntity(String url, HttpEntity content) {
		HttpPost post = new HttpPost(url);
		post.setEntity(content);
		return execute(post, url);
	}

	protected final HttpEntity postContentForEntity(String url, String content) {
		// ContentType.APPLICATION_JSON encodes the text as UTF-8, and execute sends that type as
		// Content-Type.
		return postContentForEntity(url, new StringEntity(content, ContentType.APPLICATION_JSON));
	}

	protected final HttpEntity postContentForEntity(String url) {
		return postContentForEntity(url, "");
	}

	protected final boolean postContent(String url, String content) {
		// true for any 2xx answer; the body is dropped.
		return postContentForEntity(url, content) != null;
	}

	protected final boolean postContent(String url) {
		return postContentForEntity(url) != null;
	}

	protected final String postContentWithResult(String url, Object content) {
		// String.valueOf turns a null content into the text "null".
		return decodeEntityAsString(postContentForEntity(url, String.valueOf(content)));
	}
}
