/*
 * Builds the request URL for a new-version query and runs it on a background QueryThread. The
 * URL's source fields depend on the startup type: the app's own AppParams for the self and assist
 * checks, or the caller-set query* fields for SDK queries, with device data from Device in every
 * case. Call generateReqNewVersionInfoURL before start, because start hands the thread whatever
 * myQueryURL holds at that moment, which may be null. finish and exitThread stop the thread and
 * clear the reference, so a later start can launch a new one.
 */
package com.lenovo.lps.sus.beans;

import com.lenovo.lps.sus.affairhandler.QueryThread;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

public class Query {
	
	/**
	 * Passed as the tags argument in every URL this class builds.
	 */
	final static String SUSTAGS = "tags";
	
	private int myActionType = 0;
	/**
	 * Identifies this query; passed to the thread and returned by start. It stays -1 only until
	 * the constructor sets it.
	 */
	private long myUpdateAffairId = -1;
	
	
	//****Params For Query Self Update AffairHandler*******//
	//****SDK Query By PackageName or AppKey**//
	public int queryModeByPackageNameorAppkey = 0;
	
	/**
	 * This and the fields below are read only by the custom-input branches of
	 * generateReqNewVersionInfoURL, so set them before calling it.
	 */
	public String queryAppKey = null;
	
	public String queryPackageName = null;
	
	public String queryChannel = null;
	
	public int queryVersionCode = 0;
	
	public String queryTargetPKGMD5 = null;
	
	/**
	 * Forwarded to every URL builder call, whichever startup type is used.
	 */
	public Boolean isAllowQueryDelayFlag = false;
	
	/**
	 * Null means no request thread is held; start creates one only in that state.
	 */
	private QueryThread myReqNewAppVersionThread = null;
	/**
	 * Last URL built; start reads it when creating the thread.
	 */
	private String myQueryURL = null;
	
	
	public Query(long newUpdateAffairId, int actionType) {
		super();
		this.myUpdateAffairId = newUpdateAffairId;
		this.myActionType = actionType;
		
		SUSLogger.logD("Query constructor, affairId=" + myUpdateAffairId);
	}

	/**
	 * Clearing the reference after stopping lets a later start create a fresh thread instead of
	 * being blocked by the guard.
	 */
	public void exitThread() {
		if (myReqNewAppVersionThread != null) { // exit Thread
			myReqNewAppVersionThread.exitThread();
			myReqNewAppVersionThread = null;
		}
	}
	
	public void finish() {
		SUSLogger.logD("query finish affairId=" + myUpdateAffairId);
		exitThread();
	}
	
	/**
	 * Picks the builder arguments by startup type, then optionally appends the patch suffix; the
	 * result is both stored and returned.
	 */
	public String generateReqNewVersionInfoURL(UpdateAffairStartupType transactionType, boolean isNeedPatchUpdateFlag, String patchUpdateURL) {
		// Reset so that a startup type with no case does not keep a URL from an earlier call.
		myQueryURL = null;
		
		switch (transactionType) {
		// The two app-own cases differ only in the first builder argument, 0 here and 2 in the
		// next case; both use AppParams values.
		case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS: //SelfUpdate Check
			myQueryURL = SUSUtils.getReqNewVersionInfoURLByPackageName(0, 2, Device.myDevdeviceId, AppParams.appName, AppParams.packageName, String.valueOf(AppParams.versionCode),
													 AppParams.versionName, AppParams.appChannel, SUSTAGS, Device.myDevResolution, 
													 Device.myDevDPI, Device.myDevdeviceId, Device.myDevAndroidId, Device.myDevOSVersion, Device.myDevLanguage, Device.myDevCountry, 
													 Device.myDevModel, Device.myDevMManufacturer, Device.myBuildVersion, isAllowQueryDelayFlag, Device.myIMSI, Device.mySIMCountryIso, Device.myNetworkCountryIso, Device.myDevIP, Device.myNetType, AppParams.signalFileMD5,
													 Device.myDevdeviceSIM1Id, Device.myDevdeviceSIM2Id, Device.myNetDNS, Device.myTimeZoneID);
			break;
		case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS: //Assit Check
			myQueryURL = SUSUtils.getReqNewVersionInfoURLByPackageName(2, 2, Device.myDevdeviceId, AppParams.appName, AppParams.packageName, String.valueOf(AppParams.versionCode),
													 AppParams.versionName, AppParams.appChannel, SUSTAGS, Device.myDevResolution, 
													 Device.myDevDPI, Device.myDevdeviceId, Device.myDevAndroidId, Device.myDevOSVersion, Device.myDevLanguage , Device.myDevCountry, 
													 Device.myDevModel, Device.myDevMManufacturer, Device.myBuildVersion, isAllowQueryDelayFlag, Device.myIMSI, Device.mySIMCountryIso, Device.myNetworkCountryIso, Device.myDevIP, Device.myNetType, AppParams.signalFileMD5, 
													 Device.myDevdeviceSIM1Id, Device.myDevdeviceSIM2Id, Device.myNetDNS, Device.myTimeZoneID);
			break;
		// The custom cases pass null for app name and version name, and take the package name,
		// version code and channel from the query* fields.
		case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS: // SDK Query by custom
			myQueryURL = SUSUtils.getReqNewVersionInfoURLByPackageName(2, 2, Device.myDevdeviceId, null, queryPackageName, String.valueOf(queryVersionCode),
													 null, queryChannel, SUSTAGS, Device.myDevResolution, 
													 Device.myDevDPI, Device.myDevdeviceId, Device.myDevAndroidId, Device.myDevOSVersion, Device.myDevLanguage , Device.myDevCountry, 
													 Device.myDevModel, Device.myDevMManufacturer, Device.myBuildVersion, isAllowQueryDelayFlag, Device.myIMSI, Device.mySIMCountryIso, Device.myNetworkCountryIso, Device.myDevIP, Device.myNetType, AppParams.signalFileMD5, 
													 Device.myDevdeviceSIM1Id, Device.myDevdeviceSIM2Id, Device.myNetDNS, Device.myTimeZoneID);
			break;
		// Same arguments as the package-name cases, but the app key goes to a different builder.
		case SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS: //SDK Query by appkey
			myQueryURL = SUSUtils.getReqNewVersionInfoURLByAppKey(2, 2, Device.myDevdeviceId, null, queryAppKey, String.valueOf(queryVersionCode),
					null, queryChannel, SUSTAGS, Device.myDevResolution, 
					Device.myDevDPI, Device.myDevdeviceId, Device.myDevAndroidId, Device.myDevOSVersion, Device.myDevLanguage , Device.myDevCountry, 
					Device.myDevModel, Device.myDevMManufacturer, Device.myBuildVersion, isAllowQueryDelayFlag, Device.myIMSI, Device.mySIMCountryIso, Device.myNetworkCountryIso, Device.myDevIP, Device.myNetType, AppParams.signalFileMD5, 
					Device.myDevdeviceSIM1Id, Device.myDevdeviceSIM2Id, Device.myNetDNS, Device.myTimeZoneID);
			break;
		case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER: //SDK Verify Query
			myQueryURL = SUSUtils.getReqNewVersionInfoURLByPackageName(2, 2, Device.myDevdeviceId, null, queryPackageName, String.valueOf(queryVersionCode),
													 null, queryChannel, SUSTAGS, Device.myDevResolution,
													 Device.myDevDPI, Device.myDevdeviceId, Device.myDevAndroidId, Device.myDevOSVersion, Device.myDevLanguage , Device.myDevCountry, 
													 Device.myDevModel, Device.myDevMManufacturer, Device.myBuildVersion, isAllowQueryDelayFlag, Device.myIMSI, Device.mySIMCountryIso, Device.myNetworkCountryIso, Device.myDevIP, Device.myNetType, AppParams.signalFileMD5, 
													 Device.myDevdeviceSIM1Id, Device.myDevdeviceSIM2Id, Device.myNetDNS, Device.myTimeZoneID);
			break;
		default:
			break;
		}
		
		// The patch URL is appended only when the flag is set and a non-null suffix is given;
		// otherwise the base URL is returned unchanged.
		if (isNeedPatchUpdateFlag && patchUpdateURL != null) { // request patch url
			myQueryURL += patchUpdateURL;
		}
		
		return myQueryURL;
		
	}
	
	public long start() {
		SUSLogger.logD("query start affairId=" + myUpdateAffairId);
		
		// Step 1 request from server
		if (myReqNewAppVersionThread == null) {//request new version
			myReqNewAppVersionThread = new QueryThread(myUpdateAffairId, myActionType, myQueryURL);
			myReqNewAppVersionThread.start();
		}
		
		return myUpdateAffairId;
	}
}
