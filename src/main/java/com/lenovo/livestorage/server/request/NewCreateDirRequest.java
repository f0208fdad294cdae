/*
 * Asks for a new directory with command 0x700D. The request writes the directory name, the target
 * directory and the rename flag. The response gives a result code plus two paths, stored in the
 * rep fields. Values are logged on both send and receive, and the listener is told through
 * onNewCreateDirRequestSuccess.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class NewCreateDirRequest extends RequestSessionBase {

	public static final int RequestId = 0x700D;

	public interface NewCreateDirRequestListener extends RequestBase.OnRequestListener {
		public void onNewCreateDirRequestSuccess(NewCreateDirRequest request);
	}

	
	public NewCreateDirRequest(NewCreateDirRequestListener listener) {
		super(listener);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	public String reqNewDirName;
	public String reqTargetDir;
	/**
	 * Defaults to 1 and is written as a plain int, so a caller sets it before generation to send
	 * any other value.
	 */
	public int reqIsRename = 1;
	public int repResult;
	public String repFilePath;
	public String repRenameFilePath;
	
	@Override
	public void gererateRequest(BinaryOutputStream output) {
		output.writeString(this.reqNewDirName);
		output.writeString(this.reqTargetDir);
		output.writeInt(this.reqIsRename);
		LogUtil.d("NewCreateDirRequest", "reqNewDirName="
				+ reqNewDirName+" "+reqTargetDir+" "+reqIsRename);
	}

	/**
	 * 解析应答数据
	 * 
	 * @param input
	 *            应答数据缓冲区
	 * @return 解析是否成功
	 */
	@Override
	public boolean parseResponseData(BinaryInputStream input) {
		repResult = input.readInt();
		repFilePath = input.readString();
		// Both paths are read unconditionally after the result code, so they hold whatever the
		// response carried regardless of repResult.
		repRenameFilePath = input.readString();
		LogUtil.d("NewCreateDirRequest", "result = " + repResult);
		return true;
	}

	/**
	 * 处理应答数据
	 */
	@Override
	public void handleResponseOK() {
		NewCreateDirRequestListener listener = (NewCreateDirRequestListener) getRequestListener();
		if (listener != null)
			listener.onNewCreateDirRequestSuccess(this);
	}

	@Override
	public String toString() {
		return "NewCreateDirRequest [reqNewDirName=" + reqNewDirName
				+ ", reqTargetDir=" + reqTargetDir + ", reqIsRename="
				+ reqIsRename  + ", repResult="+repResult+", repFilePath="+repFilePath+
				", repRenameFilePath="+repRenameFilePath+"]";
	}
	
}
