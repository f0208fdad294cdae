/*
 * Gathers static identity data for the running app: package name, label and version from
 * PackageManager; app key and channel from manifest meta-data; and MD5 values of the package file
 * and its signature. appInfoInit must run before these fields are read. It keeps the first
 * non-null context and reruns getAppInfo on every call, overwriting the fields. Exceptions are
 * swallowed, so any field may be left null or hold its earlier value.
 */
package com.lenovo.lps.sus.beans;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lenovo.lps.sus.utils.MD5Util;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

public final class AppParams {
	static Context myContext = null;
	
	static String appName = null;
	static String appKey = null;
	
	public static String packageName = null;
	
	static String appChannel = null;
	
	static int versionCode = 0;
	static String versionName = null;
	
	static String signalFileMD5 = null;
	
	static String appFileMD5 = null;
	
	/**
	 * This stays null unless both MD5 values were obtained and SUS_PATCHUPDATE is non-empty.
	 */
	static Boolean isPatchUpdateFromXMLFlag = null;
	
	/**
	 * These are the meta-data keys read from the application's manifest bundle.
	 */
	static String mySUSAPPKEYNAME               = "SUS_APPKEY";
	static String mySUSCHANNELNAME              = "SUS_CHANNEL";
	static String mySUSSUBVERSIONTYPENAME       = "SUS_VERTYPE";
	static String mySUSPATCHUPDATEENABLENAME    = "SUS_PATCHUPDATE";
	
	private AppParams() {
	}

	/**
	 * A later context is ignored once one is stored, but every call still refreshes all fields.
	 */
	public static void appInfoInit(Context context) {
			
	    if (myContext == null) {
	    	myContext = context;
	    }
		if (myContext != null) {
		    try
		    {
			getAppInfo();
		    }
		    catch (Exception ex)
		     {
		    	
		     }
		}
	}
	
	// collect package info, manifest metadata and MD5 values
    private static boolean getAppInfo(){
        // Returns true only when both the file MD5 and the signature MD5 are non-empty;
        // appInfoInit ignores the result.
        boolean result = false;
    
        if(null != myContext)
        {
            // get app name, package name and version
            packageName = myContext.getPackageName();
            PackageManager pm = myContext.getPackageManager();
            try {
                // If the package is not found, the name and version keep their previous values.
                PackageInfo pi = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
                if(null != pi)
                {
                    ApplicationInfo applicationInfo = pi.applicationInfo;
                    appName = (String) pm.getApplicationLabel(applicationInfo).toString();	
                    versionCode = pi.versionCode;
                    versionName = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        
            // read app key, channel and patch update setting from manifest metadata
	     String releaseChannelFromXML = null;	
            String subVersionTypeFromXML = null;	
            String enablePatchUpdateFromXML = null;	
            try
	     {
                 // GET_META_DATA is needed; without it metaData is not populated.
                 ApplicationInfo appInfo = pm.getApplicationInfo(myContext.getPackageName(),PackageManager.GET_META_DATA);
                 if (appInfo != null)
                 {
                     Bundle myBundle= appInfo.metaData;
                     if (myBundle != null)
                     {
                         appKey = myBundle.getString(mySUSAPPKEYNAME);
                         releaseChannelFromXML = myBundle.getString(mySUSCHANNELNAME);
                         subVersionTypeFromXML = myBundle.getString(mySUSSUBVERSIONTYPENAME);
                         enablePatchUpdateFromXML = myBundle.getString(mySUSPATCHUPDATEENABLENAME);
                     }
                 }		
            }
	     catch (Exception ex)
	     {
		     
		 }
            // A non-empty SUS_VERTYPE overrides SUS_CHANNEL, and the result is lowercased; for
            // example, channel "Beta" with no vertype gives "beta", and vertype "Dev" gives "dev".
            appChannel = releaseChannelFromXML;
            if (null != subVersionTypeFromXML && subVersionTypeFromXML.length() > 0)
		     {
	     	appChannel = subVersionTypeFromXML;
		 }
            if (null != appChannel && appChannel.length() > 0)
		     {
                appChannel = appChannel.toLowerCase();
		 }	
            
            appFileMD5 = MD5Util.md5sum(SUSUtils.getPatchUpdateTargetPKGFile(myContext, packageName));
            SUSLogger.logD("appFileMD5="+appFileMD5);
            // If the file MD5 fails, the signature MD5 and patch flag are not recomputed and keep
            // their earlier values.
            if (null == appFileMD5 || appFileMD5.length() == 0)
            {
            	String msg = "appFileMD5 is fail!";
    		SUSLogger.logE(msg);
            }
            else
            {
            	// get signature MD5
            	signalFileMD5 = MD5Util.getSignalFileMD5(myContext, packageName);  
            	SUSLogger.logD("signMD5="+signalFileMD5);
            	if (null == signalFileMD5 || signalFileMD5.length() == 0)
            	{
            		String msg = "myAppSignalFileMD5 is fail!";
            		SUSLogger.logE(msg);
            	}
            	else
            	{
            		if (enablePatchUpdateFromXML != null && enablePatchUpdateFromXML.length() > 0)
            		{
            			// The comparison ignores case, so "YES" gives true; any other non-empty
            			// value, such as "no", gives false.
            			if ("yes".equals(enablePatchUpdateFromXML.toLowerCase()))
            			{
                       isPatchUpdateFromXMLFlag = true;
            			}
                    else
                    {
                    	isPatchUpdateFromXMLFlag = false;
                    }
            			SUSLogger.logD("ePUXML="+enablePatchUpdateFromXML+"; flag="+isPatchUpdateFromXMLFlag);
            		}
            		// Success does not depend on whether the patch flag was set.
            		result = true;
            	}            	
            }
        }
        
        return result;
    }
}
