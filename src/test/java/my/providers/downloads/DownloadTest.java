/*
 * Robolectric tests of the download page and the download flow, each on a fresh Host so the stub
 * server is up and an earlier test's playback service and scanner are gone. Songs point at the
 * local stub server, status reads a row's state from the Downloads provider by title, rows lays
 * the page's list out and reads what each row shows, and contextItem picks a row's context-menu
 * item as a long press would. Downloads run on other threads, so the tests wait with host.until
 * rather than asserting at once.
 */
package my.providers.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.playback.MusicUtils;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;
import great.app.luck.R;

/** The stub server serves the songs of stubs/songs.txt as /songs/ID.mp3 (1: Harbour Lights, 2: Paper Kites). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Host host;
	private Application app;

	@Before
	public void setUp() {
		// Built before the activity, since Host drains earlier background work and resets the
		// shared playback service and scanner.
		host = new Host();
		app = RuntimeEnvironment.getApplication();
	}

	private static Song song(String title, String id) {
		// Any id not served by the stub server, such as 99, makes the download fail.
		return new Song(title, "Marina Vale", "Coastlines", "http://127.0.0.1:18080/songs/" + id + ".mp3");
	}

	private int status(String title) {
		try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] { Downloads.COLUMN_STATUS },
				Downloads.COLUMN_TITLE + "=?", new String[] { title }, null)) {
			// Gives -1 when no row has that title, as after a delete.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** Each row of the page as "title: state". */
	private static List<String> rows(DownloadPage page) {
		// Idling first lets pending change notices reach the adapter before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.list_main);
		// The list only has child rows after a layout pass, so it is measured and laid out at a
		// fixed 480 by 800; getChildCount then counts only the rows that fit.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.download_title)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.progress_text)).getText());
		}
		return rows;
	}

	/** Picks a context-menu item for row. */
	private void contextItem(DownloadPage page, int row, int item) {
		// Called for its layout pass, so that getChildAt(row) below returns a view.
		rows(page);
		ListView list = page.findViewById(R.id.list_main);
		// The menu info carries the row's view, position and id, and the overridden item hands it
		// to the page.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row,
				list.getItemIdAtPosition(row));
		RoboMenuItem menuItem = new RoboMenuItem(item) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		page.onContextItemSelected(menuItem);
		// Starts any service that the menu action asked for.
		host.settle();
	}

	@Test
	public void anEmptyHistoryShowsNoDownloads() {
		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.list_main).getVisibility());
	}

	@Test
	public void twoDownloadsFinishAndAFinishedSongPlaysAndIsInTheLocalSongs() {
		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		MusicUtils.downloadSong(page, song("Harbour Lights", "1"));
		MusicUtils.downloadSong(page, song("Paper Kites", "2"));
		// The newest download is listed first, so Paper Kites, added second, is on top.
		assertEquals(List.of("Paper Kites: Waiting", "Harbour Lights: Waiting"), rows(page));
		ContentValues progress = new ContentValues();
		progress.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
		// 410 of 820 bytes shows as Downloading 50%.
		progress.put(Downloads.COLUMN_CURRENT_BYTES, 410);
		progress.put(Downloads.COLUMN_TOTAL_BYTES, 820);
		app.getContentResolver().update(Downloads.CONTENT_URI, progress, Downloads.COLUMN_TITLE + "=?",
				new String[] { "Harbour Lights" });
		assertEquals(List.of("Paper Kites: Waiting", "Harbour Lights: Downloading 50%"), rows(page));
		// Set back to pending, Harbour Lights is then expected to finish like Paper Kites.
		progress.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		app.getContentResolver().update(Downloads.CONTENT_URI, progress, Downloads.COLUMN_TITLE + "=?",
				new String[] { "Harbour Lights" });
		host.until(() -> status("Harbour Lights") == Downloads.STATUS_SUCCESS
				&& status("Paper Kites") == Downloads.STATUS_SUCCESS);
		// The list follows the status once the download thread's change notice has run.
		host.until(() -> rows(page).equals(List.of("Paper Kites: Finished", "Harbour Lights: Finished")));
		assertEquals(List.of("Paper Kites: Finished", "Harbour Lights: Finished"), rows(page));
		// Cancel on a finished row leaves it finished.
		contextItem(page, 0, R.id.download_menu_cancel);
		assertEquals(Downloads.STATUS_SUCCESS, status("Paper Kites"));

		// Row 1 is Harbour Lights; opening it is expected to start playback, so the wait covers
		// the service starting and playing.
		contextItem(page, 1, R.id.download_menu_open);
		host.until(() -> MusicUtils.sService != null && MusicUtils.sService.isPlaying());
		assertEquals("Harbour Lights", MusicUtils.getCurrentMusic().getTitle());
		List<String> local = new ArrayList<>();
		for (Song song : TableManager.getInstance().queryAllSongs()) {
			// Over 800000 bytes shows the saved file holds the served song, not an empty file.
			local.add(song.getTitle() + "/" + song.getArtist() + "/" + (new File(song.getFilePath()).length() > 800_000));
		}
		assertEquals(List.of("Paper Kites/Marina Vale/true", "Harbour Lights/Marina Vale/true"), local);
	}

	@Test
	public void aFailedDownloadShowsFailedAndRetryCancelAndDeleteWork() {
		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		MusicUtils.downloadSong(page, song("Missing", "99"));
		host.until(() -> status("Missing") == Downloads.STATUS_FAILED);
		host.until(() -> rows(page).equals(List.of("Missing: " + page.getString(R.string.download_error))));
		assertEquals(List.of("Missing: " + page.getString(R.string.download_error)), rows(page));

		// Retrying a song the server lacks ends failed again.
		contextItem(page, 0, R.id.download_menu_retry);
		host.until(() -> status("Missing") == Downloads.STATUS_FAILED);

		// startDownload puts the row in as pending at once, before any thread runs.
		Downloads.startDownload(app, song("Paper Kites", "2"));
		assertEquals(Downloads.STATUS_PENDING, status("Paper Kites"));
		// Row 0 is now Paper Kites, the newer download.
		contextItem(page, 0, R.id.download_menu_cancel);
		assertEquals(List.of("Paper Kites: " + page.getString(R.string.download_canceled),
				"Missing: " + page.getString(R.string.download_error)), rows(page));
		assertEquals(Downloads.STATUS_CANCELED, status("Paper Kites"));

		// Row 1 is Missing; deleting it removes its provider row, leaving one row on the page.
		contextItem(page, 1, R.id.download_menu_delete);
		assertEquals(-1, status("Missing"));
		assertEquals(1, rows(page).size());
	}

	@Test
	public void theTenthDownloadAsksToShareAndShareBuildsTheSendIntent() {
		// With nine downloads counted, the next success makes ten, the count that opens the share
		// prompt.
		app.getSharedPreferences("download_pre", Context.MODE_PRIVATE).edit()
				.putLong(ShareDialog.KEY_DOWNLOAD_COUNT, 9).commit();
		Downloads.startDownload(app, song("Harbour Lights", "1"));
		host.until(() -> status("Harbour Lights") == Downloads.STATUS_SUCCESS);
		// The prompt is only recorded as started, so the test builds it from this intent itself.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareDialog.class.getName(), ask.getComponent().getClassName());
		assertEquals(10, ask.getLongExtra(ShareDialog.KEY_DOWNLOAD_COUNT, 0));

		ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, ask).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts a chooser whose wrapped intent is the ACTION_SEND one checked
		// next.
		Intent chooser = shadowOf(dialog).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.share_msg1), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(dialog.isFinishing());
		assertFalse(status("Harbour Lights") == Downloads.STATUS_FAILED);

		// Back on the prompt closes the screen with it.
		ShareDialog again = Robolectric.buildActivity(ShareDialog.class, ask).setup().get();
		// Cancelling the prompt stands for the back key.
		ShadowAlertDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}
}
