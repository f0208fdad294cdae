package com.lenovo.livestorage.bean;

/**
 * A file of the phone's media store (picture, music, video or document) as the upload and backup
 * screens list it: its media store id, name, path, size and whether the user has checked it.
 */
public class LocalMediaInfo {
	/** The media store's id of the file. */
	private long fileId;
	private String fileName;
	private String filePath;
	private long fileSize;
	private boolean checked;

	public LocalMediaInfo(long fileId, String fileName, String filePath, long fileSize, boolean checked) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.checked = checked;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
