package com.lenovo.livestorage.bean;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One file of a backup to the box, kept with xUtils' DbUtils by BackupManager: where it is on the
 * phone, the box's upload ids for it, its state and progress, and whether it belongs to the last
 * backup run (lastBackupTask 1) and goes to the private space (backToPrivate 1).
 */
public class BackupTaskInfo {
	private long id;
	@Transient
	private HttpHandler<File> handler;
	private HttpHandler.State state;
	private String filePath;
	private String fileName;
	private long fileLength;
	private long progress;
	private long lastModified;
	private String serviceId;
	private String taskId;
	private String fileId;
	private String token;
	private String fileMD5;
	private int lastBackupTask;
	private int backToPrivate;
	private long taskCompleteTime;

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
	public HttpHandler.State getState() {
		return state;
	}
	public void setState(HttpHandler.State state) {
		this.state = state;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}
	public int getLastBackupTask() {
		return lastBackupTask;
	}
	public void setLastBackupTask(int lastBackupTask) {
		this.lastBackupTask = lastBackupTask;
	}
	public int getBackToPrivate() {
		return backToPrivate;
	}
	public void setBackToPrivate(int backToPrivate) {
		this.backToPrivate = backToPrivate;
	}
	public void setTaskCompleteTime(long taskCompleteTime) {
		this.taskCompleteTime = taskCompleteTime;
	}
}
