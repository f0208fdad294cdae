/*
 * Exposes one shared MusicPlayer to other components through the MusicConnect binder interface, so
 * playback keeps running while screens come and go. The player is fetched in onCreate, which
 * Android runs before onBind, so by the time a client gets the binder the field it delegates to is
 * set. Every binder method forwards straight to the player with no checks or translation.
 * onDestroy tells the player to release itself and drops the reference, which ends the service's
 * use of it.
 */
package com.lenovo.livestorage.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.aidl.MusicConnect;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.List;

/**
 * 音乐播放后台服务类。
 */
public class MusicService extends Service {
	
	private static final String TAG = "MUSIC";
	/**
	 * Shared player that every binder method forwards to; set in onCreate and cleared in
	 * onDestroy, so it is only meaningful between those two callbacks.
	 */
	private MusicPlayer m_mMusicPlayer;
	// 与MusicConnect的asInterface对应 ,用于对外提供的访问接口
	private MusicConnect.Stub mBinder = new MusicConnect.Stub() {
		
		// Each override below passes its arguments through unchanged and returns the player's
		// result as is, so list contents, index ranges and state codes are whatever MusicPlayer
		// defines.
		@Override
		public void refreshMusicList(int position, List<FileInfo> musicFileList)
				throws RemoteException {
			m_mMusicPlayer.refreshMusicList(position, musicFileList);
		}
		
		@Override
		public List<FileInfo> getFileList() throws RemoteException {
			return m_mMusicPlayer.getFileList();
		}
		
		@Override
		public void play(int position) throws RemoteException {
			m_mMusicPlayer.play(position);
		}

		@Override
		public void pause() throws RemoteException {
			m_mMusicPlayer.pause();
		}
		
		@Override
		public void rePlay() throws RemoteException {
			m_mMusicPlayer.rePlay();
		}

		@Override
		public void stop() throws RemoteException {
			m_mMusicPlayer.stop();
		}

		@Override
		public void playNext() throws RemoteException {
			m_mMusicPlayer.playNext();
		}

		@Override
		public void playPre() throws RemoteException {
			m_mMusicPlayer.playPre();
		}

		@Override
		public void seekTo(int rate) throws RemoteException {
			m_mMusicPlayer.seekTo(rate);
		}

		@Override
		public long getCurPosition() throws RemoteException {
			return m_mMusicPlayer.getCurPosition();
		}

		@Override
		public long getDuration() throws RemoteException {
			return m_mMusicPlayer.getDuration();
		}
		
		@Override
		public int getPlayState() throws RemoteException {
			return m_mMusicPlayer.getPlayState();
		}
		
		@Override
		public int getPlayMode() throws RemoteException {
			return m_mMusicPlayer.getPlayMode();
		}
		
		@Override
		public int getPlayIndex() throws RemoteException {
			return m_mMusicPlayer.getPlayIndex();
		}

		@Override
		public void setPlayMode(int playMode) throws RemoteException {
			m_mMusicPlayer.setPlayMode(playMode);
		}
		
		@Override
		public FileInfo getCurFileInfo() {
			return m_mMusicPlayer.getCurFileInfo();
		}

		@Override
		public void remove(FileInfo fileInfo) {
			m_mMusicPlayer.remove(fileInfo);
		}
	};

	/**
	 * onBind() 与 MusicServiceManager.connectService() 中的 mContext.bindService() 方法对应
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "MusicService.onBind()...");
		// The same Stub instance is returned for every bind, so all clients share one interface
		// onto one player.
		return mBinder;
	}

	/**
	 * onUnbind() 与 MusicServiceManager.disconnectService() 中的 mContext.unbindService() 方法对应
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d(TAG, "MusicService.onUnbind()...");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.d(TAG, "MusicService.onRebind()...");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "MusicService.onCreate()...");
		// Passes the service as the context the player is built from; getInstance suggests one
		// player reused across calls.
		m_mMusicPlayer = MusicPlayer.getInstance(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "MusicService.onDestroy()...");
		// Lets the player release its own resources before the reference is dropped.
		m_mMusicPlayer.onDestroy();
		m_mMusicPlayer = null;
	}
	
}
