/*
 * Plays one video whose name and path come from the launching intent, with a title bar, play/pause
 * button, seek bar and time labels over it. A handler drives the UI: message 0 refreshes the
 * position every half second, 1 resets the display to zero, and 2 hides the controls. Player
 * callbacks (prepared, completion, error) stop the loading spinner and adjust the controls, while
 * taps on the touch layer or the play button toggle the controls and playback. The isShow and
 * isPrepared flags are shared by all these paths, and onDestroy must clear the handler so the
 * repeating tick stops.
 */
package com.lenovo.livestorage.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
	private IjkVideoView mVideoView;
	private TextView mTitle;
	private TextView mRemainingTime;
	private TextView mCurrentTime;
	private ImageButton mBtnPlay;
	private SeekBar mSeekbar;
	private View mTitleLayout;
	private View mTouchView;
	private View mProssLayout;
	private String mVideoPath;
	private String mVideoName;
	private ImageView mLoading;
	private boolean isPrepared = false;
	/**
	 * Created on the main thread, so its messages run there and may touch views directly.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Reschedules itself before reading the position, so the tick keeps running every
				// 500 ms until message 0 is removed on completion or in onDestroy.
				hander.sendEmptyMessageDelayed(0, 500);
				int current = mVideoView.getCurrentPosition();
				// Sets the bar's maximum only while it is still 0, which covers a tick that
				// arrives before onPrepared has set it.
				if (mSeekbar.getMax() == 0)
					mSeekbar.setMax(mVideoView.getDuration());
				// A duration of 0 means it is not known yet, so the length label keeps its
				// previous text.
				if (mVideoView.getDuration() != 0) {
					mRemainingTime.setText(dealTime(mVideoView.getDuration()));
				}
				mSeekbar.setProgress(current);
				mCurrentTime.setText(dealTime(current));
			} else if (msg.what == 1) {
				mCurrentTime.setText(dealTime(0));
				mSeekbar.setProgress(0);
			} else if (msg.what == 2) {
				// Sent 5000 ms after the controls are shown, this hides them again; callers remove
				// pending 2 messages to restart the countdown.
				isShow = false;
				showPross(isShow);
			}
		};
	};

	private boolean isShow = true;
	/**
	 * Dragging updates the time label live, and the seek happens only when the finger lifts.
	 */
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// A drop while paused does not seek, and the next 500 ms tick moves the thumb back to
			// the player position.
			if (mVideoView != null && mVideoView.isPlaying()) {
				mVideoView.seekTo(progress);
				mSeekbar.setProgress(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires both for user drags and for setProgress from the tick, so the current-time
			// label follows both.
			mCurrentTime.setText(dealTime(progress));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		mBtnPlay = (ImageButton) findViewById(R.id.btn_play);
		mCurrentTime = (TextView) findViewById(R.id.tv_video_time_curr);
		mTitle = (TextView) findViewById(R.id.title_title);
		mRemainingTime = (TextView) findViewById(R.id.tv_video_time_len);
		mSeekbar = (SeekBar) findViewById(R.id.progresssvideo);
		mTitleLayout = findViewById(R.id.music_title_area);
		mProssLayout = findViewById(R.id.pross_layout);
		mTouchView = findViewById(R.id.touchView);
		mLoading = (ImageView)findViewById(R.id.loading);
		
		// Either extra may be absent: a null name leaves the title empty and a null path skips
		// setVideoPath.
		mVideoName = getIntent().getStringExtra("videoName");
		mVideoPath = getIntent().getStringExtra("videoPath");
		mTitle.setText(mVideoName);
		if (mVideoPath != null) {
			mVideoView.setVideoPath(mVideoPath);
		}

		mBtnPlay.setOnClickListener(this);
		findViewById(R.id.title_btn_back).setOnClickListener(this);

		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(IMediaPlayer mp) {
				// Stops the 500 ms tick first so it cannot overwrite the reset queued by message
				// 1.
				hander.removeMessages(0);
				hander.sendEmptyMessage(1);
				isShow = true;
				showPross(isShow);
				mRemainingTime.setText(dealTime(mVideoView.getDuration()));
				stopLoading();
			}
		});
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				isShow = true;
				// Marks the player prepared on error too, so a later startPlay does not show the
				// spinner again.
				isPrepared = true;
				showPross(isShow);
				Toast.makeText(VideoPlayActivity.this,
						R.string.musicpage_play_failed, Toast.LENGTH_SHORT)
						.show();
				stopLoading();
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				isPrepared = true;
				mSeekbar.setMax(mVideoView.getDuration());
				int w = mp.getVideoWidth();
				int h = mp.getVideoHeight();

				// Width above height picks landscape, e.g. 1920x1080; a square or tall frame, e.g.
				// 1080x1920, gets portrait.
				if (w > h)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				stopLoading();
			}
		});
		mSeekbar.setOnSeekBarChangeListener(change);
		mTouchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, so one tap toggles once rather than again on move or
				// up events.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mVideoView.isPlaying()) {
						if (isShow) {
							showPross(false);
						} else {
							showPross(true);
						    hander.removeMessages(2);
						    hander.sendEmptyMessageDelayed(2, 5000);
						}
					} else {
						showPross(true);
					}
				}
				// Returns false so the touch is not consumed and views beneath still receive it.
				return false;
			}
		});
		startPlay();

	}

	/**
	 * Shows the spinner image and rotates it with a linear interpolator so the speed stays even.
	 */
	private void startLoading(){
		mLoading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mLoading.startAnimation(operatingAnim);
	}
	
	private void stopLoading(){
        // Clears the animation before hiding, so the spinning stops along with the image.
        mLoading.setAnimation(null);
        mLoading.setVisibility(View.GONE);
	}
	/**
	 * Stores the new state in isShow and shows or hides the title and progress layouts; INVISIBLE
	 * keeps their space in the layout. The play button icon follows whether the player is playing
	 * at the moment of the call.
	 */
	private void showPross(boolean isShow) {
		this.isShow = isShow;

		if (isShow) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mProssLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.INVISIBLE);
			mProssLayout.setVisibility(View.INVISIBLE);
		}
		if (!mVideoView.isPlaying()) {
			mBtnPlay.setBackgroundResource(R.drawable.btn_play);
		} else {
			mBtnPlay.setBackgroundResource(R.drawable.btn_stop);
		}

	}

	private void seekBarRun() {
		// Removes any pending tick before sending a new one, so repeated calls never run two 500
		// ms loops.
		hander.removeMessages(0);
		hander.sendEmptyMessage(0);

	}

	private void startPlay() {
		// Does nothing if already playing. The spinner appears only until the first prepared or
		// error callback, since isPrepared is never reset.
		if (!mVideoView.isPlaying()) {
			if(!isPrepared){
				startLoading();
			}
			mVideoView.start();
			seekBarRun();
			showPross(true);
			mBtnPlay.setBackgroundResource(R.drawable.btn_stop);
			// Starts the 5000 ms countdown that hides the controls through message 2.
			hander.sendEmptyMessageDelayed(2, 5000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_view:
			if (mVideoView.isPlaying()) {
				if (isShow) {
					showPross(false);
				} else {
					showPross(true);
				    hander.removeMessages(2);
				    hander.sendEmptyMessageDelayed(2, 5000);
				}
			} else {
				showPross(true);
			}
			break;
		case R.id.btn_play:
			if (!mVideoView.isPlaying()) {
				startPlay();
			} else {
				// Pausing keeps the controls up: the pending auto-hide is removed and not queued
				// again.
				mVideoView.pause();
				showPross(true);
				hander.removeMessages(2);
				mBtnPlay.setBackgroundResource(R.drawable.btn_play);
			}
			break;
		case R.id.title_btn_back:
			finish();
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops the self-rescheduling tick and any pending hide, which would otherwise keep
		// touching views of a destroyed activity.
		hander.removeCallbacksAndMessages(null);
		mVideoView.stopPlayback();
		mVideoView.stopBackgroundPlay();
	}

	@SuppressWarnings("unused")
	private String dealSecondTime(long time) {
		int minute = (int) ((time / 60) / 60);
		int second = (int) ((time / 60) % 60);
		int milisecond = (int) ((time % 60));
		String timeString;
		timeString = minute + ":"
				+ ((second > 9) ? second : ("0" + second)) + ":"
				+ ((milisecond > 9) ? milisecond : ("0" + milisecond));

		return timeString;
	}

	/**
	 * Turns milliseconds into H:MM:SS: minute holds whole hours, second the minutes within the
	 * hour and milisecond the seconds within the minute. For 3725000 ms: 3725 s, 62 minutes, 1
	 * hour, giving "1:02:05". Hours are not zero-padded.
	 */
	private String dealTime(long time) {
		int minute = (int) (((time / 1000) / 60) / 60);
		int second = (int) (((time / 1000) / 60) % 60);
		int milisecond = (int) ((time / 1000) % 60);
		String timeString;
		timeString = minute + ":"
				+ ((second > 9) ? second : ("0" + second)) + ":"
				+ ((milisecond > 9) ? milisecond : ("0" + milisecond));

		return timeString;
	}

}
