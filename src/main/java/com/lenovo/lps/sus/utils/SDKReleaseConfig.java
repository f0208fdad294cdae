package com.lenovo.lps.sus.utils;

/**
 * Holds compile-time feature switches: the debug switch is off and four component switches are on.
 * Interface fields are implicitly public static final constants, so branches that test them can be
 * resolved at compile time.
 */
public interface SDKReleaseConfig {
	/* 是否在编译时打开PatchUpdateDebug开关 */
	final boolean PATCHUPDATEDEBUGENABLESWITCH = false; 
	
	/* 是否在编译时加入PatchUpdate组件 */
	final boolean PATCHUPDATECOMPILEENABLESWITCH = true;
	
	/* 是否在编译时加入PromptActivity组件 */
	final static boolean PROMPTACTIVITYCOMPILEENABLESWITCH = true;
	
	/* 是否在编译时增加默认NotificationActivity组件 */
	final static boolean  NOTIFICATIONACTIVITYCOMPILEENABLESWITCH = true;
	
	/* 是否在编译时增加自定义NotificationActivityCustDef组件 */
	final static boolean  CUSTDEFNOTIFICATIONACTIVITYCOMPILEENABLESWITCH = true;
}
