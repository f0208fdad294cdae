/*
 * Base for request sessions that carry a sequence ID and turn the subclass's body into framed
 * bytes. Each instance takes the next value of a shared counter at construction. toRequestBytes
 * has the subclass write its body, prefixes the sequence ID and command id, and may encrypt the
 * result depending on the command. It then wraps it with the encryption flag and length, and
 * finally with a fixed leading int and the package length.
 */
package com.lenovo.livestorage.server;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.utils.ByteUtil;
import com.lenovo.livestorage.util.AESEncode;

public abstract class RequestSessionBase extends SessionBase {
	
	private int mSequenceId = 0;
	
	/**
	 * Return the Session Sequence  ID
	 */
	@Override
	public int getSequenceId() {
		return mSequenceId;
	}
	
	public void setRequestTimeout() {
	    // Marks the session as timed out by overwriting the inherited error fields.
	    errorCode   =  -4;
        errorString =  "request timeout";
	}
	
	public abstract void gererateRequest(BinaryOutputStream outputStream);
	
	/**
	 * Default accepts any response without reading it; subclasses override it to parse their data.
	 */
	public boolean parseResponseData(BinaryInputStream inputStream) {
		
		return true;
	}
	
	/**
	 * Called on the main thread when the answer was parsed.
	 */
	public void handleResponseOK() {
	}
	
	public RequestSessionBase(RequestBase.OnRequestListener listener) {
		super(listener);
		// The first session created gets 1, and each later one gets the next number.
		mSequenceId = generateSequenceId();
	}
	
	/**
	 * Shared by all subclasses and changed only through the synchronized generateSequenceId; past
	 * Integer.MAX_VALUE it wraps to negative.
	 */
	static int gSequenceCount = 0;
	
	private synchronized static int generateSequenceId() {
		return ++gSequenceCount;
	}
	
	@Override
    public abstract int getCmdId();
	
	@Override
	public byte[] toRequestBytes() {
		
		BinaryOutputStream sessionOS = new BinaryOutputStream();
		
		this.gererateRequest(sessionOS);
		
		byte[] sessionBodyData = sessionOS.toArrayBytes();
		
		BinaryOutputStream messageOS = new BinaryOutputStream();
		
		// Inner message: sequence ID, command id, then the subclass body.
		messageOS.writeInt(mSequenceId);
		messageOS.writeInt(this.getCmdId());
		messageOS.writeBytes(sessionBodyData);

		byte[] messageBodyData = messageOS.toArrayBytes();
		
		// Encryption depends on the command id: 0 none, 1 AES, 2 RSA
		int flg = 1;
		// Commands 0x5000 and 0x6002 go unencrypted, 0x5001 uses RSA, and every other command uses
		// AES.
		if(getCmdId() == 0x5000 || getCmdId() == 0x6002){
			flg = 0;
		}else if(getCmdId() == 0x5001){
			flg = 2;
		}
		if (flg == 1) {
		    messageBodyData = AESEncode.aesEncrypt(messageBodyData);
		} else if (flg == 2) {
		    messageBodyData = AESEncode.rsaEncrypt(messageBodyData);
		}
		
		// Taken after encryption, so the length matches the bytes actually written.
		int messageBodyLength = messageBodyData.length;
		
		BinaryOutputStream packageOS = new BinaryOutputStream();
		
		packageOS.writeInt(flg);
		packageOS.writeInt(messageBodyLength);
		packageOS.writeBytes(messageBodyData);
		
		byte[] packageBodyData = packageOS.toArrayBytes();
		
		int packageBodyLength = packageBodyData.length;
		
		BinaryOutputStream protocolOS = new BinaryOutputStream();		
		// Outer frame: a fixed constant, then the length of the package (flag, length, payload).
		protocolOS.writeInt(1818850917);
		protocolOS.writeInt(packageBodyLength);
		protocolOS.writeBytes(packageBodyData);
		
		LogUtil.d("RequestSessionBase", "RequestSessionBase write contentLength=" + packageBodyLength +" mSequenceId=" + mSequenceId +" "+ getClass().getSimpleName());
		LogUtil.d("RequestSessionBase", "byte2hex : "+ByteUtil.byte2hex(protocolOS.toArrayBytes()));
		return protocolOS.toArrayBytes();
	}
	
}
