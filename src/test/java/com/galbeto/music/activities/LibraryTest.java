/*
 * Robolectric tests of the local library screens. mp3 writes real tagged files into host storage,
 * and library scans three of them in. Each test opens an activity, waits for its loading bar to
 * go, drives the list and its dialogs, and compares rows rendered as title/artist/album or
 * artist:count. With the three files, the songs list shows c, then Bravo, then Alpha, so row 1 is
 * the ID3v1 song in b.mp3 and row 2 is the ID3v2.3 song in a.mp3.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galbeto.music.scanner.ID3v2_3Parser;
import com.galbeto.music.scanner.MediaScanner;
import com.tortanor.music.model.Artists;
import com.tortanor.music.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;
import great.app.luck.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private Host host;

	/** An MP3 of 820 kB (over the scan's minimum) with an ID3v2.3 and/or ID3v1 tag of title, artist, album. */
	public static File mp3(String name, String[] v2, String[] v1) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (v2 != null) {
			// Each frame is a 4-byte id, a 4-byte big-endian size, 2 flag bytes and an encoding
			// byte of 0 (ISO-8859-1), followed by the text. The size counts that encoding byte, so
			// Alpha gives 6. Only the lowest size byte is set, so each text must stay under 255
			// bytes.
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			String[] ids = { "TIT2", "TPE1", "TALB" };
			for (int i = 0; i < 3; i++) {
				byte[] text = v2[i].getBytes(StandardCharsets.ISO_8859_1);
				frames.write(ids[i].getBytes(StandardCharsets.ISO_8859_1));
				frames.write(new byte[] { 0, 0, 0, (byte) (text.length + 1), 0, 0, 0 });
				frames.write(text);
			}
			int size = frames.size();
			// The tag header is ID3, version 3.0, no flags, then the frames' size as a synchsafe
			// integer of 7-bit groups in the last two bytes. This holds while the frames stay
			// under 16384 bytes. The a.mp3 frames come to 16+17+17 = 50 bytes, written as 0 and
			// 50.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f) });
			frames.writeTo(out);
		}
		out.write(new byte[820_000]);
		if (v1 != null) {
			// The ID3v1 tag is the last 128 bytes: TAG, then title, artist and album in 30-byte
			// zero-padded fields at offsets 3, 33 and 63, so each text must fit in 30 bytes.
			byte[] tag = new byte[128];
			System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 3);
			for (int i = 0; i < 3; i++) {
				byte[] text = v1[i].getBytes(StandardCharsets.ISO_8859_1);
				System.arraycopy(text, 0, tag, 3 + 30 * i, text.length);
			}
			out.write(tag);
		}
		File file = new File(Host.storage(), name);
		try (FileOutputStream f = new FileOutputStream(file)) {
			out.writeTo(f);
		}
		return file;
	}

	/** Two tagged songs by one artist (ID3v2.3 and ID3v1) and one without tags, scanned in. */
	public static void library(Host host) throws IOException {
		mp3("a.mp3", new String[] { "Alpha", "Xavier", "Pieces" }, null);
		mp3("b.mp3", null, new String[] { "Bravo", "Xavier", "Quartets" });
		mp3("c.mp3", null, null);
		MediaScanner.getInstance().scanSdcard();
		// Waits for the scan started above to finish before any screen reads the library.
		host.until(() -> !MediaScanner.getInstance().isScanning());
	}

	public static List<String> rows(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Song rows render as title/artist/album; every other item is cast to Artists and
			// rendered as name:count.
			rows.add(item instanceof Song ? ((Song) item).getTitle() + "/" + ((Song) item).getArtist() + "/"
					+ ((Song) item).getAlbum() : ((Artists) item).getName() + ":" + ((Artists) item).getSongsCount());
		}
		return rows;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent, int listId) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// The activity counts as loaded once its loading bar is no longer visible.
		host.until(() -> activity.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
		return activity;
	}

	private LocalSongsActivity songs() {
		return open(LocalSongsActivity.class, null, R.id.song_list);
	}

	/** Taps a row of the songs list and a button of the song dialog that opens. */
	private void songDialog(LocalSongsActivity activity, int row, int button) {
		ListView list = activity.findViewById(R.id.song_list);
		// Clicking the row opens a song dialog, and the latest dialog is taken to be that one.
		list.performItemClick(list.getChildAt(row), row, row);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		host.settle();
	}

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@Test
	public void anEmptyLibraryShowsItsStateAndTheScanListsEverySongWithItsTags() throws Exception {
		LocalSongsActivity activity = songs();
		// With no songs yet, the result view is visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.result).getVisibility());

		mp3("a.mp3", new String[] { "Alpha", "Xavier", "Pieces" }, null);
		mp3("b.mp3", null, new String[] { "Bravo", "Xavier", "Quartets" });
		mp3("c.mp3", null, null);
		shadowOf(activity).clickMenuItem(R.id.scan);
		host.until(() -> activity.findViewById(R.id.song_list).getVisibility() == View.VISIBLE);
		// The untagged c.mp3 is listed under its file name with the unknown artist and album.
		assertEquals(List.of("c/Unknown Artist/Unknown Album", "Bravo/Xavier/Quartets", "Alpha/Xavier/Pieces"),
				rows(activity, R.id.song_list));
	}

	@Test
	public void artistsGroupTheirSongs() throws Exception {
		library(host);
		ArtistActivity artists = open(ArtistActivity.class, null, R.id.artist_list);
		// Two songs carry Xavier and one has no artist, giving counts 2 and 1. Row 0 is Xavier,
		// and the next screen lists its two songs.
		assertEquals(List.of("Xavier:2", "Unknown Artist:1"), rows(artists, R.id.artist_list));

		ListView list = artists.findViewById(R.id.artist_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(artists).getNextStartedActivity();
		ArtistSongsActivity songs = open(ArtistSongsActivity.class, intent, R.id.song_list);
		assertEquals(List.of("Bravo/Xavier/Quartets", "Alpha/Xavier/Pieces"), rows(songs, R.id.song_list));
	}

	@Test
	public void aSongMarkedFavouriteIsListedUnderFavourites() throws Exception {
		library(host);
		// Row 1 is Bravo, so button2 of its dialog leaves Bravo as the only favourite.
		songDialog(songs(), 1, R.id.button2);
		FavoriteSongsActivity favourites = open(FavoriteSongsActivity.class, null, R.id.song_list);
		assertEquals(List.of("Bravo/Xavier/Quartets"), rows(favourites, R.id.song_list));
	}

	@Test
	public void aPlayedSongIsListedUnderRecentlyPlayed() throws Exception {
		library(host);
		AllPlayedActivity before = open(AllPlayedActivity.class, null, R.id.song_list);
		assertEquals(View.VISIBLE, before.findViewById(R.id.result).getVisibility());

		// Row 2 is Alpha. button1 starts it, and the wait lasts until a song is current and the
		// service is playing before the list is opened again.
		songDialog(songs(), 2, R.id.button1);
		host.until(() -> com.galbeto.music.playback.MusicUtils.getCurrentMusic() != null
				&& com.galbeto.music.playback.MusicUtils.sService.isPlaying());
		AllPlayedActivity played = open(AllPlayedActivity.class, null, R.id.song_list);
		assertEquals(List.of("Alpha/Xavier/Pieces"), rows(played, R.id.song_list));
	}

	@Test
	public void shuffleAllBeforeAnythingPlayedLeavesThePlaybackServiceShuffling() throws Exception {
		library(host);
		shadowOf(songs()).clickMenuItem(R.id.shuffle_all);
		host.until(() -> com.galbeto.music.playback.MusicUtils.sService != null
				&& com.galbeto.music.playback.MusicUtils.sService.isPlaying());
		assertEquals(com.galbeto.music.playback.MediaPlaybackService.SHUFFLE_NORMAL,
				com.galbeto.music.playback.MusicUtils.sService.getShuffleMode());
	}

	@Test
	public void aSongSetAsTheAlarmIsWhatTheDefaultAlarmPlays() throws Exception {
		library(host);
		LocalSongsActivity activity = songs();
		songDialog(activity, 2, R.id.button4);
		// button4 on Alpha's dialog opens a second dialog whose button3 picks the alarm. Success
		// is checked first by the toast and then by comparing the default alarm's bytes with
		// a.mp3.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		host.settle();
		assertEquals(String.format(activity.getString(R.string.set_as_succes), activity.getString(R.string.alarm)),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.net.Uri alarm = android.media.RingtoneManager.getActualDefaultRingtoneUri(activity,
				android.media.RingtoneManager.TYPE_ALARM);
		try (java.io.InputStream in = activity.getContentResolver().openInputStream(alarm)) {
			assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(Host.storage(), "a.mp3").toPath()),
					in.readAllBytes()));
		}
	}

	@Test
	public void editedTagsAreWrittenToTheFileAndListedAfterARescan() throws Exception {
		library(host);
		LocalSongsActivity activity = songs();
		// button5 opens the tag editor for Alpha. Only title and artist are changed, so the
		// rewritten ID3v2.3 tag must still hold album Pieces.
		songDialog(activity, 2, R.id.button5);
		android.app.Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dlg_title)).setText("Aleph");
		((EditText) edit.findViewById(R.id.dlg_artist)).setText("Yara");
		edit.findViewById(R.id.dlg_ok).performClick();
		host.settle();

		ID3v2_3Parser tag = new ID3v2_3Parser();
		assertTrue(tag.read(new File(Host.storage(), "a.mp3")));
		assertEquals("Aleph", tag.getTitle());
		assertEquals("Yara", tag.getArtist());
		assertEquals("Pieces", tag.getAlbum());

		shadowOf(activity).clickMenuItem(R.id.scan);
		// After the rescan, the list must show the new tags and still hold three rows, so the
		// edited file is not listed twice.
		host.until(() -> !MediaScanner.getInstance().isScanning());
		host.until(() -> rows(activity, R.id.song_list).contains("Aleph/Yara/Pieces"));
		assertEquals(3, rows(activity, R.id.song_list).size());
	}

	@Test
	public void tagsThatCannotBeWrittenToTheFileAreNotSaved() throws Exception {
		library(host);
		LocalSongsActivity activity = songs();
		songDialog(activity, 2, R.id.button5);
		// a.mp3 is deleted after the editor opens, so saving cannot write the tag. The toast then
		// reports failure, and the database row for that path keeps the title Alpha.
		assertTrue(new File(Host.storage(), "a.mp3").delete());
		android.app.Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dlg_title)).setText("Aleph");
		edit.findViewById(R.id.dlg_ok).performClick();
		host.settle();
		assertEquals(activity.getString(R.string.edit_tags_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("Alpha", com.tortanor.music.database.TableManager.getInstance().queryTableSongsByPath(
				new File(Host.storage(), "a.mp3").getPath()).getTitle());
	}
}
