/*
 * onCreate publishes the instance in MusicUtils.sService, and onDestroy clears it only if it still
 * points here. A queue comes from ACTION_PLAY or open; openCurrent releases the old player and
 * prepares a new MediaPlayer asynchronously, and onPrepared starts it, broadcasts and posts the
 * notification. mPrepared guards every call on the player, so position, duration and seek give -1
 * until preparation ends. On completion the song repeats, moveNext goes on, or playback ends.
 * open, next and prev go through runOnMain; pause, play, stop and the getters and setters run on
 * the caller's thread.
 */
package com.galbeto.music.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.tortanor.music.model.Song;
import com.galbeto.music.util.Log;

import great.app.luck.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of songs through MediaPlayer, with repeat (REPEAT_NONE, REPEAT_CURRENT,
 * REPEAT_ALL) and shuffle (SHUFFLE_NONE, SHUFFLE_NORMAL) modes, and broadcasts each change as
 * galbeto.intent.action.*. Calls from other threads are carried out on the main thread.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = "MediaPlaybackService";

	public static final String PLAYSTATE_CHANGED = "galbeto.intent.action.playstatechanged";
	public static final String META_CHANGED = "galbeto.intent.action.metachanged";
	public static final String QUEUE_CHANGED = "galbeto.intent.action.queuechanged";
	public static final String PLAYBACK_COMPLETE = "galbeto.intent.action.playbackcomplete";
	public static final String ASYNC_OPEN_COMPLETE = "galbeto.intent.action.asyncopencomplete";
	public static final String ASYNC_OPEN_FAILED = "galbeto.intent.action.asyncopenfailed";

	/** startService action: play the songs in EXTRA_SONGS from EXTRA_POSITION. */
	public static final String ACTION_PLAY = "galbeto.intent.action.play";
	public static final String EXTRA_SONGS = "songs";
	public static final String EXTRA_POSITION = "position";
	/** Optional: the shuffle mode to set first (SHUFFLE_NONE or SHUFFLE_NORMAL). */
	public static final String EXTRA_SHUFFLE = "shuffle";

	/**
	 * Plain ints stored unchecked by the setters; a value matching no constant takes no branch, so
	 * repeat mode 5 acts like REPEAT_NONE in onCompletion and moveNext.
	 */
	public static final int REPEAT_NONE = 0, REPEAT_CURRENT = 1, REPEAT_ALL = 2;
	public static final int SHUFFLE_NONE = 0, SHUFFLE_NORMAL = 1;

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL = "playback";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Random mRandom = new Random();
	private final List<Song> mQueue = new ArrayList<Song>();
	/**
	 * -1 until the first non-empty open; getCurrentMusic range-checks it.
	 */
	private int mPos = -1;
	private int mRepeatMode = REPEAT_NONE;
	private int mShuffleMode = SHUFFLE_NONE;
	private MediaPlayer mPlayer;
	/**
	 * True only from onPrepared until the next release; mPlaying tracks pause and resume on its
	 * own.
	 */
	private boolean mPrepared;
	private boolean mPlaying;
	private int mBufferPercent;

	public class LocalBinder extends Binder {
		public MediaPlaybackService getService() {
			return MediaPlaybackService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MusicUtils.sService = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			List<Song> songs = intent.getParcelableArrayListExtra(EXTRA_SONGS);
			// -1 marks the extra as absent; any value of 0 or more is stored unchecked.
			int shuffleMode = intent.getIntExtra(EXTRA_SHUFFLE, -1);
			if (shuffleMode >= 0) {
				mShuffleMode = shuffleMode;
			}
			open(songs, intent.getIntExtra(EXTRA_POSITION, 0));
		}
		// START_STICKY lets the system restart the service with a null intent, which the check
		// above allows for.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		// Only cleared while it still points here, so a newer instance's reference is kept.
		if (MusicUtils.sService == this) {
			MusicUtils.sService = null;
		}
		super.onDestroy();
	}

	private void runOnMain(Runnable r) {
		// On the main thread the work runs at once; otherwise it is posted, and the call returns
		// before it runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/** Replaces the queue and plays from position (from a random song when shuffling). */
	public void open(final List<Song> songs, final int position) {
		runOnMain(new Runnable() {
			public void run() {
				// The songs are copied into the service's own list, so later changes to the
				// caller's list do not touch the queue.
				mQueue.clear();
				if (songs != null) {
					mQueue.addAll(songs);
				}
				notifyChange(QUEUE_CHANGED);
				// An empty queue still broadcasts QUEUE_CHANGED, then stops; mPos keeps its old
				// value, which getCurrentMusic's range check turns into null.
				if (mQueue.isEmpty()) {
					stop();
					return;
				}
				// Clamped into range: position 7 in 3 songs gives 2, -4 gives 0; shuffling ignores
				// position.
				mPos = mShuffleMode == SHUFFLE_NORMAL ? mRandom.nextInt(mQueue.size())
						: Math.min(Math.max(position, 0), mQueue.size() - 1);
				openCurrent();
			}
		});
	}

	private void openCurrent() {
		// Release comes first, so only one player exists and mPrepared stays false until
		// onPrepared.
		release();
		Song song = mQueue.get(mPos);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		String url = song.getPlayUrl();
		// Any URL starting with "http", https included, begins at 0 and grows through
		// onBufferingUpdate; a local path or null counts as fully buffered.
		mBufferPercent = url != null && url.startsWith("http") ? 0 : 100;
		try {
			mPlayer.setDataSource(url);
			// Returns at once; onPrepared or onError follows on the player's callbacks.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot open " + url + ": " + e);
			openFailed();
		}
	}

	/**
	 * Queue and mPos are kept, so a later play reopens the same song.
	 */
	private void openFailed() {
		release();
		mPlaying = false;
		notifyChange(ASYNC_OPEN_FAILED);
		notifyChange(PLAYSTATE_CHANGED);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before start so pause, seek and position work at once.
		mPrepared = true;
		mp.start();
		mPlaying = true;
		notifyChange(META_CHANGED);
		Intent intent = new Intent(ASYNC_OPEN_COMPLETE);
		intent.putExtra("currentMusic", getCurrentMusic());
		sendBroadcast(intent);
		notifyChange(PLAYSTATE_CHANGED);
		showNotification();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		openFailed();
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restarts the same player without reopening it and without any broadcast.
		if (mRepeatMode == REPEAT_CURRENT) {
			mp.seekTo(0);
			mp.start();
		} else if (!moveNext(false)) {
			mPlaying = false;
			notifyChange(PLAYBACK_COMPLETE);
			notifyChange(PLAYSTATE_CHANGED);
			cancelNotification();
		}
	}

	/** The next song: a random other one when shuffling; past the end only with REPEAT_ALL or force. */
	private boolean moveNext(boolean force) {
		if (mQueue.isEmpty()) {
			return false;
		}
		// With 5 songs at mPos 2, nextInt(4) gives 0..3 and values from 2 up shift by one, so 0,
		// 1, 3 and 4 are equally likely and 2 never repeats; this branch never stops at the end,
		// and a single song takes the sequential branches.
		if (mShuffleMode == SHUFFLE_NORMAL && mQueue.size() > 1) {
			int next = mRandom.nextInt(mQueue.size() - 1);
			mPos = next >= mPos ? next + 1 : next;
		} else if (mPos + 1 < mQueue.size()) {
			mPos++;
		} else if (force || mRepeatMode == REPEAT_ALL) {
			mPos = 0;
		} else {
			return false;
		}
		openCurrent();
		return true;
	}

	public void next() {
		runOnMain(new Runnable() {
			public void run() {
				moveNext(true);
			}
		});
	}

	public void prev() {
		runOnMain(new Runnable() {
			public void run() {
				if (!mQueue.isEmpty()) {
					// Ignores shuffle and repeat; from the first song it wraps to the last, so
					// with 4 songs position 0 goes to 3.
					mPos = mPos > 0 ? mPos - 1 : mQueue.size() - 1;
					openCurrent();
				}
			}
		});
	}

	public void pause() {
		// Without a prepared, playing player this does nothing and broadcasts nothing.
		if (mPrepared && mPlaying) {
			mPlayer.pause();
			mPlaying = false;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	public void play() {
		if (mPrepared && !mPlaying) {
			mPlayer.start();
			mPlaying = true;
			notifyChange(PLAYSTATE_CHANGED);
			showNotification();
		} else if (!mPrepared && mPos >= 0 && mPos < mQueue.size()) {
			openCurrent();
		}
	}

	public void stop() {
		// Queue and mPos stay, so play reopens the current song.
		release();
		mPlaying = false;
		notifyChange(PLAYSTATE_CHANGED);
		cancelNotification();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Cleared even when there was no player, so guards see no open song.
		mPrepared = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** Milliseconds played; -1 while no song is open. */
	public long position() {
		return mPrepared ? mPlayer.getCurrentPosition() : -1;
	}

	/** Milliseconds; -1 while no song is open. */
	public long duration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public long seek(long pos) {
		if (!mPrepared) {
			return -1;
		}
		// Clamped to 0..duration: seek(-500) goes to 0, and seek(999999) with a duration of 200000
		// goes to 200000; the requested value, not the clamped one, is returned.
		mPlayer.seekTo((int) Math.max(0, Math.min(pos, duration())));
		return pos;
	}

	public Song getCurrentMusic() {
		// The range check covers the -1 start and a position left over after the queue was
		// emptied.
		return mPos >= 0 && mPos < mQueue.size() ? mQueue.get(mPos) : null;
	}

	/** The file or URL of the current song; null when the queue is empty. */
	public String getPath() {
		Song song = getCurrentMusic();
		return song == null ? null : song.getPlayUrl();
	}

	public int getQueueLength() {
		return mQueue.size();
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int mode) {
		mRepeatMode = mode;
	}

	public int getShuffleMode() {
		return mShuffleMode;
	}

	public void setShuffleMode(int mode) {
		mShuffleMode = mode;
	}

	public int bufferPercent() {
		return mBufferPercent;
	}

	private void notifyChange(String what) {
		// Each broadcast carries only its action; onPrepared builds ASYNC_OPEN_COMPLETE itself to
		// add the song.
		sendBroadcast(new Intent(what));
	}

	private void showNotification() {
		Song song = getCurrentMusic();
		if (song == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists creates no second one, so calling this before
		// each notify is harmless.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.title_play),
				NotificationManager.IMPORTANCE_LOW));
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
		views.setTextViewText(R.id.trackname, song.getTitle());
		views.setTextViewText(R.id.artistalbum, song.getArtist() + " - " + song.getAlbum());
		// Tapping the notification opens MediaPlaybackActivity.
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MediaPlaybackActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		// Ongoing, so it cannot be swiped away while playback runs; the fixed NOTIFICATION_ID
		// makes each call replace the last.
		Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.stat_notify_musicplayer)
				.setContent(views).setContentIntent(open).setOngoing(true).build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Used by stop and by the end of the queue; pause leaves the notification up.
	 */
	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
