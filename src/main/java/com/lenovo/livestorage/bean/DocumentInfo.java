package com.lenovo.livestorage.bean;

/** A document (pdf, doc, xls, ppt...) of the phone's media store. */
public class DocumentInfo extends LocalMediaInfo {

	public DocumentInfo(long fileId, String fileName, String filePath, long fileSize, boolean checked) {
		super(fileId, fileName, filePath, fileSize, checked);
	}
}
