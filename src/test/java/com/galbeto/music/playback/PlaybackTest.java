/*
 * Drives the playback screen and MediaPlaybackService for a three-song queue started through the
 * songs list's play_all menu. Every button press goes through click(), which lets the host settle
 * so the service's reaction shows on the screen before any assertion. title() and playPauseImage()
 * read the song name and the resource behind the play/pause button. The tests cover queue
 * navigation, the time label, the repeat and shuffle cycles, what happens at the end of the queue,
 * and seeking by dragging the SeekBar.
 */
package com.galbeto.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbeto.music.activities.LibraryTest;
import com.galbeto.music.activities.LocalSongsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import great.app.luck.Host;
import great.app.luck.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private Host host;
	/**
	 * Built in setUp only after the service is playing, so it shows the queue's current song.
	 */
	private MediaPlaybackActivity screen;

	private String title() {
		return ((TextView) screen.findViewById(R.id.tvSongName)).getText().toString();
	}

	/**
	 * Returns the resource id the button's drawable came from, so it can be compared with
	 * R.drawable ids.
	 */
	private int playPauseImage() {
		return shadowOf(((ImageButton) screen.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.settle();
	}

	/** Plays the library (c, Bravo, Alpha: 51 s each) from the songs list's menu and opens the playback screen. */
	@Before
	public void setUp() throws Exception {
		host = new Host();
		LibraryTest.library(host);
		LocalSongsActivity songs = Robolectric.buildActivity(LocalSongsActivity.class).setup().get();
		host.until(() -> songs.findViewById(R.id.song_list).getVisibility() == android.view.View.VISIBLE);
		// play_all queues the list in the order shown, so "c" plays first.
		shadowOf(songs).clickMenuItem(R.id.play_all);
		host.until(() -> MusicUtils.sService != null && MusicUtils.sService.isPlaying());
		assertEquals(MediaPlaybackActivity.class.getName(),
				shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
		screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
		// Settling lets the screen take in the service state before the first assertion.
		host.settle();
	}

	@Test
	public void playingAListStartsTheFirstAndNextAndPreviousMoveThroughTheQueue() {
		assertEquals("c", title());
		click(R.id.btn_next);
		host.until(() -> title().equals("Bravo"));
		click(R.id.btn_next);
		host.until(() -> title().equals("Alpha"));
		// Going back from Alpha, the third song, gives Bravo.
		click(R.id.btn_prev);
		host.until(() -> title().equals("Bravo"));
		assertTrue(MusicUtils.sService.isPlaying());
	}

	@Test
	public void pauseAndResumeShowOnTheScreenAndTheTimeReadsAsMakeTimeString() {
		// 5200 ms of playback shows as 5 s, and the 51 s song gives "0:05/0:51". The two
		// assertions pin makeTimeString's output and its literal form.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
		assertEquals(MusicUtils.makeTimeString(screen, 5) + "/" + MusicUtils.makeTimeString(screen, 51),
				((TextView) screen.findViewById(R.id.txtTime)).getText().toString());
		assertEquals("0:05/0:51", ((TextView) screen.findViewById(R.id.txtTime)).getText().toString());
		// While playing the button shows btn_pause. While paused it shows btn_playing.
		assertEquals(R.drawable.btn_pause, playPauseImage());

		click(R.id.btn_play_pause);
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals(R.drawable.btn_playing, playPauseImage());
		click(R.id.btn_play_pause);
		assertTrue(MusicUtils.sService.isPlaying());
		assertEquals(R.drawable.btn_pause, playPauseImage());
	}

	@Test
	public void repeatAndShuffleCycleAndTheEndOfTheQueueStops() {
		// Three repeat presses go from all, to current, to none. Two shuffle presses go to normal
		// and then back to off.
		click(R.id.btn_repeat);
		assertEquals(screen.getString(R.string.repeat_all_notif), ShadowToast.getTextOfLatestToast());
		click(R.id.btn_repeat);
		assertEquals(MediaPlaybackService.REPEAT_CURRENT, MusicUtils.sService.getRepeatMode());
		click(R.id.btn_repeat);
		assertEquals(MediaPlaybackService.REPEAT_NONE, MusicUtils.sService.getRepeatMode());
		click(R.id.btn_shuffle);
		assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, MusicUtils.sService.getShuffleMode());
		click(R.id.btn_shuffle);
		assertEquals(screen.getString(R.string.shuffle_off_notif), ShadowToast.getTextOfLatestToast());

		// Previous from the first song, "c", lands on Alpha, the last song in the queue.
		click(R.id.btn_prev);
		host.until(() -> title().equals("Alpha"));
		// Sixty seconds is longer than the 51 s song. With repeat off and no later song, playback
		// stops and the title stays Alpha.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		host.settle();
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals("Alpha", title());
		assertEquals(R.drawable.btn_playing, playPauseImage());
	}

	@Test
	public void aDraggedSeekBarPlaysOnFromWhereItIsLetGo() {
		android.widget.SeekBar bar = screen.findViewById(R.id.PlaybackProgressBar);
		// The listener is called directly to act out a drag: start tracking, two progress changes,
		// then let go.
		screen.mSeekListener.onStartTrackingTouch(bar);
		bar.setProgress(200);
		screen.mSeekListener.onProgressChanged(bar, 200, true);
		bar.setProgress(600);
		screen.mSeekListener.onProgressChanged(bar, 600, true);
		screen.mSeekListener.onStopTrackingTouch(bar);
		host.settle();
		// With the bar let go at 600, the position must be at least 600/1000 of the duration, so
		// the progress is read on a scale of 1000.
		assertTrue(MusicUtils.sService.position() >= MusicUtils.sService.duration() * 600 / 1000);
	}
}
