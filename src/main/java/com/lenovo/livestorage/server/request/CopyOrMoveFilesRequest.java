/*
 * Builds a copy or move command for a set of file URLs into a target directory and reads back a
 * single int result. gererateRequest writes the operation type, then a count followed by that many
 * URL strings, then the target directory. parseResponseData reads only repResult, and
 * handleResponseOK passes the request to CopyOrMoveFilesListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class CopyOrMoveFilesRequest extends RequestSessionBase {
	public static final int RequestId = 0x7005;
	public static final int COPY_TYPE = 0;
	public static final int MOVE_TYPE = 1;

	public int reqOperationType;
	public String reqFileUrlList[];
	public String reqTargetDir;

	public int repResult;

	public CopyOrMoveFilesRequest(CopyOrMoveFilesListener listener) {
		super(listener);
	}

	public interface CopyOrMoveFilesListener extends
			RequestBase.OnRequestListener {
		abstract void onCopyOrMoveFilesRequestSuccess(
				CopyOrMoveFilesRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		bw.writeInt(reqOperationType);
		// A null array is sent as count 0, so the target directory still directly follows the
		// count; for two URLs the body is type, 2, url0, url1, target.
		if (reqFileUrlList == null) {
			bw.writeInt(0);
		} else {
			int lenght = reqFileUrlList.length;
			bw.writeInt(lenght);
			for (int i = 0; i < lenght; i++) {
				bw.writeString(reqFileUrlList[i]);
				LogUtil.d("RequestSessionBase", "reqFileUrl = " + reqFileUrlList[i]);
			}
		}
		bw.writeString(reqTargetDir);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		CopyOrMoveFilesListener listener = (CopyOrMoveFilesListener) getRequestListener();
		if (listener != null) {
			listener.onCopyOrMoveFilesRequestSuccess(this);
		}
	}
}
