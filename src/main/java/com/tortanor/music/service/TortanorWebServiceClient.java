package com.tortanor.music.service;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class TortanorWebServiceClient extends JsonWebServiceClient {
	public static final String KEY_PROP_SERVER = "tortanor.server";

	/**
	 * This is evaluated at class load, from the "tortanor.server" system property. It falls back to
	 * the built-in URL when the property is unset or empty.
	 */
	protected static String SERVER_URL = initServerUrl();

	// Held weakly, so an abandoned client can be freed; synchronized for update() and constructors.
	private static final Set<TortanorWebServiceClient> MOBOTAP_SERVICE_CLIENTS = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<TortanorWebServiceClient, Boolean>()));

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

		synchronized (MOBOTAP_SERVICE_CLIENTS) {
			for (TortanorWebServiceClient client : MOBOTAP_SERVICE_CLIENTS) {
				client.setServerUrl(newUrl);
			}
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
