/*
 * Runs MusicSearchActivity under Robolectric and checks what its list shows for a query. search()
 * starts the screen with a "query" extra and treats the loading spinner leaving VISIBLE as the end
 * of a search. results() reads the adapter's rows, and titles() turns them into sorted,
 * de-duplicated title/artist/album keys. play() is public and static so other tests can reuse it
 * once a search has finished. It taps a row, confirms the dialog, and waits for both the started
 * activity and the playing service before it builds the playback screen.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.tortanor.music.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import great.app.luck.Host;
import great.app.luck.R;

/** The stub song sites (Sogou, Soso, Youdao) and Douban answer from stubs/songs.txt. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Host host;

	/**
	 * Each test gets a new Host, so waits from one test never carry over to the next.
	 */
	@Before
	public void setUp() {
		host = new Host();
	}

	/**
	 * The query goes in through the launch intent, so the search begins during setup() with no
	 * typing. The wait then blocks until the spinner is hidden.
	 */
	public static MusicSearchActivity search(Host host, String query) {
		MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class,
				new Intent().putExtra("query", query)).setup().get();
		// Testing "not VISIBLE" instead of GONE lets the wait end whichever way the activity hides
		// the spinner.
		host.until(() -> search.findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE);
		return search;
	}

	/**
	 * Returns the rows in adapter order and casts each item to Song, so the adapter must hold only
	 * Song items.
	 */
	private static List<Song> results(MusicSearchActivity search) {
		ListView list = search.findViewById(R.id.list_main);
		List<Song> songs = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			songs.add((Song) list.getAdapter().getItem(i));
		}
		return songs;
	}

	/**
	 * The TreeSet sorts and merges equal keys. In the first test nine rows give only three keys,
	 * so the same songs come back from more than one row.
	 */
	private static TreeSet<String> titles(MusicSearchActivity search) {
		TreeSet<String> titles = new TreeSet<>();
		for (Song song : results(search)) {
			titles.add(song.getTitle() + "/" + song.getArtist() + "/" + song.getAlbum());
		}
		return titles;
	}

	/** Taps a result and Play in its dialog; the playback screen opens on the streamed song. */
	public static MediaPlaybackActivity play(Host host, MusicSearchActivity search, int row) {
		ListView list = search.findViewById(R.id.list_main);
		// No row view is passed, only the position, and the same value is used as the id.
		list.performItemClick(null, row, row);
		// The dialog must already be open, because getLatestDialog() returns the last one shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// peekNextStartedActivity() leaves the intent in place, so getNextStartedActivity() below
		// still finds it.
		host.until(() -> shadowOf(search).peekNextStartedActivity() != null);
		host.until(() -> MusicUtils.sService != null && MusicUtils.sService.isPlaying());
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(MediaPlaybackActivity.class.getName(), next.getComponent().getClassName());
		// Building the playback screen from the captured intent gives it the extras the search
		// screen put there.
		return Robolectric.buildActivity(MediaPlaybackActivity.class, next).setup().get();
	}

	@Test
	public void aQueryListsTheMatchingSongsOfEachSiteAndAnotherQueryOthers() {
		MusicSearchActivity search = search(host, "marina vale");
		assertEquals(new TreeSet<>(List.of("Harbour Lights/Marina Vale/Coastlines", "Paper Kites/Marina Vale/Coastlines",
				"Silver Line/Marina Vale/Coastlines")), titles(search));
		// Nine rows are expected, even though there are only three distinct keys.
		assertEquals(9, results(search).size());

		((EditText) search.findViewById(R.id.edit_search)).setText("copper sky");
		search.findViewById(R.id.btn_search).performClick();
		host.until(() -> search.findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE);
		assertEquals(new TreeSet<>(List.of("Copper Sky/The Lanterns/Long Way Round")), titles(search));

		((EditText) search.findViewById(R.id.edit_search)).setText("no such song");
		search.findViewById(R.id.btn_search).performClick();
		host.until(() -> search.findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE);
		// A query with no hits shows the load_result view instead of rows.
		assertEquals(View.VISIBLE, search.findViewById(R.id.load_result).getVisibility());
	}

	@Test
	public void anEmptyQueryGivesTheMessage() {
		// The screen is built with no "query" extra, so it does not search on start.
		MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edit_search)).setText("  ");
		// A query that is only whitespace is turned away before loading begins. That is why the
		// spinner is still GONE right after the click, with no wait.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(search.getString(R.string.tell_search), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.progress_loading).getVisibility());
	}

	@Test
	public void aResultOfEachSitePlaysAndItsCoverShows() {
		MusicSearchActivity search = search(host, "harbour lights");
		// Rows 0 to 2 are each expected to stream the same URL, so all three lead to one served
		// file.
		for (int row = 0; row < 3; row++) {
			MediaPlaybackActivity screen = play(host, search, row);
			assertEquals("http://127.0.0.1:18080/songs/1.mp3", MusicUtils.getPlayingPath());
			// The wait ends only when the cover is a bitmap that was not made from a resource id.
			// That means a downloaded image has replaced the placeholder, which the next assertion
			// checks directly.
			host.until(() -> ((ImageView) screen.findViewById(R.id.img_cover)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& shadowOf(((ImageView) screen.findViewById(R.id.img_cover)).getDrawable()).getCreatedFromResId() <= 0);
			assertNotEquals(R.drawable.default_pic_playback,
					shadowOf(((ImageView) screen.findViewById(R.id.img_cover)).getDrawable()).getCreatedFromResId());
		}
		// The service is still playing after the last of the three replays.
		assertTrue(MusicUtils.sService.isPlaying());
	}
}
