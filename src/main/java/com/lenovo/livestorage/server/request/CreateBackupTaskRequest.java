/*
 * Asks the server to create a backup task of a given type and reads back a result code and a task
 * id. gererateRequest writes only reqType, and parseResponseData reads the int result before the
 * task id string. handleResponseOK passes the request to CreateBackupTaskRequestListener, which
 * can read repTaskId from it.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class CreateBackupTaskRequest extends RequestSessionBase {
	public static final int TypeAuto = 0x1;
	public static final int TypeOther = 0x2;
	public static final int RequestId = 0x700B;

	/**
	 * Starts as TypeOther (2); the caller sets TypeAuto (1) here before the request is generated
	 * to send that value instead.
	 */
	public int reqType = TypeOther;

	public int repResult;
	public String repTaskId;

	public CreateBackupTaskRequest(CreateBackupTaskRequestListener listener) {
		super(listener);
	}

	public interface CreateBackupTaskRequestListener extends
			RequestBase.OnRequestListener {
		abstract void taskCreatedSuccess(CreateBackupTaskRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		bw.writeInt(reqType);

	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		repTaskId = bs.readString();
		return true;
	}

	@Override
	public void handleResponseOK() {
		CreateBackupTaskRequestListener listener = (CreateBackupTaskRequestListener) getRequestListener();
		if (listener != null) {
			listener.taskCreatedSuccess(this);
		}
	}
}
