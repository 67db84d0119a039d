/*
 * Shows a full-screen player for whatever track a bound playback service is playing: title,
 * artist, album, cover art, scrolling lyrics, a seek bar with elapsed and total time, and play,
 * previous, next, shuffle and repeat controls. onCreate binds the service through MusicUtils. The
 * connection callback, onStart and the status broadcasts all call the same update methods. Those
 * methods read the service through MusicUtils.sService and do nothing while it is null. A
 * main-thread handler drives two self-rescheduling loops, one for the seek bar and time text and
 * one for lyric scrolling, which stop re-arming once onStop sets paused. Cover art and lyrics
 * arrive asynchronously and are applied only if they still match the current song.
 */
package com.galbeto.music.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.tortanor.music.model.Song;
import com.tortanor.music.view.LyricsSlidingDrawer;
import com.galbeto.music.activities.LocalActivity;
import com.galbeto.music.core.MP3MusicAppliction;
import com.galbeto.music.cover.CoverManager;
import com.galbeto.music.playback.lyric.LyricManager;
import com.galbeto.music.util.FileUtils;
import com.galbeto.music.util.Log;
import com.galbeto.music.view.LrcView;

import great.app.luck.R;

public class MediaPlaybackActivity extends Activity implements
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {
	
	protected static final String TAG = "MediaPlaybackActivity";
	
	/**
	 * Set true in onStop and false in onStart; while true, queueNextRefresh and refreshLyric stop
	 * posting further handler messages, so both update loops end.
	 */
	protected boolean paused;
	/**
    音乐歌词切换动画
	 */
	private FrameLayout coverLayout;
	protected  Animation myAnimationFadeIn;
	protected  Animation myAnimationFadeOut;
	private LyricsSlidingDrawer lyricsSlidingDrawer;
	/**
	 * Stop or pause
	 */
	protected ImageButton mPlayPauseButton;
	/**
	 * PlayPrevious
	 */
	protected ImageButton mPrevButton;
	/**
	 * PlayNext
	 */
	protected ImageButton mNextButton;
	/**
	 * Shuffle
	 */
	protected ImageView mShuffleButton;
	/**
	 * Repeat
	 */
	protected ImageView mRepeatButton;
	protected ImageView mSplitLeft;
	protected ImageView mSplitRight;	
	/**
	 * Show playing song name
	 */
	protected TextView tvSontName = null;
	/**
	 * Show artist name
	 */
	protected TextView tvArtist = null;
	/**
	 * Show album name
	 */
	protected TextView tvAlbum = null;
	/**
	 * 专辑封面下方显示的艺术家
	 */
	protected TextView tvArtist2 = null;
	
	private ImageView mShareButton;
	
	/**
	 * 专辑封面
	 */
	private ImageView mCoverView;
	private CoverManager mCoverManager;
	
	protected LrcView lrcView;
	private LyricManager lyricManager ;
	
	private TextView timeView ;
	
	protected Song mPlayMusic;
	/**
	 * While the user drags the seek bar this holds the dragged position, and refreshNow displays
	 * it instead of the service position; -1 means no override.
	 */
	protected long mPosOverride = -1;
	/**
	 * When true, the activity stops the service in onStop (unless only the configuration is
	 * changing) and finishes when playback completes.
	 */
	protected boolean mOneShot = false; 
	protected String mPath;
	/**
	 * Holds MODE_QUEUE or MODE_ONE, as chosen by updatePlayMode from the queue length.
	 */
	protected int mPlayMode;
	/**
	 * SeekBar
	 */
	protected  SeekBar mSeekBar;
	/**
	 * Track length read from the service in updateTrackInfo; seeking scales by it, and a value of
	 * 0 makes refreshNow show the loading text.
	 */
	protected long mDuration;
	/**
	 * REFRESH, QUIT and MSG_SCROLL_LRC are the message codes handled by mHandler.
	 */
	protected static final int QUIT = 2;
	protected static final int REFRESH = 1;

	protected static final int MODE_QUEUE = 1;
	protected static final int MODE_ONE = 2;
		
	protected static final int MSG_SCROLL_LRC = 5;
	private static final int REFRESH_LRC_DELAY = 500;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		super.onCreate(icicle);
		setContentView(R.layout.playback);		
		setupViews();
		setShareButton();
	
	
		lyricManager = new LyricManager();
		
		mCoverManager = CoverManager.getInstance();
		mCoverManager.setLoadCoverListener(loadCoverLister);

		// A restored instance takes oneshot from its saved state, so a recreated activity keeps
		// the flag even if its intent would say otherwise.
		if (icicle != null) {
			mOneShot = icicle.getBoolean("oneshot");
		} else {
			mOneShot = getIntent().getBooleanExtra("oneshot", false);
		}	
		
		// If binding cannot start, the QUIT message shows a dialog whose only button finishes the
		// activity.
		if (!MusicUtils.bindToService(this, mServiceConnection)) {
			mHandler.sendEmptyMessage(QUIT);
		}
	}
	private void setShareButton() {
		ImageView shareButton = (ImageView) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Song song = MusicUtils.getCurrentMusic();
				if(song != null){
					doShare(song);
				}
			}
		});
	}
	
	protected void doShare(Song song){
		String songLink = song.getLink();
		String songName = song.getTitle();
		// Without a link the message uses share_msg2 with the title twice; a non-empty link
		// switches to share_msg3 with the link as a third argument.
		String strContent = String.format(getString(R.string.share_msg2), songName, songName);
		if(!TextUtils.isEmpty(songLink)){
			strContent = String.format(getString(R.string.share_msg3), songName, songName, songLink);
		}
		MP3MusicAppliction.share(MediaPlaybackActivity.this, "A wonderful Song from your friend", strContent);
	}
	private void setupViews() {
		TextView tvNav = ((TextView) findViewById(R.id.title));
		tvNav.setText(R.string.title_play);
		
		mShareButton = (ImageView) findViewById(R.id.btn_favorite_or_downlaod);
		mShareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Song song = MusicUtils.getCurrentMusic();
				if(song != null){
					doShare(song);
				}
			}
		});
		coverLayout = (FrameLayout) findViewById(R.id.coverLayout);
		lyricsSlidingDrawer = (LyricsSlidingDrawer) findViewById(R.id.lyrics_sliding_drawer);
			lyricsSlidingDrawer.setOnDrawerCloseListener(this);
			lyricsSlidingDrawer.setOnDrawerOpenListener(this);
			// The drawer listeners fire only on open or close changes, so the cover's starting
			// visibility is matched to the drawer's current state here.
			if(lyricsSlidingDrawer.isOpened()){
				coverLayout.setVisibility(View.INVISIBLE);
			} else{
				coverLayout.setVisibility(View.VISIBLE);
			}
			
	mCoverView = (ImageView)findViewById(R.id.img_cover);
	mCoverView.setImageResource(R.drawable.default_pic_playback);
		
		myAnimationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		myAnimationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	
		lrcView = (LrcView) findViewById(R.id.lrcView);
		timeView = (TextView) findViewById(R.id.txtTime);
	
		tvSontName = (TextView) findViewById(R.id.tvSongName);// 显示歌曲名
		tvArtist = (TextView) findViewById(R.id.tvArtist);// 显示艺术家
		tvArtist2 = (TextView) findViewById(R.id.tvArtist2);// 显示 在专辑封面下面的
															// 艺术家
		tvAlbum = (TextView) findViewById(R.id.tvAlbum);// 显示专辑
		
		/**
		 * SeekBar 初始化
		 */
		mSeekBar = (SeekBar) this.findViewById(R.id.PlaybackProgressBar);
	
		// 上一曲
		mPrevButton = (ImageButton) findViewById(R.id.btn_prev);
		mPrevButton.setOnClickListener(mPrevListener);
		
		// 暂停动作
		mPlayPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		mPlayPauseButton.setOnClickListener(mPauseListener);
		
		
		// 下一曲
		mNextButton  = (ImageButton) findViewById(R.id.btn_next);
		mNextButton.setOnClickListener(mNextListener);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// Progress is kept in thousandths of the track, so 500 means halfway whatever the
		// duration.
		mSeekBar.setMax(1000);
		
		
		mShuffleButton = (ImageView)findViewById(R.id.btn_shuffle);
		mShuffleButton.setOnClickListener(mShuffleListener);
		
		mRepeatButton = (ImageView) findViewById(R.id.btn_repeat);
		mRepeatButton.setOnClickListener(mRepeatListener);
		
		mSplitLeft = (ImageView)findViewById(R.id.split_left);
		mSplitRight = (ImageView)findViewById(R.id.split_right);
	}
	
	
	/**
	 * Shuffle
	 */
	protected View.OnClickListener mShuffleListener = new View.OnClickListener() {
		public void onClick(View v) {
			MusicUtils.toggleShuffle(MediaPlaybackActivity.this);
			setShuffleButtonImage();
		}
		
		
	};
	
	/**
	 * Shuffle mode 0 shows the off image; every other mode shows the on image. Errors from the
	 * service are swallowed and leave the image unchanged.
	 */
	protected void setShuffleButtonImage() {
		try {
			if(MusicUtils.sService != null) {
				switch (MusicUtils.sService.getShuffleMode()) {
					case MediaPlaybackService.SHUFFLE_NONE:
						mShuffleButton.setBackgroundResource(R.drawable.btn_shuffle_off);
						break;
					case 2:
						mShuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
						break;
					default:
						mShuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
						break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	
	
	/**
	 * Repeat
	 */
	protected View.OnClickListener mRepeatListener = new View.OnClickListener() {
		public void onClick(View v) {
			MusicUtils.cycleRepeat(MediaPlaybackActivity.this);
			setRepeatButtonImage();
		}
	};
	
	
	/**
	 * Repeat mode 2 shows the repeat-all image, 1 the repeat-one image, and anything else the
	 * normal image.
	 */
	protected void setRepeatButtonImage() {
		try {
			if(MusicUtils.sService != null) {
				switch (MusicUtils.sService.getRepeatMode()) {
					case MediaPlaybackService.REPEAT_ALL:
						mRepeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_all);
						break;
					case MediaPlaybackService.REPEAT_CURRENT:
						mRepeatButton.setBackgroundResource(R.drawable.btn_repeat_repeat_one);
						break;
					default:
						mRepeatButton.setBackgroundResource(R.drawable.btn_repeat_nomal);
						break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * SeekBar
	 */
	protected long mLastSeekEventTime;
	
	protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){
		public void onStartTrackingTouch(SeekBar bar) {
			// Resetting to 0 guarantees that the first drag event after touch-down passes the 250
			// ms throttle and seeks at once.
			mLastSeekEventTime = 0;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Changes made by refreshNow's setProgress arrive with fromuser false and are ignored
			// here, so the position display does not seek back into the service.
			if (MusicUtils.sService == null || !fromuser) {
				// 容错处理, 如果 Service == null (出现未知异常时 被系统给kill 掉了)
				return;
			}
			long now = SystemClock.elapsedRealtime();
			// 频繁的处理SeekReq
			if ((now - mLastSeekEventTime) > 250) {
				mLastSeekEventTime = now;
				// For example, a duration of 240000 and progress 250 give 240000 * 250 / 1000 =
				// 60000. The multiplication happens in long before the division, so no precision
				// is lost to integer division.
				mPosOverride = mDuration * progress / 1000;
				try {
					MusicUtils.sService.seek(mPosOverride);
				} catch (Exception e) {
				}
			}
		}
		public void onStopTrackingTouch(SeekBar bar) {
			// The last dragged position is sent even if the throttle held it back; clearing the
			// override makes refreshNow go back to reading the live service position.
			if (MusicUtils.sService != null) {
				try {
					MusicUtils.sService.seek(mDuration * bar.getProgress() / 1000);
				} catch (Exception e) {
				}
			}
			mPosOverride = -1;
		}		
	};

	
	
	
	/**
	 * Pause
	 */
	protected View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			MusicUtils.pauseOrResume();
			setPauseButtonImage();
		}
	};
	
	
	/**
	 * PlayPrevious
	 */
	protected View.OnClickListener mPrevListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The old title, lyrics and cover are cleared right away, and both skip buttons stay
			// disabled until an asyncopencomplete or asyncopenfailed broadcast re-enables them in
			// queue mode. This stops repeated taps while the track switch runs off the main
			// thread.
			clearMusicInfo();
			mPrevButton.setEnabled(false);
			mNextButton.setEnabled(false);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					MusicUtils.prev();
					return null;
				}
			}.execute();
		}
	};	
	
	
	
	/**
	 * PlayNext
	 */
	protected View.OnClickListener mNextListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.v(TAG, "press next button");
			clearMusicInfo();
			mPrevButton.setEnabled(false);
			mNextButton.setEnabled(false);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					MusicUtils.next();
					return null;
				}

			}.execute();
		}
	};
	
	

	/**
	 * Service 客户端
	 */
	protected ServiceConnection mServiceConnection =  new ServiceConnection() {
		// onStart may run before the binding completes, and then its calls find sService null and
		// do nothing; this callback repeats the same refreshes once the service is available and
		// starts the seek-bar loop.
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			
			updateTrackInfo();
			showLyric();
			updatePlayMode();
			startLoadCover(MusicUtils.getCurrentMusic());
			setPauseButtonImage();
			setShuffleButtonImage();
			setRepeatButtonImage();
			long next = refreshNow();
			queueNextRefresh(next);
		}		
		
		public void onServiceDisconnected(ComponentName classname) {
		}
	};
	
	
	private final LyricManager.SearchOneLyricListener searchOneLyricListener = new LyricManager.SearchOneLyricListener() {
		
		@Override
		public void onSearchCancel() {
			
		}


		
		@Override
		public void onSearchComplete(String path) {
			// 验证有效性
			if(!TextUtils.isEmpty(path) && path.equals(FileUtils.getLrcSavePath(MusicUtils.getCurrentMusic()))){
				lrcView.setLyricPath(path);
				refreshLyric();
			}
		}

		@Override
		public void onSearchBegin() {
		}
	};
	
	
	/**
	 * SeekBar 更新
	 */
	protected final Handler mHandler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each REFRESH tick updates the display and schedules the next tick after the delay
			// that refreshNow returns.
			case REFRESH:
				long next = refreshNow();
				queueNextRefresh(next);
				break;
				
			case QUIT:
				new AlertDialog.Builder(MediaPlaybackActivity.this)
						.setTitle(R.string.service_start_error_title)
						.setMessage(R.string.service_start_error_msg)
						.setPositiveButton(R.string.service_start_error_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).setCancelable(false).show();
				break;
			case MSG_SCROLL_LRC:
				refreshLyric();
				break;
			}
		}
	};
	
	
	/**
	 * 广播接受
	 */
	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(TAG,"onReceive: action = " + action);
			if (action.equals(MediaPlaybackService.META_CHANGED)) {
				Log.v(TAG,"onReceive: action = META_CHANGED");
				updateTrackInfo();
				setPauseButtonImage();
				setRepeatButtonImage();
				setShuffleButtonImage();				
				// A 1 ms delay replaces any pending REFRESH so the new track's position and time
				// are shown almost at once.
				queueNextRefresh(1);
				refreshLyric();
			} else if (action.equals(MediaPlaybackService.PLAYBACK_COMPLETE)) {
				Log.v(TAG,"onReceive: action = PLAYBACK_COMPLETE");
				// A one-shot player closes itself when the track ends; otherwise only the
				// play/pause image is updated.
				if (mOneShot) {
					finish();
				} else {
					setPauseButtonImage();
				}
				
			} else if (action.equals(MediaPlaybackService.PLAYSTATE_CHANGED)) {
				Log.v(TAG,"onReceive: action = PLAYSTATE_CHANGED");
				setPauseButtonImage();
				
			} else if (action.equals(MediaPlaybackService.QUEUE_CHANGED)) {
				Log.v(TAG,"onReceive: action = QUEUE_CHANGED");
				updatePlayMode();
				
			} else if (action.equals(MediaPlaybackService.ASYNC_OPEN_COMPLETE)) {
				Log.v(TAG,"onReceive: action = ASYNC_OPEN_COMPLETE");
				// The skip buttons are re-enabled only in queue mode, because setPlayMode keeps
				// them disabled in single-song mode.
				if(mPlayMode == MODE_QUEUE) {
					mPrevButton.setEnabled(true);
					mNextButton.setEnabled(true);
				}
				// Lyric search and cover loading start only after the service reports the track is
				// open, so they use the song that is actually playing.
				showLyric();
				startLoadCover(MusicUtils.getCurrentMusic());
				
			} else if (action.equals(MediaPlaybackService.ASYNC_OPEN_FAILED)) {
				Log.v(TAG,"onReceive: action = ASYNC_OPEN_FAILED");
				if(mPlayMode == MODE_QUEUE) {
					mPrevButton.setEnabled(true);
					mNextButton.setEnabled(true);
				}
				Toast.makeText(getApplicationContext(), R.string.play_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		outcicle.putBoolean("configchange", getChangingConfigurations() != 0);
		outcicle.putBoolean("oneshot", mOneShot);
		super.onSaveInstanceState(outcicle);
	}	
	
	
	@Override
	public void onStop() {
		Log.d(TAG,"onStop");
		paused = true;
		// when you use One Shot PlayerActivity, stop once
		if (MusicUtils.sService != null) {
			if (mOneShot) {
				// A non-zero value means the activity is stopping only to be recreated for a
				// configuration change, so playback continues.
				if (getChangingConfigurations() == 0) { // no configuration
														// changes
					try {
						MusicUtils.sService.stop();
					} catch (Exception e) {
					}
				}
			}
		}
		// The pending REFRESH is removed explicitly. The lyric loop is not removed; it simply
		// stops re-posting once paused is true.
		mHandler.removeMessages(REFRESH);
		// Pairs with registerReceiver in onStart, so broadcasts only reach the activity while it
		// is started.
		unregisterReceiver(mStatusListener);
		super.onStop();
	}	
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");		
		super.onStart();
		paused = false;
		IntentFilter f = new IntentFilter();
		f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
		f.addAction(MediaPlaybackService.META_CHANGED);
		f.addAction(MediaPlaybackService.QUEUE_CHANGED);
		f.addAction(MediaPlaybackService.PLAYBACK_COMPLETE);
		f.addAction(MediaPlaybackService.ASYNC_OPEN_COMPLETE);
		f.addAction(MediaPlaybackService.ASYNC_OPEN_FAILED);
		// The receiver is registered before the refresh calls below, so a state change that
		// arrives during them is not missed.
		registerReceiver(mStatusListener, f);
		
		updateTrackInfo();
		showLyric();
		setPauseButtonImage();
		updatePlayMode();
		long next = refreshNow();
		queueNextRefresh(next);
		startLoadCover(MusicUtils.getCurrentMusic());
	}	
	protected void updatePlayMode() {
		if(MusicUtils.sService != null) {
			try {
				// More than one queued track enables the shuffle, repeat and skip controls; one or
				// none hides them and disables skipping.
				if(MusicUtils.sService.getQueueLength() > 1){
					setPlayMode(MODE_QUEUE);
				}else{
					setPlayMode(MODE_ONE);
				}
			} catch (Exception e) {
			}
		}
	}
	protected void setPlayMode(int playMode) {
		mPlayMode = playMode;
		switch(mPlayMode) {
		case MODE_QUEUE:
			mShuffleButton.setVisibility(View.VISIBLE);
			mSplitLeft.setVisibility(View.VISIBLE);
			mSplitRight.setVisibility(View.VISIBLE);
			mRepeatButton.setVisibility(View.VISIBLE);
			mNextButton.setEnabled(true);
			mPrevButton.setEnabled(true);
			break;
		case MODE_ONE:
			mShuffleButton.setVisibility(View.INVISIBLE);
			mSplitLeft.setVisibility(View.INVISIBLE);
			mSplitRight.setVisibility(View.INVISIBLE);
			mRepeatButton.setVisibility(View.INVISIBLE);
			mNextButton.setEnabled(false);
			mPrevButton.setEnabled(false);
			break;
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		// Only the flag is refreshed; track details are re-read in onStart.
		mOneShot = intent.getBooleanExtra("oneshot", false);
	}
	
	
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
		// super.onDestroy runs first, then the service is unbound, the cover listener is cleared
		// and any pending lyric search is cancelled so their listeners no longer touch this
		// activity's views.
		MusicUtils.unbindFromService(this);
		mCoverManager.setLoadCoverListener(null);
		if(lyricManager != null){
			lyricManager.cancelSearch();
		}
		
	}
	
	
	private void showLyric() {
		mPlayMusic = MusicUtils.getCurrentMusic();
        if (mPlayMusic != null) {
        	// The listener is set before getLyric so that a result returned at once still reaches
        	// onSearchComplete.
        	lyricManager.setSearchListener(searchOneLyricListener);
        	lyricManager.getLyric(mPlayMusic);
        } 
		
	}
	
	protected void setPauseButtonImage() {
		try {
			if (MusicUtils.sService != null && MusicUtils.sService.isPlaying()) {
				mPlayPauseButton.setImageResource(R.drawable.btn_pause);
			} else {
				mPlayPauseButton.setImageResource(R.drawable.btn_playing);
			}
		} catch (Exception e) {
		}
	}
	
	protected void queueNextRefresh(long delay) {
		if (!paused) {
			// The message is obtained before removeMessages; it is not yet queued, so the remove
			// does not affect it. Any older REFRESH is dropped, which keeps a single refresh chain
			// running however many callers ask for a refresh.
			Message msg = mHandler.obtainMessage(REFRESH);
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	// 刷新进度，返回下次刷新前的延迟
	protected long refreshNow() {
		// With no service there is nothing to read, so the display is left as it is and polling
		// retries in 500 ms.
		if (MusicUtils.sService == null) {
			return 500;
		}
		try {
			long pos = mPosOverride < 0 ? MusicUtils.sService.position() : mPosOverride;
			
			// The delay aims at the next whole thousand of the position. For example, pos 12345
			// gives 1000 - 345 = 655, so the time text changes right as the second rolls over.
			long remaining = 1000 - (pos % 1000);
			if ((pos >= 0) && (mDuration > 0)) {
				timeView.setText(MusicUtils.makeTimeString(this, pos / 1000)
						+ "/"
						+ MusicUtils.makeTimeString(this, mDuration / 1000));
				
				if (!MusicUtils.sService.isPlaying()) {
					// A paused track does not advance, so polling falls back to a fixed 500 ms.
					remaining = 500;
				}
				
				// For example, pos 60000 and mDuration 240000 give 1000 * 60000 / 240000 = 250.
				// bufferPercent, 0 to 100, is multiplied by 10 to fit the same 0 to 1000 scale.
				mSeekBar.setProgress((int) (1000 * pos / mDuration));
				mSeekBar.setSecondaryProgress(MusicUtils.sService.bufferPercent() * 10);
				
			} else {
		
				// A negative position or an unknown duration shows the loading text and empties
				// both progress bars.
				timeView.setText(R.string.tell_loading);
				mSeekBar.setProgress(0);
				mSeekBar.setSecondaryProgress(0);
			}
			return remaining;
		}catch (Exception ex) {
			return 500;
		}
	}
	
	private void refreshLyric(){
		 
		 if(MusicUtils.sService != null){
			 try {
				long pos = MusicUtils.sService.position();
				lrcView.showLyricByTimeOffset(pos);
			 } catch(Exception e){
				 
			 }
		 }
		 
		  // The lyric view is re-positioned every REFRESH_LRC_DELAY ms by re-posting
		  // MSG_SCROLL_LRC. Removing the pending one first keeps a single loop even when several
		  // callers restart it.
		  if (!paused) {
	          Message msg =  mHandler.obtainMessage(MSG_SCROLL_LRC);
	          mHandler.removeMessages(MSG_SCROLL_LRC);
	          mHandler.sendMessageDelayed(msg, REFRESH_LRC_DELAY);
	      }
	}
	
	
	protected void updateTrackInfo() {
		if (MusicUtils.sService != null) {
			try {
				// A service with no current path means nothing is playing, so the activity shows a
				// toast and closes. Any service error also closes it.
				if (MusicUtils.sService.getPath() == null) {
					Toast.makeText(this, getString(R.string.no_music_palying),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mPlayMusic = MusicUtils.getCurrentMusic();
					mPath = MusicUtils.getPlayingPath();
					String trackName = mPlayMusic.getTitle();
					tvSontName.setText(trackName);			
					
				    String artist = mPlayMusic.getArtist();
					tvArtist.setText(artist);
					tvArtist2.setText(artist);
					String album= mPlayMusic.getAlbum();
					tvAlbum.setText(album);						
			
					// Read last so seeking and refreshNow use the duration of the track whose
					// details were just shown.
					mDuration = MusicUtils.sService.duration();
				}
			} catch (Exception ex) {
				finish();
			}
		}
	}
	
	protected boolean canDownloadPlayingMusic() {
		// Only a path beginning with "http" counts as downloadable; onPrepareOptionsMenu uses this
		// to show or hide the download item.
		if(mPath != null && mPath.startsWith("http")) { 
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater mi = getMenuInflater();
	        mi.inflate(R.menu.playback,menu);
			return true; 
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_download).setVisible(canDownloadPlayingMusic());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  	case R.id.library: {
	  		Intent intent = new Intent( MediaPlaybackActivity.this ,  LocalActivity.class);
	  		startActivity(intent);
				break;
			}

			case R.id.menu_search_lrc: {
				// mSearchLrcTask is non-null while a search runs, so repeated menu taps start only
				// one. It is cleared in onPostExecute or when the dialog is cancelled.
				if (mSearchLrcTask == null) {
					mSearchLrcTask = new SearchLRCTask();
					mSearchLrcTask.execute();
				}
				break;
			}
			
			case R.id.menu_download:
				mPlayMusic = MusicUtils.getCurrentMusic();
					if (mPlayMusic == null) {
					Toast.makeText(this, R.string.download_error,
							Toast.LENGTH_SHORT).show();
				} else {
					MusicUtils.downloadSong(this, mPlayMusic);
				}
				break;
				
			case R.id.menu_playlist:
				MusicUtils.launchPlaylist(this);
				break;
			}	
		// Returns false for every item, handled or not.
		return false;
	}

	private SearchLRCTask mSearchLrcTask;
	
	/**
	 * Fetches lyrics for the current song from the network on a background thread, behind a
	 * cancelable progress dialog, then loads the returned file into the lyric view and restarts
	 * lyric scrolling.
	 */
	private   class SearchLRCTask extends AsyncTask<Void, Void, String> {
		
		private ProgressDialog mLoadingDialog;

		@Override
		protected String doInBackground(Void... args) {
			Song song = MusicUtils.getCurrentMusic();
			String path = lyricManager.getNetLrcSync(song);
			return path;
		}
		
		@Override
		protected void onPreExecute() {
			
			mLoadingDialog = new ProgressDialog(MediaPlaybackActivity.this);
			mLoadingDialog.setMessage(getText(R.string.searching));
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption and clears the
					// field so the menu can start a new search. A cancelled AsyncTask skips
					// onPostExecute.
					if(mSearchLrcTask != null){
						mSearchLrcTask.cancel(true);
						mSearchLrcTask = null;
					}					
				}
			});
			
			mLoadingDialog.show();
			
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			if(mLoadingDialog != null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			// An empty or null path counts as failure and shows the failure toast.
			if(!TextUtils.isEmpty(result)){			
				lrcView.setLyricPath(result);				
				refreshLyric();		
				Toast.makeText(MediaPlaybackActivity.this, R.string.search_lrc_success, Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(MediaPlaybackActivity.this, R.string.search_lrc_fail, Toast.LENGTH_LONG).show();
			}
			mSearchLrcTask = null;
		}	
	}
	
	protected void clearMusicInfo() {
		mCoverView.setImageBitmap(null);
		mCoverView.setBackgroundResource(R.drawable.default_pic_playback);
		tvSontName.setText("");
		tvAlbum.setText("");
		tvArtist2.setText("");
		// Stops the lyric loop and empties the lyric view so the old track's lyrics are not shown
		// during the switch.
		mHandler.removeMessages(MSG_SCROLL_LRC);
		lrcView.setLyricPath(null);
	}		
	@Override
	public void onDrawerOpened() {

		((ImageButton)lyricsSlidingDrawer.getHandle())
		.setBackgroundResource(R.drawable.lyrics_handle_expanddrawable);
  
		// Opening the lyrics drawer fades the cover out and hides it; closing does the reverse
		// with a fade-in.
		coverLayout.startAnimation(myAnimationFadeOut);
		coverLayout.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onDrawerClosed() {

		((ImageButton)lyricsSlidingDrawer.getHandle()).setBackgroundResource(R.drawable.lyrics_handle_shrinkdrawable);

		coverLayout.startAnimation(myAnimationFadeIn);
		coverLayout.setVisibility(View.VISIBLE);
	}	
	private void startLoadCover(Song music) {
		if(music != null) {
			Log.d(TAG,"startLoadCover songName = "+ music.getTitle());
			mCoverManager.loadCover(music);
		}
	}
 
	/**
	 * Shows the loaded bitmap only if it succeeded and belongs to the song now playing. A late or
	 * failed load for any other song shows the default picture instead.
	 */
	private final CoverManager.LoadCoverLister loadCoverLister = new CoverManager.LoadCoverLister() {
		@Override
		public void onLoadBegin(Song music) {
		}
		
		@Override
		public void onLoadComplete(Song music,Bitmap coverBmp, boolean success) {
			Log.d(TAG,"load cover complete success = "+ success);
			if(music.equals(MusicUtils.getCurrentMusic()) && success) {
				mCoverView.setImageBitmap(coverBmp);
			} else {
			mCoverView.setImageResource(R.drawable.default_pic_playback);
			}
		}
		
		@Override
		public void onLoadCancel(Song music) {
		}
 	};
 	
	
}
