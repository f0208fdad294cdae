package com.lenovo.livestorage.bean;

/** A video of the phone's media store, with its duration in milliseconds. */
public class VideoInfo extends LocalMediaInfo {
	private long duration;

	public VideoInfo(long fileId, String fileName, String filePath, long fileSize, boolean checked, long duration) {
		super(fileId, fileName, filePath, fileSize, checked);
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}
}
