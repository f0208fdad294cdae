/*
 * Pairs an upload task with the file information produced when it was renamed, both held as public
 * fields.
 */
package com.lenovo.livestorage.bean;

import com.lenovo.livestorage.server.bean.UploadFileInfo;

/*
 * 重命名后的上传任务描述
 */
public class RenameUploadTaskInfo {
	
	public RenameUploadTaskInfo(LoadTaskInfo loadTaskInfo,
			UploadFileInfo uploadFileInfo) {
		super();
		this.loadTaskInfo = loadTaskInfo;
		this.uploadFileInfo = uploadFileInfo;
	}
	//上传任务信息
	public LoadTaskInfo loadTaskInfo;
	//重命名后的文件信息
	public UploadFileInfo uploadFileInfo;
}
