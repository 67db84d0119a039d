/*
 * Holds the data of one subscription request: product key, email, client GUID and optional extras.
 */
package com.dormerex.sdk.subscription.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.dormerex.sdk.subscription.util.StringUtil;

public class SubscriptionInfo {
	private String mProductKey;
	private String mEmail;
	private String mGuid;
	private Bundle mExtras;
	
	/**
	 * Invalid input does not throw. If either value is empty or the email fails
	 * StringUtil.isEmailValid, both fields stay null.
	 */
	public SubscriptionInfo(String productKey,String email){
		if (!TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(email)) {
			if (StringUtil.isEmailValid(email)) {
				mProductKey = productKey;
				mEmail = email;
			}
		}
	}

 
	/**
	 * Same all-or-nothing rule, but a non-empty guid is also required, while extras may be null.
	 * The setters below do no validation at all.
	 */
	public SubscriptionInfo(String productKey, String email,String guid, Bundle extras) {
		if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(email)
				|| !StringUtil.isEmailValid(email) || TextUtils.isEmpty(guid)) {
			return;
		}

		mProductKey = productKey;
		mEmail = email;
		mGuid = guid;
		mExtras = extras;
	}

	public final String getEmail() {
		return mEmail;
	}

	public final void setEmail(String email) {
		mEmail = email;
	}

	public final String getProductKey() {
		return mProductKey;
	}

	public final void setProductKey(String mProductKey) {
		this.mProductKey = mProductKey;
	}

	public final Bundle getExtras() {
		return mExtras;
	}

	public final void setExtras(Bundle extras) {
		mExtras = extras;
	}

	public void setGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getGuid() {
		return mGuid;
	}

}
