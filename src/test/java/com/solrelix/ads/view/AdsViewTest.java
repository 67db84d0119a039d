/*
 * Opens LocalSongsActivity and checks the AdsView slot in its window. find() searches the view
 * tree depth first for the slot. The test then waits until the slot holds a single MobFoxView
 * child with non-empty text and checks that child's text. Last, it gathers the INFO lines logged
 * under the "AdsView" tag and expects both the runnable message and the load-success message among
 * them.
 */
package com.solrelix.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.TextView;

import com.galbeto.music.activities.LocalSongsActivity;
import com.mobfox.sdk.MobFoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;

/** The ad settings (raw/mobotap_config) give only MobFox an id, so the slot falls through to it. */
@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {

	@Test
	public void theSongsScreensSlotShowsTheFirstNetworkWithAnAdAndItsListenerRuns() {
		Host host = new Host();
		LocalSongsActivity songs = Robolectric.buildActivity(LocalSongsActivity.class).setup().get();
		AdsView slot = find(songs.getWindow().getDecorView());
		host.until(() -> slot.getChildCount() == 1 && slot.getChildAt(0) instanceof MobFoxView
				&& ((TextView) slot.getChildAt(0)).length() > 0);
		assertEquals("Ad (MobFox stand-in, TEST)", ((TextView) slot.getChildAt(0)).getText().toString());

		List<String> log = new ArrayList<>();
		// Only INFO entries are kept, so messages at other levels under the same tag are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsView")) {
			if (item.type == Log.INFO) {
				log.add(item.msg);
			}
		}
		// The collected lines are the failure message, so a failing run shows what was actually
		// logged.
		assertTrue(log.toString(), log.contains("inmobi runnable....") && log.contains("bannerLoadSucceeded...."));
	}

	/**
	 * Depth-first, returning the first AdsView in child order. It returns null if the tree has
	 * none.
	 */
	private static AdsView find(android.view.View view) {
		if (view instanceof AdsView) {
			return (AdsView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				AdsView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
