/*
 * Checks two dialogs that MainActivity opens. The about menu item opens AboutDialog. Its button1
 * replaces it with the TopAppUI dialog, whose WebView loads the more-apps page. Links to .apk
 * files are downloaded into Host.storage() and handed to the package installer through a view
 * intent started from the application context. Other links are consumed by the client even when no
 * app can take them. A back key press on the home screen opens ExitDialog, where button3 only
 * closes the dialog and button1 finishes the activity.
 */
package com.telnotra.more.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.view.AboutDialog;
import com.galbeto.music.view.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import great.app.luck.Host;
import great.app.luck.R;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	@Test
	public void aboutOpensTheMoreAppsPageAndAPackageItLinksDownloadsToTheInstaller() {
		Host host = new Host();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		about.findViewById(R.id.button1).performClick();
		// Settling runs the posted work that swaps the about dialog for the more-apps dialog.
		host.settle();

		Dialog moreApps = ShadowDialog.getLatestDialog();
		assertTrue(moreApps instanceof TopAppUI && moreApps.isShowing() && !about.isShowing());
		WebView page = findWebView(moreApps.getWindow().getDecorView());
		assertEquals("http://www.apps-host.example/static/moreapps.html", shadowOf(page).getLastLoadedUrl());

		String link = "http://www.apps-host.example/static/apps/radio-tuner.apk";
		// Returning true means the client handles the .apk link itself and the WebView does not
		// load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		File apk = new File(Host.storage(), "radio-tuner.apk");
		// The install intent is started from the application, so the wait watches the
		// application's shadow and not the home activity's.
		host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent points at the saved file, and the file has content, so the download finished
		// before the installer was started.
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		// Links that no installed app takes leave the page as it is.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.radio"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "geo:0,0"));

		moreApps.onBackPressed();
		assertTrue(!moreApps.isShowing());
	}

	@Test
	public void backOnTheHomeScreenOpensTheExitDialogWhoseCancelClosesItAndExitFinishes() {
		new Host();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly, with no key dispatch through the window.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog && exit.isShowing());
		exit.findViewById(R.id.button3).performClick();
		// Idling the main looper runs the work that the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing() || home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// getLatestDialog() is now the second exit dialog, opened by the repeated back key.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	/**
	 * Same depth-first search as in AdsViewTest. It returns the first WebView found, or null.
	 */
	private static WebView findWebView(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
