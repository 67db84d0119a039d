package com.tortanor.music.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches pages for the search, lyric and cover providers. It goes through HttpURLConnection, so
 * the JVM's http.proxyHost/http.proxyPort settings apply.
 */
public class HttpClient {

	private static final int TIMEOUT = 15000;
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

	/** The body decoded with the charset that the response names (UTF-8 when none); null on any failure. */
	public static String getUrlAsString(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			String type = connection.getContentType();
			Matcher m = CHARSET.matcher(type == null ? "" : type);
			return new String(body.toByteArray(), m.find() ? Charset.forName(m.group(1)) : Charset.forName("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
