/*
 * Sets up uploads of local files and takes each one through two server steps before handing it to
 * the load manager: first create a backup task id, then register the file to get a file id and
 * token. addNewTask builds LoadTaskInfo entries on a new thread and calls requestTaskId for each
 * file that exists. requestTaskId runs getTaskId or getFileId on the thread pool, and a successful
 * getTaskId goes on through requestFileId. When the server reports a name conflict (status 2), the
 * task is queued and dealReName, showDialog and dealSelector settle the conflicts one at a time,
 * with isDialogShowing holding the queue while a dialog waits. LocalTaskInfo objects are cached in
 * a map that is filled from UploadTaskDao when a lookup misses.
 */
package com.lenovo.livestorage.load;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.ShowDialogActivity;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.bean.LocalTaskInfo;
import com.lenovo.livestorage.bean.RenameUploadTaskInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.db.dao.UploadTaskDao;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.request.AddUploadFileListRequest;
import com.lenovo.livestorage.server.request.CreateBackupTaskRequest;
import com.lenovo.livestorage.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManager {
	private static final String TAG = UploadManager.class.getSimpleName();
	/**
	 * True while a rename dialog waits for the user's choice; dealReName shows nothing new until
	 * dealSelector sets it back to false.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Cache of local tasks keyed by local task id. It is synchronized because addNewTask's thread
	 * and the pool callbacks both read and write it.
	 */
	private Map<Long, LocalTaskInfo> localTaskInfos = Collections.synchronizedMap(new HashMap<Long, LocalTaskInfo>());
	/**
	 * Name conflicts waiting for a decision, handled from the head of the list one at a time.
	 */
	private List<RenameUploadTaskInfo> needRenameUploadTaskInfos = new ArrayList<RenameUploadTaskInfo>();
	/**
	 * Passed as the timeout period of both server requests.
	 */
	private static final int TIMEOUT = -1;
	
	private UploadManager(){
		
	}
	
	private static UploadManager manager;
	/**
	 *	这是一个单例的方法
	 * @return
	 */
	public static UploadManager getInstance(){
		if(manager == null){
			manager = new UploadManager();
		}
		return manager;
	}

	 /** 
	 * 添加新的任务 
	 * 
	 * localTaskInfo只通过Map存储
	 * 
	 * @param localTaskInfo
	 * @param selectUploadFileInfos
	 */  
	public void addNewTask(final LocalTaskInfo localTaskInfo, final List<SelectUploadFileInfo> selectUploadFileInfos) {
		// Runs on its own thread so the caller is not held up by the file checks, the queue insert
		// and the half-second pauses between requests.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				long t = System.currentTimeMillis();
				LogUtil.d(TAG, "time addNewTask()...begin");
				LoadManager loadManager = LoadService.getDownloadManager(LiveStorageApplication.getInstance());
				// 获取本地任务信息
				if (localTaskInfo == null){
					ToastUtils.showLong(LiveStorageApplication.getInstance(), R.string.dialog_error_message);
					LogUtil.e(TAG, "addNewTask()...localTaskInfo == null");
					return;
				}
				// 将localTaskInfo通过HashMap存起来
				localTaskInfos.put(localTaskInfo.getId(), localTaskInfo);
				// 获取服务器信息
				ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
				if (serverInfo == null){
					ToastUtils.showLong(LiveStorageApplication.getInstance(), R.string.dialog_error_message);
					LogUtil.e(TAG, "addNewTask()...serverInfo == null");
					return;
				}
				String serviceId = serverInfo.serverUUID;
				List<LoadTaskInfo> loadTaskInfos = new ArrayList<LoadTaskInfo>();
				List<LoadTaskInfo> needRequestLoadTaskInfos = new ArrayList<LoadTaskInfo>();
				// Each selected file becomes a task in state STARTED. A missing path or a
				// non-regular file is set to FAILURE but still added to loadTaskInfos, so it shows
				// in the queue without any server request. Example: three files selected, one
				// deleted, gives three queued tasks and two requests.
				for (int i = 0; i < selectUploadFileInfos.size(); i++){
					final SelectUploadFileInfo fileInfo = selectUploadFileInfos.get(i);
					final LoadTaskInfo uploadInfo = new LoadTaskInfo();
					uploadInfo.setUpload(true);
					uploadInfo.setAutoResume(true);
					uploadInfo.setFileName(fileInfo.fileInfo.fileName);
					uploadInfo.setFilePath(fileInfo.absolutePath);
					uploadInfo.setFileLength(fileInfo.fileInfo.size);
					if (fileInfo.selectPath == null ) {
						LogUtil.i(TAG, "ServerPath = null");
					} else {
						LogUtil.i(TAG, "ServerPath ="+fileInfo.selectPath);	
					}
					uploadInfo.setServerPath(fileInfo.selectPath);
					uploadInfo.setServiceId(serviceId);
					uploadInfo.setTaskMessage("My Upload");
					uploadInfo.setLocalTaskId(localTaskInfo.getId());
					uploadInfo.setCover(0);
					uploadInfo.setLastModified(fileInfo.fileInfo.createTime);
					uploadInfo.setFileType(fileInfo.fileInfo.fileType);
					uploadInfo.setState(HttpHandler.State.STARTED);
					uploadInfo.setDelected(false);
					File file = new File(fileInfo.absolutePath);
					if (!file.exists() || !file.isFile()){
						LogUtil.e(TAG, "addNewTask()... is not file : FileInfo = " + fileInfo.fileInfo);
						uploadInfo.setState(HttpHandler.State.FAILURE);
					} else {
						LogUtil.i(TAG, "addNewTask()...file : uploadInfo = " + uploadInfo);
						needRequestLoadTaskInfos.add(uploadInfo);
					}
					loadTaskInfos.add(uploadInfo);
				}
				long t1 = System.currentTimeMillis();
				LogUtil.d(TAG, "time1 = " + (t1 - t));
				// 将上传任务添加到加载队列中
				loadManager.addAllLoadingTask(loadTaskInfos);
				long t2 = System.currentTimeMillis();
				LogUtil.d(TAG, "time2 = " + (t2 - t1));
				LogUtil.d(TAG, "addNewTask()...addTrans over needRequestLoadTaskInfos.size() = " + needRequestLoadTaskInfos.size());
				// Stops sending as soon as login is lost, and the tasks not yet sent stay in the
				// queue. The 500 ms pause spaces out the submissions, so ten files spend about
				// five seconds sleeping. An interrupt is only printed and the loop goes on.
				for (LoadTaskInfo uploadInfo: needRequestLoadTaskInfos){
					LoginService service = LoginService.getInstance();
					if (service == null || !service.isLogined()){
						break;
					}
					requestTaskId(uploadInfo);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogUtil.d(TAG, "time3 = " + (System.currentTimeMillis() - t2));
				LogUtil.d(TAG, "addNewTask()...end");
			}
		}).start();
	}
	

	/**
	 * 在线程池中请求任务的Id，已有任务Id时直接请求文件的Id
	 * @param loadTaskInfo
	 */
	public void requestTaskId(final LoadTaskInfo loadTaskInfo) {
		MyThreadPool.getInstance().submit(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.i(TAG, "requestTaskId()...begin run() : loadTaskInfo = " + loadTaskInfo);
				String taskId = loadTaskInfo.getTaskId();
				// A task with no task id, null or empty, first needs one from the server. A task
				// that already has one goes straight to file registration.
				if (taskId == null || "".equals(taskId)){
					getTaskId(loadTaskInfo);
				} else {
					getFileId(loadTaskInfo);
				}
			} 
		});
	}

	/**
	 * 在线程池中请求文件的Id
	 * @param loadTaskInfo
	 */
	public void requestFileId(final LoadTaskInfo loadTaskInfo) {
		MyThreadPool.getInstance().submit(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.i(TAG, "requestFileId()...begin run() : loadTaskInfo = " + loadTaskInfo);
				getFileId(loadTaskInfo);
			} 
		});
	}
	
	/** 
	 * 通过网络请求获取任务的Id 
	 * 
	 * @param loadTaskInfo
	 */  
	private void getTaskId(final LoadTaskInfo loadTaskInfo) {
		// repResult 0 stores the new task id and schedules file registration, and 1 marks the task
		// failed. Any other value leaves the task as it is.
		CreateBackupTaskRequest request = new CreateBackupTaskRequest(new CreateBackupTaskRequest.CreateBackupTaskRequestListener() {
			
			@Override
			public void onRequestError(RequestBase request) {
				LogUtil.e(TAG, "getTaskId()...onRequestError() : errorCode = " + request.errorCode 
						+ " errorString = " + request.errorString);
				LogUtil.i(TAG, "getTaskId()...onRequestError() : loadTaskInfo = " + loadTaskInfo);
				setLoadTaskFailure(loadTaskInfo);
			}
			
			@Override
			public void taskCreatedSuccess(CreateBackupTaskRequest request) {
				LogUtil.i(TAG, "getTaskId()...taskCreatedSuccess() : request.repResult = " + request.repResult 
						+ " loadTaskInfo = " + loadTaskInfo);
				switch (request.repResult) {
				case 0:
					loadTaskInfo.setTaskId(request.repTaskId);
					requestFileId(loadTaskInfo);
					break;
				case 1:
					setLoadTaskFailure(loadTaskInfo);
					break;
				default:
					break;
				}
			}
		});
		LocalTaskInfo localTaskInfo = getLocalTaskInfoById(loadTaskInfo.getLocalTaskId());
		if (localTaskInfo != null){
			//设置请求类型
			request.reqType = localTaskInfo.getTaskType();
			// 判断是否处于删除状态,以决定是否提交该任务，解决了没必要的网络请求
			if (!loadTaskInfo.isDelected()){
				request.setRequestTimeoutPeriod(TIMEOUT);
				LiveStorageApplication.getInstance().sendRequest(request);
			}
		} else {
			// With no local task in the cache or the database, the upload is dropped from loading.
			LogUtil.e(TAG, "getTaskId()...localTaskInfo == null");
			removeLoadTaskInfo(loadTaskInfo);
		}
	}
	
	/** 
	 * 获取文件的Id 
	 * 
	 * @param loadTaskInfo
	 */  
	private void getFileId(final LoadTaskInfo loadTaskInfo) {
		LocalTaskInfo localTaskInfo = getLocalTaskInfoById(loadTaskInfo.getLocalTaskId());
		if (localTaskInfo == null){
			// 逻辑严禁，但防止出现差错
			removeLoadTaskInfo(loadTaskInfo);
			LogUtil.e(TAG, "getFileId()...localTaskInfo == null");
			return;
		}
		AddUploadFileListRequest addUploadFileList = new AddUploadFileListRequest(
				new AddUploadFileListRequest.AddUploadFileListListener() {

					@Override
					public void onRequestError(RequestBase request) {
						LogUtil.e(TAG, "getFileId.onRequestError()... " + request.errorCode + " : " + request.errorString
								+ " loadTaskInfo = " + loadTaskInfo);
						setLoadTaskFailure(loadTaskInfo);
					}

					@Override
					public void fileListAddedSuccess(AddUploadFileListRequest request) {
						LogUtil.d(TAG, "getFileId.fileListAddedSuccess()... request.repResult = " + request.repResult
								+ " loadTaskInfo = " + loadTaskInfo);
						switch (request.repResult) {
						case 0:
							// Only the first entry is read, because the request below carries a
							// single FileInfo.
							final List<UploadFileInfo> ids = request.repUploadInfos;
							LogUtil.d(TAG, "fileListAddedSuccess()... UploadFileInfo = " + ids.get(0).toString());
							// Status 1 means upload now: on the pool it stores the file id and
							// token and moves the state to WAITING (a CANCELLED state is kept)
							// before handing the task to LoadManager. Status 2 queues a name
							// conflict, and other statuses do nothing.
							if (ids.get(0).status == 1) {
								MyThreadPool.getInstance().submit(new Runnable() {
									
									@Override
									public void run() {
										// AddUpload之后状态是: 1就直接上传，若是: 2，则给出提示
										// 设置UploadInfo的fileId值, token值
										if (loadTaskInfo.isDelected()){
											return;
										}
										loadTaskInfo.setFileId(ids.get(0).fileId);
										loadTaskInfo.setToken(ids.get(0).token);
										// 添加到LoadManager中，让其处理
										if (!loadTaskInfo.isDelected()){
											// 设置状态为:等待上传
											if(loadTaskInfo.getState()!=HttpHandler.State.CANCELLED){ 
												loadTaskInfo.setState(HttpHandler.State.WAITING);
											}
											LoadManager loadManager = LoadService.getDownloadManager(LiveStorageApplication.getInstance());
											loadManager.addNewUpload(loadTaskInfo);
										}
									}
								});
							} else if (ids.get(0).status == 2) {
								if (!loadTaskInfo.isDelected()){
									RenameUploadTaskInfo renameUploadTaskInfo = new RenameUploadTaskInfo(loadTaskInfo, ids.get(0));
									needRenameUploadTaskInfos.add(renameUploadTaskInfo);
									dealReName();
								}
							}
							break;
						case 1:
							setLoadTaskFailure(loadTaskInfo);
							break;
						default:
							break;
						}
					}
				});
		addUploadFileList.reqTaskId = loadTaskInfo.getTaskId();
		// A remembered choice of 1 (overwrite) on the local task forces cover to 1 for every later
		// file of that task.
		if(localTaskInfo.getSelectCover() == 1){
			loadTaskInfo.setCover(1);
		}
		addUploadFileList.reqCover = loadTaskInfo.getCover();
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		// The remote path is the server folder plus "/" plus the file name, e.g. "/photos" and
		// "a.jpg" give "/photos/a.jpg". After a rename choice, fileName already holds the new
		// name.
		FileInfo fileInfo = new FileInfo(loadTaskInfo.getFileType(), loadTaskInfo.getFileName(),
				loadTaskInfo.getFileLength(), LiveStorageApplication.getInstance().getClientId(),
				loadTaskInfo.getLastModified(), System.currentTimeMillis(), "", "", 0, "", "",
				loadTaskInfo.getServerPath() + "/"+ loadTaskInfo.getFileName());
		LogUtil.i(TAG, "getFileId()... fileInfo = " + fileInfo.toString() + " reqCover = " + loadTaskInfo.getCover());
		fileInfo.fileMD5 = "";
		fileInfos.add(fileInfo);
		addUploadFileList.fileInfoLsit = fileInfos;
		// Checked again here, so a task deleted while the request was being built sends nothing.
		if (!loadTaskInfo.isDelected()){
			addUploadFileList.setRequestTimeoutPeriod(TIMEOUT);
			LiveStorageApplication.getInstance().sendRequest(addUploadFileList);
		}
		LogUtil.i(TAG, "getFileId()... end to getFileId : loadTaskInfo = " + loadTaskInfo.toString());
	}
	
	/** 
	 * 通过本地任务的id获取本地任务 
	 * 
	 * @param loaclTaskId
	 * @return
	 */  
	private LocalTaskInfo getLocalTaskInfoById(long loaclTaskId) {
		// Checks the cache first, then the DAO. Only a DAO hit is cached, so a missing id goes
		// back to the database on every lookup.
		LocalTaskInfo localTaskInfo = localTaskInfos.get(loaclTaskId);
		if(localTaskInfo == null){
			localTaskInfo = UploadTaskDao.getInstance().getLocalTaskInfoById(loaclTaskId);
			if(localTaskInfo != null){
				localTaskInfos.put(loaclTaskId, localTaskInfo);
			}
		}
		return localTaskInfo;
	}
	
	/** 
	 * 移除一个上传任务并发送广播 
	 * 
	 * @param loadTaskInfo
	 */  
	private void removeLoadTaskInfo(LoadTaskInfo loadTaskInfo) {
		// A task already marked deleted is left alone. Otherwise it is removed from loading and
		// broadcast with false; a DbException is only printed.
		if(!loadTaskInfo.isDelected()){
			LoadManager loadManager = LoadService.getDownloadManager(LiveStorageApplication.getInstance());
			try {
				loadManager.removeLoading(loadTaskInfo);
				loadManager.sendBroadcast(loadTaskInfo, false);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * 设置上传任务为失败状态 
	 * 
	 * @param loadTaskInfo
	 */  
	private void setLoadTaskFailure(LoadTaskInfo loadTaskInfo) {
		// Deleted tasks are skipped so their state does not come back as FAILURE. Others are set
		// to FAILURE and broadcast with true.
		if (!loadTaskInfo.isDelected()) {
			loadTaskInfo.setState(HttpHandler.State.FAILURE);
			LoadService.getDownloadManager(LiveStorageApplication.getInstance()).sendBroadcast(loadTaskInfo, true);
		}
	}
	
	/** 
	 * 处理重新命名的问题 
	 */  
	private void dealReName() {
		LogUtil.i(TAG, "dealReName()...needRenameUploadTaskInfos.size() = " + needRenameUploadTaskInfos.size() 
				+ " isDialogShowing = " + isDialogShowing);
		// Works only when no dialog is open. A deleted head is dropped and the method calls itself
		// to reach the next entry.
		if(needRenameUploadTaskInfos != null && needRenameUploadTaskInfos.size() > 0 && !isDialogShowing){
			RenameUploadTaskInfo info = needRenameUploadTaskInfos.get(0);
			if(info.loadTaskInfo.isDelected()){
				needRenameUploadTaskInfos.remove(info);
				dealReName();
			} else {
				showDialog(info);
			}
		}
	}
	
	/** 
	 * 显示对话框 
	 * 
	 * @param info
	 */  
	private void showDialog(RenameUploadTaskInfo info) {
		LocalTaskInfo localTaskInfo = getLocalTaskInfoById(info.loadTaskInfo.getLocalTaskId());
		// 已记录过选择时直接处理，否则提示用户
		if (localTaskInfo.getSelectCover() != 0) {
			LogUtil.i(TAG, "showDialog()... selectorType = " + localTaskInfo.getSelectCover());
			dealSelector(info, localTaskInfo.getSelectCover(), false);
		} else {
			// Set before the dialog starts so that conflicts arriving in the meantime wait in the
			// list.
			isDialogShowing = true;
			ShowDialogActivity.showRenameDialogActivity(LiveStorageApplication.getInstance(),
					info.uploadFileInfo.oldName, info.loadTaskInfo.getFilePath());
		}
	}
	
	/**
	 * 当checkBox为true 时，记录用户的选择
	 * @param filePath
	 * @param chooseId
	 * @param isChecked
	 */
	public void dealSelector(String filePath, int chooseId, boolean isChecked) {
		// Finds the first waiting conflict whose local path matches. A path with no match changes
		// nothing, isDialogShowing included.
		for(RenameUploadTaskInfo info: needRenameUploadTaskInfos){
			if(filePath.equals(info.loadTaskInfo.getFilePath())){
				dealSelector(info, chooseId, isChecked);
				return;
			}
		}
	}
	
	private void dealSelector(RenameUploadTaskInfo info, int chooseId, boolean isChecked) {
		// Removed before acting. Choice 1 sends the registration again with cover 1, and 2 takes
		// the server's new name with cover 0 and sends it again. 3 removes the upload, and any
		// other value only drops the entry.
		needRenameUploadTaskInfos.remove(info);
		switch (chooseId) {
			// 覆盖
			case 1:
				info.loadTaskInfo.setCover(1);
				requestFileId(info.loadTaskInfo);
				break;
			// 重命名
			case 2:
				info.loadTaskInfo.setFileName(info.uploadFileInfo.newName);
				info.loadTaskInfo.setCover(0);
				requestFileId(info.loadTaskInfo);
				break;
			// 跳过
			case 3:
				removeLoadTaskInfo(info.loadTaskInfo);
				break;

			default:
				break;
		}
		
		// A checked choice is saved on the local task and persisted, so showDialog applies it to
		// later conflicts and getFileId turns choice 1 into overwrite.
		if(isChecked){
			LocalTaskInfo localTaskInfo = getLocalTaskInfoById(info.loadTaskInfo.getLocalTaskId());
			localTaskInfo.setSelectCover(chooseId);
			UploadTaskDao.getInstance().updataSelectCover(localTaskInfo);
		}
		// Frees the dialog slot and moves on to the next waiting conflict.
		isDialogShowing = false;
		dealReName();
	}
	
}
