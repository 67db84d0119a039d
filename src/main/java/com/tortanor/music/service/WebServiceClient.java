package com.tortanor.music.service;

/**
 * The media server's HTTP client: the subscription SDK's, building this package's URLs; by
 * default from the plain server URL, which the signing clients override.
 */
public abstract class WebServiceClient extends com.dormerex.sdk.subscription.service.WebServiceClient {

	public WebServiceClient(String serverUrl) {
		super(serverUrl);
	}

	@Override
	protected boolean isDummySSL() {
		return false;
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder() {
		return newUrlBuilder(isDummySSL());
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder(boolean dummySSL) {
		String url = getServerUrl();
		return new WebServiceUrlBuilder(dummySSL && url.startsWith("http:") ? url.replaceFirst("http", "https") : url);
	}
}
