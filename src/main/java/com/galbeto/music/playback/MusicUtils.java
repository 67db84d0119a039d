/*
 * Static gateway between the screens and MediaPlaybackService. bindToService starts the service
 * and binds it through the application context; once connected it stores the service in sService,
 * and the methods that call the service check sService for null first. unbindFromService releases
 * the connection recorded for the same Context. If the service is bound, play requests go to it
 * directly; otherwise the songs, position and shuffle mode travel as Intent extras to
 * startService. The rest cycle the repeat and shuffle modes with a toast, remember the playing
 * list's screen, format durations and queue downloads.
 */
package com.galbeto.music.playback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.DownloadMusicInfo;
import com.tortanor.music.model.Song;

import great.app.luck.R;

import my.providers.downloads.Downloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The screens' way to the playback service. */
public class MusicUtils {

	/** The running playback service (set while it exists); null before it starts. */
	public static MediaPlaybackService sService = null;

	/**
	 * Keyed by the Context the caller passed, not the application context, so each screen unbinds
	 * only the connection it made.
	 */
	private static final HashMap<Context, ServiceConnection> sConnections = new HashMap<Context, ServiceConnection>();

	/**
	 * Set only by setPlaylistIntent; while it is null, launchPlaylist shows a toast instead of
	 * opening a screen.
	 */
	private static Intent sPlaylistIntent;

	/** Starts and binds the service; the callback's connection gets the binder. */
	public static boolean bindToService(Context context, final ServiceConnection callback) {
		// The binding is made on the application context, so it does not end with a single
		// Activity; the caller's Context serves only as the map key.
		Context app = context.getApplicationContext();
		// Started before binding, so the service keeps running after every screen has unbound.
		app.startService(new Intent(app, MediaPlaybackService.class));
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Only a LocalBinder yields the service object; with any other binder sService
				// keeps its old value, but the callback is still told.
				if (binder instanceof MediaPlaybackService.LocalBinder) {
					sService = ((MediaPlaybackService.LocalBinder) binder).getService();
				}
				if (callback != null) {
					callback.onServiceConnected(name, binder);
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				if (callback != null) {
					callback.onServiceDisconnected(name);
				}
			}
		};
		// The connection is recorded only when the bind succeeds, so unbindFromService on a
		// context whose bind failed does nothing.
		if (app.bindService(new Intent(app, MediaPlaybackService.class), connection, Context.BIND_AUTO_CREATE)) {
			sConnections.put(context, connection);
			return true;
		}
		return false;
	}

	public static void unbindFromService(Context context) {
		// Removing the entry makes a second unbind call for the same context a no-op.
		ServiceConnection connection = sConnections.remove(context);
		if (connection != null) {
			// Unbinds on the application context, because that is the one the bind used.
			context.getApplicationContext().unbindService(connection);
		}
	}

	/** Plays songs from index, in the running service or by starting it. */
	public static void playAll(Context context, List<Song> songs, int index) {
		// -1 tells the private overload to leave the service's shuffle mode as it is.
		playAll(context, songs, index, -1);
	}

	/** As playAll; a shuffle mode of 0 or more is set in the service first. */
	private static void playAll(Context context, List<Song> songs, int index, int shuffleMode) {
		// A null or empty list is ignored: nothing is opened and no Intent is sent.
		if (songs == null || songs.isEmpty()) {
			return;
		}
		if (sService != null) {
			if (shuffleMode >= 0) {
				sService.setShuffleMode(shuffleMode);
			}
			sService.open(songs, index);
		} else {
			Intent intent = new Intent(context, MediaPlaybackService.class);
			intent.setAction(MediaPlaybackService.ACTION_PLAY);
			// Copied into an ArrayList because the parcelable extra takes an ArrayList.
			intent.putParcelableArrayListExtra(MediaPlaybackService.EXTRA_SONGS, new ArrayList<Song>(songs));
			intent.putExtra(MediaPlaybackService.EXTRA_POSITION, index);
			// Sent even when it is -1, the value from the public playAll.
			intent.putExtra(MediaPlaybackService.EXTRA_SHUFFLE, shuffleMode);
			context.startService(intent);
		}
	}

	/** Plays the whole library in random order. */
	public static void shuffleAll(Context context) {
		List<Song> songs = TableManager.getInstance().queryAllSongs();
		if (songs.isEmpty()) {
			Toast.makeText(context, R.string.no_songs, Toast.LENGTH_SHORT).show();
			return;
		}
		// Shuffled in place, so the list from queryAllSongs must be mutable; SHUFFLE_NORMAL is
		// also set in the service.
		java.util.Collections.shuffle(songs);
		playAll(context, songs, 0, MediaPlaybackService.SHUFFLE_NORMAL);
	}

	public static void next() {
		if (sService != null) {
			sService.next();
		}
	}

	public static void prev() {
		if (sService != null) {
			sService.prev();
		}
	}

	public static void pauseOrResume() {
		if (sService != null) {
			if (sService.isPlaying()) {
				sService.pause();
			} else {
				sService.play();
			}
		}
	}

	/** Repeat off, then all, then the current song, then off again. */
	public static void cycleRepeat(Activity activity) {
		if (sService == null) {
			return;
		}
		// The mode advances NONE to ALL to CURRENT; CURRENT, or any other value, goes back to
		// NONE.
		int mode = sService.getRepeatMode();
		int next = mode == MediaPlaybackService.REPEAT_NONE ? MediaPlaybackService.REPEAT_ALL
				: mode == MediaPlaybackService.REPEAT_ALL ? MediaPlaybackService.REPEAT_CURRENT
						: MediaPlaybackService.REPEAT_NONE;
		sService.setRepeatMode(next);
		int text = next == MediaPlaybackService.REPEAT_ALL ? R.string.repeat_all_notif
				: next == MediaPlaybackService.REPEAT_CURRENT ? R.string.repeat_current_notif : R.string.repeat_off_notif;
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public static void toggleShuffle(Activity activity) {
		if (sService == null) {
			return;
		}
		// Any mode other than SHUFFLE_NONE counts as on and is turned off.
		boolean on = sService.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE;
		sService.setShuffleMode(on ? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE);
		Toast.makeText(activity, on ? R.string.shuffle_on_notif : R.string.shuffle_off_notif, Toast.LENGTH_SHORT).show();
	}

	public static Song getCurrentMusic() {
		return sService == null ? null : sService.getCurrentMusic();
	}

	public static String getPlayingPath() {
		return sService == null ? null : sService.getPath();
	}

	/** Remembers the screen whose list is playing, for launchPlaylist. */
	public static void setPlaylistIntent(Intent intent) {
		sPlaylistIntent = intent;
	}

	/** Opens the screen whose list is playing. */
	public static void launchPlaylist(Context context) {
		if (sPlaylistIntent == null) {
			Toast.makeText(context, R.string.no_playlist, Toast.LENGTH_SHORT).show();
		} else {
			// Starts a copy, so the stored Intent stays as it was set.
			context.startActivity(new Intent(sPlaylistIntent));
		}
	}

	/** Seconds as m:ss, or h:mm:ss from an hour on. */
	public static String makeTimeString(Context context, long secs) {
		if (secs >= 3600) {
			// For example, 3725 s gives hours 1, minutes 62 % 60 = 2 and seconds 5.
			return context.getString(R.string.durationformatlong, secs / 3600, secs / 60 % 60, secs % 60);
		}
		// Below an hour, for example 125 s gives 2 and 5; the minutes never exceed 59 here.
		return context.getString(R.string.durationformatshort, secs / 60, secs % 60);
	}

	/** Queues the song's link in the download manager. */
	public static void downloadSong(Context context, Song song) {
		DownloadMusicInfo info = new DownloadMusicInfo();
		info.setTitle(song.getTitle());
		info.setArtist(song.getArtist());
		info.setAlbum(song.getAlbum());
		info.setLink(song.getLink());
		// A null result from startDownload counts as a failure.
		if (Downloads.startDownload(context, info) == null) {
			Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.download_pending, Toast.LENGTH_SHORT).show();
		}
	}
}
