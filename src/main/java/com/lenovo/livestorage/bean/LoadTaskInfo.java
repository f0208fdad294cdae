/*
 * Holds the state of one upload or download task: the local file, server path and identifiers,
 * progress, and the live xUtils HttpHandler and RequestCallBack that run the transfer. Fields
 * marked @Transient are skipped by xUtils database storage. A task reloaded from the database
 * therefore has no handler, callback or deletion flag until they are set again. Identity is the id
 * alone: equals and hashCode compare only it, so two objects with the same id match in lists, sets
 * and maps even if every other field differs.
 */
package com.lenovo.livestorage.bean;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class LoadTaskInfo {
	/**
	 * Sole key for equals and hashCode. Changing it while the object sits in a HashSet or HashMap
	 * leaves the object filed under its old hash.
	 */
	private long id;
	@Transient
	private HttpHandler<File> handler;
	@Transient
	private RequestCallBack<File> callback;
	private HttpHandler.State state;
	private String filePath;// 图片本地路径
	private String fileName;// 图片名称
	private long fileLength;// 文件长度
	private String thumbnailUrl = "";
	private String serverPath;// 服务端下载全尺寸路径
	private long progress;// 已上传或下载进度
	private boolean autoResume;// 是否支持断点续传
	private boolean isUpload;// 是否是上传
	private String serviceId;// 服务器响应Id
	private long taskCompleteTime;// 任务完成时间
	private String taskMessage;
	private long localTaskId;
	private int cover; // 是否覆盖同名文件
	private long lastModified;
	private int fileType;
	private String fileId;
	private String taskId;
	private String token;
	private String fileMD5;
	
	@Transient
	private boolean isDelected;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public HttpHandler<File> getHandler() {
		return handler;
	}
	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
	public RequestCallBack<File> getCallback() {
		return callback;
	}
	public void setCallback(RequestCallBack<File> callback) {
		this.callback = callback;
	}
	public HttpHandler.State getState() {
		return state;
	}
	public void setState(HttpHandler.State state) {
		this.state = state;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getServerPath() {
		return serverPath;
	}
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public boolean isAutoResume() {
		return autoResume;
	}
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}
	public boolean isUpload() {
		return isUpload;
	}
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public long getTaskCompleteTime() {
		return taskCompleteTime;
	}
	public void setTaskCompleteTime(long taskCompleteTime) {
		this.taskCompleteTime = taskCompleteTime;
	}
	public String getTaskMessage() {
		return taskMessage;
	}
	public void setTaskMessage(String taskMessage) {
		this.taskMessage = taskMessage;
	}
	public long getLocalTaskId() {
		return localTaskId;
	}
	public void setLocalTaskId(long localTaskId) {
		this.localTaskId = localTaskId;
	}
	public int getCover() {
		return cover;
	}
	public void setCover(int cover) {
		this.cover = cover;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getFileMD5() {
		return fileMD5;
	}
	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}
	public boolean isDelected() {
		return isDelected;
	}
	public void setDelected(boolean isDelected) {
		this.isDelected = isDelected;
	}
	/**
	 * Lists every field except handler, callback and thumbnailUrl.
	 */
	@Override
	public String toString() {
		return "LoadTaskInfo : "+"[id = " + id + "] [state = " + state
				+ "] [fileName = " + fileName + "] [filePath = " + filePath
				+ "] [fileLength = " + fileLength + "] [serverPath = "
				+ serverPath + "] [progress = " + progress + "] [autoResume = "
				+ autoResume + "] [isUpload = " + isUpload + "] [serviceId = "
				+ serviceId + "] [taskCompleteTime = " + taskCompleteTime
				+ "] [taskMessage = " + taskMessage + "] [localTaskId = "
				+ localTaskId + "] [cover = " + cover + "] [lastModified = "
				+ lastModified + "] [fileType = " + fileType + "] [fileId = "
				+ fileId + "] [taskId = " + taskId + "] [token = " + token
				+ "] [fileMD5 = " + fileMD5 + "] [isDelected = " + isDelected
				+ "]";
	}
	/**
	 * Starts from true and only ever clears it. The same reference is equal. Any object that is
	 * not a LoadTaskInfo is unequal, including null, since instanceof is false for null. Another
	 * task is equal exactly when the ids match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag=true;
		if(this!=o){
			if(o instanceof LoadTaskInfo){
				LoadTaskInfo t=(LoadTaskInfo)o;
				if((this.id!=t.id)){
					flag=false;
				}
			}else{
				flag=false;
			}	
		}
		return flag;
	}
	/**
	 * Folds the 64-bit id into an int by XORing its high and low halves, which keeps it consistent
	 * with equals on id. For example, id 5 gives 5, while id 2^32+1 gives 1 XOR 1 = 0.
	 */
	@Override
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}

	
}
