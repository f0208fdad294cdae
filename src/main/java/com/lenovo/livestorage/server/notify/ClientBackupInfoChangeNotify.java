/*
 * Decodes the notification with command id 0x9001 about a change to a client backup entry, and
 * answers with an int result. parseNotifyData reads two ints (change bits, change type) and then
 * one FileInfo. A second FileInfo, the previous state, follows in the stream only when the type is
 * CHENGETYPE_RENAME. Both FileInfo objects are created once and refilled on later parses.
 * gererateFeedback writes whatever fbkResult holds, 0 unless a caller set it.
 */
package com.lenovo.livestorage.server.notify;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.NotifySessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

public class ClientBackupInfoChangeNotify extends NotifySessionBase {
	public final static int CmdId = 0x9001;
	/**
	 * The four values ntfChangeType can hold; only RENAME (4) changes how much of the stream is
	 * read.
	 */
	public final static int CHENGETYPE_CREATE = 0x01;
    public final static int CHENGETYPE_DELETE = 0x02;
    public final static int CHENGETYPE_CHANGE = 0x03;
    public final static int CHENGETYPE_RENAME = 0x04;
    
	public int ntfChangeBits;
	public int ntfChangeType;
	public FileInfo ntfFileInfo;
	/**
	 * Allocated on every parse if still null but filled only for renames, so for types 1 to 3 it
	 * keeps its fresh or earlier contents.
	 */
	public FileInfo ntfOldFileinfo;	
	
	public int fbkResult;
	
	public interface ClientBackupInfoChangeListener extends OnNotifyListener {
		void onClientBackupInfoChange(ClientBackupInfoChangeNotify notice);
	}
	
	public ClientBackupInfoChangeNotify() {
		super(null);
	}

	@Override
	public int getCmdId() {
		return CmdId;
	}

	@Override
	public void gererateFeedback(BinaryOutputStream bos) {
		bos.writeInt(fbkResult);
	}

	@Override
	public boolean parseNotifyData(BinaryInputStream bis) {
		ntfChangeBits = bis.readInt(); 
		ntfChangeType = bis.readInt();
		if(ntfFileInfo == null){
			ntfFileInfo = new FileInfo();
		}
		ParseDataUtil.parseDataToFileInfo(bis, ntfFileInfo);
		if(ntfOldFileinfo == null){
			ntfOldFileinfo = new FileInfo();
		}
		// For type 4 the old file info follows the new one in the stream; for other types parsing
		// stops after the first FileInfo.
		if(ntfChangeType == CHENGETYPE_RENAME){
			ParseDataUtil.parseDataToFileInfo(bis, ntfOldFileinfo);
		}
		return true;
	}

	@Override
	public String toString() {
		return "ClientBackupInfoChangeNotify [ntfChangeBits=" + ntfChangeBits + ", ntfChangeType=" + ntfChangeType
				+ ", ntfFileInfo=" + ntfFileInfo + ", ntfOldFileinfo=" + ntfOldFileinfo + ", fbkResult=" + fbkResult + "]";
	}
}
