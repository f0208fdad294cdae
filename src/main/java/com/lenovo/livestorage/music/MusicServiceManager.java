/*
 * Holds the client side of the music service connection as one process-wide object and shows a
 * draggable floating button while connected. connectService binds by action within the app's own
 * package; onServiceConnected stores the MusicConnect proxy, sets the connected flag and notifies
 * the registered listener. Each playback method checks the proxy, makes the remote call and
 * swallows RemoteException, returning a fixed fallback when disconnected or on failure.
 * disconnectService and onServiceDisconnected clear the proxy and remove any floating view.
 * showFloatView works only after the connection completes. Its touch listener moves the window
 * vertically and keeps the stored offset, and a click opens MusicPlayerActivity.
 */
package com.lenovo.livestorage.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.MusicPlayerActivity;
import com.lenovo.livestorage.aidl.MusicConnect;
import com.lenovo.livestorage.interfaces.IOnServiceConnectComplete;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放后台服务管理类。
 */
public class MusicServiceManager {

	private static final String TAG = "MUSIC";
	/**
	 * Action string the bind intent is built from; it must match what the service declares, or
	 * bindService returns false and nothing connects.
	 */
	private static final String SERVICE_NAME = "com.lenovo.livestorage.n.service.musicservices";
	
	private static MusicServiceManager manager;
	/**
	 * True only between onServiceConnected with a non-null proxy and a disconnect; guards both
	 * reconnection and showing the floating view.
	 */
	private boolean mConnectComplete;
	/**
	 * Tracks whether bindService succeeded, separately from mConnectComplete, because a binding
	 * can still be held after the service process dies and clears the proxy.
	 */
	private boolean mBound;
	private IOnServiceConnectComplete mIOnServiceConnectComplete;
	private MusicConnect mMusicConnect;
	private ServiceConnection mServiceConnection;
	private Context mContext;
	
	private boolean isFloatViewShowing = false;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private ImageView mFloatView;
	private float touchDownRawY = 0;
	private float touchMoveRawY = 0;
	private Activity activity = null;
	
	/**
	 * Vertical offset of the floating window from the vertical centre; it survives hide and show,
	 * so a reopened button appears where it was last dragged.
	 */
	private int floatViewHeight = 0;
	
	private MusicServiceManager(Context context) {
		// The context argument is not used; the application instance is held instead, so binding
		// and the overlay window are not tied to any one activity.
		this.mContext = LiveStorageApplication.getInstance();
		defaultParam();
	}

	/**
	 * Lazily creates the single instance on first call with no synchronisation, so it is expected
	 * to be called from one thread.
	 */
	public static MusicServiceManager getInstence(Context context){
		if(manager==null){
			manager = new MusicServiceManager(context);
		}
		return manager;
	}
	
	private void defaultParam() {
		/**
		 * 服务连接后onServiceConnected() 与 OnUnbind() 呼应。
		 */
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.i(TAG, "ServiceConnection.onServiceDisconnected");
				// The service process went away: drop the proxy so every forwarding method falls
				// back to its default, and remove the overlay, which now has nothing to control.
				mMusicConnect = null;
				mConnectComplete = false;
				if(isFloatViewShowing)
					hideFloatView();
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i(TAG, "ServiceConnection.onServiceConnected");
				mMusicConnect = MusicConnect.Stub.asInterface(service);
				// The listener is told only when a usable proxy exists; if asInterface gives null
				// the manager stays unconnected.
				if (mMusicConnect != null) {
					mConnectComplete = true;
					if (mIOnServiceConnectComplete != null) {
						mIOnServiceConnectComplete.OnServiceConnectComplete();
					}
				}
			}
		};
		// Builds a fresh callback and resets the state to "not connected"; connectService calls
		// this again after disconnectService has nulled the callback.
		mConnectComplete = false;
		mMusicConnect = null;
	}
	
	/**
	 * 连接服务
	 */
	public void connectService(){	
		// Skips binding while already connected, so repeated calls do not stack extra bindings.
		if (!mConnectComplete) {
			if (mServiceConnection == null) {
				defaultParam();
			}
			Intent serviceIntent = new Intent(SERVICE_NAME);
			final String packageName = LiveStorageApplication.getInstance().getPackageName(); 
			// Limits intent resolution to this app's own package, so the action cannot bind a
			// service in another app.
			serviceIntent.setPackage(packageName);
			if (mContext != null) {
				LogUtil.i(TAG, "MusicServiceManager.connectService()...begin to connectService\t");
				boolean blnResult = mContext.bindService(serviceIntent,mServiceConnection,Context.BIND_AUTO_CREATE);
				// Only a successful bind is recorded; the connected flag is set later,
				// asynchronously, in onServiceConnected.
				if (blnResult) mBound = true;
                LogUtil.i(TAG, "MusicServiceManager.connectService()...bindService result = " + blnResult);
			}
		}
	}

	/**
	 * 断开服务连接
	 */
	public void disconnectService() {
			LogUtil.i(TAG, "MusicServiceManager.disconnectService()...begin mConnectComplete = " + mConnectComplete + " mContext = " + mContext);
			// Unbinds whenever a binding is held, even if onServiceDisconnected has already
			// cleared the interface.
			if (mBound && mContext != null && mServiceConnection != null) {
				// Flags are cleared before unbindService so later calls see the manager as
				// disconnected straight away.
				mBound = false;
				mConnectComplete = false;
				LogUtil.i(TAG, "MusicServiceManager.disconnectService()...begin to disconnectService");
				mContext.unbindService(mServiceConnection);
				mMusicConnect = null;
				// Dropping the callback makes the next connectService build a new one through
				// defaultParam.
				mServiceConnection = null;
				if(isFloatViewShowing)
					hideFloatView();
			}
	}

	public void setOnServiceConnectComplete(
			IOnServiceConnectComplete IServiceConnect) {
		this.mIOnServiceConnectComplete = IServiceConnect;
	}

	public boolean getConnectComplete() {
		return this.mConnectComplete;
	}
	
	public void refreshMusicList(int startPos, List<FileInfo> musicFileInfo) {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.refreshMusicList(startPos, musicFileInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public List<FileInfo> getFileList() {
		// Starts from an empty list so callers get a non-null list when disconnected or when the
		// remote call fails.
		List<FileInfo> musicFileList = new ArrayList<FileInfo>();
		if (null != mMusicConnect) {
			try {
				musicFileList = mMusicConnect.getFileList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return musicFileList;
	}

	public void play(int position) {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.play(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public void pause() {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public void rePlay() {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.rePlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public void stop() {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public void playNext() {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.playNext();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public void playPre() {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.playPre();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public void seekTo(int rate) {
		if (mMusicConnect != null) { 
			try {
				mMusicConnect.seekTo(rate);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public long getCurPosition() {
		if (mMusicConnect != null) {
			try {
				return mMusicConnect.getCurPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Zero doubles as the value when disconnected or when the remote call failed.
		return 0;
	}

	public long getDuration() {
		if (mMusicConnect != null) {
			try {
				return mMusicConnect.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public int getPlayState() {
		if (mMusicConnect != null) {
			try {
				return mMusicConnect.getPlayState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Returns -1 when there is no proxy or the call failed.
		return -1;
	}

	public int getPlayMode() {
		if (mMusicConnect == null) {
			// Returns 2 both when disconnected and on RemoteException.
			return 2;
		} else {
			try {
				return mMusicConnect.getPlayMode();
			} catch (RemoteException e) {
				e.printStackTrace();
				return 2;
			}
		}
	}
	
	public int getPlayIndex() {
		if (mMusicConnect != null) {
			try {
				return mMusicConnect.getPlayIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public void setPlayMode(int playMode) {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.setPlayMode(playMode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}

	public FileInfo getCurFileInfo() {
		if (mMusicConnect != null) {
			try {
				return mMusicConnect.getCurFileInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Null means no proxy or a failed call; callers must check before using the result.
		return null;
	}

	public void remove(FileInfo fileInfo) {
		if (mMusicConnect != null) {
			try {
				mMusicConnect.remove(fileInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * 弹出播放器控制悬浮窗
	 */
	public void showFloatView() {
		// Requires a live connection and no overlay already shown, so one connection never adds
		// two windows.
		if (!isFloatViewShowing && mConnectComplete) {
			isFloatViewShowing = true;
			wmParams = new WindowManager.LayoutParams();
	        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	        //设置LayoutParams(全局变量）相关参数
	        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
	        wmParams.format = PixelFormat.RGBA_8888;   // 设置图片格式，效果为背景透明
	        // Not focusable, so key input keeps going to the window underneath while the button
	        // floats over it.
	        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	        wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

	        wmParams.x = 0;
	        //设置悬浮窗的高
	        wmParams.y = floatViewHeight;
	        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        mFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.music_float, null);
	        //添加mFloatLayout
	        mWindowManager.addView(mFloatLayout, wmParams);  
	        mFloatView = (ImageView)mFloatLayout.findViewById(R.id.music_float_button);
	        // Measures with unspecified constraints to get the button size before layout; the
	        // results are only logged.
	        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        LogUtil.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth()/2);
	        LogUtil.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight()/2);
	        
	        mFloatView.setOnTouchListener(new View.OnTouchListener() {
	            
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	touchDownRawY = event.getRawY();
	                	// Both are reset on press: the down point for the final drag distance and
	                	// the move point for per-event deltas.
	                	touchMoveRawY = event.getRawY();
	                	LogUtil.d(TAG, "FloatView.OnTouch()...DOWN : touchDownRawY = " + touchDownRawY);
	                    break;

	                case MotionEvent.ACTION_MOVE:	                	
	                	LogUtil.d(TAG, "FloatView.OnTouch()...MOVE : RawY() = " + event.getRawY());
	                	// Adds only the change since the previous move; for example a press at
	                	// rawY 500 then a move to 530 adds 30, and a further move to 520 subtracts
	                	// 10.
	                	floatViewHeight = floatViewHeight + (int)(event.getRawY() - touchMoveRawY);
	                	wmParams.y = floatViewHeight;
	                    touchMoveRawY = event.getRawY();
	                    
	    	            LogUtil.d(TAG, "FloatView.OnTouch()...DOWN : wmParams.y = " + wmParams.y);
	    	            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	                    break;

	                case MotionEvent.ACTION_UP:
	                	// Signed distance. A net drag of 20 px or more in either direction consumes
	                	// the release, so the click does not fire.
	                	float size = event.getRawY() - touchDownRawY;
	                	LogUtil.d(TAG, "FloatView.OnTouch()...UP : size = " + size);
	                	// 拖动距离较大时消费事件，不触发点击
	                	if (Math.abs(size) >= 20) {
	                		return true;
	                	}
	                	break;
	                }
	                // Returning false leaves the event unconsumed, so the click listener still
	                // fires for taps and for drags shorter than the threshold.
	                return false;
	            }
	        });
	        
	        mFloatView.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {

		                LogUtil.d(TAG, "FloatView.onClick()");
		                Intent intent = new Intent(mContext, MusicPlayerActivity.class);
	                	// A new task flag is needed because mContext is the application context,
	                	// not an activity.
	                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	mContext.startActivity(intent);
                	
	            }
	        });
		}
	}
	
	/**
	 * 隐藏播放器控制悬浮窗
	 */
	public void hideFloatView() {
		// Checks both the flag and the layout, so repeated calls or calls before showFloatView do
		// nothing.
		if (isFloatViewShowing && mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			isFloatViewShowing = false;
			mFloatLayout = null;
		}
	}
	
	/**
	 * Stores the activity that finishActivity will close.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void finishActivity() {
		// Does nothing if no activity has been set.
		if (activity != null) {
			activity.finish();
		}
	}
}
