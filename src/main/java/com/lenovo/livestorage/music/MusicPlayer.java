/*
 * Streams a list of remote music files through one shared MediaPlayer, tracking a play state, a
 * current index and a play mode that decides what follows each track. refreshMusicList or play
 * picks a track, and a background thread holding the instance lock runs prepare and then rePlay.
 * prepare builds a URL from the URL-encoded file path and sends client headers with it. In the two
 * random modes the index points into a shuffled copy rather than the original list, so every read
 * of the current file must check the mode. prepare, rePlay, pause and stop report their state
 * changes by broadcast, and onCompletion advances according to the mode.
 */
package com.lenovo.livestorage.music;

import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_LIST_LOOP_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_LIST_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_RANDOM_LOOP_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_RANDOM_PLAY;
import static com.lenovo.livestorage.music.MusicPlayMode.PLAYMODE_SINGLE_LOOP_PLAY;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as both completion and error listener on the player built in defaultParam, so track
 * ends and failures come back here.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Action of the state broadcast; its extras are PLAY_STATE_NAME, PLAY_MUSIC_INDEX and, when
     * the state is not -1, PLAY_MUSIC_INFO.
     */
    public static final String BROCAST_NAME = "com.lenovo.livestorage.n.musicplay.brocast";

    private static final String TAG = "MUSIC";

    private MediaPlayer mMediaPlayer;
    /**
     * Set only when focus is lost while playing, so a later AUDIOFOCUS_GAIN resumes playback; it
     * is cleared as soon as that resume happens.
     */
    private boolean isShoudAutoReplay = false;
    /**
     * Shared instance handed out by getInstance; onDestroy nulls it so the next getInstance call
     * builds a fresh player.
     */
    private static MusicPlayer musicPlayer;
    /**
     * Holds one of the MusicPlayMode constants; setPlayMode ignores values outside 0..4, so it
     * never leaves that range.
     */
    private int mPLayMode;
    private Context mContext;

    /**
     * 当前播放的音乐文件列表
     */
    private List<FileInfo> mMusicFileList;

    /**
     * 当前播放的音乐文件列表(随机列表)
     */
    private List<FileInfo> mMusicFileRandomList;

    /**
     * 当前播放到第几首音乐
     */
    private int mCurPlayIndex;

    /**
     * 当前播放状态 -1:未初始化 0:准备失败 1:准备中 2:播放中 3:暂停 4:停止
     */
    private int mPlayState;

    /**
     * Sent with every setDataSource call; the three values are read once in the constructor and
     * are not refreshed here.
     */
    private Map<String, String> headers;

    private MusicPlayer(Context context) {
        LogUtil.d(TAG, "MusicPlayer.MusicPlayer()...begin.");
        mContext = context;
        defaultParam();
        headers = new HashMap<String, String>();
        headers.put("x-Client-Id", LiveStorageApplication.getInstance()
                .getClientId());
        headers.put("x-Client-Session", LiveStorageApplication.getInstance()
                .getLoginedSession());
        headers.put("x-Client-Token", LiveStorageApplication.getInstance()
                .getLoadToken());
    }

    /**
     * Called before each start in rePlay; the focus listener below then reacts to later loss and
     * gain.
     */
    private void requestAudioFocus() {
        if (mContext != null) {
            AudioManager audioMngr = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            audioMngr.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (mContext != null) {
            AudioManager audioMngr = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            audioMngr.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * Creates the player lazily; later calls return the same instance and ignore their context
     * argument.
     */
    public static MusicPlayer getInstance(Context context) {
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer(context);
        }
        return musicPlayer;
    }

    /**
     * 初始参数和状态
     */
    private void defaultParam() {
        LogUtil.d(TAG, "MusicPlayer.defaultParam()...begin.");
        // Index -1 and state -1 mean nothing has been chosen yet; list loop is the default mode.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(MusicPlayer.this);
        mMediaPlayer.setOnErrorListener(MusicPlayer.this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMusicFileList = new ArrayList<FileInfo>();
        mMusicFileRandomList = new ArrayList<FileInfo>();
        mCurPlayIndex = -1;
        mPlayState = -1;
        mPLayMode = PLAYMODE_LIST_LOOP_PLAY;
    }

    /**
     * Music Player 结束
     */
    public void onDestroy() {
        // After this the player and both lists are null, so this object is finished and
        // getInstance must be called again.
        LogUtil.d(TAG, "MusicPlayer.onDestroy()...begin.");
        abandonAudioFocus();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mMusicFileList.clear();
        mMusicFileRandomList.clear();
        mMusicFileList = null;
        mMusicFileRandomList = null;
        mCurPlayIndex = -1;
        mPlayState = -1;
        musicPlayer = null;
    }

    /**
     * Replaces the play list and starts playing at position. For example, in a random mode with
     * [A,B,C] and position 2, a shuffle to [B,C,A] becomes [C,B,A] once C is moved to the front,
     * and playback starts at index 0.
     */
    public void refreshMusicList(int position,
                                 List<FileInfo> musicFileList) {
        if (musicFileList == null || musicFileList.size() == 0) {
            LogUtil.d(TAG,
                    "MusicPlayer.refreshMusicList()...musicFileList is empty!");
            // Stops only from playing or paused; the state is then reset to -1 below.
            stopPlayerNow();
            mMusicFileList.clear();
            mMusicFileRandomList.clear();
            mPlayState = -1;
            mCurPlayIndex = -1;
        } else {
            // Keeps the caller's list object itself, so later clear and remove calls here change
            // that list too.
            mMusicFileList = musicFileList;
            if (position < 0 || position >= musicFileList.size()) {
                LogUtil.d(TAG,
                        "MusicPlayer.refreshMusicList()...position 越界，将置为0开始播放");
                position = 0;
            }
            if (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                    || mPLayMode == PLAYMODE_RANDOM_PLAY) {
                // Read before shuffling so the chosen track can be moved to the front of the
                // random list.
                FileInfo fileInfo = musicFileList.get(position);
                mMusicFileRandomList = new ArrayList<FileInfo>(musicFileList);
                Collections.shuffle(mMusicFileRandomList);
                mMusicFileRandomList.remove(fileInfo);
                mMusicFileRandomList.add(0, fileInfo);
                position = 0;
            }
            mCurPlayIndex = position;
            play(mCurPlayIndex);
        }
    }

    public List<FileInfo> getFileList() {
        return mMusicFileList;
    }

    /**
     * Returns silently on an empty list or an out-of-range position. The index is set at once; the
     * blocking prepare and the start run on a new thread under the instance lock, so overlapping
     * calls run one after another.
     */
    public void play(int position) {
        LogUtil.d(TAG, "MusicPlayer.play()...position = " + position
                + " mPlayState : " + mPlayState);
        if ((mMusicFileList == null || mMusicFileList.size() == 0)
                || (position >= mMusicFileList.size() || position < 0))
            return;
        mCurPlayIndex = position;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MusicPlayer.this) {
                    // prepare already broadcasts state 0 on failure, so no start is attempted
                    // then.
                    if (prepare()) {
                        rePlay();
                    }
                }
            }
        }).start();
    }

    /**
     * Acts only while playing; state 3 and its broadcast are set on the worker thread, so callers
     * may briefly still see 2.
     */
    public void pause() {
        LogUtil.d(TAG, "MusicPlayer.pause()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState);
        if (mPlayState == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mMediaPlayer.pause();
                    mPlayState = 3;
                    sendPlayStateBrocast();
                }
            }).start();

        }
    }

    public void rePlay() {
        LogUtil.d(TAG, "MusicPlayer.replay()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState);
        // A successful prepare leaves state 1, so this also starts from preparing (1), as well as
        // from paused (3). Stopped (4) prepares the current track again through play().
        if (mPlayState == 4) {
            play(mCurPlayIndex);
            return;
        }
        // States -1 and 0 have no prepared data source, so starting is skipped there.
        if (mPlayState != -1 && mPlayState != 0) {
            // 已经播放的状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (MusicPlayer.this) {
                        requestAudioFocus();
                        mMediaPlayer.start();
                        mPlayState = 2;
                        sendPlayStateBrocast();
                    }
                }
            }).start();
        }
    }

    /**
     * Acts only from playing or paused. Because a stopped MediaPlayer must be prepared again
     * before it can start, rePlay sends state 4 back through play().
     */
    public void stop() {
        LogUtil.d(TAG, "MusicPlayer.stop()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState);
        if (mPlayState == 2 || mPlayState == 3) {
            // 已经播放的状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    abandonAudioFocus();
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.stop();
                        } catch (Exception e) {

                        }
                    }
                    mPlayState = 4;
                    sendPlayStateBrocast();
                }
            }).start();
        }
    }

    /**
     * Shows a toast when nothing is loaded. List play and random play stop at the last track,
     * while the other modes wrap, e.g. with 3 tracks index 2 becomes 3 and then 0. Single-loop
     * also moves on here, because only onCompletion repeats the same track.
     */
    public void playNext() {
        LogUtil.d(TAG, "MusicPlayer.playNext()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState + " mMusicFileList.size = "
                + mMusicFileList.size());
        if (mPlayState == -1) {
            // A duration of 1 has the same value as Toast.LENGTH_LONG.
            Toast.makeText(mContext, R.string.musicpage_no_next_song, 1)
                    .show();
        } else if ((mPLayMode == PLAYMODE_LIST_PLAY || mPLayMode == PLAYMODE_RANDOM_PLAY)
                && mCurPlayIndex == mMusicFileList.size() - 1) {
            stop();
            Toast.makeText(mContext, R.string.musicpage_no_next_song,
                    Toast.LENGTH_LONG).show();
        } else {
            mCurPlayIndex++;
            mCurPlayIndex = reverseIndex(mCurPlayIndex);
            play(mCurPlayIndex);
        }
    }

    /**
     * Mirror of playNext: in the wrapping modes index 0 becomes -1, which reverseIndex turns into
     * the last track.
     */
    public void playPre() {
        LogUtil.d(TAG, "MusicPlayer.playPre()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState + " mMusicFileList.size = "
                + mMusicFileList.size());
        if (mPlayState == -1) {
            Toast.makeText(mContext, R.string.musicpage_no_pre_song, 1).show();
        } else if ((mPLayMode == PLAYMODE_LIST_PLAY || mPLayMode == PLAYMODE_RANDOM_PLAY)
                && mCurPlayIndex == 0) {
            stop();
            Toast.makeText(mContext, R.string.musicpage_no_pre_song,
                    Toast.LENGTH_LONG).show();
        } else {
            mCurPlayIndex--;
            mCurPlayIndex = reverseIndex(mCurPlayIndex);
            play(mCurPlayIndex);
        }
    }

    /**
     * rate is a percentage clamped to 0..100; with a 200000 ms track, rate 25 seeks to 50000 ms
     * and rate 150 seeks to the end.
     */
    public void seekTo(final int rate) {

        if (mPlayState != -1 && mPlayState != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int r = reverseSeekValue(rate);
                    int time = mMediaPlayer.getDuration();
                    int curTime = (int) (r / 100.0f * time);
                    mMediaPlayer.seekTo(curTime);
                }
            }).start();
        }
    }

    /**
     * Returns 0 unless the state is playing or paused, because the player has no reliable position
     * in the other states.
     */
    public long getCurPosition() {
        long curTime = 0;
        if (mPlayState == 2 || mPlayState == 3) {
            curTime = mMediaPlayer.getCurrentPosition();
        }
        return curTime;
    }

    public long getDuration() {
        long time = 0;
        if (mPlayState == 2 || mPlayState == 3) {
            time = mMediaPlayer.getDuration();
            LogUtil.d(TAG, "MusicPlayer.getDuration()... return " + time);
        } else {
            LogUtil.e(TAG, "MusicPlayer.getDuration()... return 0 mPlayState = " + mPlayState);
        }
        return time;
    }

    public int getPlayState() {
        return mPlayState;
    }

    public int getPlayMode() {
        return mPLayMode;
    }

    public int getPlayIndex() {
        return mCurPlayIndex;
    }

    /**
     * Finds the current file in the list the old mode indexes, then re-indexes for the new mode
     * without interrupting playback. For example, switching from random with [C,A,B] at index 1
     * (A) to list play over [A,B,C] gives index 0. An out-of-range mode leaves the mode unchanged,
     * but if that mode is random the list is still reshuffled and the index becomes 0.
     */
    public void setPlayMode(int mode) {
        FileInfo fileInfo = null;
        if (mMusicFileList != null && mMusicFileList.size() > 0
                && mCurPlayIndex >= 0 && mCurPlayIndex < mMusicFileList.size()) {
            fileInfo = mMusicFileList.get(mCurPlayIndex);
            if (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                    || mPLayMode == PLAYMODE_RANDOM_PLAY) {
                fileInfo = mMusicFileRandomList.get(mCurPlayIndex);
            }
        }
        if (mode >= PLAYMODE_SINGLE_LOOP_PLAY
                && mode <= PLAYMODE_RANDOM_LOOP_PLAY) {
            mPLayMode = mode;
        }
        if (fileInfo != null) {
            if (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                    || mPLayMode == PLAYMODE_RANDOM_PLAY) {
                mMusicFileRandomList = new ArrayList<FileInfo>(mMusicFileList);
                Collections.shuffle(mMusicFileRandomList);
                mMusicFileRandomList.remove(fileInfo);
                mMusicFileRandomList.add(0, fileInfo);
                mCurPlayIndex = mMusicFileRandomList.indexOf(fileInfo);
            } else {
                mCurPlayIndex = mMusicFileList.indexOf(fileInfo);
            }
        }

    }

    /**
     * Bounds are checked against the original list; the two lists have the same size except while
     * one is being rebuilt.
     */
    public FileInfo getCurFileInfo() {

        FileInfo fileInfo = null;

        if (mMusicFileList != null && mMusicFileList.size() > 0
                && mCurPlayIndex >= 0 && mCurPlayIndex < mMusicFileList.size()) {
            fileInfo = mMusicFileList.get(mCurPlayIndex);
            if (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                    || mPLayMode == PLAYMODE_RANDOM_PLAY) {
                fileInfo = mMusicFileRandomList.get(mCurPlayIndex);
            }
        }
        return fileInfo;

    }

    public void remove(FileInfo fileInfo) {
        LogUtil.d(TAG, "MusicPlayer.remove()... mMusicFileList.size = "
                + mMusicFileList.size() + " fileInfo = " + fileInfo);

        FileInfo fi = null;
        for (int i = 0; i < mMusicFileList.size(); i++) {
            // Matches by filePath, then removes that found object from both lists. mCurPlayIndex
            // is moved below so it keeps pointing into the list.
            if (fileInfo.filePath.equals(mMusicFileList.get(i).filePath)) {
                fi = mMusicFileList.get(i);
                break;
            }
        }
        if (fi != null) {
            // Position in whichever list mCurPlayIndex refers to. If the removed track comes
            // before the current one, the index shifts down, e.g. 3 becomes 2 when index 1 is
            // removed. If it is the current track, the index then points at the following track.
            int removedIndex = (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                    || mPLayMode == PLAYMODE_RANDOM_PLAY)
                    ? mMusicFileRandomList.indexOf(fi) : mMusicFileList.indexOf(fi);
            mMusicFileList.remove(fi);
            mMusicFileRandomList.remove(fi);
            if (removedIndex >= 0 && removedIndex < mCurPlayIndex) {
                mCurPlayIndex--;
            }
            // Clamps to the last track; when the list becomes empty this gives -1.
            if (mCurPlayIndex >= mMusicFileList.size()) {
                mCurPlayIndex = mMusicFileList.size() - 1;
            }
            LogUtil.d(TAG, "MusicPlayer.remove()... mMusicFileList.size = "
                    + mMusicFileList.size());
            if (mMusicFileList.size() == 0) {
                stopPlayerNow();
                mPlayState = -1;
            }
        } else {
            LogUtil.d(TAG, "MusicPlayer.remove()... not found fileInfo");
        }
    }

    /**
     * Stops synchronously but neither changes mPlayState nor broadcasts; callers set the state
     * themselves.
     */
    private void stopPlayerNow() {
        if (mPlayState == 2 || mPlayState == 3) {
            abandonAudioFocus();
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the play thread under the instance lock. It broadcasts state 1, then loads the track
     * and blocks in the synchronous prepare until the stream is ready. It returns true with the
     * state still 1. A failure to load gives state 0 and false.
     */
    private boolean prepare() {
        LogUtil.d(TAG, "MusicPlayer.prepare()...position = " + mCurPlayIndex
                + " mPlayState : " + mPlayState + " mMusicFileList.size = "
                + mMusicFileList.size());
        // Only an index past the end is caught here; play has already rejected negative positions.
        if (mMusicFileList == null || mCurPlayIndex >= mMusicFileList.size()) {
            mPlayState = 0;
            sendPlayStateBrocast();
            return false;
        }
        mPlayState = 1;
        sendPlayStateBrocast();

        try {
            // Puts the player back into the idle state so setDataSource is allowed whatever state
            // it was in; failures are only printed.
            mMediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = mMusicFileList.get(mCurPlayIndex).filePath;
        if (mPLayMode == PLAYMODE_RANDOM_LOOP_PLAY
                || mPLayMode == PLAYMODE_RANDOM_PLAY) {
            path = mMusicFileRandomList.get(mCurPlayIndex).filePath;
        }
        LogUtil.i(TAG, "MusicPlayer.prepare()...path = " + path);
        try {
            // URLEncoder turns '/' into %2F and spaces into '+', so the whole path goes to
            // NetUtils as a single encoded string.
            path = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String uriString = NetUtils.getMusicPlayUrl(path);

        try {
            LogUtil.i(TAG, "MusicPlayer.prepare()...uriString = " + uriString);
            Uri uri = Uri.parse(uriString);
            // The client headers travel with the HTTP request for the stream.
            mMediaPlayer.setDataSource(mContext, uri, headers);
            mMediaPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "MusicPlayer.prepare()...e = " + e.getMessage());
            mPlayState = 0;
            sendPlayStateBrocast();
            return false;
        }
        return true;
    }

    /**
     * Pauses on focus loss and, after a transient loss, resumes on regain.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.v(TAG, "MusicPlayer.onAudioFocusChange()...focuseChange = "
                    + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    /** 获取到焦点 */
                    LogUtil.d(TAG, "mPlayState = " + mPlayState
                            + "  isShoudAutoReplay = " + isShoudAutoReplay);
                    if (mPlayState == 3 && isShoudAutoReplay) {
                        isShoudAutoReplay = false;
                        rePlay();
                    }
                    break;
                // Has no break, so a permanent loss also runs the transient branch below; whether
                // that branch sees state 2 depends on the worker thread started by the first
                // pause.
                case AudioManager.AUDIOFOCUS_LOSS:
                    /** 失去焦点 */
                    if (mPlayState == 2) {
                        pause();
                    }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    /** 临时性失去焦点 */
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    /** 临时性失去焦点，可以减低音量 */
                    if (mPlayState == 2) {
                        /**
                         * 之前正在播放，则重新获取焦点后自动恢复播放
                         */
                        isShoudAutoReplay = true;
                        pause();
                    }
                    break;
            }
        }
    };

    /**
     * Wraps an index that is one step out of range: -1 becomes the last index and size becomes 0.
     * It returns -1 for an empty or null list.
     */
    private int reverseIndex(int index) {

        int r = -1;
        if (mMusicFileList != null && mMusicFileList.size() != 0) {
            r = index;
            if (r < 0) {
                r = mMusicFileList.size() - 1;
            } else if (r >= mMusicFileList.size()) {
                r = 0;
            }
        }
        return r;
    }

    /**
     * Clamps a seek percentage into 0..100.
     */
    private int reverseSeekValue(int rate) {
        int r = rate;
        if (r < 0) {
            r = 0;
        } else if (r > 100) {
            r = 100;
        }
        return r;
    }

    /**
     * Sends state and index every time; the file extra is added only when the state is not -1, and
     * it can still be null if the index is out of range.
     */
    private void sendPlayStateBrocast() {
        if (mContext != null) {
            Intent intent = new Intent(BROCAST_NAME);
            intent.putExtra("PLAY_STATE_NAME", mPlayState);
            intent.putExtra("PLAY_MUSIC_INDEX", mCurPlayIndex);
            if (mPlayState != -1) {
                FileInfo musicFileInfo = getCurFileInfo();
                intent.putExtra("PLAY_MUSIC_INFO",
                        musicFileInfo);
                LogUtil.d(TAG,
                        "MusicPlayer.sendPlayStateBrocast()...position = "
                                + mCurPlayIndex + " mPlayState : " + mPlayState
                                + " musicFileInfo = " + musicFileInfo);
            } else {
                LogUtil.d(TAG,
                        "MusicPlayer.sendPlayStateBrocast()...position = "
                                + mCurPlayIndex + " mPlayState : " + mPlayState
                                + " musicFileInfo = null");
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Single-loop calls play on the same index, which prepares the track again from the start. All
     * other modes go through playNext, so list play and random play stop after the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d(TAG, "MusicPlayer.onCompletion()...mPLayMode = " + mPLayMode);
        switch (mPLayMode) {
            case PLAYMODE_SINGLE_LOOP_PLAY:
                LogUtil.d(TAG, "MusicPlayer.onCompletion()...单曲循环 ： mCurPlayIndex = "
                        + mCurPlayIndex);
                play(mCurPlayIndex);
                break;
            case PLAYMODE_LIST_PLAY:
                LogUtil.d(TAG, "MusicPlayer.onCompletion()...顺序播放 ： mCurPlayIndex = "
                        + mCurPlayIndex);
                playNext();
                break;
            case PLAYMODE_LIST_LOOP_PLAY:
                LogUtil.d(TAG, "MusicPlayer.onCompletion()...列表循环 ： mCurPlayIndex = "
                        + mCurPlayIndex);
                playNext();
                break;
            case PLAYMODE_RANDOM_LOOP_PLAY:
                LogUtil.d(TAG, "MusicPlayer.onCompletion()...随机循环 ： mCurPlayIndex = "
                        + mCurPlayIndex);
                playNext();
                break;
            case PLAYMODE_RANDOM_PLAY:
                LogUtil.d(TAG, "MusicPlayer.onCompletion()...随机播放 ： mCurPlayIndex = "
                        + mCurPlayIndex);
                playNext();
                break;
        }
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion, so an error moves on in the same
     * way as a finished track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "MusicPlayer.onError() what = " + what + " extra = "
                + extra);
        return false;
    }

}
