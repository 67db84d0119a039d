package com.tortanor.music.service;

/** The media server's URL builder: the subscription SDK's, under this package. */
public class WebServiceUrlBuilder extends com.dormerex.sdk.subscription.service.WebServiceUrlBuilder {

	public WebServiceUrlBuilder(String serverUrl) {
		super(serverUrl);
	}
}
