/*
 * Robolectric tests that subscribe an address through the SDK against the local stub server. They
 * check what the server received and what the manager remembers. Before each test, setUp starts
 * the stub, fixes the device ID and then initializes the SDK.
 */
package com.dormerex.sdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import great.app.luck.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {

	private Context mContext;
	private Boolean mResult;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		mContext = RuntimeEnvironment.getApplication();
		// a device has an Android ID, which the subscription sends as its guid
		Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		SubscriptionApplication.initSubscriptionSDK(mContext);
	}

	private boolean subscribe(String email) throws InterruptedException {
		SubscriptionManager manager = SubscriptionManager.getInstance(mContext);
		// mResult is cleared before each call, so a null after the wait means no callback came,
		// and assertNotNull fails.
		mResult = null;
		manager.setSubscribeListener(new SubscriptionManager.SubscriptionListener() {
			public void onSubscribeComplete(boolean success) {
				mResult = success;
			}

			public void onSubscribeBegin() {
			}

			public void onSubscribeCancel() {
			}
		});
		manager.startSubscribe(email, "product", null);
		// Polls up to 200 times at 50 ms, about 10 seconds in all, idling the main looper each
		// time so callbacks posted there can run.
		for (int i = 0; i < 200 && mResult == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(mResult);
		return mResult;
	}

	@Test
	public void subscribingPostsTheAddressAndRemembersIt() throws Exception {
		assertTrue(subscribe("reader@example.com"));
		assertTrue(StubServer.SUBSCRIBERS.contains("reader@example.com"));
		assertEquals("reader@example.com", SubscriptionManager.getInstance(mContext).getSubscribedEmail());
	}

	@Test
	public void anInvalidAddressIsNotSentAndFails() throws Exception {
		// An address without an @ is expected to fail without ever reaching the stub's subscriber
		// set.
		assertFalse(subscribe("not-an-address"));
		assertFalse(StubServer.SUBSCRIBERS.contains("not-an-address"));
	}
}
