/*
 * Bundles a chosen file with two paths: rootPath is stored as selectPath and realPath as
 * absolutePath.
 */
package com.lenovo.livestorage.bean;

import com.lenovo.livestorage.server.bean.FileInfo;

public class SelectUploadFileInfo {
	public FileInfo fileInfo;
	public String selectPath;
	//绝对路径
	public String absolutePath;
	
	public SelectUploadFileInfo(FileInfo localFileInfo, String rootPath,String realPath) {
		super();
		this.fileInfo = localFileInfo;
		this.selectPath = rootPath;
		this.absolutePath = realPath;
	}
	
}
