/*
 * Builds the request that sends a task id, an int flag and a list of FileInfo records, and parses
 * the reply into a result code and a list of UploadFileInfo records. gererateRequest writes the
 * fields in a fixed order, and parseResponseData reads the reply in its own fixed order.
 * handleResponseOK hands the whole request object to AddUploadFileListListener so the listener can
 * read the rep fields, which hold reply data only after parseResponseData has run.
 */
package com.lenovo.livestorage.server.request;

import com.lenovo.livestorage.server.BinaryInputStream;
import com.lenovo.livestorage.server.BinaryOutputStream;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UploadFileInfo;
import com.lenovo.livestorage.server.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;

public class AddUploadFileListRequest extends RequestSessionBase {
	public static final int RequestId = 0x700C;
	public static final int TypeNotCover = 0x0;
	public static final int TypeCover = 0x1;

	// req
	public String reqTaskId;
	public int reqCover;

	public List<FileInfo> fileInfoLsit;

	// resp
	public int repResult;
	public String UploadUri;
	public List<UploadFileInfo> repUploadInfos;

	public AddUploadFileListRequest(AddUploadFileListListener listener) {
		super(listener);
	}

	public interface AddUploadFileListListener extends
			RequestBase.OnRequestListener {
		abstract void fileListAddedSuccess(AddUploadFileListRequest request);
	}

	@Override
	public int getCmdId() {
		return RequestId;
	}

	@Override
	public void gererateRequest(BinaryOutputStream bw) {
		bw.writeString(reqTaskId);
		bw.writeInt(reqCover);
		// A null list is sent as a count of 0, the same as an empty list, so a count is written
		// before any records whether or not the list is set.
		if(fileInfoLsit==null){
			bw.writeInt(0);
		}else{
			int size = fileInfoLsit.size();
			bw.writeInt(size);
			for(int i=0;i<size;i++){
				FileInfo info= fileInfoLsit.get(i);
				ParseDataUtil.parseFileInfoToData(info, bw);
			}
		}
		
	}

	@Override
	public boolean parseResponseData(BinaryInputStream bs) {
		repResult = bs.readInt();
		// The list is created once and cleared on each parse, so entries from an earlier reply do
		// not mix with the new ones; a count of 2 leaves exactly two records.
		if(repUploadInfos==null){
			repUploadInfos= new ArrayList<UploadFileInfo>();
		}
		repUploadInfos.clear();
		int lenth = bs.readInt();
		for(int i=0;i<lenth;i++){
			UploadFileInfo info =new UploadFileInfo();
			ParseDataUtil.parseDataToUploadFileInfo(bs, info);
			repUploadInfos.add(info);
		}
		return true;
	}

	@Override
	public void handleResponseOK() {
		AddUploadFileListListener listener = (AddUploadFileListListener) getRequestListener();
		if (listener != null) {
			listener.fileListAddedSuccess(this);
		}
	}

}
