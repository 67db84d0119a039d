/*
 * Plays a song from the library that LibraryTest.library() sets up, opens MediaPlaybackActivity,
 * and reads the lyric view lrc_text. currentLine() finds the line that is highlighted at the
 * moment through its TextAppearanceSpan. The lyric search menu is checked against the file that
 * FileUtils.getLrcSavePath() names: nothing is written when it fails, and the file is rewritten
 * when it succeeds. The last test calls a lyric provider class directly, with no screen.
 */
package com.galbeto.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.activities.LibraryTest;
import com.galbeto.music.activities.LocalSongsActivity;
import com.galbeto.music.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import great.app.luck.Host;
import great.app.luck.R;

/** The stub lyric sites hold "Alpha - Xavier" (lines at 1, 4, 7.5 and 11 s) and nothing for "c". */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

	private Host host;
	/**
	 * play() sets this. The helpers that read the lyric assume it is not null.
	 */
	private MediaPlaybackActivity screen;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		LibraryTest.library(host);
	}

	/** Plays row (0: c, 2: Alpha) from the songs list and opens the playback screen. */
	private void play(int row) {
		LocalSongsActivity songs = Robolectric.buildActivity(LocalSongsActivity.class).setup().get();
		host.until(() -> songs.findViewById(R.id.song_list).getVisibility() == android.view.View.VISIBLE);
		ListView list = songs.findViewById(R.id.song_list);
		// Unlike the search tests, this passes the row's child view, so the row must already be
		// laid out in the list.
		list.performItemClick(list.getChildAt(row), row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		host.until(() -> MusicUtils.sService != null && MusicUtils.sService.isPlaying());
		// The screen is built only after the service reports playing, so it opens on the song that
		// was just chosen.
		screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
	}

	private TextView lyric() {
		return screen.findViewById(R.id.lrc_text);
	}

	private String currentLine() {
		// Each read first moves the clock 600 ms, which lets the periodic highlight refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Spanned text = (Spanned) lyric().getText();
		// Only the first span is read, so exactly one span is expected to mark the current line.
		// If there is none, the index throws.
		TextAppearanceSpan span = text.getSpans(0, text.length(), TextAppearanceSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void aLyricTheStubHoldsIsShownAndItsCurrentLineMovesWithThePosition() {
		play(2);
		host.until(() -> lyric().getText().toString().startsWith("First light over the harbour\nBoats go out"));
		// The clock moves 4200 ms here plus 600 ms inside currentLine(), which is past the 4 s
		// line. The later steps add 3600 ms each, passing 7.5 s and then 11 s, so the highlight
		// moves forward one line at each step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
		assertEquals("Boats go out before the bell", currentLine());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("Gulls are counting every wave", currentLine());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("And the town wakes up as well", currentLine());
	}

	@Test
	public void aSongTheStubLacksShowsTheNoLyricStateAndTheSearchMenuFindsNone() {
		play(0);
		shadowOf(screen).clickMenuItem(R.id.menu_search_lrc);
		host.until(() -> screen.getString(R.string.search_lrc_fail).equals(ShadowToast.getTextOfLatestToast()));
		// A failed search leaves no .lrc file at the save path.
		assertFalse(new File(FileUtils.getLrcSavePath(MusicUtils.getCurrentMusic())).exists());
		assertEquals(screen.getString(R.string.no_lyric), lyric().getText().toString());
	}

	@Test
	public void theSearchLyricMenuLooksTheLyricUpAgain() {
		play(2);
		host.until(() -> lyric().getText().toString().startsWith("First light"));
		File saved = new File(FileUtils.getLrcSavePath(MusicUtils.getCurrentMusic()));
		// The delete must succeed, which proves the first load saved the file. It also means
		// exists() below can only be true if the menu wrote the file again.
		assertTrue(saved.delete());

		shadowOf(screen).clickMenuItem(R.id.menu_search_lrc);
		host.until(() -> screen.getString(R.string.search_lrc_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.exists());
		assertTrue(lyric().getText().toString().startsWith("First light"));
	}

	@Test
	public void theLyricSiteGivesItsFirstHitWithItsLinesAndNamesReadAsWritten() {
		com.galbeto.music.playback.lyric.YoudaoMusicLyricProvider site = new com.galbeto.music.playback.lyric.YoudaoMusicLyricProvider();
		// searchOne() returns the provider's first hit for the query, with its lines still
		// carrying their [mm:ss.xx] timestamps.
		com.tortanor.music.model.LyricItem hit = site.searchOne("Morning Edvard");
		assertTrue(hit.getLrcText().startsWith("[00:00.50]Mist is lifting from the valley\n[00:05.00]"));
		// The &nbsp; entity and the line break each become a space, and the double space is cut to
		// one: "Morning&nbsp;Light by\nA  B" becomes "Morning Light by A B".
		assertEquals("Morning Light by A B", site.htmlUnescape("Morning&nbsp;Light by\nA  B"));
	}
}
