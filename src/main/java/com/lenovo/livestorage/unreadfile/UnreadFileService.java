package com.lenovo.livestorage.unreadfile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.request.three.GetUnReadFileRequest;
import com.lenovo.livestorage.util.SharedPreferUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches from the logged-in box the files that changed since the newest time this phone has
 * seen from it (SharedPreferUtils' newest update time), page by page, keeps them in UnreadFileDao
 * as unread, stores the box's new time and tells the screens with ACTION_UNREAD_CHANGED. Started
 * by LoginService after login and on server changes, and by the home screen's refresh; a start
 * while a fetch runs is folded into it.
 */
public class UnreadFileService extends Service implements GetUnReadFileRequest.onGetUnReadFileListener {

	private static final String TAG = "UnreadFileService";
	public static final String ACTION_UNREAD_CHANGED = "com.lenovo.livestorage.unreadfile.UnreadFileService.CHANGED";
	private static final int PAGE_SIZE = 100;

	private GetUnReadFileRequest mRequest;
	private long mReqTime;
	private long mNewTime;
	private String mServerUUID;
	private final List<UnreadFileInfo> mUnreadFiles = new ArrayList<UnreadFileInfo>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mRequest == null) {
			ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
			if (serverInfo == null || serverInfo.serverUUID == null) {
				stopSelf();
			} else {
				mServerUUID = serverInfo.serverUUID;
				mReqTime = SharedPreferUtils.getNewestUpdateTime(this, mServerUUID);
				mNewTime = mReqTime;
				mUnreadFiles.clear();
				requestPage(0);
			}
		}
		return START_NOT_STICKY;
	}

	private void requestPage(int startPosition) {
		mRequest = new GetUnReadFileRequest(this);
		mRequest.reqTime = mReqTime;
		mRequest.startPosition = startPosition;
		mRequest.count = PAGE_SIZE;
		LiveStorageApplication.getInstance().sendRequest(mRequest);
	}

	@Override
	public void onGetFile(GetUnReadFileRequest request) {
		if (request.reqResult != 0) {
			LogUtil.d(TAG, "onGetFile failed, result " + request.reqResult);
			finish();
			return;
		}
		mNewTime = Math.max(mNewTime, request.reqNewTime);
		for (UnreadFileInfo info : request.reqList) {
			// Folders are never marked, as with the box's change notifies.
			if (info.fileType != 7) {
				mUnreadFiles.add(info);
			}
		}
		if (request.reqList.size() >= PAGE_SIZE) {
			requestPage(request.startPosition + request.reqList.size());
			return;
		}
		UnreadFileDao.getInstance(this).setUnreadInfo(mUnreadFiles);
		SharedPreferUtils.setNewestUpdataTime(this, mServerUUID, mNewTime);
		LogUtil.d(TAG, "unread files from the box: " + mUnreadFiles.size());
		sendBroadcast(new Intent(ACTION_UNREAD_CHANGED).setPackage(getPackageName()));
		finish();
	}

	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d(TAG, "onRequestError " + request.errorCode);
		finish();
	}

	private void finish() {
		mRequest = null;
		mUnreadFiles.clear();
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (mRequest != null) {
			LiveStorageApplication.getInstance().removeResponseListener(mRequest);
		}
		super.onDestroy();
	}
}
