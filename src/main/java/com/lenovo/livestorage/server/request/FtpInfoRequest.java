/*
 * Sends an FTP address and port to the server and notifies FtpInfoRequestListener when the request
 * succeeds. gererateRequest writes the address string before the port int and logs both, and
 * handleResponseOK passes the request to the listener.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;

public class FtpInfoRequest extends RequestSessionBase {
	public static final int RequestId = 0x0003;

public String reqFtpAddress;
public int reqFtpPort;

	public short repResult;
	
	public FtpInfoRequest(FtpInfoRequestListener listener) {
		super(listener);
	}

	public interface FtpInfoRequestListener extends RequestBase.OnRequestListener {
		abstract void ftpInfoRequestSuccess(FtpInfoRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
	// The address string must come before the port int, because no count or tag is written and
	// field order alone defines the body.
	bw.writeString(reqFtpAddress);
	bw.writeInt(reqFtpPort);
	LogUtil.d("MainActivity", "IP : "+reqFtpAddress+ "- Port :"+reqFtpPort);
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
	
		return true;
	}

	@Override
	public void handleResponseOK() {
		FtpInfoRequestListener listener = (FtpInfoRequestListener) getRequestListener();
		if (listener != null) {
			listener.ftpInfoRequestSuccess(this);
		}
	}
}
