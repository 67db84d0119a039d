/*
 * Declares the contract of the subscription web service: its name and version, the path segments
 * of its subscribe, unsubscribe and validate endpoints, and three operations that each report a
 * boolean outcome.
 */
package com.dormerex.sdk.subscription.service.subscription;

import android.os.Bundle;

public interface SubscriptionService {

	static final String SERVICE_NAME = "subscription";
	static final String SERVICE_VERSION_1 = "v1";

	static final String API_PATH_SUBSCRIBE = "subscribe";
	static final String API_PATH_UNSUBSCRIBE = "unsubscribe";
	static final String API_PATH_VALIDATE = "subValidate";
	
	boolean subscribe(String productKey, String email, String guid, Bundle dataContext);
	boolean unsubscribe(String productKey, String email);
	boolean isSubscribed(String productKey, String email);
	
}
