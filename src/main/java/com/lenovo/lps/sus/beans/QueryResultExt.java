/*
 * Extends QueryResult with the values that were asked for and with patch-package details from the
 * server. The constructor copies every argument into a field. It enables patching only when both
 * the caller flag and the server flag are true, and that outcome decides whether the patch size or
 * the full size becomes the real download size. clone delegates to the parent and casts the
 * result.
 */
package com.lenovo.lps.sus.beans;

import com.lenovo.lps.sus.QueryResult;

public class QueryResultExt extends QueryResult implements Cloneable {
	public String queryPackageName = null;
	
	public String queryAppkey = null;
	
	public String queryChannel = null;
	
	public String queryVersionCode = null;

	/**
	 * Server's patch flag alone, kept apart from the combined bPatchUpdateEnableFlag.
	 */
	public boolean isServerAllowPatchUpdateFlag = false;
	
	public String patchUpdateTargetPKGVerCode = null;
	
	public String patchUpdateTargetPKGMD5 = null;
	
	public String patchUpdateTargetPKGSize = null;
	
	public String newPatchPKGMD5 = null;
	
	public long newPatchPKGSize = 0;
	
	public String newPatchPKGFileName = null;
	
	public String newPatchPKGID = null;
	
	public String newPatchPKGDownloadURL = null;
	
	public QueryResultExt() {
		super();
	}
	
	/**
	 * Argument order matters: the first five arguments describe the query and the rest describe
	 * the server's answer.
	 */
	public QueryResultExt(boolean mybPatchUpdateEnableFlag, String myQueryPackageName, String myQueryAppKey, String myQueryChannel, String myQueryVerCode, 
			String mypackageName, String myappKey, String mychannel, String mynewVerCode,
			String mynewVerName, String myverDescribe, String myresponeType,
			String myforceUpdate, String mycustKey, 
			boolean mybPatchUpdateFlag, String mypatchUpdateTargetPKGVerCode,
			String mypatchUpdateTargetPKGMD5,
			String mypatchUpdateTargetPKGSize,
			String mynewFullPKGSignalFileMD5,
			String mynewFullPKGMD5, long mynewFullPKGSize,
			String mynewFullPKGFileName, String mynewFullPKGID,
			String mynewFullPKGDownloadURL, String mynewPatchPKGMD5,
			long mynewPatchPKGSize, String mynewPatchPKGFileName,
			String mynewPatchPKGID, String mynewPatchPKGDownloadURL) {
		super();
		this.queryPackageName = myQueryPackageName;
		this.queryAppkey = myQueryAppKey;
		this.queryChannel = myQueryChannel;
		this.queryVersionCode = myQueryVerCode;
		this.packageName = mypackageName;
		this.appKey = myappKey;
		this.channelKey = mychannel;
		this.newVerCode = mynewVerCode;
		this.newVerName = mynewVerName;
		this.verDescribe = myverDescribe;
		this.resultType = myresponeType;
		this.forceUpdate = myforceUpdate;
		this.custKey = mycustKey;
		this.newFullPKGSignalFileMD5 = mynewFullPKGSignalFileMD5;
		this.newFullPKGMD5 = mynewFullPKGMD5;
		this.newFullPKGSize = mynewFullPKGSize;
		this.newFullPKGFileName = mynewFullPKGFileName;
		this.newFullPKGID = mynewFullPKGID;
		this.newFullPKGDownloadURL = mynewFullPKGDownloadURL;
		// Example: caller true, server false gives false, so downloadPKGRealSize takes
		// mynewFullPKGSize; only true and true selects mynewPatchPKGSize.
		this.bPatchUpdateEnableFlag = mybPatchUpdateEnableFlag & mybPatchUpdateFlag;
		if (this.bPatchUpdateEnableFlag) {
			this.downloadPKGRealSize = mynewPatchPKGSize;
		} else {
			this.downloadPKGRealSize = mynewFullPKGSize;
		}
		// Stored unmasked, so the server's answer stays visible even when the caller disabled
		// patching.
		this.isServerAllowPatchUpdateFlag = mybPatchUpdateFlag;
		this.patchUpdateTargetPKGVerCode = mypatchUpdateTargetPKGVerCode;
		this.patchUpdateTargetPKGMD5 = mypatchUpdateTargetPKGMD5;
		this.patchUpdateTargetPKGSize = mypatchUpdateTargetPKGSize;
		this.newPatchPKGMD5 = mynewPatchPKGMD5;
		this.newPatchPKGSize = mynewPatchPKGSize;
		this.newPatchPKGFileName = mynewPatchPKGFileName;
		this.newPatchPKGID = mynewPatchPKGID;
		this.newPatchPKGDownloadURL = mynewPatchPKGDownloadURL;
	}
	
	@Override
	public Object clone() { 
		QueryResultExt newQueryResultExt = null;
		
        // The cast holds only if the parent's clone returns an object of this runtime class.
        newQueryResultExt = (QueryResultExt)super.clone();
        
        return newQueryResultExt;  
    }
}
