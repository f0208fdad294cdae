package com.lenovo.lps.sus.beans;

import com.lenovo.lps.sus.SUSListener;

/**
 * Static-only holder of process-wide settings shared by all affairs. The constructor is private
 * and the fields are public and written without synchronization.
 */
public final class SUSSingletonSetting {

	/**
	 * Stays null until a caller assigns a listener.
	 */
	public static SUSListener mySUSListener = null;
	
	// for download
	public static boolean isOnlyWLANFlag = false;
	
	private SUSSingletonSetting() {};
	
		
	// [1,2]data for prompt setting
		// -how to display's allowed or not
	public static boolean isToastPromptDisableFlag= false; 	// by default
	public static boolean isNotificationProgressDisableFlag= false; 
	public static boolean isSDKRetry2ErrorInfoActivityPromptDisableFlag= false; 
	public static boolean isAllPromptDisableFlag = false;
	public static boolean isUpdateDescribeDisableFlag = false;
	
		// -the path used to cache pkg or nosu others' files 
	public  static String userDownloadPath = null;
	
		// -the data decide has the enough space or not
	public static long userAvailableSize = 0;
	
	public static long userReservedSizeSize = 0;
	
		// -the flag to decide which error notification should be display
	public static boolean isNeedPromptFlag = false;
		
	
	//3.InstallType By User Settings
	public static int installTypeByUserSetting = 0;
	
	//4.SilentUpdateEnableFlag
	public static boolean isSilentUpdateEnableFlag = false;

	
	//[5]isCustomDefineNotificationActivityFlag
	public static boolean isCustomDefineNotificationActivityFlag = false;
	
	public static boolean getSDKRetry2ErrorInfoPromptDisableFlagByCustomer(){
		return isSDKRetry2ErrorInfoActivityPromptDisableFlag;
	}
	public static boolean getNotificationProgressDisableFlag(){
		return isNotificationProgressDisableFlag;
	}
	
	/**
	 * This getter and getOnlyWLANFlagFlag return the same flag.
	 */
	public static boolean getOnlyWLANFlag(){
		return isOnlyWLANFlag;
	}
	
	public static boolean getToastPromptDisableFlagByCustomer() {
		return isToastPromptDisableFlag;
	}
	
	public static boolean getUpdateDescribeDisableFlag() {
		return isUpdateDescribeDisableFlag;
	}
	
	public static boolean getCustomDefNotificationActivityFlag() {
		return isCustomDefineNotificationActivityFlag;
	}
	
	public static int getInstallType() {
		return installTypeByUserSetting;
	}
	
	public static boolean getNeedPromptFlag() {
		return isNeedPromptFlag;
	}
	
	public static boolean getOnlyWLANFlagFlag() {
		return isOnlyWLANFlag;
	}
	
	public static boolean getAllPromptDisableFlag() {
		return isAllPromptDisableFlag;
	}
	
	public static boolean getSilentUpdateEnableFlag() {
		return isSilentUpdateEnableFlag;
	}
	
	/**
	 * Progress notifications show only when silent update, the all-prompt switch and the progress
	 * switch are all off. Setting any one of the three to true hides them.
	 */
	public static boolean isNotificationEnable(){
		return !getSilentUpdateEnableFlag() && !getAllPromptDisableFlag() && !getNotificationProgressDisableFlag();
	}
}
