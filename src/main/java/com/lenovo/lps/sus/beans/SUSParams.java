package com.lenovo.lps.sus.beans;

// Prepare Params before Start Affair
public class SUSParams {
	/**
	 * The constructor overwrites every field except myUpdateAffairID, so these initial values
	 * never outlive construction.
	 */
	public boolean myBSignalInstanceModeFlag = true;// single instance operation, true; multiple instance operation, false
	public UpdateAffairStartupType myUpdateAffairStartupType = null;
	/**
	 * Not a constructor argument, so it stays 0 until the caller assigns it.
	 */
	public long myUpdateAffairID = 0;
	
	//To judge if prompt is disable
	public boolean myBShowPromptFlag = false;//show prompt, true; don't show,false
	public boolean myBCheckActiveNetworkFlag = true;//if check active network connection, true; no check, false
	public boolean myBCheckOnlyWLANFlag = true;//enable check if current activeNetworkInfo is WLAN, true; don't check,false
	public boolean myBCheckUpdateAffairsConNumFlag = true;//Check if too many UpdateAffairs operation in background, true; don't check,false
	
	public boolean myBDownloadEnableFlag = true;//enable download, true; disable,false
	public boolean myBinstallEnableFlag = true;//enable install, true; disable,false
	
	//For Query Params
	public boolean myBAllowDelayFlag = false;//allow quest delay
	/**
	 * Package name, app key and version code are stored as given. Nothing here checks that a query
	 * target was actually supplied.
	 */
	public String myPackageName = null; //for management to confirm the info request target, 
										//and it is possible for service for client-manger communication
	public String myAppKey = null; //for management to confirm the info request target, 
									//and it is possible for service for client-manger communication
	public int myVersionCode = 0; //for management to confirm the info request target, 
									//and it is possible for service for client-manger communication
	public String myChannelKey = null;//channel key
	
	//For Download PKG As Assit Strings and Params
	public String myDownloadPath = null; //download path
	/**
	 * Both sizes are stored as given, with no check that the available size exceeds the reserved
	 * size.
	 */
	public long myAvailableSize = 0; //availiable path size
	public long myReservedSizeSize = 0; //reserved path size
	
	public String myPackageDownloadURL = null;//for download

	public String myRealDownloadFileName = null;
	
	public long myRealDownloadFileSize = 0;
	
	public String myDownloadPKGPackageName = null;
	
	public String myDownloadPKGChannel = null;
	
	public String myDownloadPackageId = null;
	
	/**
	 * No type is enforced here; the code that reads it must know what was stored.
	 */
	public Object myDownloadObject = null;
	
	//For Install APK Params
	public String myInstallFile  = null; //Install APK Path
	
	public String myInstallerPackageName = null;
	
	public int myInstallType = 0;
	
	/**
	 * The parameter order differs from the field order, and runs of adjacent booleans and Strings
	 * mean swapped arguments still compile. The three network and affair-count checks come last.
	 */
	public SUSParams(boolean bSignalInstanceModeFlag,
			UpdateAffairStartupType updateAffairStartupType, boolean isShowPromptFlag, String packageName, String appKey, int versionCode,
			String channelKey, boolean bAllowDelayFlag, String downloadPath,
			long availableSize, long reservedSizeSize, String packageDownloadURL, String realDownloadFileName,
			long realDownloadFileSize, String downloadPKGPackageName,
			String downloadPKGChannel, String downloadPackageId,
			Object downloadObject, String installFile, String installerPackageName,
			int installType, boolean bDownloadEnableFlag, boolean binstallEnableFlag, boolean bCheckActiveNetworkFlag, boolean bCheckOnlyWLANFlag, boolean bCheckUpdateAffairsConNumFlag) {
		super();
		this.myBSignalInstanceModeFlag = bSignalInstanceModeFlag;
		this.myUpdateAffairStartupType = updateAffairStartupType;
		this.myDownloadPath = downloadPath;
		this.myAvailableSize = availableSize;
		this.myReservedSizeSize = reservedSizeSize;
		this.myBShowPromptFlag = isShowPromptFlag;
		this.myPackageDownloadURL = packageDownloadURL;
		this.myRealDownloadFileName = realDownloadFileName;
		this.myRealDownloadFileSize = realDownloadFileSize;
		this.myDownloadPKGPackageName = downloadPKGPackageName;
		this.myDownloadPKGChannel = downloadPKGChannel;
		this.myDownloadPackageId = downloadPackageId;
		this.myDownloadObject = downloadObject;
		this.myInstallFile = installFile;
		this.myInstallerPackageName = installerPackageName;
		this.myInstallType = installType;
		this.myBCheckActiveNetworkFlag = bCheckActiveNetworkFlag;
		this.myBCheckOnlyWLANFlag = bCheckOnlyWLANFlag;
		this.myBCheckUpdateAffairsConNumFlag = bCheckUpdateAffairsConNumFlag;
		this.myBDownloadEnableFlag = bDownloadEnableFlag;
		this.myBinstallEnableFlag = binstallEnableFlag;
		this.myBAllowDelayFlag = bAllowDelayFlag;
		this.myPackageName = packageName;
		this.myAppKey = appKey;
		this.myVersionCode = versionCode;
		this.myChannelKey = channelKey;
	}
	
	
}
