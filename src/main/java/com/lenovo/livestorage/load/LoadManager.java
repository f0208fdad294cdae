/*
 * Keeps the upload and download tasks for the current server in memory lists loaded from an xUtils
 * SQLite table, and runs at most maxLoadThread of them at once. New tasks are saved in WAITING
 * state and appended to loadingInfoList. dealLoadTask picks the first WAITING entry, and
 * resumeLoad starts an HttpUtils upload or download wrapped in a ManagerCallBack. That callback
 * updates and saves the task, moves finished tasks to the complete lists, decrements
 * currentTransCount and calls dealLoadTask again, so the queue drains one event at a time.
 * Broadcast intents tell the UI when tasks are added or change, and the stop and remove methods
 * cancel handlers and adjust the shared counter.
 */
package com.lenovo.livestorage.load;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.RemoveUploadTaskRequest;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadManager {
	public static final String MY_DOWNLOAD_LIST_ACTION = "action.my.download.list";
	
	/**
	 * Action of transferListIntent, sent after task state changes and by sendBroadcast.
	 */
	public final static String REFRENSH_TRANSFER_LIST_ACTION = "action.refrensh.transger.list";
	/**
	 * Action of addTransferIntent, sent after tasks are added to the loading list.
	 */
	public final static String ADD_NEW_TASK_ACTION = "action.refrensh.transger.add";
	private Context mContext;
	/**
	 * Compared with currentTransCount in dealLoadTask, and also used as the request thread pool
	 * size of each HttpUtils created in resumeLoad.
	 */
	private int maxLoadThread = 1;//最大同时下载个数
	/**
	 * Socket timeout in milliseconds, applied to uploads only: 3*60*1000 = 180000 ms, or three
	 * minutes.
	 */
	private int timeOut = 3*60*1000;
	/**
	 * Number of transfers counted as running. resumeLoad raises it when a transfer starts or is
	 * finished directly, and each terminal ManagerCallBack path lowers it. stopLoad and
	 * removeLoading lower it when they cancel a live handler, and the bulk stop and remove methods
	 * reset it to 0.
	 */
	private int currentTransCount = 0;
	/**
	 * Set while dealLoadTask is choosing and starting a task. A call that arrives meanwhile, such
	 * as one from a callback fired inside resumeLoad, returns at once. resumeLoad clears the flag
	 * before calling dealLoadTask again.
	 */
	private boolean isDealing = false;
	
	/**
	 * Unfinished tasks in queue order; dealLoadTask scans this list front to back. Several methods
	 * lock on this list object while changing or copying it.
	 */
	private List<LoadTaskInfo> loadingInfoList;
	/**
	 * Finished tasks of both kinds, newest first, because removeCompleteInLoadingList inserts at
	 * index 0. The next two lists hold finished tasks split by isUpload.
	 */
	private List<LoadTaskInfo> loadCompleteInfoList;

	private List<LoadTaskInfo> downloadCompleteInfoList;
	private List<LoadTaskInfo> uploadCompleteInfoList;
	private Intent addTransferIntent;
	private Intent transferListIntent;
	private Intent myDownLoadIntent;
	
	
	/**
	 * Each flag records that its dialog has been shown, so it appears only once until
	 * clearUploadFlag or clearDownloadFlag resets it.
	 */
	private boolean isServerNoDeskForUpload;
	private boolean isServerNoDeskForDownload;
	private boolean isLoaclNoDeskForUpload;
	private boolean isLoaclNoDeskForDownload;
	
	private DbUtils db;
	
	
	/**
	 * Builds the three broadcast intents once and loads the tasks saved for the current server
	 * into the four lists.
	 */
	public LoadManager(Context mContext) {
		// Registered before the findAll queries below, so they read the state column through
		// HttpHandlerStateConverter.
		ColumnConverterFactory.registerColumnConverter(State.class, new HttpHandlerStateConverter());
		this.mContext = mContext;
		
		//设置ERROR状态
		isServerNoDeskForUpload = false;
		isServerNoDeskForDownload = false;
		isLoaclNoDeskForUpload = false;
		isLoaclNoDeskForDownload = false;
		
		addTransferIntent = new Intent();
		addTransferIntent.setAction(ADD_NEW_TASK_ACTION);
		
		transferListIntent = new Intent();
		transferListIntent.setAction(REFRENSH_TRANSFER_LIST_ACTION);
		
		myDownLoadIntent = new Intent();
		myDownLoadIntent.setAction(MY_DOWNLOAD_LIST_ACTION);
		
		// mServiceId stays null when the application has no server info.
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		String mServiceId = null;
		if (info != null) {
			mServiceId = info.serverUUID;
		}
		LogUtil.d("LoadManager", "mServiceId = "+mServiceId+"tableName = "+TableUtils.getTableName(LoadTaskInfo.class));
		db = DbUtils.create(this.mContext);
		db.configAllowTransaction(true);
		
		try {
			
			// Rows with state below 5 form the loading queue and rows above 4 the complete lists,
			// compared as the ints written by HttpHandlerStateConverter. The last two queries
			// split the finished rows by isUpload.
			loadingInfoList = db.findAll(Selector.from(LoadTaskInfo.class).where("state", "<", 5).and("serviceId", "=", mServiceId));
			loadCompleteInfoList = db.findAll(Selector.from(LoadTaskInfo.class).where("state", ">", 4).and("serviceId", "=", mServiceId));

			downloadCompleteInfoList = db.findAll(Selector.from(LoadTaskInfo.class).where("state", ">", 4).and("serviceId", "=", mServiceId).and("isUpload", "=", false));
			uploadCompleteInfoList = db.findAll(Selector.from(LoadTaskInfo.class).where("state", ">", 4).and("serviceId", "=", mServiceId).and("isUpload", "=", true));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		// A DbException leaves these fields null; each one is replaced by an empty list so later
		// methods can use it without null checks.
		if (loadingInfoList == null) {
			loadingInfoList = new ArrayList<LoadTaskInfo>();
		}
		if (loadCompleteInfoList == null) {
			loadCompleteInfoList = new ArrayList<LoadTaskInfo>();
		}
		
		if (downloadCompleteInfoList == null) {
			downloadCompleteInfoList = new ArrayList<LoadTaskInfo>();
		}		
		if (uploadCompleteInfoList == null) {
			uploadCompleteInfoList = new ArrayList<LoadTaskInfo>();
		}
		if (null != loadCompleteInfoList) {
			LogUtil.d("TAG", "loadCompleteInfoList.SIZE = "+loadCompleteInfoList.size());
		}
		
	}
	
	
	public int getUploadCompleteInfoListCount() {
		return uploadCompleteInfoList.size();
	}
	
	public List<LoadTaskInfo> getUploadCompleteInfoList() {
		return  uploadCompleteInfoList;
	}
	
	public int getDownloadCompleteInfoListCount() {
		
		return downloadCompleteInfoList.size();
	}
	
	public List<LoadTaskInfo> getDownloadCompleteInfoList() {
		return  downloadCompleteInfoList;
	}

	public int getLoadCompleteInfoListCount() {
		return loadCompleteInfoList.size();
	}

	public List<LoadTaskInfo> getLoadCompleteInfoList() {
		return  loadCompleteInfoList;
	}
	
	public List<LoadTaskInfo> getLoadingInfoList() {
		return loadingInfoList;
	}

	public synchronized LoadTaskInfo getLoadCompleteInfoList(int index) {
		return loadCompleteInfoList.get(index);
	}

	public int getLoadingInfoListCount() {
		return loadingInfoList.size();
	}
	
	/**
	 * An out-of-range index falls back to the last entry: index 7 on a 5-item list returns item 4,
	 * and so does -1. On an empty list the fallback throws IndexOutOfBoundsException as well.
	 */
	public LoadTaskInfo getLoadingInfo(int index) {
		LoadTaskInfo mLoadTask = null;
		try {
			mLoadTask = loadingInfoList.get(index);
		} catch (IndexOutOfBoundsException e) {
			mLoadTask = loadingInfoList.get(loadingInfoList.size() - 1);
		}
		
		return mLoadTask;
		
	}

	/*
	 * 添加新的下载任务
	 */
	public void addNewDownload(String downloadPath,String fileName, String filePath, long fileLength,
			boolean autoResume, String thumbnailUrl,
			RequestCallBack<File> callback) throws DbException {
		// Builds a WAITING download record, saves it, appends it to the queue, broadcasts the
		// addition and tries to start it.
		LoadTaskInfo downloadInfo = new LoadTaskInfo();
		downloadInfo.setServerPath(downloadPath);
		downloadInfo.setUpload(false);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileLength(fileLength);
		
		// The existence check uses filePath, while renamed candidates are built from its parent
		// directory plus fileName.
		File targetFile = new File(filePath);
		// 检查同名文件
		if (targetFile.exists()) {
			File newFile = new File(targetFile.getParent(), fileName);
			int i = 1;
			// Adds a counter before the extension until a free name is found. For "a.txt" it tries
			// a.txt, then a(1).txt, a(2).txt and so on. A name without a dot, such as "readme",
			// becomes readme(1).
			while (newFile.exists()) {
				String name = fileName, expName = "";
				int lastIndexOf = fileName.lastIndexOf(".");
				if (lastIndexOf != -1) {
					name = fileName.substring(0, lastIndexOf);
					expName = fileName.substring(lastIndexOf, fileName.length());
				}
				newFile = new File(targetFile.getParent(), name + "(" + i + ")" + expName);
				i++;
			}
			fileName = newFile.getName();
			filePath = newFile.getAbsolutePath();
		}
		
		// An empty placeholder is created only when the original filePath did not exist; a renamed
		// path is not created here.
		File mRandomFile =new File(filePath);
		if (!targetFile.exists()) {
			File dir = mRandomFile.getParentFile();
			// mkdirs creates any missing parent directories. An IOException from createNewFile is
			// only printed, so the task is still queued.
			if (dir.exists() || dir.mkdirs()) {
				// 创建文件
				try {
					mRandomFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
		downloadInfo.setFileName(fileName);
		downloadInfo.setFilePath(filePath);
		downloadInfo.setThumbnailUrl(thumbnailUrl);
		
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();
		String serviceId = null;
		if (info != null) {
			serviceId = info.serverUUID;
		}
		
		// The constructor reloads a task only when its serviceId matches the current server.
		downloadInfo.setServiceId(serviceId);
		downloadInfo.setTaskMessage("My Download");
		downloadInfo.setState(State.WAITING);
		// saveBindingId inserts the row and sets the generated id on the object, which later
		// saveOrUpdate and delete calls rely on.
		db.saveBindingId(downloadInfo);
		synchronized(loadingInfoList){
			loadingInfoList.add(downloadInfo);
		}
		mContext.sendBroadcast(addTransferIntent);
		// Starts the task only if fewer than maxLoadThread transfers are counted as running.
		dealLoadTask();
	}

	//upload
	public void addAllLoadingTask(List<LoadTaskInfo> loadTaskInfos) {
		// A new batch of uploads resets the upload dialog flags, so a server-space or local-file
		// dialog can be shown again. This method does not call dealLoadTask itself.
		clearUploadFlag();
		long start = System.currentTimeMillis();
		try {
			// A failed save is only printed; the tasks are still appended to the in-memory queue.
			db.saveBindingIdAll(loadTaskInfos);
		} catch (DbException e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		LogUtil.d("UploadManager", "  -- time = "+(end -start));
		synchronized(loadingInfoList){
			loadingInfoList.addAll(loadTaskInfos);
		}
		LogUtil.d("UploadManager", "  -- time2 = "+(System.currentTimeMillis() -end));
		mContext.sendBroadcast(addTransferIntent);
	}
	
	/**
	 *发送广播和保存/更新数据库
	 */
	public void sendBroadcast(LoadTaskInfo mLoadTask, boolean isSave) {
		// With isSave the task is written through saveOrUpdate first; the list-refresh broadcast
		// is sent either way.
		if (isSave) {
			try {
				db.saveOrUpdate(mLoadTask);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		mContext.sendBroadcast(transferListIntent);
	}
	
	
	public void addNewUpload(LoadTaskInfo mLoadTask) {
		// The argument is only logged. The task must already be in loadingInfoList, for example
		// through addAllLoadingTask, for dealLoadTask to pick it up.
		LogUtil.d("TAG", "LoadManager.addNewUpload() uploadInfo = "+mLoadTask);
		dealLoadTask();
	}
	
	/**
	 * 取出下一个等待中的任务并开始加载
	 */
	public void dealLoadTask() {
		LogUtil.d("TAG", "dealLoadTask()...isDealing = "+isDealing+" currentTransCount = "+currentTransCount);
		if (!isDealing) {
			isDealing = true;
			// At the limit nothing starts. A later ManagerCallBack decrement and its call to
			// dealLoadTask resume the queue.
			if (currentTransCount >= maxLoadThread) {
				isDealing = false;
				return;
			}
			if (loadingInfoList != null && loadingInfoList.size() > 0) {
				LoadTaskInfo loadTaskInfo = null;
				// Only the first WAITING entry is taken, so tasks start in list order. STARTED,
				// CANCELLED, FAILURE and SUCCESS entries are skipped.
				for (int i = 0; i < loadingInfoList.size(); i++) {
					if (loadingInfoList.get(i).getState() == State.WAITING) {
						loadTaskInfo = loadingInfoList.get(i);
						break;
					}
				}
				if (loadTaskInfo != null) {
					LogUtil.d("TAG", "dealLoadTask()...loadTaskInfo = "+loadTaskInfo);
					// resumeLoad clears isDealing and calls dealLoadTask again itself, which
					// continues the chain.
					resumeLoad(loadTaskInfo, null);
					
				} else {
					LogUtil.d("TAG", "dealLoadTask()... no need load info");
				}
			} else {
				LogUtil.d("TAG", "dealLoadTask()... loadingInfoList is empty!");
			}
			isDealing = false;
		}
		
	}
	
	/**
	 * 根据info重新开始/继续下载任务.
	 * 
	 * @param loadInfo
	 * @param callback
	 */
	private void resumeLoad(LoadTaskInfo loadInfo, RequestCallBack<File> callback) {
		
		
		// A fresh HttpUtils per transfer, with a pool size equal to maxLoadThread.
		HttpUtils http = new HttpUtils();
		LiveStorageApplication application =LiveStorageApplication.getInstance();
		
		http.configRequestThreadPoolSize(maxLoadThread);
		
		if (loadInfo.isUpload()) {
			//upload
			if (loadInfo.getTaskId() == null || TextUtils.isEmpty(loadInfo.getTaskId()) || TextUtils.isEmpty(loadInfo.getFileId()) || TextUtils.isEmpty(loadInfo.getToken())) {
				loadInfo.setState(State.STARTED);
				UploadManager.getInstance().requestTaskId(loadInfo);
				isDealing = false;
				return;
			} else {
				String uploadUrl = NetUtils.getUploadUrl();
				// Without an upload URL the task stays WAITING, and no further task is started in
				// this call.
				if (uploadUrl == null || "".equals(uploadUrl)) {
					isDealing = false;
					return;
				} else {
					http.configSoTimeout(timeOut);
					try {
						LogUtil.d("TAG", "resumeLoad()... "+loadInfo.getFilePath()+" :: "+application.getLoadToken());
						HttpHandler<File> handler = http.upload(uploadUrl, loadInfo.getFileName(), loadInfo.getFilePath(),
								application.getClientId(), loadInfo.getTaskId(), loadInfo.getFileId(), loadInfo.getToken(), 
								application.getLoginedSession(), loadInfo.getFileMD5(), application.getLoadToken(), new ManagerCallBack(loadInfo, callback));
						
						loadInfo.setHandler(handler);
						loadInfo.setState(State.STARTED);
						// A transfer is counted once its handler exists, or just before a direct
						// callback. Each terminal ManagerCallBack path decrements the count.
						currentTransCount++;
					} catch (IllegalArgumentException e) {
						// The failure goes through ManagerCallBack.onFailure, which decrements
						// currentTransCount. The count is raised first so it ends at its earlier
						// value.
						loadInfo.setState(State.FAILURE);
						currentTransCount++;
						new ManagerCallBack(loadInfo, callback).onFailure(null, e.getMessage());
					}
				}
			}
			
		} else {
			try {
				//download
				if (loadInfo.getFileLength() == 0) {
					// A zero-length download makes no request. It is marked SUCCESS and finished
					// through onSuccess, which saves it, moves it to the complete lists and undoes
					// the increment just before.
					loadInfo.setState(State.SUCCESS);
	
					currentTransCount++;
					new ManagerCallBack(loadInfo, callback).onSuccess(null);
					isDealing = false;
					// Clears the guard and looks for the next task, the same as the end of the
					// method does.
					dealLoadTask();
					return;
				}
				String url = NetUtils.getDownloadUrl(loadInfo.getServerPath());
				LogUtil.d("glg", "download url :" + url);
				
				HttpHandler<File> handler = http.liveStorageDownload(
						url,
						loadInfo.getFilePath(), loadInfo.isAutoResume(),
						false, application.getClientId(),
						application.getLoginedSession(),application.getLoadToken(),
						new ManagerCallBack(loadInfo, callback));

				loadInfo.setHandler(handler);
				loadInfo.setState(State.STARTED);
				currentTransCount++;
	
			} catch (IllegalArgumentException e) {
				loadInfo.setState(State.FAILURE);
				currentTransCount++;
				new ManagerCallBack(loadInfo, callback).onFailure(null, e.getMessage());
			}
		}
		// Clearing isDealing before recursing lets this call start further WAITING tasks. With
		// maxLoadThread 2 and three WAITING tasks, A starts (count 1), B starts (count 2), and the
		// third call stops at the limit.
		isDealing = false;
		dealLoadTask();
	}
	
	/**
	 * 已完成列表中移除
	 * @param loadInfo
	 * @throws DbException
	 */
	public synchronized void removeLoadComplete(LoadTaskInfo loadInfo) throws DbException {
		// Cancels any leftover handler, then drops the task from the combined complete list and
		// the database. The two split lists are changed only by removeDownloadComplete and
		// removeUploadComplete.
		HttpHandler<File> handler = loadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		loadCompleteInfoList.remove(loadInfo);
		db.delete(loadInfo);
		
	}
	
	/**
	 * 已完成列表中移除
	 * @param loadInfo
	 * @throws DbException
	 */
	public synchronized void removeDownloadComplete(LoadTaskInfo loadInfo) throws DbException {
		HttpHandler<File> handler = loadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Removed from both the combined list and the download list, so the two stay in step.
		loadCompleteInfoList.remove(loadInfo);
		downloadCompleteInfoList.remove(loadInfo);
		db.delete(loadInfo);
		
	}
	
	/**
	 * 已完成列表中移除
	 * @param loadInfo
	 * @throws DbException
	 */
	public synchronized void removeUploadComplete(LoadTaskInfo loadInfo) throws DbException {
		HttpHandler<File> handler = loadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Removed from both the combined list and the upload list, so the two stay in step.
		loadCompleteInfoList.remove(loadInfo);
		uploadCompleteInfoList.remove(loadInfo);
		db.delete(loadInfo);
	}
	

	
	/**
	 * 移除正在（等待、已停止、下载）的项
	 * 
	 * @param loadInfo
	 * @throws DbException 
	 */
	public synchronized void removeLoading(LoadTaskInfo loadInfo) throws DbException {
		HttpHandler<File> handler = loadInfo.getHandler();
		if (loadInfo.isUpload()) {
			loadInfo.setDelected(true);
		}
		// A live handler was counted as running, so cancelling it frees a slot and the queue
		// advances. Without one, the task was not counted and only its state changes.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
			currentTransCount--;
			dealLoadTask();
		} else {
			loadInfo.setState(State.CANCELLED);
		}
		
		// For downloads, the file at filePath is deleted along with the record.
		if (!loadInfo.isUpload()) {
			//删除temp 文件
			if(loadInfo.getFilePath()!=null){
				File mFile =new File(loadInfo.getFilePath());
				if(mFile.exists()){
					mFile.delete();
				}
			}	
		}
		synchronized(loadingInfoList){
			loadingInfoList.remove(loadInfo);
		}
		db.delete(loadInfo);
		
		// An upload that already had a server task id and token is reported to the server with
		// that task id and its single token.
		if (loadInfo.isUpload()) {
			if (TextUtils.isEmpty(loadInfo.getTaskId()) || TextUtils.isEmpty(loadInfo.getToken())) {
				return;
			}
			String[] tokens = new String[1];
			tokens[0] = loadInfo.getToken();
			notifyServerForDelect(loadInfo.getTaskId(),tokens);
		}
	}

	/**
	 * 从正在加载列表中移除AndInsertToCompleteList
	 * 加载完成后调用
	 * @throws DbException 
	 */
	private synchronized void removeCompleteInLoadingList(LoadTaskInfo loadInfo) throws DbException {
		// Called by ManagerCallBack when a transfer ends in success. The task moves to the front
		// of the combined list and of its split list, and only downloads trigger the my-download
		// broadcast.
		LogUtil.d("TAG", "removeCompleteInLoadingList --- loadInfo = "+loadInfo+" loadInfo.isUpload()?"+loadInfo.isUpload());
		synchronized(loadingInfoList){
			loadingInfoList.remove(loadInfo);
		}
		
		loadCompleteInfoList.add(0, loadInfo);
		if (loadInfo.isUpload()) {
			uploadCompleteInfoList.add(0, loadInfo);
		} else {
			downloadCompleteInfoList.add(0, loadInfo);
		}
		
		if (loadInfo != null && !loadInfo.isUpload() ) {
			//通知我的下载里面的列表刷新
			mContext.sendBroadcast(myDownLoadIntent);
		}
	}

	/**
	 * 停止loadInfo加载.
	 * @param loadInfo
	 */
	public void stopLoad(LoadTaskInfo loadInfo) throws DbException {
		// A running, unfinished handler is cancelled and its slot freed, letting the next WAITING
		// task start. Otherwise an unfinished task is set CANCELLED and passed through
		// onCancelled. That clears its handler and notifies its callback but leaves
		// currentTransCount unchanged.
		HttpHandler<File> handler = loadInfo.getHandler();
		if (handler != null && !handler.isCancelled() && handler.getState() != State.SUCCESS) {
			handler.cancel();
			currentTransCount--;
			dealLoadTask();
		} else {
			if (loadInfo.getState() != State.SUCCESS) {
				loadInfo.setState(State.CANCELLED);
				new ManagerCallBack(loadInfo, null).onCancelled();
			}
		}
		
	}
	

	/**
	 * 是否还列表中是否还有，上传、下载中的状态
	 * @return
	 */
	public boolean hasLonding() {
		// Returns true on the first entry with a live handler that is not in FAILURE or SUCCESS.
		// It also returns true for a stored state other than SUCCESS, FAILURE or CANCELLED, such
		// as WAITING or STARTED. An empty list gives false.
		for (LoadTaskInfo loadInfo : loadingInfoList) {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null && !handler.isCancelled() && handler.getState() != State.FAILURE && handler.getState() != State.SUCCESS) {
				return true;
			}
			if (!(loadInfo.getState() == State.SUCCESS || loadInfo.getState() == State.FAILURE || loadInfo.getState() == State.CANCELLED)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 暂停所有正在加载的上传、下载任务.
	 */
	public void stopAllLoading() throws DbException {
		// Cancels each live, unfinished handler; tasks without one become CANCELLED unless they
		// are already SUCCESS or FAILURE.
		for (LoadTaskInfo loadInfo : loadingInfoList) {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null && !handler.isCancelled() && handler.getState() != State.SUCCESS) {
				handler.cancel();
			} else {
				if (!(loadInfo.getState() == State.SUCCESS || loadInfo.getState() == State.FAILURE)) {
					loadInfo.setState(State.CANCELLED);
				}
			}
		}
		// All transfers were cancelled above, so the count restarts at zero.
		currentTransCount = 0;
		mContext.sendBroadcast(transferListIntent);
		// The database write runs on a new thread, over a copy taken while holding the list lock.
		new Thread(new Runnable() {
			public void run() {
				try {
					synchronized (loadingInfoList) {
						List<LoadTaskInfo> ll = new ArrayList<LoadTaskInfo>(loadingInfoList);
						db.saveOrUpdateAll(ll);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 暂停所有正在加载的上传、下载任务  仅停止 不更新数据库.
	 */
	public void stopAllLoadinginRam() throws DbException {
		// Same steps as stopAllLoading, without the broadcast and without the database write.
		for (LoadTaskInfo loadInfo : loadingInfoList) {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null && !handler.isCancelled() && handler.getState() != State.SUCCESS) {
				handler.cancel();
			} else {
				if (!(loadInfo.getState() == State.SUCCESS || loadInfo.getState() == State.FAILURE)) {
					loadInfo.setState(State.CANCELLED);
				}
			}
		}
		currentTransCount = 0;
	}

	/**
	 * 开始所有暂停的任务
	 * @throws DbException
	 */
	public void startAllLoading() throws DbException {
		long time =System.currentTimeMillis();
		// Tasks whose handler was cancelled, or whose state is CANCELLED, go back to WAITING.
		// dealLoadTask then starts as many as maxLoadThread allows.
		for (LoadTaskInfo loadInfo : loadingInfoList) {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null && handler.isCancelled() && handler.getState() != State.SUCCESS) {
				loadInfo.setState(State.WAITING);
			} else if(loadInfo.getState() == State.CANCELLED){
				loadInfo.setState(State.WAITING);
			}
		}
		LogUtil.d("SK", "startAllLoading()...time = "+(System.currentTimeMillis() - time));
		dealLoadTask();
		LogUtil.d("SK", "startAllLoading()...end time = "+(System.currentTimeMillis() - time));
	}

	/**
	 * 删除所有加载
	 * @throws DbException
	 */
	public void removeAllLoading() throws DbException {
		// The whole operation holds the list lock, so no other locked method changes the queue
		// midway.
		synchronized (loadingInfoList) {
			List<String> tokens = new ArrayList<String>();
			for (LoadTaskInfo loadInfo : loadingInfoList) {
				HttpHandler<File> handler = loadInfo.getHandler();
				if (loadInfo.isUpload()) {
					loadInfo.setDelected(true);
					// Only uploads with a non-empty token are collected for the server notice.
					if (!TextUtils.isEmpty(loadInfo.getToken())) {
						tokens.add(loadInfo.getToken());
					}
					
				}
				
				if (handler != null && !handler.isCancelled()) {
					handler.cancel();
				}
				if (!loadInfo.isUpload()) {
					//删除temp 文件
					if(loadInfo.getFilePath()!=null){
						File mFile =new File(loadInfo.getFilePath());
						if(mFile.exists()){
							mFile.delete();
						}
					}	
				}
			}
			if (tokens != null && tokens.size() > 0) {
				String[] token = tokens.toArray(new String[0]);
				// All collected tokens go in one request, with the task id string "-1".
				notifyServerForDelect("-1",token);
			}	
			// A copy is needed because the list is cleared below while the background thread is
			// still deleting its rows.
			final List<LoadTaskInfo> deleteLoadingInfoList = new ArrayList<LoadTaskInfo>(loadingInfoList);
			currentTransCount = 0;
			new Thread(new Runnable() {
				public void run() {
					try {
						db.deleteAll(deleteLoadingInfoList);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}).start();
			loadingInfoList.clear();
		}
	}
	
	/**
	 * 清空全部数据
	 * @throws DbException
	 */
	public void removeAllLoadComplete() throws DbException {
		removeAllList(loadCompleteInfoList);

	}
	
	public void removeAllUpload() throws DbException {
		removeAllList(uploadCompleteInfoList);

	}
	
	
	public void removeAllDownload() throws DbException {
		removeAllList(downloadCompleteInfoList);

	}
	
	/**
	 * Cancels any live handlers, deletes a copy of the rows on a background thread and clears the
	 * passed list at once. Only the passed list changes in memory.
	 */
	private void removeAllList(List<LoadTaskInfo> list) throws DbException {
		for (LoadTaskInfo loadInfo : list) {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			}
		}
		final List<LoadTaskInfo> deleteLoadCompleteInfoList = new ArrayList<LoadTaskInfo>();
		deleteLoadCompleteInfoList.addAll(list);
		new Thread(new Runnable() {
			public void run() {
				List<LoadTaskInfo> deleteLoadCompleteList = new ArrayList<LoadTaskInfo>();
				deleteLoadCompleteList.addAll(deleteLoadCompleteInfoList);
				try {
					db.deleteAll(deleteLoadCompleteList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
		list.clear();
	}
	
	/**
	 * 提供备份loadingInfoList数据库.
	 * 由一些情况下，需要先备份，然后再调用stopAllLoading() 停止上传.
	 * @throws DbException
	 */
	public void backupLoadInfoList() throws DbException {
		// Copies each live handler's state into its task so the saved rows match the transfers,
		// then saves them synchronously under the list lock.
		synchronized (loadingInfoList) {
			for (LoadTaskInfo loadInfo : loadingInfoList) {
				HttpHandler<File> handler = loadInfo.getHandler();
				if (handler != null) {
					loadInfo.setState(handler.getState());
				}
			}
			List<LoadTaskInfo> ll = new ArrayList<LoadTaskInfo>(loadingInfoList);
			db.saveOrUpdateAll(ll);
		}
	}
	
	/**
	 * HttpHandlerState状态的转换器
	 */
	private class HttpHandlerStateConverter implements ColumnConverter<State> {

		@Override
		public State getFieldValue(Cursor cursor, int index) {
			// The stored int is turned back into a State through State.valueOf(int).
			return State.valueOf(cursor.getInt(index));
		}

		@Override
		public State getFieldValue(String fieldStringValue) {
			// A null string stays null; otherwise the text goes to State.valueOf.
			return fieldStringValue == null ? null : State.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(State fieldValue) {
			// Stored as the enum's int value(), which matches the INTEGER column type. The
			// constructor's "<" 5 and ">" 4 queries compare against these ints.
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}
	
	/**
	 * 监听包装类，主要拓展在下载暂停，以及成功后，信息的存储.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		/**
		 * The task this callback reports on. Events are forwarded to loadInfo.getCallback(), the
		 * callback kept on the task, when one is set.
		 */
		private LoadTaskInfo loadInfo;

		public RequestCallBack<File> getBaseCallBack() {
			return loadInfo.getCallback();
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.loadInfo.setCallback(baseCallBack);
		}
		
		private ManagerCallBack(LoadTaskInfo loadInfo, RequestCallBack<File> baseCallBack) {
			this.loadInfo = loadInfo;
		}

		@Override
		public Object getUserTag() {
			return loadInfo.getCallback() == null ? null : loadInfo.getCallback().getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (loadInfo.getCallback() != null)
				loadInfo.getCallback().setUserTag(userTag);
		}
		
		@Override
		public void onStart() {
			LogUtil.i("TAG", "LoadManager.callback.onStart()... loadInfo = "+loadInfo.getFileName());
			
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				// Copies the handler's state, so the task shows STARTED or LOADING as the transfer
				// reports it.
				loadInfo.setState(handler.getState());
			}
			if (loadInfo.getCallback() != null)
				loadInfo.getCallback().onStart();
		}

		@Override
		public void onCancelled() {
			LogUtil.i("TAG", "LoadManager.callback.onCancelled()... loadInfo = "+loadInfo.getFileName());
			
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				loadInfo.setState(handler.getState());
			} else {
				loadInfo.setState(State.CANCELLED);
			}
			// With the handler cleared, hasLonding, stopLoad and startAllLoading judge the task by
			// its stored state alone.
			loadInfo.setHandler(null);
			if (loadInfo.getCallback() != null)
				loadInfo.getCallback().onCancelled();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtil.i("TAG", "LoadManager.callback.onLoading()... loadInfo = "+loadInfo.getFileName()+" : "+current+" / "+total);
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			// The total from the transfer replaces the recorded length; onFailure compares the
			// progress against it.
			loadInfo.setFileLength(total);
			loadInfo.setProgress(current);
			if (loadInfo.getCallback() != null)
				loadInfo.getCallback().onLoading(total, current, isUploading);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			HttpHandler<File> handler = loadInfo.getHandler();
			loadInfo.setTaskCompleteTime(System.currentTimeMillis());
			if (handler != null) {
				loadInfo.setState(handler.getState());
			} else {
				loadInfo.setState(State.SUCCESS);
			}
			loadInfo.setHandler(null);
			if (loadInfo.isUpload()) {
				FileLoader.instance(mContext).dealFileUploadSuccess(mContext);
			}
			
			try {
				// The task is saved before it moves to the complete lists. A DbException skips the
				// move, leaving the task in loadingInfoList, but the count is still decremented
				// below.
				db.saveOrUpdate(loadInfo);
				removeCompleteInLoadingList(loadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
				LogUtil.d("TAG", "e-----"+e.getMessage());
			}
			
			LogUtil.d("TAG", "loadInfo.loadInfo = "+loadInfo.toString());
			LogUtil.d("TAG", "loadInfo.getCallBack() = "+loadInfo.getCallback());
			if (loadInfo.getCallback() != null)
				loadInfo.getCallback().onSuccess(responseInfo);
			
			String translat = " download";
			if (loadInfo.isUpload()) {
				translat = " upload";
			}
			LogUtil.i("TAG", "LoadManager.callback.onSuccess()... loadInfo = "+loadInfo.getFileName()+translat+" SUCCESS");
			
			// Frees the slot taken in resumeLoad and lets the next WAITING task start.
			currentTransCount--;
			dealLoadTask();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			// A 400 that arrives once progress equals the file length is handled as a success. For
			// example, 1048576 of 1048576 bytes sent followed by a 400 takes this path. The steps
			// match onSuccess, except the forwarded callback receives null.
			if(error !=null &&error.getExceptionCode() == 400 && loadInfo.getProgress() == loadInfo.getFileLength()){
				LogUtil.d("TAG", "loadInfo.loadInfo = "+loadInfo.toString());
				LogUtil.d("TAG", "exceptionCode = 401");
				loadInfo.setState(State.SUCCESS);
				loadInfo.setHandler(null);
				
				try {
					db.saveOrUpdate(loadInfo);
					removeCompleteInLoadingList(loadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				
				if (loadInfo.getCallback() != null)
					loadInfo.getCallback().onSuccess(null);
				
				String translat = " download";
				if (loadInfo.isUpload()) {
					translat = " upload";
				}
				LogUtil.i("TAG", "LoadManager.callback.onSuccess()... loadInfo = "+loadInfo.getFileName()+translat+" SUCCESS");
				
				currentTransCount--;
				dealLoadTask();
				
				
			} else if(error !=null &&error.getExceptionCode() == 400 ){
				LogUtil.d("TAG", "loadInfo.loadInfo = "+loadInfo.toString());
				LogUtil.d("TAG", "exceptionCode = 400");
				// Clearing these makes the missing-id check in resumeLoad true on the next start.
				loadInfo.setTaskId("");
				loadInfo.setFileId("");
				loadInfo.setToken("");
				loadInfo.setFileMD5("");
				// Queued again: dealLoadTask below starts it afresh, an upload with a new task id.
				loadInfo.setState(State.WAITING);
				loadInfo.setHandler(null);
				
				try {
					db.saveOrUpdate(loadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				
				if (loadInfo.getCallback() != null)
					loadInfo.getCallback().onFailure(error, msg);
				
				String translat = " download";
				if (loadInfo.isUpload()) {
					translat = " upload";
				}
				LogUtil.i("TAG", "LoadManager.callback.onFailure()... loadInfo = "+loadInfo.getFileName()+translat+" FAILURE : "+msg);
				
				currentTransCount--;
				dealLoadTask();
			} else {
				// Server-side errors show a dialog at most once per direction: 511 for uploads or
				// downloads, 404 for downloads only.
				if (error !=null &&error.getExceptionCode() == 511) {
					//服务器空间不足
					showServiceNoDeskDialog(loadInfo.isUpload());
				} else if (error !=null &&error.getExceptionCode() == 404 && !loadInfo.isUpload()) {
					//服务器文件不存在
					showServiceNoDeskDialog(loadInfo.isUpload());
				}
				// The handler's final state is kept when there is one; otherwise the task is
				// marked FAILURE.
				HttpHandler<File> handler = loadInfo.getHandler();
				if (handler != null) {
					loadInfo.setState(handler.getState());
				} else {
					loadInfo.setState(State.FAILURE);
				}
				
				loadInfo.setHandler(null);
				try {
					db.saveOrUpdate(loadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				
				if (loadInfo.getCallback() != null)
					loadInfo.getCallback().onFailure(error, msg);
				
				String translat = " download";
				if (loadInfo.isUpload()) {
					translat = " upload";
				}
				LogUtil.i("TAG", "LoadManager.callback.onFailure()... loadInfo = "+loadInfo.getFileName()+translat+" FAILURE : "+msg);
				
				// Local file errors are recognised by the message prefix, and the local dialog is
				// shown once per direction.
				if (msg != null && (msg.startsWith("java.io.FileNotFoundException:") || msg.startsWith("java.io.IOException"))) {
					showLoaclNoDeskDialog(loadInfo.isUpload());
				}
				
				currentTransCount--;
				dealLoadTask();
			}
			
		}
	}

	public int getMaxLoadThread() {
		return maxLoadThread;
	}

	/**
	 * Takes effect at the next dealLoadTask check and for HttpUtils instances created afterwards;
	 * running transfers are not affected.
	 */
	public void setMaxLoadThread(int maxLoadThread) {
		this.maxLoadThread = maxLoadThread;
	}
	
	/**
	 * Sends a RemoveUploadTaskRequest through the application. Both listener methods are empty, so
	 * neither success nor error is acted on.
	 */
	private void notifyServerForDelect(String TaskId,String[] tokens) {
		RemoveUploadTaskRequest request = new RemoveUploadTaskRequest(
			new RemoveUploadTaskRequest.RemoveUploadTaskListener() {
				
				@Override
				public void uploadTaskRemovedSuccess(
						RemoveUploadTaskRequest request) {
					
				}
				
				@Override
				public void onRequestError(RequestBase request) {
					
				}
			});
		request.reqTaskId = TaskId;
		request.reqFileTokenList = tokens;
		LiveStorageApplication.getInstance().sendRequest(request);
	}

	public void clearDownloadFlag() {
		isServerNoDeskForDownload = false;
		isLoaclNoDeskForDownload = false;
	}
	public void clearUploadFlag() {
		isServerNoDeskForUpload = false;
		isLoaclNoDeskForUpload = false;
	}
	/**
	 * Shows the dialog for code 5 on uploads or code 6 on downloads, only while that direction's
	 * flag is still false.
	 */
	private void showServiceNoDeskDialog(boolean isUpload) {
		if (isUpload) {
			if (!isServerNoDeskForUpload) {
				isServerNoDeskForUpload = true;
				ShowDialogActivity.showAlertDialogActivity(mContext, 5);
				
			}
		} else {
			if (!isServerNoDeskForDownload) {
				isServerNoDeskForDownload = true;
				ShowDialogActivity.showAlertDialogActivity(mContext, 6);
			}
		}
		
	}
	
	/**
	 * Shows the dialog for code 7 on uploads or code 8 on downloads, only while that direction's
	 * flag is still false.
	 */
	private void showLoaclNoDeskDialog(boolean isUpload) {
		if (isUpload) {
			if (!isLoaclNoDeskForUpload) {
				isLoaclNoDeskForUpload = true;
				ShowDialogActivity.showAlertDialogActivity(mContext, 7);
			}
		} else {
			if (!isLoaclNoDeskForDownload) {
				isLoaclNoDeskForDownload = true;
				ShowDialogActivity.showAlertDialogActivity(mContext, 8);
			}
		}
	}
}
