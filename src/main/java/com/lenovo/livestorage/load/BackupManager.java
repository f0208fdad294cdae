/*
 * Backs up local photos, music, videos and documents to a storage server one upload at a time,
 * keeping a task record per file in a local database keyed by server id. A run starts in
 * backupAllSelectTypeFile: it cancels what is left of the previous run, collects files with no
 * successful matching record, checks server free space, creates a server task, registers the files
 * in batches of 30, and then resumeAllLoad starts the first unfinished upload. Each upload's
 * ManagerCallBack updates byte progress and calls checkSuccess, which starts the next unfinished
 * record or, when none is left, clears the run and may delete the uploaded originals. BACKUP_MODE,
 * the two task lists and the size counters are shared by worker threads, request callbacks and
 * main-thread handlers, and the state is replayed to any listener given to setCallBack. While
 * automatic backup is enabled, a delayed handler message keeps re-arming doAutoBackup once a
 * minute.
 */
package com.lenovo.livestorage.load;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.BackupTaskInfo;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.AddUploadFileListRequest;
import com.lenovo.livestorage.server.request.CreateBackupTaskRequest;
import com.lenovo.livestorage.server.request.GetServerDiskFreeSpaceRequest;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BackupManager {
	/**
	 * Delay in milliseconds between automatic backup checks: 1 × 60 × 1000 = 60000, one minute.
	 */
	public static final long AUTO_BACKUP_INTEVAL_TIME = 1 * 60 * 1000;
	/**
	 * Values of BACKUP_MODE. NOTASK is the only mode in which backupAllSelectTypeFile starts a
	 * run; STARTED is set when a run begins, LOADING once progress arrives, BUSY while stopping or
	 * removing, and CANCELLED after stopAllLoading finishes.
	 */
	public static final int BACKUP_MODE_NOTASK = 0;
	public static final int BACKUP_MODE_STARTED = 1;
	public static final int BACKUP_MODE_LOADING = 2;
	public static final int BACKUP_MODE_CANCELLED = 3;
	public static final int BACKUP_MODE_BUSY = 4;
	/**
	 * Socket timeout for each upload, 3 × 60 × 1000 = 180000 ms; file-list registration uses a
	 * sixth of it, 30000 ms.
	 */
	private static final int TIMEOUT = 3 * 60 * 1000;
	/**
	 * Current run state, one of the BACKUP_MODE_ constants; written from worker threads, request
	 * callbacks and the main thread without locking.
	 */
	private int BACKUP_MODE = BACKUP_MODE_NOTASK;
	private int isAutoBackup = 0;// 0不做处理,1自动备份,2手动备份
	private Context mContext;
	private DbUtils db;
	/**
	 * Thread pool size handed to each HttpUtils upload client.
	 */
	private int maxLoadThread = 1;
	/**
	 * Uploads go through this list in order, and the loops over it work on copies so that
	 * concurrent clears and adds don't disturb an iteration.
	 */
	private List<BackupTaskInfo> currentLoadInfoList; // 当前正在上传列表
	/**
	 * Every record loaded for the current server plus those added since; hasBackup searches it to
	 * skip files already uploaded, and removeAllLoadingTask persists it whole.
	 */
	private List<BackupTaskInfo> allLoadInfoList;// 上传记录
	private BackupStateCallBack stateCallBack;
	/**
	 * Sum of the sizes of the files picked for a new run, compared against the server's free
	 * space.
	 */
	private long selectFileTotalSize = 0;
	/**
	 * Byte totals of the current run; a failed or finished file counts at its full length in
	 * currentSize, so the two values meet when no task is left.
	 */
	private long totalSize = 0;
	private long currentSize = 0;// 当前下载进度
	private boolean isRemoveing = false;// 正在删除
	private List<SelectUploadFileInfo> selectUploadFileInfos;
	/**
	 * Set by the periodic check to ask for a run, and reset when a run starts or finds nothing to
	 * back up; doAutoBackup starts a run only while it is true.
	 */
	private boolean hasNeedBackup = false;
	private RecursiveFileObserver observer;
	/**
	 * True while a stop or remove is in progress; resumeLoad refuses to start a new upload while
	 * it is set, so the chain of uploads halts.
	 */
	private boolean beginCancel = false;
	/**
	 * Server directory the current run uploads into, chosen from the client info at run start; a
	 * folder per media type is appended to it.
	 */
	private String autoBackupDir = "";
	/**
	 * Set by onDestroy; doAutoBackup, resumeAllLoad, resumeLoad, addUploadTask and the request
	 * callbacks check it and stop work once it is true.
	 */
	private boolean isBad = false;
	/**
	 * Covers the gap between accepting a start request and leaving NOTASK: the worker thread sets
	 * BACKUP_MODE later, so without this flag a second call in between would launch a second run.
	 * It is volatile because the worker thread clears it.
	 */
	private volatile boolean startPending = false;
	/**
	 * Set by checkSuccess just before removeAllLoading so that the removal also deletes the
	 * uploaded originals; removeAllLoading consumes it and resets it.
	 */
	private boolean deleteAfterRemove = false;
	/**
	 * 监听备份任务
	 *
	 * @param context
	 */
	public BackupManager(Context context) {
		//注册HttpHandlerStateConverter
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class,new HttpHandlerStateConverter());
		mContext = context;
		ServerInfo serverInfo = LiveStorageApplication.getInstance()
				.getServerInfo();
		String mServiceId = null;
		if (serverInfo != null) {
			mServiceId = serverInfo.serverUUID;
		}
		LogUtil.d("BackupManager", "mServiceId = " + mServiceId + "tableName = " + TableUtils.getTableName(BackupTaskInfo.class));
		// Opens the app database with transactions enabled for the batch saves below.
		db = DbUtils.create(mContext);
		db.configAllowTransaction(true);
		// Loads this server's records; only those flagged as part of the last run and not yet
		// successful become the current run, so an interrupted run continues after a restart.
		try {
			allLoadInfoList = db.findAll(Selector.from(BackupTaskInfo.class)
					.where("serviceId", "=", mServiceId));
			currentLoadInfoList = new ArrayList<BackupTaskInfo>();
			if (allLoadInfoList == null) {
				allLoadInfoList = new ArrayList<BackupTaskInfo>();
			}
			totalSize = 0;
			currentSize = 0;
			for (BackupTaskInfo backupInfo : allLoadInfoList) {
				if (backupInfo.getLastBackupTask() ==1 && backupInfo.getState() != HttpHandler.State.SUCCESS) {
					LogUtil.e("BackupManager", "currentLoadInfoList  BackupManager taskInfo: " + backupInfo.getState() + " ;name:" + backupInfo.getFileName());
					currentLoadInfoList.add(backupInfo);
					totalSize = totalSize + backupInfo.getFileLength();
					// A failed file counts as fully done in the progress sum, as in
					// ManagerCallBack.onFailure; for example a failed 100-byte task and a 200-byte
					// task with 50 bytes sent give totalSize 300 and currentSize 150.
					if(backupInfo.getState() == HttpHandler.State.FAILURE){
						currentSize = currentSize + backupInfo.getFileLength();
					}else{
						currentSize = currentSize + backupInfo.getProgress();
					}
				}
			}
			LogUtil.d("BackupManager","totalSize = " + totalSize + " <> currentSize = "+ currentSize);
		} catch (DbException e) {
			LogUtil.e("BackupManager", e.getMessage());
			currentLoadInfoList = new ArrayList<BackupTaskInfo>();
			allLoadInfoList = new ArrayList<BackupTaskInfo>();
		}
		// An unfinished previous run takes priority over starting a new automatic run; either way
		// the work runs on other threads.
		if (currentLoadInfoList.size() != 0) {
			LogUtil.d("BackupManager", "BackupManager...初始化，currentLoadInfoList不为空！！！");
			isAutoBackup = 1;
			resumeAllLoad();
		}else if(BackupSettingDao.getInstance().isAutoBackup()){
			LogUtil.d("BackupManager","BackupManager...初始化，currentLoadInfoList为空！自动备份");
			backupAllSelectTypeFile(true);
		}
		// Only the last file root is watched, and watching starts only when automatic backup is
		// enabled.
		List<FileRootInfo> rootInfoList = FileLoader.instance(context).getFileRoots();	
		if(rootInfoList.size()>0){	
			observer = RecursiveFileObserver.getInstance(rootInfoList.get(rootInfoList.size() - 1).getFile()
					.getAbsolutePath());	
			if(BackupSettingDao.getInstance().isAutoBackup()){
				registLinstener();
			}
		}
	}
	/**
	 * Starts the observer on a new thread so the caller is not held while watching is set up; does
	 * nothing if no file root was found.
	 */
	public void registLinstener(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(observer != null){
					observer.startWatching();
				}
			}
		}).start();
	}
	/**
	 * Local paths of successfully uploaded files from the run being cleared, filled in
	 * removeAllLoading and emptied by delectFiles; like the other field initializers it is set
	 * before the constructor body runs.
	 */
	private List<String> needDelectPaths = new ArrayList<String>();
	/**
	 * Created during field initialization, so it is bound to the Looper of the thread that
	 * constructs the manager; every message, whatever its what value, ends in doFileModify.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			doFileModify();
			return true;
		}
	});
	/**
	 * Stops the observer if one was created.
	 */
	public void unRegistLinstener(){
		if(observer != null){
			observer.stopWatching();
		}
	}
	/**
	 * Synchronized so that concurrent triggers set hasNeedBackup only once; a trigger that arrives
	 * while the flag is still set is only logged.
	 */
	public synchronized void doFileModify(){
		if(!hasNeedBackup){
			hasNeedBackup = true;
			LogUtil.d("BackupManager", "doFileModify()... isAutoBackup = " + BackupSettingDao.getInstance().isAutoBackup() + " BACKUP_MODE = " + BACKUP_MODE);
			doAutoBackup();
		}else{
			LogUtil.d("BackupManager", "doFileModify()...已记录，不再处理");
		}
	}
	/**
	 * 自动备份文件，一分钟后
	 */
	public void doAutoBackup() {
		if(!isBad){
			LogUtil.d("BackupManager", "doAutoBackup()... isAutoBackup = " + BackupSettingDao.getInstance().isAutoBackup() 
					+" hasNeedBackup = " + hasNeedBackup
					+ " BACKUP_MODE = " + BACKUP_MODE);
			if(BackupSettingDao.getInstance().isAutoBackup()&&hasNeedBackup&&BACKUP_MODE == BACKUP_MODE_NOTASK){
				LogUtil.d("BackupManager", "doAutoBackup()...备份完成！开启自动备份");
				backupAllSelectTypeFile(true);
			}
			
			if(BackupSettingDao.getInstance().isAutoBackup()){
				if(!mHandler.hasMessages(0)){
					mHandler.sendEmptyMessageDelayed(0, AUTO_BACKUP_INTEVAL_TIME);
				}
			}
		}
	}
	/**
	 * 设置监听
	 * @param callBack
	 */
	public void setCallBack(BackupStateCallBack callBack) {
		LogUtil.d("BackupManager", "setCallBack()... stateCallBack = " + callBack);
		stateCallBack = callBack;
		// Replays the current state to the new listener so that a screen attached mid-run shows
		// the right view; NOTASK is reported as onSuccess, and BUSY passes true only when stopping
		// rather than removing.
		if (stateCallBack != null) {
			switch (BACKUP_MODE) {
			case BACKUP_MODE_LOADING:
				stateCallBack.onLoading(totalSize, currentSize);
				break;
			case BACKUP_MODE_CANCELLED:
				stateCallBack.onCancelled();
				break;
			case BACKUP_MODE_STARTED:
				stateCallBack.onStart();
				break;
			case BACKUP_MODE_NOTASK:
				stateCallBack.onSuccess();
				break;
			case BACKUP_MODE_BUSY:
				stateCallBack.onCanceling(!isRemoveing);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks the manager as destroyed; uploads already running are not cancelled here, but later
	 * scheduling sees isBad and stops.
	 */
	public void onDestroy() {
		isBad = true;
	}
	/**
	 * 获取状态
	 * 
	 */
	public int getBackupMode() {
		return BACKUP_MODE;
	}

	/**
	 * 状态是否在删除中
	 */
	public boolean isRemoveing() {
		return isRemoveing;
	}

	/**
	 * 获取总大小
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * 获取当前下载进度
	 */
	public long getCurrentSize() {
		return currentSize;
	}

	/**
	 * 备份所有类型文件
	 */
	public synchronized void backupAllSelectTypeFile(final boolean isAuto) {
		// A call made while any run is active, busy or still being prepared is ignored.
		if (BACKUP_MODE == BACKUP_MODE_NOTASK && !startPending) {
			// Set before the worker thread starts, and cleared on the exit paths of the
			// preparation below.
			startPending = true;
			// isAuto picks the analytics event, which is sent only when data collection is
			// allowed, and sets isAutoBackup to 1 for automatic or 2 for manual.
			if (isAuto) {
				if (SharedPreferUtils.isDateAcquisition(mContext)) {
					AnalyticsTracker.getInstance().trackEvent("android",
							"auto_backup", "auto_backup", 1);
				}
				isAutoBackup = 1;
			} else {
				if (SharedPreferUtils.isDateAcquisition(mContext)) {
					AnalyticsTracker.getInstance().trackEvent("android",
							"manual_backup", "manual_backup", 1);
				}
				isAutoBackup = 2;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.i("BackupManager", "test backupAllSelectTypeFile.start()");
					// The worker resets progress and cancels whatever is left of the previous run
					// before collecting new files; removeAllLoadingTask(true) also empties the
					// current list and unflags those records.
					totalSize = 0;
					currentSize = 0;
					needDelectPaths.clear();
					// 先移除所有正在下载(非成功)的任务
					removeAllLoadingTask(true);
					ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();
					// Without client info the directory from the previous run is kept and
					// collection goes on.
					if(clientInfo == null){
						LogUtil.e("BackupManager", "getServerDiskFreeSpaceSize clientInfo = null");
					}else{
						LogUtil.i("BackupManager", "getServerDiskFreeSpaceSize clientInfo = " + clientInfo);
						boolean backUpPrivateSpace = SharedPreferUtils.getBackUpPrivateSpace(mContext,
								LiveStorageApplication.getInstance().getServerInfo().serverUUID);
						// The private space is the target when the per-server setting says so;
						// backing up there needs the private-space password, so without it the run
						// is skipped and the next periodic check is scheduled.
						autoBackupDir = backUpPrivateSpace ? clientInfo.privateFileDir : clientInfo.clientAutoBackupDir;
						if(backUpPrivateSpace&&TextUtils.isEmpty(LiveStorageApplication.getInstance().getPrivateSpacePsd())){
							hasNeedBackup = false;
							startPending = false;
							doAutoBackup();//备份到私人空间但没有私人空间密码，本次不备份
							return;
						}
					}
					 // Scans the enabled media types on this worker thread, so the caller is not
					 // held during the scan.
					 selectUploadFileInfos = getAllSelectedFileInfos();
					// 再执行新建的，和未完成的任务
					try {
						List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(
								currentLoadInfoList);
						db.saveOrUpdateAll(infos);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// New files: report the start, sum their sizes, then ask the server for free
					// space in the target directory; the run continues in the request listener.
					if (selectUploadFileInfos != null&&selectUploadFileInfos.size() > 0) {
						hasNeedBackup = false;
						BACKUP_MODE = BACKUP_MODE_STARTED;
						startPending = false;
						if(stateCallBack != null){
							stateCallBack.onStart();
						}
						// 需要上传的文件总大小
						selectFileTotalSize = 0;
						for (int i = 0; i < selectUploadFileInfos.size(); i++) {
							selectFileTotalSize = selectFileTotalSize
									+ selectUploadFileInfos.get(i).fileInfo.size;
						}
						LogUtil.i("BackupManager","uploadFileInfos is not empty! totalSize = "+ totalSize);
						if(!isBad){
							GetServerDiskFreeSpaceRequest getDiskFreeSpaceRequest =new GetServerDiskFreeSpaceRequest(new GetServerDiskFreeSpaceRequest.GetServerDiskFreeSpaceRequestListener() {
										@Override
										public void onRequestError(RequestBase request) {
											if(!isBad){
												LogUtil.e("BackupManager", "get ServerDiskFreeSpace RequestError : errorCode = "+ request.errorCode + "//"
														+ request.errorString);
												removeAllLoadingTask(true);
												BACKUP_MODE = BACKUP_MODE_NOTASK;
												if(stateCallBack != null){
													stateCallBack.onFailure(request.errorString);
												}
												doAutoBackup();						
											}
										}
										@Override
										public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request) {
											if(!isBad){
												switch (request.repResult) {
												case 0:
													LogUtil.i("BackupManager","SelectUploadActivity.getServerDiskFreeSpace = "+ request.repDiskFreeSpace);
													LogUtil.i("BackupManager","SelectUploadActivity.selectFilesTotalSize = "+ selectFileTotalSize);														
													// Keeps a 100 MiB margin: for example 500 MiB free
													// and 450 MiB selected leaves 50 MiB, so the run is
													// refused and an alert is shown; otherwise a server
													// task is created.
													if((request.repDiskFreeSpace-selectFileTotalSize)<=100*1024*1024){
														LogUtil.e("BackupManager", "SelectUploadActivity 剩余空间不足");
														BACKUP_MODE = BACKUP_MODE_NOTASK;
														if(stateCallBack != null){
															stateCallBack.onFailure("");
														}
														ShowDialogActivity.showAlertDialogActivity(mContext,3);
													}else{
														createTaskId();
													}
													break;
												// Any result other than 0 cancels the run, reports
												// it as a failure and schedules the next check.
												default:
													LogUtil.e("BackupManager","get ServerDiskFreeSpace request = "+ request.repResult);
													removeAllLoadingTask(true);
													BACKUP_MODE = BACKUP_MODE_NOTASK;
													if(stateCallBack != null){
														stateCallBack.onFailure(request.errorString);
													}
													doAutoBackup();											
													break;
												}
											}
										}
									});								
							LogUtil.i("BackupManager","getServerDiskFreeSpaceSize dir is " + autoBackupDir);							
							getDiskFreeSpaceRequest.reqPath = autoBackupDir;
							LiveStorageApplication.getInstance().sendRequest(getDiskFreeSpaceRequest);									
						}
					} else if (currentLoadInfoList != null&&currentLoadInfoList.size()!=0) {
						hasNeedBackup = false;
						BACKUP_MODE = BACKUP_MODE_STARTED;
						startPending = false;
						if(stateCallBack != null){
							stateCallBack.onStart();
						}
						LogUtil.i("BackupManager", "uploadFileInfos is empty but currentLoadInfoList not empty!");
						resumeAllLoad();
					} else {
						// 无上传任务
						hasNeedBackup = false;
						startPending = false;
						LogUtil.e("BackupManager", "no need to backup");
						doAutoBackup();	
					}
				}
			}, "backupAllSelectTypeFile").start();

		}
	}

	/**
	 * Cancels, or marks as cancelled, every record of the current run and unflags it from the last
	 * run, then persists all records. isClear true also empties the current list; removeAllLoading
	 * passes false because it still reads the list afterwards.
	 */
	private void removeAllLoadingTask(boolean isClear) {
		List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(
				currentLoadInfoList);
		LogUtil.i("BackupManager", "removeAllLoadingTask begin infos.size() = "
				+ infos.size());
		for (int i = infos.size() - 1; i >= 0; i--) {
			LogUtil.i("BackupManager", "i = " + i);
			BackupTaskInfo backupTaskInfo = infos.get(i);
			backupTaskInfo.setLastBackupTask(0);
			HttpHandler<File> handler = backupTaskInfo.getHandler();
			// A record with a live handler is cancelled through it, and the upload callback then
			// records the new state; one without a live handler is marked CANCELLED unless it has
			// already ended.
			if (handler != null && !isCanceled(handler.getState())) {
				LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " begin to cancel()...");
				handler.cancel();
			} else {
				HttpHandler.State state = backupTaskInfo.getState();
				LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " state = " + state);
				if (state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE && state != HttpHandler.State.CANCELLED) {
					backupTaskInfo.setState(HttpHandler.State.CANCELLED);
					LogUtil.d("BackupManager", "removeAllLoadingTask" + infos.get(i).getFileName() + " setState(HttpHandler.State.CANCELLED)");
				}
			}
		}
		LogUtil.i("BackupManager", "removeAllLoadingTask end");
		totalSize = 0;
		currentSize = 0;
		if (isClear) {
			currentLoadInfoList.clear();
		}
		infos.clear();		
		// 将记录持久化
		try {
			// Persists allLoadInfoList rather than the current list, so unflagged records from
			// earlier runs are saved too; a database error is only printed.
			List<BackupTaskInfo> laodInfos = new ArrayList<BackupTaskInfo>(allLoadInfoList);
			db.saveOrUpdateAll(laodInfos);
		} catch (DbException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Builds an upload entry for each existing regular file of each media type enabled in the
	 * backup settings that hasBackup does not report as uploaded. Each entry gets a server path of
	 * autoBackupDir plus a per-type folder and the file name; the first FileInfo argument is 0 for
	 * pictures, 1 for music, 2 for videos and 3 for documents, and music and video entries also
	 * carry their duration, music also album and artist.
	 */
	private List<SelectUploadFileInfo> getAllSelectedFileInfos() {

		List<SelectUploadFileInfo> fileInfos = new ArrayList<SelectUploadFileInfo>();

		if (BackupSettingDao.getInstance().isAutoBackupPicture()) {
			List<ImageInfo> photoInfos = FileLoader.instance(mContext).getPhotoInfos();
			if (photoInfos != null && photoInfos.size() != 0) {
				String backupDir = autoBackupDir+ "/Pictures/";
				for (ImageInfo photoInfo : photoInfos) {
					File file = new File(photoInfo.getFilePath());
					// Paths that no longer exist or are directories are skipped.
					if(file.exists()&&file.isFile()){
						if(!hasBackup(file.getName(), file.length(),file.lastModified())){
							FileInfo fileInfo = new FileInfo(0,
									file.getName(), file.length(), LiveStorageApplication.getInstance()
											.getClientId(), file.lastModified(),
									System.currentTimeMillis(), "", "", 0, "", "",
									backupDir + file.getName());
							SelectUploadFileInfo selectFileInfo = new SelectUploadFileInfo(
									fileInfo, file.getParent(),
									file.getAbsolutePath());
							fileInfos.add(selectFileInfo);
						}
					}
				}
			}
		}
		if (BackupSettingDao.getInstance().isAutoBackupMusic()) {
			List<AudioInfo> audioInfos = FileLoader.instance(mContext).getAudioInfos();
			if (audioInfos != null && audioInfos.size() != 0) {
				String backupDir = autoBackupDir
						+ "/Music/";
				for (AudioInfo audioInfo : audioInfos) {
					File file = new File(audioInfo.getFilePath());
					if(file.exists()&&file.isFile()){
						if(!hasBackup(file.getName(), file.length(),file.lastModified())){
							FileInfo fileInfo = new FileInfo(
									1, file.getName(), file
											.length(), LiveStorageApplication
											.getInstance().getClientId(), file
											.lastModified(), System
											.currentTimeMillis(), "", "",
									audioInfo.getDuration(), audioInfo.getAlbum(),
									audioInfo.getArtist(), backupDir + file.getName());
									SelectUploadFileInfo selectFileInfo = new SelectUploadFileInfo(
											fileInfo, file.getParent(),
											file.getAbsolutePath());
									fileInfos.add(selectFileInfo);
						}
					}
				}
			}
		}
		if (BackupSettingDao.getInstance().isAutoBackupVideo()) {
			List<VideoInfo> videoInfos = FileLoader.instance(mContext).getBackupVideoInfos();
			if (videoInfos != null && videoInfos.size() != 0) {
				String backupDir = autoBackupDir
						+ "/Videos/";
				for (VideoInfo videoInfo : videoInfos) {
					File file = new File(videoInfo.getFilePath());
					if(file.exists()&&file.isFile()){
						if(!hasBackup(file.getName(), file.length(),file.lastModified())){
							FileInfo fileInfo = new FileInfo(2, file.getName(), file.length(), LiveStorageApplication.getInstance()
									.getClientId(), file.lastModified(), System.currentTimeMillis(), "", "",
									videoInfo.getDuration(), "", "", backupDir + file.getName());
							SelectUploadFileInfo selectFileInfo = new SelectUploadFileInfo(fileInfo, file.getParent(),
											file.getAbsolutePath());
									fileInfos.add(selectFileInfo);
						}
					}
				}
			}
		}

		if (BackupSettingDao.getInstance().isAutoBackupDocument()) {
			List<DocumentInfo> documentInfos = FileLoader.instance(mContext).getDocumentInfos();
			if (documentInfos != null && documentInfos.size() != 0) {
				String backupDir = autoBackupDir + "/Documents/";
				for (DocumentInfo documentInfo : documentInfos) {
					File file = new File(documentInfo.getFilePath());
					if(file.exists()&&file.isFile()){
						if(!hasBackup(file.getName(), file.length(),file.lastModified())){
							FileInfo fileInfo = new FileInfo(
									3, file.getName(), file
											.length(), LiveStorageApplication.getInstance()
											.getClientId(), file.lastModified(),
									System.currentTimeMillis(), "", "", 0, "", "",
									backupDir + file.getName());
							SelectUploadFileInfo selectFileInfo = new SelectUploadFileInfo(
									fileInfo, file.getParent(),
									file.getAbsolutePath());
							fileInfos.add(selectFileInfo);
						}
					}
				}
			}
		}
		return fileInfos;
	}
	/**
	 * Returns true when a successful record exists for the same file and private-space target. The
	 * first pass looks through every record for a success; only if none is found does the second
	 * pass touch the first match.
	 */
	private boolean hasBackup(String fileName,long fileLength,long lastModified) {
		boolean result = false;
		List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(allLoadInfoList);
		boolean backUpPrivateSpace = SharedPreferUtils.getBackUpPrivateSpace(mContext,LiveStorageApplication.getInstance().getServerInfo().serverUUID);		
		// Records store the target as 1 for private space and 0 otherwise, so the current setting
		// is mapped the same way.
		int backToPrivate = backUpPrivateSpace ? 1 : 0;
		// A run appends a record per upload, so any successful matching record means the file is
		// backed up.
		for (BackupTaskInfo taskInfo : infos) {
			if(isSameFile(taskInfo, fileName, fileLength, lastModified, backToPrivate)&&taskInfo.getState()==HttpHandler.State.SUCCESS){
				return true;
			}
		}
		loop:
		for (BackupTaskInfo taskInfo : infos) {
			// Only the first matching record is examined. As side effects it is flagged for the
			// current run, and a FAILURE record is put back to WAITING.
			if(isSameFile(taskInfo, fileName, fileLength, lastModified, backToPrivate)){
				if(taskInfo.getState()==HttpHandler.State.FAILURE){//如果备份失败，则放到列表中，准备备份
					taskInfo.setState(HttpHandler.State.WAITING);
				}
				taskInfo.setLastBackupTask(1);
				LogUtil.e("BackupManager","currentLoadInfoList add taskInfo: "+ taskInfo.getState() + " ;name:" + taskInfo.getFileName());				
				if(taskInfo.getState()==HttpHandler.State.SUCCESS){//只有上传成功的才算已备份
					result = true;
				}				
				break loop;
			}
		}
		return result;
	}
	/** A match needs the same name, length, modification time and private-space target. */
	private static boolean isSameFile(BackupTaskInfo taskInfo, String fileName, long fileLength, long lastModified, int backToPrivate) {
		return fileName.equals(taskInfo.getFileName())&&fileLength==taskInfo.getFileLength()&&lastModified==taskInfo.getLastModified()
				&&taskInfo.getBackToPrivate()==backToPrivate;
	}
	/**
	 * Asks the server for a backup task id with reqType 2; on result 0 the selected files are
	 * registered under that id in batches, and uploads start once every batch has answered. An
	 * error or result 1 cancels the run and reports a failure.
	 */
	private void createTaskId() {
		CreateBackupTaskRequest request = new CreateBackupTaskRequest(
				new CreateBackupTaskRequest.CreateBackupTaskRequestListener() {
					@Override
					public void onRequestError(RequestBase request) {
						if(!isBad){
							LogUtil.e("BackupManager", "get taskId RequestError : " + request.errorString);
							removeAllLoadingTask(true);
							BACKUP_MODE = BACKUP_MODE_NOTASK;
							if(stateCallBack != null){
								stateCallBack.onFailure(request.errorString);
							}
							doAutoBackup();											
						}
					}
					@Override
					public void taskCreatedSuccess(CreateBackupTaskRequest request) {
						if(!isBad){
							switch (request.repResult) {
							case 1:
								LogUtil.e("BackupManager", "get taskId RequestSUCCESS but request = "+ request.repResult);
								removeAllLoadingTask(true);
								BACKUP_MODE = BACKUP_MODE_NOTASK;
								if(stateCallBack != null){
									stateCallBack.onFailure(""+request.repResult);
								}
								doAutoBackup();		
								break;
							case 0:
								LogUtil.i("BackupManager","test get taskId Request SUCCESS");
								final String taskId = request.repTaskId;
								// Splits the selection into requestFileCount-sized batches: 65
								// files give reqCount 2, lastCount 5 and requestCount 3, covering
								// [0,30), [30,60) and [60,65). requestCount is set before any
								// batch is sent so that the responses count down from the full
								// number.
								final int reqCount = selectUploadFileInfos.size()/requestFileCount;
								final int lastCount = selectUploadFileInfos.size()%requestFileCount;
								requestCount = lastCount==0?reqCount:reqCount+1;
								LogUtil.i("BackupManager", "Request fileId totalCount = "+selectUploadFileInfos.size()+"requestCount = "+requestCount);
								// Sends the batches on a separate thread, one second apart, so the
								// listener is not held.
								new Thread(new Runnable() {						
									@Override
									public void run() {
										for (int i = 0; i < reqCount; i++) {
											try {
												List<SelectUploadFileInfo> currentInfos = selectUploadFileInfos.subList(i*requestFileCount, (i+1)*requestFileCount);							
												sedRequestForFileInfos(taskId, currentInfos);											
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}										
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										if(lastCount!=0){
											try {
												List<SelectUploadFileInfo> lastFileInfos =
														selectUploadFileInfos.subList(reqCount*requestFileCount, selectUploadFileInfos.size());							
												sedRequestForFileInfos(taskId,lastFileInfos);											
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}	
										}
									}
								}).start();								
								break;
							default:
								break;
							}
						}			
					}
				});
		request.reqType = 2;
		LiveStorageApplication.getInstance().sendRequest(request);
	}

	/**
	 * Registers one batch of files under the task, and each response decrements requestCount.
	 * After result 0, the response that brings the count to zero starts the uploads; after an
	 * error or result 1 it does so only if earlier batches added records, and otherwise ends the
	 * run as a failure. Other results only decrement.
	 */
	private void sedRequestForFileInfos(final String taskId, final List<SelectUploadFileInfo> upFileInfos) {
		if(!isBad){
			AddUploadFileListRequest addUploadFileList = new AddUploadFileListRequest(new AddUploadFileListRequest.AddUploadFileListListener() {

				@Override
				public void onRequestError(RequestBase request) {
					if(!isBad){
						requestCount--;
						LogUtil.e("BackupManager", "get fileIds Request Error " 	+ request.errorCode + " / " + request.errorString +" lastResCount = "+requestCount);
						if(requestCount==0){
							if(currentLoadInfoList == null || currentLoadInfoList.size() == 0){
								BACKUP_MODE = BACKUP_MODE_NOTASK;
								if(stateCallBack != null){
									stateCallBack.onFailure(request.errorString);
								}
								doAutoBackup();											
							}else{
								resumeAllLoad();
							}
						}					
					}
				}
				@Override
				public void fileListAddedSuccess(AddUploadFileListRequest request) {
					if(!isBad){
						requestCount--;
						switch (request.repResult) {
						case 1:
							LogUtil.e("BackupManager","get fileIds Request SUCCESS but request.repResult = "+ request.repResult);
							if(requestCount==0){
								if(currentLoadInfoList == null || currentLoadInfoList.size() == 0){
									BACKUP_MODE = BACKUP_MODE_NOTASK;
									if(stateCallBack != null){
										stateCallBack.onFailure("repResult = "+ request.repResult);
									}
									doAutoBackup();											
								}else{
									resumeAllLoad();
								}
							}							
							break;
						case 0:
							LogUtil.i("BackupManager", "get fileIds Request SUCCESS");
							List<UploadFileInfo> ids = request.repUploadInfos;							
							for (UploadFileInfo info : ids) {
								LogUtil.i("BackupManager", "fileListAddedSuccess()...UploadFileInfo = " + info);
							}
							addUploadTask(taskId, upFileInfos, ids);
							if(requestCount==0){								
									resumeAllLoad();														
							}						
							break;
						default:
							break;
						}					
					}
				}
			});
			addUploadFileList.reqTaskId = taskId;
			addUploadFileList.reqCover = 1;
			List<FileInfo> fileInfos = new ArrayList<FileInfo>();
			for (SelectUploadFileInfo upFileInfo : upFileInfos) {
				fileInfos.add(upFileInfo.fileInfo);
			}
			addUploadFileList.fileInfoLsit = fileInfos;
			//设置请求超时时间
			addUploadFileList.setRequestTimeoutPeriod(TIMEOUT / 6);
			LiveStorageApplication.getInstance().sendRequest(addUploadFileList);
			LogUtil.i("BackupManager", "upload send-----------------------begin");
			for (FileInfo info : fileInfos) {
				LogUtil.i("BackupManager", info.toString());
			}
			LogUtil.i("BackupManager", "upload send-----------------------end");		
		}
	}

	/*
	 * 创建上传任务
	 */
	private void addUploadTask(String taskId, List<SelectUploadFileInfo> fileInfos, List<UploadFileInfo> ids) {
		if(!isBad){
			if (fileInfos != null && ids != null && fileInfos.size() == ids.size()) {
				ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
				if (serverInfo != null) {
					String serviceId = serverInfo.serverUUID;	
					boolean backUpPrivateSpace = SharedPreferUtils.getBackUpPrivateSpace(mContext,LiveStorageApplication.getInstance().getServerInfo().serverUUID);
					for (int i = 0; i < fileInfos.size(); i++) {
						FileInfo info = fileInfos.get(i).fileInfo;
						String filePath = fileInfos.get(i).absolutePath;
						BackupTaskInfo uploadInfo = new BackupTaskInfo();
						uploadInfo.setFileName(info.fileName);
						uploadInfo.setFilePath(filePath);
						uploadInfo.setProgress(0);
						uploadInfo.setFileLength(info.size);
						uploadInfo.setLastModified(info.createTime);
						uploadInfo.setServiceId(serviceId);
						uploadInfo.setTaskId(taskId);
						uploadInfo.setFileId(ids.get(i).fileId);
						uploadInfo.setToken(ids.get(i).token);
						uploadInfo.setFileMD5(info.fileMD5);
						uploadInfo.setLastBackupTask(1);
						uploadInfo.setState(HttpHandler.State.WAITING);
						uploadInfo.setBackToPrivate(backUpPrivateSpace?1:0);
						try {
							db.saveBindingId(uploadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtil.e("BackupManager", "currentLoadInfoList addUploadTask taskInfo: "+ uploadInfo.getState() + " ;name:" + uploadInfo.getFileName());
						currentLoadInfoList.add(uploadInfo);
						allLoadInfoList.add(uploadInfo);
					}
				} else {
					LogUtil.e("BackupManager", "GET SERVER INFO IS NULL");
				}
			} else {
				LogUtil.e("BackupManager", "GET LIST IS NULL");
			}			
		}
	}

	/*
	 * 继续下载
	 */
	public void resumeAllLoad() {
		if(!isBad){
			// 先重算一次上传总大小
			totalSize = 0;
			currentSize = 0;
			List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(
					currentLoadInfoList);
			for (BackupTaskInfo loadInfo : infos) {
				totalSize = totalSize + loadInfo.getFileLength();
				// Finished and failed records count at full length, so progress reaches totalSize
				// once all of them have ended.
				if(loadInfo.getState() == HttpHandler.State.FAILURE || loadInfo.getState() == HttpHandler.State.SUCCESS){
					currentSize = currentSize + loadInfo.getFileLength();
				}else{
					currentSize = currentSize + loadInfo.getProgress();
				}
			}
			LogUtil.i("BackupManager", "begin to resumeAllLoad : totalSize = "
					+ totalSize+ "currentSize = " + currentSize);
			if(BACKUP_MODE != BACKUP_MODE_STARTED){
				BACKUP_MODE = BACKUP_MODE_STARTED;
				if (stateCallBack != null) {
					stateCallBack.onStart();
				}
			}	
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A fresh copy is taken on the worker thread because the list can change
					// between the recount and this point.
					List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
					boolean hasLoadTask = false;
					for (int i = 0; i < infos.size(); i++) {
						LogUtil.i("BackupManager", "resumed i = " + i);
						if (infos.get(i).getState() != HttpHandler.State.SUCCESS&& infos.get(i).getState() != HttpHandler.State.FAILURE) {
							resumeLoad(infos.get(i));
							hasLoadTask = true;
							break;
						}
					}
					if (!hasLoadTask) {
						BackupSettingDao.getInstance().saveBackupTime();
						try {
							db.saveOrUpdateAll(infos);
						} catch (DbException e) {
							e.printStackTrace();
						}
						BACKUP_MODE = BACKUP_MODE_NOTASK;
						if(stateCallBack != null){
							stateCallBack.onSuccess();
						}
						doAutoBackup();	
					}
					infos.clear();
				}
			}, "resumeAllLoad").start();		
		}

	}

	/*
	 * 下载某个任务
	 */
	private void resumeLoad(final BackupTaskInfo loadInfo) {
		if(!isBad&&!beginCancel){
			LogUtil.i("BackupManager", "resumeLoad() -- " + loadInfo.getFileName()
					+ " " + loadInfo.getState());
			final String uploadUrl = NetUtils.getUploadUrl();
			if (uploadUrl != null && !"".equals(uploadUrl)) {
				final String clientId = LiveStorageApplication.getInstance()
						.getClientId();
				if (clientId != null && !"".equals(clientId)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveStorageApplication application = LiveStorageApplication
									.getInstance();
							HttpUtils http = new HttpUtils();
							// Each upload gets its own HttpUtils with a pool of maxLoadThread and
							// the three-minute socket timeout.
							http.configAutoBackupRequestThreadPoolSize(maxLoadThread);
							http.configSoTimeout(TIMEOUT);
							HttpHandler<File> handler;
							try {
								handler = http.autoUpload(uploadUrl,
										loadInfo.getFilePath(), clientId,
										loadInfo.getTaskId(),
										loadInfo.getFileId(), loadInfo.getToken(), 
										application
												.getLoginedSession(), "",
										application.getLoadToken(),
										new ManagerCallBack(loadInfo));
								loadInfo.setHandler(handler);
								loadInfo.setState(handler.getState());
							} catch (Exception e) {
								e.printStackTrace();
								loadInfo.setState(HttpHandler.State.FAILURE);
								new ManagerCallBack(loadInfo).onFailure(null,e.getMessage());
							}
						}
					}).start();

				} else {
					LogUtil.e("BackupManager", "GET CLIENT ID IS NULL");
					loadInfo.setState(HttpHandler.State.FAILURE);
					new Handler(mContext.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							new ManagerCallBack(loadInfo).onFailure(null,
									"UPLOAD URL IS NULL");
						}
					});
				}
			} else {
				LogUtil.e("BackupManager", "UPLOAD URL IS NULL");
				loadInfo.setState(HttpHandler.State.FAILURE);
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new ManagerCallBack(loadInfo).onFailure(null,"UPLOAD URL IS NULL");
					}
				});
			}
		}
	}
	/**
	 * Cancels a record's live upload through its handler, or marks a record without one as
	 * CANCELLED unless it has already ended; used by stopAllLoading.
	 */
	private void stopLoad( final BackupTaskInfo loadInfo) {
		HttpHandler<File> handler = loadInfo.getHandler();
		if (handler != null && !isCanceled(handler.getState())) {
			LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName()
					+ " begin to cancel()...");
			handler.cancel();
		} else {
			HttpHandler.State state = loadInfo.getState();
			LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName()+ " state = " + state);
			if (state != HttpHandler.State.SUCCESS&& state != HttpHandler.State.FAILURE&& state != HttpHandler.State.CANCELLED) {
				loadInfo.setState(HttpHandler.State.CANCELLED);
				LogUtil.d("BackupManager", "stopAllLoading" + loadInfo.getFileName()+ " setState(HttpHandler.State.CANCELLED)");
			}
		}
	}
	/*
	 * 停止加载
	 */
	public void stopAllLoading() {
		if (BACKUP_MODE == BACKUP_MODE_LOADING) {
			beginCancel = true;
			BACKUP_MODE = BACKUP_MODE_BUSY;
			if(stateCallBack != null){
				stateCallBack.onCanceling(true);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(
							currentLoadInfoList);
					LogUtil.i("BackupManager",
							"stopAllLoading begin infos.size() = "
									+ infos.size());
					for (int i = infos.size() - 1; i >= 0; i--) {
						LogUtil.i("BackupManager", "i = " + i);
						stopLoad(infos.get(i));
					}
					LogUtil.i("BackupManager", "stopAllLoading end");
					BACKUP_MODE = BACKUP_MODE_CANCELLED;
					if (stateCallBack != null) {
						stateCallBack.onCancelled();
					}	
					try {
						db.saveOrUpdateAll(infos);
					} catch (DbException e) {
						e.printStackTrace();
					}	
					beginCancel = false;
				}
			}, "stopAllLoading").start();
		}
	}

	/*
	 * 删除所有任务
	 */
	public void removeAllLoading() {
		BACKUP_MODE = BACKUP_MODE_BUSY;
		isRemoveing = true;
		beginCancel = true;
		if(stateCallBack != null){
			stateCallBack.onCanceling(false);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// false keeps the list so that the successful paths can be collected from it next.
				removeAllLoadingTask(false);
				List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);				
				needDelectPaths.clear();
				for (BackupTaskInfo backupTaskInfo : infos) {
					if(backupTaskInfo.getState() == HttpHandler.State.SUCCESS){
						needDelectPaths .add(backupTaskInfo.getFilePath());
					}
				}				
				if(deleteAfterRemove){
					deleteAfterRemove = false;
					delectFiles(true);
				}
				currentLoadInfoList.clear();
				BACKUP_MODE = BACKUP_MODE_NOTASK;
				isRemoveing = false;
				beginCancel = false;
				if (stateCallBack != null) {
					stateCallBack.onSuccess();
				}
				doAutoBackup();		
			}
		}, "removeAllLoading").start();	
	}
	/**
	 * On a new thread, deletes the files listed in needDelectPaths when isDelect is true, then
	 * empties the list in both cases. On KitKat and later the media store is asked to rescan each
	 * deleted file; older releases get a single media-mounted broadcast for the whole external
	 * storage instead.
	 */
	public void delectFiles(final boolean isDelect){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				if(isDelect){
					List<String> paths = new ArrayList<String>();
					for (String filePath : needDelectPaths) {
						File file = new File(filePath);
						if(file.exists()){
							paths .add(file.getParent());
							boolean result = file.delete();
							LogUtil.d("SK", "delect File : " + filePath+" result = "+result);
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
								Uri contentUri = Uri.fromFile(file);
								Intent mediaScanIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
								mContext.sendBroadcast(mediaScanIntent);
							}
						}
					}
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ Environment.getExternalStorageDirectory().getAbsolutePath())));
					}						
				}
				needDelectPaths.clear();
			}
		},"delectFiles").start();
	}
	
	/*
	 * 检查是否全部完成
	 */
	private void checkSuccess() {
		boolean hasLoadingTask = false;
		List<BackupTaskInfo> infos = new ArrayList<BackupTaskInfo>(currentLoadInfoList);
		LogUtil.d("BackupManager", "checkSuccess() -- size is " + infos.size());
		for (int i = 0; i < infos.size(); i++) {
			BackupTaskInfo info = infos.get(i);
			LogUtil.i("BackupManager", "checkSuccess() -- i = " + i + " : "+ info.getFileName()+ " " + info.getState());
			if (info.getState() != HttpHandler.State.SUCCESS && info.getState() != HttpHandler.State.FAILURE) {
				resumeLoad(info);
				hasLoadingTask = true;
				break;
			}
		}
		infos.clear();
		// 在ui线程中要保持stateCallBack确实loading调用以后，在判定成功
		if (!hasLoadingTask) {
			// Set so that the onLoading call, and any listener attached later, show the run as
			// complete until removeAllLoading takes over.
			BACKUP_MODE = BACKUP_MODE_LOADING;
			if(stateCallBack != null){
				stateCallBack.onLoading(totalSize, totalSize);
			}
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					
					// The setting value 0 shows the success dialog, and 2 deletes the uploaded
					// originals once their paths have been collected.
					BackupSettingDao.getInstance().saveBackupTime();
					// read before removeAllLoading's thread sets it back to 0
					long backupSize = totalSize;
					// Clearing the run collects the successful paths into needDelectPaths. With the
					// delete-after-backup setting 2, removeAllLoading's thread then deletes them.
					int deleteAfterBackup = SharedPreferUtils.getDeleteAfterBackup(mContext,
							LiveStorageApplication.getInstance().getServerInfo().serverUUID);
					deleteAfterRemove = deleteAfterBackup == 2;
					removeAllLoading();
					if(deleteAfterBackup == 0){
						ShowDialogActivity.showBackupSuccessDialogActivity(mContext,autoBackupDir, backupSize);
					}
				}
			});
		}
	}

	/**
	 * True for the three end states, in which a handler has nothing left to cancel.
	 */
	private boolean isCanceled(HttpHandler.State state) {
		return (state == HttpHandler.State.FAILURE
				|| state == HttpHandler.State.SUCCESS || state == HttpHandler.State.CANCELLED);
	}
	/**
	 * Listener for run state; its methods are called from worker threads, request callbacks and
	 * the main thread alike.
	 */
	public abstract interface BackupStateCallBack {
		public void onSuccess();

		public void onStart();

		public void onLoading(long total, long current);

		public void onCancelled();
		
		public void onCanceling(boolean stopOnly);
		
		public void onFailure(String failureMsg);
	}

	/**
	 * 处理下载状态
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private BackupTaskInfo loadInfo;

		private ManagerCallBack(BackupTaskInfo loadInfo) {
			this.loadInfo = loadInfo;
		}

		@Override
		public Object getUserTag() {
			return null;
		}

		@Override
		public void setUserTag(Object userTag) {
		}
		

		@Override
		public void onStart() {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			LogUtil.d("BackupManager", loadInfo.getFileName() + " STARTED");
		}

		@Override
		public void onCancelled() {
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			LogUtil.d("BackupManager", loadInfo.getFileName() + " CANCELL");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtil.d("BackupManager", loadInfo.getFileName() + " LOADING..."
					+ current + " / " + total);
			HttpHandler<File> handler = loadInfo.getHandler();
			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			// Adds only the growth since the last report: a progress of 400 and a current value of
			// 1000 add 600 to currentSize.
			long delta = current-loadInfo.getProgress();
			loadInfo.setProgress(current);
			currentSize = currentSize+delta;
			// Progress moves the mode from STARTED to LOADING but leaves BUSY and CANCELLED
			// unchanged.
			if(BACKUP_MODE == BACKUP_MODE_STARTED||BACKUP_MODE == BACKUP_MODE_LOADING){
				BACKUP_MODE = BACKUP_MODE_LOADING;
				if(stateCallBack != null){
					stateCallBack.onLoading(totalSize, currentSize);
				}
			}
			LogUtil.d("BackupManager","总： LOADING..." + currentSize+ " / " + totalSize);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			HttpHandler<File> handler = loadInfo.getHandler();
			loadInfo.setTaskCompleteTime(System.currentTimeMillis());
			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			// The handler is dropped once the upload ends, so later stop or remove calls deal with
			// the record by its state alone.
			loadInfo.setHandler(null);

			FileLoader.instance(mContext).dealFileUploadSuccess(mContext);
			checkSuccess();
			LogUtil.d("BackupManager", loadInfo.getFileName() + " SUCCESS");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			HttpHandler<File> handler = loadInfo.getHandler();

			if (handler != null) {
				loadInfo.setState(handler.getState());
			}
			// A failed file counts as done: a length of 1000 with 400 bytes sent adds the
			// remaining 600, so currentSize can still reach totalSize.
			long delta = loadInfo.getFileLength()-loadInfo.getProgress();
			currentSize = currentSize+delta;
			if(BACKUP_MODE == BACKUP_MODE_STARTED||BACKUP_MODE == BACKUP_MODE_LOADING){
				BACKUP_MODE = BACKUP_MODE_LOADING;
				if(stateCallBack != null){
					stateCallBack.onLoading(totalSize, currentSize);
				}
			}
			loadInfo.setHandler(null);
			// Error code 511 ends the whole run and shows alert 4; any other failure goes on with
			// the next record.
			if(error != null&&error.getExceptionCode() == 511){
				removeAllLoading();
				ShowDialogActivity.showAlertDialogActivity(mContext,4);
			}else{
				checkSuccess();
			}
			LogUtil.d("BackupManager", loadInfo.getFileName() + " FAILURE : "+ msg+currentSize + " / " + totalSize);
		}
	}
	/**
	 * Stores HttpHandler.State in the task table as the integer from value() and rebuilds it from
	 * a cursor with State.valueOf(int); the constructor registers it before the database is
	 * opened.
	 */
	private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {
		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(final String fieldStringValue) {
			return fieldStringValue == null ? null : HttpHandler.State
					.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
		
	}
	/**
	 * Number of files in each registration request.
	 */
	private static final int requestFileCount = 30;
	/**
	 * Batch responses still awaited for the current task; set in createTaskId and decremented by
	 * each response.
	 */
	private int requestCount = 0;
}
