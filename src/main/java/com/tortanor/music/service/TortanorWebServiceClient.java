package com.tortanor.music.service;

import android.text.TextUtils;

import java.util.ArrayList;

public abstract class TortanorWebServiceClient extends JsonWebServiceClient {
	public static final String KEY_PROP_SERVER = "tortanor.server";

	/**
	 * This is evaluated at class load, from the "tortanor.server" system property. It falls back to
	 * the built-in URL when the property is unset or empty.
	 */
	protected static String SERVER_URL = initServerUrl();

	private static final ArrayList<TortanorWebServiceClient> MOBOTAP_SERVICE_CLIENTS = new ArrayList<TortanorWebServiceClient>();

	private static String initServerUrl() {
		String url = System.getProperty(KEY_PROP_SERVER);

		if (TextUtils.isEmpty(url)) {
			url = "http://media-server.example";
		}

		return url;
	}

	/**
	 * Re-reads the property and pushes the new URL to every registered client. Clients created
	 * later pick it up through SERVER_URL.
	 */
	public static final void update() {
		final String newUrl = initServerUrl();
		SERVER_URL = newUrl;

		for (TortanorWebServiceClient client : MOBOTAP_SERVICE_CLIENTS) {
			client.setServerUrl(newUrl);
		}
	}

	public TortanorWebServiceClient(String serverUrl) {
		super(serverUrl);
		// Every instance registers itself here so that update() can reach it.
		MOBOTAP_SERVICE_CLIENTS.add(this);
	}

	public TortanorWebServiceClient() {
		this(SERVER_URL);
	}

	@Override
	protected void finalize() throws Throwable {
		MOBOTAP_SERVICE_CLIENTS.remove(this);
		super.finalize();
	}
}
