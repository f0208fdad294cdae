/*
 * Watches a directory tree for file creation and modification by attaching one FileObserver to
 * every directory under a root path, except the LiveStorage download folder. startWatching walks
 * the tree once and then starts all observers. stopWatching shares the same lock and the isRunning
 * flag, so it can cut the walk short and stop the observers. Each observer prefixes its directory
 * to the event path and forwards it to onEvent. For CREATE and MODIFY, onEvent calls the backup
 * manager's doFileModify when the file is a camera photo or typed as music or document.
 */
package com.lenovo.livestorage.load;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * This is a convenience class for recursively monitoring filesystem events. <br>
 */
public class RecursiveFileObserver {
	public static final int MODE_REGISTED = 3;
	public static final int MODE_REGISTING = 2;
	public static final int MODE_UNREGIST = 1;
	public static final int MODE_UNREGISTING = 4;
	private static final String TAG = "RecursiveFileObserver";
	/**
	 * Shared instance; getInstance uses the path only on the first call and ignores later paths.
	 */
	private static RecursiveFileObserver observer = null;

	private List<SingleFileObserver> mObservers;
	private String mPath;
	private int mMask;

	/** Returns the shared observer, creating it for the given path on first use.
	 * 
	 * @param path
	 * @return
	 */
	public static RecursiveFileObserver getInstance(String path) {
		LogUtil.d(TAG, "getInstance()...path = " + path);

		if (observer == null) {
			observer = new RecursiveFileObserver(path);
		}

		return observer;
	}

	private RecursiveFileObserver(String path) {
		this(path, FileObserver.ALL_EVENTS);
	}

	public RecursiveFileObserver(String path, int mask) {
		mPath = path;
		mMask = mask;
	}

	/**
	 * Cleared by stopWatching under mLocalLock; the tree walk checks it so it can stop early.
	 */
	private boolean isRunning = false;
	private Object mLocalLock = new Object();

	public void startWatching() {
		LogUtil.d(TAG, "startWatching()...begin");
		final String downRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiveStorage/download";

		long time = System.currentTimeMillis();

		// Runs only when no observers exist, so a second call while watching does nothing; once
		// stopWatching sets mObservers to null, the tree can be rebuilt.
		if (mObservers == null) {
			synchronized (mLocalLock) {
				mObservers = new ArrayList<SingleFileObserver>();
				isRunning = true;
			}

			// Depth-first walk with an explicit stack: each popped directory gets an observer, and
			// then its subdirectories are pushed.
			Stack<String> stack = new Stack<String>();
			stack.push(mPath);

			while (!stack.isEmpty() && isRunning) {
				String parent = stack.pop();
				synchronized (mLocalLock) {
					if (isRunning && !TextUtils.isEmpty(parent)) {
						mObservers.add(new SingleFileObserver(parent, mMask));
					}
				}

				File path = new File(parent);
				File[] files = path.listFiles();
				if (null == files)
					continue;
				for (File f : files) {
					if (f.isDirectory() && !f.getName().equals(".") 
							&& !f.getName().equals("..") 
							&& !f.getAbsolutePath().startsWith(downRootPath)) {
						stack.push(f.getPath());
					}
					
					if(!isRunning) {
						break;
					}
				}
			}

			long times1 = System.currentTimeMillis() - time;
			LogUtil.d(TAG, "startWatching()...end loop times = " + times1);

			synchronized (mLocalLock) {
				// Observers are started only if stopWatching has not run during the walk;
				// otherwise none are started.
				if (isRunning && mObservers != null) {
					List<SingleFileObserver> observers = new ArrayList<SingleFileObserver>(mObservers);
					for (SingleFileObserver sfo : observers) {
						sfo.startWatching();
					}
				}
			}

			long times = System.currentTimeMillis() - time;
			LogUtil.d(TAG, "startWatching()...end times = " + times);
		}
	}

	public void stopWatching() {
		LogUtil.d(TAG, "stopWatching()...begin");

		long time = System.currentTimeMillis();

		synchronized (mLocalLock) {
			if (mObservers == null)
				return;

			isRunning = false;

			for (SingleFileObserver sfo : mObservers) {
				sfo.stopWatching();
			}

			mObservers.clear();
			mObservers = null;
		}

		long times = System.currentTimeMillis() - time;
		LogUtil.d(TAG, "stopWatching()...end times = " + times);
	}

	class SingleFileObserver extends FileObserver {
		String mPath;

		public SingleFileObserver(String path) {
			this(path, FileObserver.ALL_EVENTS);
			mPath = path;
		}

		public SingleFileObserver(String path, int mask) {
			super(path, mask);
			mPath = path;
		}

		@Override
		public void onEvent(int event, String path) {
			String newPath = mPath + "/" + path;
			RecursiveFileObserver.this.onEvent(event, newPath);
		}
	}

	/**
	 * Handles an event reported by one of the directory observers.
	 * 
	 * @param event
	 * @param path
	 */
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS drops flag bits outside the event set, so a CREATE that carries
		// the directory flag still matches case CREATE.
		int flag = event & FileObserver.ALL_EVENTS;
		switch (flag) {
		case FileObserver.CREATE:
			LogUtil.i(TAG, "CREATE: " + path);
			checkModify(path);
			break;

		case FileObserver.MODIFY:
			LogUtil.i(TAG, "MODIFY: " + path);
			checkModify(path);
			break;

		default:
			break;
		}
	}

	/**
	 * Synchronized on the instance, so concurrent calls are handled one at a time. A null manager,
	 * which means no logged-in user, causes the event to be ignored. A path like
	 * /sdcard/DCIM/Camera/a.jpg triggers doFileModify whatever its type.
	 */
	private synchronized void checkModify(String path) {
		LogUtil.i(TAG, "checkModify()... path = " + path);
		
		BackupManager manager = LoadService.getBackupManager(LiveStorageApplication.getInstance());
		
		if(manager != null) {
			if (path.contains("/DCIM/Camera/")) {//照片
				LogUtil.i("BackupManager", "checkModify()...is Photo or Video");
				manager.doFileModify();
			} else {
				int type = FormatUtil.getFileInfoTypeByFileType(path);
				// 1: music, 3: document
				if(type == 1 || type == 3) {
					LogUtil.i("BackupManager", "checkModify()...is Music or Document");
					manager.doFileModify();
				}
			}
		}
		
	}
}
