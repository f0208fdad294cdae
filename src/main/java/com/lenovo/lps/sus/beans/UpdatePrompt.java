/*
 * Holds what an update prompt shows: affair id, new version code and name, description and the
 * size to download; the constructor copies each argument.
 */
package com.lenovo.lps.sus.beans;

public class UpdatePrompt {
	
	public long myUpdateAffairId = -1;
	public String myNewVerCode = null;
	public String myNewVerName = null;
	public String myVerDescribe = null;
	public long myRealDownloadPackageSize= 0;

	public UpdatePrompt(long newUpdateAffairId, String newVerCode, String newVerName, String verDescribe, 
			long realDownloadPackageSize) {
		super();
		this.myUpdateAffairId = newUpdateAffairId;
		this.myNewVerCode = newVerCode;
		this.myNewVerName = newVerName;	
		this.myVerDescribe = verDescribe;
		this.myRealDownloadPackageSize = realDownloadPackageSize;
	}
}
