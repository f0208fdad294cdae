/*
 * Keeps the player screen in step with MusicServiceManager and forwards the screen's controls to
 * it. onCreate reads any start list, registers for MusicPlayer's broadcasts and binds the manager;
 * OnServiceConnectComplete then hands the list over once and redraws. While the screen is resumed,
 * a Handler loop redraws the times and the seek bar every 500 ms; broadcasts and mode clicks
 * redraw the rest. Repeat and shuffle are two views of one play-mode value, which nextRepeatMode
 * and toggleShuffle step between.
 */
package com.lenovo.livestorage.activity;

import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_LIST_LOOP_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_LIST_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_RANDOM_LOOP_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_RANDOM_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_SINGLE_LOOP_PLAY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.interfaces.IOnServiceConnectComplete;
import com.lenovo.livestorage.music.MusicPlayer;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FormatUtil;

import java.util.ArrayList;

/**
 * The music player screen. Started with a list of songs and the index to begin at (MediaUtils puts
 * them under "index_key" and "itemlist_key"), it hands them to the music service once it is bound;
 * started without them (the floating button) it shows what the service is playing. The service's
 * state broadcasts keep the screen current.
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, IOnServiceConnectComplete {
	private static final String TAG = "MUSIC";

	/**
	 * Keys read in onCreate; KEY_ITEMLIST must hold a parcelable ArrayList of FileInfo, and
	 * KEY_PLAY_INDEX is optional.
	 */
	public static final String KEY_PLAY_INDEX = "index_key";
	public static final String KEY_ITEMLIST = "itemlist_key";

	private static final int MSG_REFRESH_PROGRESS = 0;
	/**
	 * Milliseconds between progress redraws while the screen is resumed.
	 */
	private static final int REFRESH_INTERVAL = 500;

	private MusicServiceManager mMusicManager;
	/**
	 * Start index within mStartList; it is only read while mStartList is non-null.
	 */
	private int mStartIndex;
	/** The list to hand to the service; null once handed, or when the screen got none. */
	private ArrayList<FileInfo> mStartList;

	private TextView mTitle;
	private View mDisplayArea;
	private View mNoSongView;
	private TextView mSongName;
	private TextView mArtist;
	private ImageButton mRepeatMode;
	private ImageButton mShuffleMode;
	private TextView mCurTime;
	private TextView mTotalTime;
	private SeekBar mSeekBar;
	private View mBtnPlay;
	private View mBtnPause;
	/**
	 * True while the user drags the bar, so refreshProgress leaves the thumb where the finger put
	 * it.
	 */
	private boolean mTracking;

	/**
	 * Each refresh message schedules the next one, so the single message sent in onResume keeps
	 * the loop going until onPause removes it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_PROGRESS) {
				refreshProgress();
				sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, REFRESH_INTERVAL);
			}
		}
	};

	/** State broadcasts of MusicPlayer: PLAY_STATE_NAME, PLAY_MUSIC_INDEX and PLAY_MUSIC_INFO. */
	private BroadcastReceiver mPlayStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 when the broadcast carries no state; whatever the state, the whole screen is
			// redrawn.
			int state = intent.getIntExtra("PLAY_STATE_NAME", -1);
			LogUtil.d(TAG, "MusicPlayerActivity play state = " + state);
			// State 0: the song could not be prepared.
			if (state == 0) {
				Toast.makeText(MusicPlayerActivity.this, R.string.musicpage_play_failed,
						Toast.LENGTH_SHORT).show();
			}
			refreshView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.musicpage_title_musicplayer);
		mDisplayArea = findViewById(R.id.display_area);
		mNoSongView = findViewById(R.id.display_area_nosong);
		mSongName = (TextView) findViewById(R.id.textPlaySong);
		mArtist = (TextView) findViewById(R.id.music_artist);
		mRepeatMode = (ImageButton) findViewById(R.id.playmode_left);
		mShuffleMode = (ImageButton) findViewById(R.id.playmode_right);
		mCurTime = (TextView) findViewById(R.id.textViewCurTime);
		mTotalTime = (TextView) findViewById(R.id.textViewTotalTime);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mBtnPlay = findViewById(R.id.buttonPlay);
		mBtnPause = findViewById(R.id.buttonPause);

		findViewById(R.id.title_btn_back).setOnClickListener(this);
		findViewById(R.id.buttonPlayPre).setOnClickListener(this);
		findViewById(R.id.buttonPlayNext).setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnPause.setOnClickListener(this);
		mRepeatMode.setOnClickListener(this);
		mShuffleMode.setOnClickListener(this);
		// The service seeks by percent of the song, so the bar runs 0..100.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mTracking = false;
				// Seeks only when the drag ends, so one drag sends one seek rather than one for
				// each step.
				mMusicManager.seekTo(seekBar.getProgress());
			}
		});

		Bundle extras = getIntent().getExtras();
		// Only on a fresh start: after recreation savedInstanceState is non-null, so the same list
		// is not handed to the service a second time.
		if (savedInstanceState == null && extras != null && extras.containsKey(KEY_ITEMLIST)) {
			// The index falls back to 0 when the extra is missing.
			mStartIndex = extras.getInt(KEY_PLAY_INDEX, 0);
			mStartList = extras.getParcelableArrayList(KEY_ITEMLIST);
		}
		// Paired with the unregisterReceiver in onDestroy; the pair must stay balanced, because
		// unregistering a receiver that is not registered throws.
		registerReceiver(mPlayStateReceiver, new IntentFilter(MusicPlayer.BROCAST_NAME));

		mMusicManager = MusicServiceManager.getInstence(this);
		mMusicManager.setActivity(this);
		mMusicManager.setOnServiceConnectComplete(this);
		// When the manager is already bound, the callback is run here directly, so the start list
		// is still handed over without a new connection.
		if (mMusicManager.getConnectComplete()) {
			OnServiceConnectComplete();
		} else {
			mMusicManager.connectService();
		}
		// Draws at once from whatever the manager reports now, before any broadcast arrives.
		refreshView();
	}

	@Override
	public void OnServiceConnectComplete() {
		if (mStartList != null) {
			mMusicManager.refreshMusicList(mStartIndex, mStartList);
			// Cleared after handing, so a later connect callback does not restart the same list.
			mStartList = null;
		}
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMusicManager.hideFloatView();
		mHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh loop while the screen is not in front; onResume starts it again.
		mHandler.removeMessages(MSG_REFRESH_PROGRESS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The music goes on in the service; the floating button leads back here.
		mMusicManager.showFloatView();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending refresh, so the Handler cannot touch the views of a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mPlayStateReceiver);
		// Clears the callback, so a later connection does not call back into this finished screen.
		mMusicManager.setOnServiceConnectComplete(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_back:
			finish();
			break;
		case R.id.buttonPlay:
			// A song that failed to prepare is prepared again; a paused or stopped one goes on.
			if (mMusicManager.getPlayState() == 0) {
				mMusicManager.play(mMusicManager.getPlayIndex());
			} else {
				mMusicManager.rePlay();
			}
			break;
		case R.id.buttonPause:
			mMusicManager.pause();
			break;
		case R.id.buttonPlayPre:
			mMusicManager.playPre();
			break;
		case R.id.buttonPlayNext:
			mMusicManager.playNext();
			break;
		case R.id.playmode_left:
			// Reads the mode from the service, steps it, writes it back and redraws the icons at
			// once, without waiting for a broadcast.
			mMusicManager.setPlayMode(nextRepeatMode(mMusicManager.getPlayMode()));
			refreshPlayMode();
			break;
		case R.id.playmode_right:
			mMusicManager.setPlayMode(toggleShuffle(mMusicManager.getPlayMode()));
			refreshPlayMode();
			break;
		}
	}

	/**
	 * The left button steps the repeat kind: one song, the list round, the list once, keeping
	 * the shuffle where it applies.
	 */
	private static int nextRepeatMode(int mode) {
		// For example, random loop goes to random once, while random once falls to the default and
		// becomes single loop, which turns shuffle off.
		switch (mode) {
		case PLAYMODE_SINGLE_LOOP_PLAY:
			return PLAYMODE_LIST_LOOP_PLAY;
		case PLAYMODE_LIST_LOOP_PLAY:
			return PLAYMODE_LIST_PLAY;
		case PLAYMODE_RANDOM_LOOP_PLAY:
			return PLAYMODE_RANDOM_PLAY;
		default:
			return PLAYMODE_SINGLE_LOOP_PLAY;
		}
	}

	/** The right button turns shuffle on or off; shuffling one song means shuffling the list round. */
	private static int toggleShuffle(int mode) {
		// For example, single loop falls to the default and becomes random loop, while random loop
		// turns shuffle off and becomes list loop rather than single loop.
		switch (mode) {
		case PLAYMODE_LIST_PLAY:
			return PLAYMODE_RANDOM_PLAY;
		case PLAYMODE_RANDOM_PLAY:
			return PLAYMODE_LIST_PLAY;
		case PLAYMODE_RANDOM_LOOP_PLAY:
			return PLAYMODE_LIST_LOOP_PLAY;
		default:
			return PLAYMODE_RANDOM_LOOP_PLAY;
		}
	}

	/**
	 * With no current song the empty view replaces the display area, but the buttons, mode icons
	 * and times are still drawn.
	 */
	private void refreshView() {
		FileInfo fileInfo = mMusicManager.getCurFileInfo();
		if (fileInfo == null) {
			mDisplayArea.setVisibility(View.GONE);
			mNoSongView.setVisibility(View.VISIBLE);
		} else {
			mDisplayArea.setVisibility(View.VISIBLE);
			mNoSongView.setVisibility(View.GONE);
			mSongName.setText(fileInfo.fileName);
			// An artist that is null or empty shows the unknown-singer text.
			mArtist.setText(TextUtils.isEmpty(fileInfo.artist) ? getString(R.string.common_unknown_singer)
					: fileInfo.artist);
		}
		// State 2 is playing: then the pause button shows, else the play button.
		boolean playing = mMusicManager.getPlayState() == 2;
		mBtnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
		mBtnPause.setVisibility(playing ? View.VISIBLE : View.GONE);
		refreshPlayMode();
		refreshProgress();
	}

	private void refreshPlayMode() {
		int mode = mMusicManager.getPlayMode();
		// Every mode other than the three named here, list loop and random loop included, shows
		// the loop icon.
		switch (mode) {
		case PLAYMODE_SINGLE_LOOP_PLAY:
			mRepeatMode.setImageResource(R.drawable.music_playmode_single);
			break;
		case PLAYMODE_LIST_PLAY:
		case PLAYMODE_RANDOM_PLAY:
			mRepeatMode.setImageResource(R.drawable.music_playmode_noloop);
			break;
		default:
			mRepeatMode.setImageResource(R.drawable.music_playmode_loop);
			break;
		}
		boolean shuffle = mode == PLAYMODE_RANDOM_PLAY || mode == PLAYMODE_RANDOM_LOOP_PLAY;
		mShuffleMode.setImageResource(shuffle ? R.drawable.music_playmode_shuffle : R.drawable.music_playmode_list);
	}

	private void refreshProgress() {
		long duration = mMusicManager.getDuration();
		long position = mMusicManager.getCurPosition();
		// Both times come from the same two values that set the bar below.
		mCurTime.setText(FormatUtil.getDurationString(position));
		mTotalTime.setText(FormatUtil.getDurationString(duration));
		if (!mTracking) {
			// Percent played, worked out in long arithmetic: 90000 ms of 180000 gives 50; a
			// duration of zero or less shows 0 and avoids the division.
			mSeekBar.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
		}
	}
}
