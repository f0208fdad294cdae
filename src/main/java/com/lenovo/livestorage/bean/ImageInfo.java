package com.lenovo.livestorage.bean;

/** A picture of the phone's media store. */
public class ImageInfo extends LocalMediaInfo {

	public ImageInfo(long fileId, String fileName, String filePath, long fileSize, boolean checked) {
		super(fileId, fileName, filePath, fileSize, checked);
	}
}
