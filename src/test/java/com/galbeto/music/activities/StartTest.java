/*
 * Checks the first-launch agreement flow of LicenseActivity and the two navigation buttons on
 * MainActivity, reading each started activity from its Robolectric shadow. On a first launch
 * btn_next reveals the agree and disagree buttons. Agreeing starts SubscriptionActivity for a
 * result, and an OK result leads on to MainActivity. A LicenseActivity built later in the same
 * test no longer has btn_next and goes straight to MainActivity, so the agreement must outlive the
 * first activity.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import great.app.luck.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Takes the next started intent off the queue, so calling it twice reads two different starts.
	 * It throws if nothing was started.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theLicenceGatesTheFirstLaunchAndIsRememberedAfterAgreeing() {
		LicenseActivity first = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		// The agree button only exists after btn_next has been pressed.
		assertNull(first.findViewById(R.id.btnAgree));
		first.findViewById(R.id.btn_next).performClick();
		first.findViewById(R.id.btnAgree).performClick();
		Intent subscription = shadowOf(first).getNextStartedActivity();
		assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
		// Feeding the result back is what triggers the move on to MainActivity.
		shadowOf(first).receiveResult(subscription, Activity.RESULT_OK, new Intent());
		assertEquals(MainActivity.class.getName(), next(first));

		LicenseActivity second = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertNull(second.findViewById(R.id.btn_next));
		assertEquals(MainActivity.class.getName(), next(second));
	}

	@Test
	public void disagreeingClosesWithoutGoingOn() {
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		license.findViewById(R.id.btn_next).performClick();
		license.findViewById(R.id.btnDisagree).performClick();
		assertTrue(license.isFinishing());
		// A null intent shows that disagreeing started nothing.
		assertNull(shadowOf(license).getNextStartedActivity());
	}

	@Test
	public void theHomeButtonsOpenTheLocalAndOnlineParts() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(home.findViewById(R.id.home_title));
		home.findViewById(R.id.btn_home_local).performClick();
		assertEquals("com.galbeto.music.activities.LocalActivity", next(home));
		home.findViewById(R.id.btn_home_search).performClick();
		assertEquals("com.galbeto.music.activities.OnlineActivity", next(home));
	}
}
