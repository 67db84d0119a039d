/*
 * Robolectric tests of the online screens against the stub server. open builds an activity and
 * waits for its progress view to go. items renders any list as strings: list items as type plus
 * text list, and playlists and songs by title. click taps a row and returns the activity it
 * started, which the next screen is built from. The tests walk from playlist types to a playlist's
 * songs, page in more songs with a faked scroll to the end, play a song through search and queue
 * its download, and check the error states.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.adapters.OnlineListAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.service.TortanorWebServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;
import my.providers.downloads.Downloads;
import great.app.luck.R;

/** The stub online service serves stubs/playlists.txt: Top Charts (Weekly Top 25, Rising) and New Releases. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		host.until(() -> activity.findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE);
		return activity;
	}

	private static List<String> items(AdapterView<?> list) {
		List<String> items = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof OnlineListAdapter.OnlineListItem) {
				// The expected strings show textlist printed in bracketed list form, such as
				// [Weekly Top 25, Rising].
				items.add(((OnlineListAdapter.OnlineListItem) item).type + " " + ((OnlineListAdapter.OnlineListItem) item).textlist);
			} else if (item instanceof PlayList) {
				items.add(((PlayList) item).getTitle());
			} else if (item instanceof Song) {
				items.add(((Song) item).getTitle());
			}
		}
		return items;
	}

	private static Intent click(Activity activity, AdapterView<?> list, int position) {
		// Clicks by position without a child view, then takes the next intent the activity
		// started, or null if there is none.
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theOnlineScreenListsThePlaylistsByType() {
		OnlineActivity online = open(OnlineActivity.class, null);
		assertEquals(List.of("Top Charts [Weekly Top 25, Rising]", "New Releases [Fresh This Week, Coastlines]"),
				items(online.findViewById(R.id.list_recommendation)));
	}

	@Test
	public void topSongsListsAPlaylistsAndItsSongPageLoadsTheNextPageOnScrolling() {
		OnlineActivity online = open(OnlineActivity.class, null);
		Intent top = click(online, online.findViewById(R.id.list_recommendation), 0);
		TopsongsActivity topSongs = open(TopsongsActivity.class, top);
		assertEquals("Top Charts", ((TextView) topSongs.findViewById(R.id.text_header)).getText().toString());
		assertEquals(List.of("Weekly Top 25", "Rising"), items(topSongs.findViewById(R.id.list_main)));

		Intent songsIntent = click(topSongs, topSongs.findViewById(R.id.list_main), 0);
		OnlineSongsActivity songs = open(OnlineSongsActivity.class, songsIntent);
		ListView list = songs.findViewById(R.id.list_main);
		List<String> page = items(list);
		assertEquals(20, page.size());
		assertEquals("Harbour Lights", page.get(0));

		// The scroll is faked. Selecting the last row and laying the list out at 480x800 gives it
		// visible children. onScroll then reports the last visible window, followed by an idle
		// state change, which the test expects to load the next page and grow the list from 20 to
		// 25 songs.
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		shadowOf(list).getOnScrollListener().onScroll(list, list.getCount() - list.getChildCount(), list.getChildCount(),
				list.getCount());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.until(() -> items(list).size() > 20);
		assertEquals(25, items(list).size());
		assertEquals(List.of("Silver Line", "Quiet Rooms", "Northern Road", "Autumn Letters", "Glass House"),
				items(list).subList(4, 9));
		// Songs of the new page are appended after the first 20, so positions 20 and 21 hold its
		// first two.
		assertEquals(List.of("Morning Walk", "Broken Clock"), items(list).subList(20, 22));
	}

	@Test
	public void anOnlineSongPlaysThroughTheSearchAndOffersItsDownload() {
		// Opens playlist 21 directly through extras instead of walking from the online screen. Row
		// 2 then starts a search with the query checked below.
		OnlineSongsActivity songs = open(OnlineSongsActivity.class,
				new Intent().putExtra(OnlineSongsActivity.EXTRA_ID, 21L).putExtra(OnlineSongsActivity.EXTRA_TITLE, "Coastlines"));
		Intent search = click(songs, songs.findViewById(R.id.list_main), 2);
		assertEquals("Paper Kites Marina Vale", search.getStringExtra("query"));

		MediaPlaybackActivity screen = SearchTest.play(host, SearchTest.search(host, search.getStringExtra("query")), 0);
		assertEquals("http://127.0.0.1:18080/songs/2.mp3", MusicUtils.getPlayingPath());
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_download).isVisible());
		// The download item must be visible for the played stream, and choosing it must leave a
		// download row whose link is the playing path.
		shadowOf(screen).clickMenuItem(R.id.menu_download);
		try (Cursor c = screen.getContentResolver().query(Downloads.CONTENT_URI, new String[] { Downloads.COLUMN_URI },
				null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("http://127.0.0.1:18080/songs/2.mp3", c.getString(0));
		}
	}

	@Test
	public void aServerErrorOrNoNetworkShowsTheErrorState() {
		// Points the web client at a server that cannot answer and reloads it. The finally block
		// restores the stub server, so later checks and tests use it even if an assertion fails.
		System.setProperty(TortanorWebServiceClient.KEY_PROP_SERVER, "http://127.0.0.1:1");
		TortanorWebServiceClient.update();
		try {
			OnlineActivity online = open(OnlineActivity.class, null);
			assertEquals(View.VISIBLE, online.findViewById(R.id.load_result).getVisibility());
			assertEquals(View.GONE, online.findViewById(R.id.list_recommendation).getVisibility());
		} finally {
			System.setProperty(TortanorWebServiceClient.KEY_PROP_SERVER, "http://127.0.0.1:18080");
			TortanorWebServiceClient.update();
		}

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the top songs screen must show the network error alert and never
		// set a list adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TopsongsActivity topSongs = Robolectric.buildActivity(TopsongsActivity.class,
				new Intent().putExtra(TopsongsActivity.EXTRA_TYPE, "Top Charts")).setup().get();
		host.settle();
		assertEquals(topSongs.getString(R.string.network_error_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(((ListView) topSongs.findViewById(R.id.list_main)).getAdapter());
	}
}
