/*
 * Implements the subscription service as one shared client on top of the inherited web service
 * client. Each operation gets a URL builder from newUrlBuilder, appends a single path segment and
 * builds the URL. It then packs the arguments into a SubscriptionInfo, turns that into a JSON body
 * and posts it. subscribe and unsubscribe return the boolean from postContent, while isSubscribed
 * decodes the response entity as a boolean. init must be called before getInstace.
 */
package com.dormerex.sdk.subscription.service.subscription;

import android.os.Bundle;

import com.dormerex.sdk.subscription.model.SubscriptionInfo;
import com.dormerex.sdk.subscription.service.MoboTapWebServiceClient;
import com.dormerex.sdk.subscription.service.WebServiceUrlBuilder;
import com.dormerex.sdk.subscription.util.Log;

import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SubscriptionServiceClient extends MoboTapWebServiceClient
	implements SubscriptionService {

	private static final String TAG = SubscriptionServiceClient.class.getSimpleName();
	
	/**
	 * Set by the first init call and never cleared; both static accessors are synchronized on the
	 * class, so at most one client is created.
	 */
	private static SubscriptionServiceClient sIntance;
	
	/**
	 * These strings appear verbatim as keys in the serialized request body, so renaming one
	 * changes what is sent.
	 */
	private static final String PROP_PRODUCT_KEY = "productKey";
	private static final String PROP_EMAIL = "email";
	private static final String PROP_GUID = "guid";
	private static final String PROP_DATA_CONTEXT = "dataContext";
	
	/**
	 * Builds the JSON request body; returns an empty string for a null info or when building
	 * throws JSONException (logged), so callers may post an empty body.
	 */
	private static String serializeSubscriptionInfo(SubscriptionInfo subInfo) {
		if (subInfo == null) {
			return "";
		}

		JSONStringer json = null;
		String result = "";

		try {
			json = new JSONStringer();
			json.object();

			addProperty(json, PROP_EMAIL, subInfo.getEmail());
			addProperty(json, PROP_PRODUCT_KEY, subInfo.getProductKey());
			addProperty(json, PROP_GUID, subInfo.getGuid());

			Bundle dataContext = subInfo.getExtras();
			if (dataContext != null) {
				// The dataContext key is written only when extras exist, so without extras the key
				// is absent rather than an empty object.
				json.key(PROP_DATA_CONTEXT).object();

				Set<String> keySet = dataContext.keySet();
				// Entries follow the Bundle's key-set order; for example, extras holding plan
				// "pro" yield "dataContext":{"plan":"pro"}.
				for (String key : keySet) {
					// Values are wrapped as JSONObject does, so arrays, collections and other
					// java types serialize too.
					json.key(key).value(JSONObject.wrap(dataContext.get(key)));
				}

				json.endObject();
			}

			json.endObject();

			result = json.toString();
		} catch (JSONException e) {
			Log.e(TAG, "cannot serialize the subscription: %s", e);
		}

		return result;
	}
	
	/**
	 * Returns the client created by init, and throws IllegalArgumentException while init has not
	 * run.
	 */
	public static final synchronized SubscriptionServiceClient getInstace() {
		if (sIntance == null) {
			throw new IllegalArgumentException("Call MarketServiceClient.init(String, String) first.");
		}
		return sIntance;
	}
	
	/**
	 * Only the first call creates the client; later calls return that same client and ignore their
	 * key and secret.
	 */
	public static final synchronized SubscriptionServiceClient init(String apiKey, String apiSecret) {
		if (sIntance == null) {
			sIntance = new SubscriptionServiceClient(apiKey, apiSecret);
		}
		return sIntance;
	}
	
	private SubscriptionServiceClient(String apiKey, String apiSecret) {
		super(apiKey, apiSecret, SERVICE_NAME, SERVICE_VERSION_1);
	}
	
	@Override
	public boolean subscribe(String productKey, String email, String guid,
			Bundle dataContext) {
		
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_SUBSCRIBE);
		String url = urlBuilder.build();
		
		// subscribe is the only operation that passes a guid and a data context, and it logs both
		// the body and the URL at debug level before posting.
		SubscriptionInfo subInfo = new SubscriptionInfo(productKey, email, guid, dataContext);
		String content = serializeSubscriptionInfo(subInfo);
		
		Log.d(TAG, content);
		Log.d(TAG, url);
		
		return postContent(url, content);
	}
	
	@Override
	public boolean unsubscribe(String productKey, String email) {
		
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_UNSUBSCRIBE);
		String url = urlBuilder.build();
		
		// Uses the two-argument SubscriptionInfo, so no guid or extras are passed in.
		SubscriptionInfo subInfo = new SubscriptionInfo(productKey, email);
		String content = serializeSubscriptionInfo(subInfo);
		
		final boolean success = postContent(url, content);
		
		return success;
	}

	@Override
	public boolean isSubscribed(String productKey, String email) {
		
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(API_PATH_VALIDATE);
		String url = urlBuilder.build();
		
		SubscriptionInfo subInfo = new SubscriptionInfo(productKey, email);
		String content = serializeSubscriptionInfo(subInfo);
		
		// Unlike the other calls, this keeps the response entity, and decodeEntityAsBoolean turns
		// it into the answer.
		HttpEntity entity = postContentForEntity(url, content);
		final boolean result = decodeEntityAsBoolean(entity);

		return result;
	}

}
