package com.lenovo.lps.sus.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 *wrapper of LenovoSystem API
 * 
 */
public final class MultiSIMDeviceInfo {
	private static final String KEYINVOCKCLASS = "android.provider.MultiSIMUtils";
	private static final String KEYINVOCKINITMETHOD = "getDefault";
	private static MultiSIMDeviceInfo instance = null;
	/**
	 * Values for the simType argument.
	 */
	public static final int GEMINISIM1 = 0;
	public static final int GEMINISIM2 = 1;

	private Object multiSIMUtils = null;

	/**
	 * private constructor of MultiSIMDeviceInfo.
	 */
	private MultiSIMDeviceInfo(final Context context) {
		// When multiSIMUtils is null, every lookup in this class returns null.
		multiSIMUtils = ReflectUtils.invokeClass(KEYINVOCKCLASS,
				KEYINVOCKINITMETHOD, new Class[] { Context.class }, context);
	}

	/**
	 * The context from the first call is kept for the life of the process, and later contexts are
	 * ignored.
	 */
	public static synchronized MultiSIMDeviceInfo getInstance(
			final Context context) {
		if (instance == null) {
			instance = new MultiSIMDeviceInfo(context);
		}
		return instance;
	}

	/**
	 * The device ID, a unique identifier composed of decimal digits
	 * corresponding to specified Subscription. Null if device ID is not
	 * available.
	 */
	public String getDeviceId(int simType) {
		return (String) invokeMethod("getDeviceId", simType);
	}
	
	/**
     * The device pn.
     */
    public String getDevicePn() {
        String pn = null;
        if (multiSIMUtils != null) {
        	pn = (String)ReflectUtils.invoke(multiSIMUtils, "getDevicePn", null);
        }
        return pn;
    }

	private Object invokeMethod(final String functionStr, final int simType) {
		Object obj = null;
		if (multiSIMUtils != null) {
			obj = ReflectUtils.invoke(multiSIMUtils, functionStr,
					new Class[] { int.class }, simType);
		}
		return obj;
	}
	/**
	 * @param context
	 * @param simType
	 * @return imei get by MultiSIM
	 */
	public static String getIMEI(Context context,int simType){
		// Falls back to TelephonyManager's getDeviceIdGemini by reflection, then to plain
		// getDeviceId. An empty string counts as missing.
		String imeiInSDK = getInstance(context).getDeviceId(simType);
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (imeiInSDK == null || imeiInSDK.length() == 0) {
			imeiInSDK = (String)ReflectUtils.invoke(manager, "getDeviceIdGemini", 
	                new Class[] {int.class}, simType);
		}
		if (imeiInSDK == null || imeiInSDK.length() == 0) {
			imeiInSDK = manager.getDeviceId();
		}
		return imeiInSDK;
	}
	
	
	
	/**
	 * whether can get pn,get pn first,if not,get imei,if failed
	 * return null
	 */
	 public static String getPnOrImei(Context context) {
		 String pn = getInstance(context).getDevicePn();
		 String result = null;
	     // PN is preferred. The "pn:" or "imei:" prefix tells the caller which source was used,
	     // and the IMEI comes from slot 0 only.
	     if (pn != null && pn.length() != 0) {
	    	 result = "pn:" + pn;
	     } else {
	          String imei = getInstance(context).getDeviceId(0);
	          if (imei != null && imei.length() != 0) {
	        	   result = "imei:" + imei;
	          }
	      }
	      return result;
	  }
}
