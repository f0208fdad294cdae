/*
 * Sends a list of file URLs to delete and reads back one int result. gererateRequest writes a
 * count and then each URL string, parseResponseData fills repResult, and handleResponseOK passes
 * the request to DeleteFilesListener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class DeleteFilesRequest extends RequestSessionBase {
	public static final int RequestId = 0x7006;

	public String reqFileUrlList[];

	public int repResult;

	public DeleteFilesRequest(DeleteFilesListener listener) {
		super(listener);
	}

	public interface DeleteFilesListener extends RequestBase.OnRequestListener {
		abstract void onDeleteFilesRequestSuccess(DeleteFilesRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		// A null array goes out as count 0 with no strings after it; three URLs give 3, url0,
		// url1, url2.
		if (reqFileUrlList == null) {
			bw.writeInt(0);
		} else {
			int lenght = reqFileUrlList.length;
			bw.writeInt(lenght);
			for (int i = 0; i < lenght; i++) {
				bw.writeString(reqFileUrlList[i]);
			}
		}
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		return true;
	}

	@Override
	public void handleResponseOK() {
		DeleteFilesListener listener = (DeleteFilesListener) getRequestListener();
		if (listener != null) {
			listener.onDeleteFilesRequestSuccess(this);
		}
	}
}
