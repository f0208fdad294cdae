/*
 * Service that owns the process-wide LoadManager and BackupManager, held in static fields. Each
 * static getter first starts the service through its intent action if the service is not among the
 * running services, then creates its manager lazily. The backup manager is handed out only while
 * LoginService reports a logged-in user. endLoadManager and endBackupManager drop the references
 * early, and onDestroy stops transfers and releases both managers.
 */
package com.lenovo.livestorage.load;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.login.LoginService;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class LoadService extends Service {

	private static LoadManager LOAD_MANAGER;

	private static BackupManager BACKUP_MANAGER;

	public static LoadManager getDownloadManager(Context appContext) {
		if (!isServiceRunning(appContext)) {
			Intent downloadSvr = new Intent("upanddownload.service.action").setPackage(appContext.getPackageName());
			appContext.startService(downloadSvr);
		}
		// On first creation, stopAllLoadinginRam runs before the manager is returned; a
		// DbException there is only printed, and the manager is still returned.
		if (LOAD_MANAGER == null) {
			LOAD_MANAGER = new LoadManager(appContext);
			try {
				LOAD_MANAGER.stopAllLoadinginRam();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return LOAD_MANAGER;
	}

	public static BackupManager getBackupManager(Context appContext) {
		if (!isServiceRunning(appContext)) {
			Intent downloadSvr = new Intent("upanddownload.service.action").setPackage(appContext.getPackageName());
			appContext.startService(downloadSvr);
		}

		// When no user is logged in, this returns null without clearing an existing
		// BACKUP_MANAGER, so callers must handle null.
		if (LoginService.getInstance() != null
				&& LoginService.getInstance().isLogined()) {
			if (BACKUP_MANAGER == null)
				BACKUP_MANAGER = new BackupManager(appContext);
		} else {
			return null;
		}
		return BACKUP_MANAGER;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Only drops the reference; unlike onDestroy, it does not stop loading or back up the load
	 * list.
	 */
	public static void endLoadManager() {
		LogUtil.d("glg", "endLoadManager");
		LOAD_MANAGER = null;
	}

	public static void endBackupManager() {
		LogUtil.d("glg", "endBackupManager");
		if (BACKUP_MANAGER != null) {
			BACKUP_MANAGER.unRegistLinstener();
			BACKUP_MANAGER.setCallBack(null);
			BACKUP_MANAGER.onDestroy();
			BACKUP_MANAGER = null;
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d("LoadService", "LoadService onDestroy");
		if (LOAD_MANAGER != null) {
			// 暂停所有文件的下载
			try {
				// stopAllLoading runs before backupLoadInfoList, and the reference is cleared even
				// if either call throws a DbException.
				LOAD_MANAGER.stopAllLoading();
				LOAD_MANAGER.backupLoadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			LOAD_MANAGER = null;
		}

		if (BACKUP_MANAGER != null) {
			BACKUP_MANAGER.unRegistLinstener();
			BACKUP_MANAGER.stopAllLoading();
			BACKUP_MANAGER.setCallBack(null);
			BACKUP_MANAGER.onDestroy();
			BACKUP_MANAGER = null;
		}
		super.onDestroy();
	}

	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		// Services are matched by class name, and a null or empty service list counts as not
		// running.
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(
					LoadService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
