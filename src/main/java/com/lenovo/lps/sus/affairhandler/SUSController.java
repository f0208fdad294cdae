/*
 * Static, process-wide controller that initialises the update SDK and gates each version-update
 * request. susControllerInit picks a context, runs the device, app, UI and message-handler
 * initialisers, and then applies two optional config files. Any failure during that setup latches
 * an error that disables the SDK. versionUpdate runs that init lazily, then checks in turn
 * readiness, user disabling, single-instance and concurrency limits, network and WLAN state, and a
 * pending update. It returns a new UpdateAffair only when every check passes, and null otherwise.
 */
package com.lenovo.lps.sus.affairhandler;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.beans.AppParams;
import com.lenovo.lps.sus.beans.Device;
import com.lenovo.lps.sus.beans.SUSParams;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.beans.UpdateAffair;
import com.lenovo.lps.sus.utils.DeviceIdentify;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;
import java.util.Properties;

/**
 * 本类是SUS SDK的核心控制类
 */
public final class SUSController {
	/**
	 * These are matched case-insensitively against config file values, so "TRUE" and "True" also
	 * count.
	 */
	static final String SUSBOOLEANTRUE = "true";
	static final String SUSBOOLEANFALSE = "false";

	// 记录上下文信息
	private static Context myContext = null;

	/**
	 * A user-set switch that is checked separately from readiness, so disabling by the user does
	 * not affect isSDKReadyFlag.
	 */
	private static boolean isSDKDisableByUserFlag = false; // 默认允许查询升级信息
	private static boolean isSDKInitFlag = false; // 默认SDK初始化未成功
	/**
	 * Set when initialisation fails. Together with the init and disable flags it decides
	 * isSDKReadyFlag.
	 */
	private static boolean isSDKErrorFlag = false; // 默认无错误
	private static boolean isSDKDisableFlag = false; // 默认启用

	/**
	 * Kept within 1..199 by setUpdateAffairConMaxNum, and versionUpdate compares the live affair
	 * count against it.
	 */
	private static int updateAffairConMaxNum = 1; // 默认最多1个升级事务

	private static boolean isCustDefActivityContextEnableFlag = false; // 默认禁用
	private static Context custDefActivityContext = null;

	/**
	 * A value of 0 means no valid mode was set. Only 1 or 2 are stored, and bActiveNetworkFlag is
	 * cleared whenever the mode is 0.
	 */
	private static int nCheckNetworkMode = 0;
	private static boolean bActiveNetworkFlag = false;

	private static NotificationManager myNotificationManager = null;

	private SUSController() {
	}

	/**
	 * Return the system service NotificationManager to control status bar
	 * notifications.
	 * 
	 * @return NotificationManager.
	 */
	public static NotificationManager getNotificationManager() {
		// The manager is fetched lazily from the stored context and then cached. Before init sets
		// a context, this returns null.
		if (myNotificationManager == null && myContext != null) {
			myNotificationManager = (NotificationManager) myContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return myNotificationManager;
	}

	// 关闭全部升级服务的消息处理事务
	public static void finishAllAffair() {
		SUSUtils.dismissInfoPromptActivity();
		SUSMSGHandler.finishAllAffair();
		DeviceIdentify.setOffWifiListener();
	}

	// 关闭所有单例模式的升级事务
	public static void finishAllSingleInstanceAffair() {
		SUSLogger.logD("SUSController finishAllSingleInstanceAffair entry");
		SUSUtils.dismissInfoPromptActivity();
		SUSMSGHandler.finishAllSingleInstanceAffair();
		DeviceIdentify.setOffWifiListener();
	}

	public static boolean getActiveNetworkFlag() {
		return bActiveNetworkFlag;
	}

	public static int getCheckNetworkMode() {
		return nCheckNetworkMode;
	}

	// 本类作用：获取升级服务的上下文
	public static Context getContext() {
		return myContext;
	}

	// 本类功能：获取是否启用自定义Activity上下文的标记
	public static boolean getCustDefActivityContextEnableFlag() {
		return isCustDefActivityContextEnableFlag;
	}

	// 本类功能：记录是否设置禁止查询升级信息标记
	public static boolean getSDKDisableByUserFlag() {
		return isSDKDisableByUserFlag;
	}

	public static int getUpdateAffairConMaxNum() {
		return updateAffairConMaxNum;
	}

	// 本类作用：判断SDK是否已经初始化
	public static boolean isSDKInitFlag() {
		return isSDKInitFlag;
	}

	public static boolean isSDKReadyFlag() {
		// Ready means init has run, no error was found and the SDK is not disabled. An init that
		// failed therefore leaves isSDKInitFlag true but ready false.
		return isSDKInitFlag && !isSDKErrorFlag && !isSDKDisableFlag;
	}

	/**
	 * 设置网络状态变化的检测方式（1或2，其它值视为无效并置为0）以及活动网络标记。
	 */
	public static void setCheckNetworkMode(int nCheckNetworkMode,
			boolean bActiveNetworkFlag) {
		// Out-of-range modes reset both values, so a call (5, true) stores mode 0 with flag false.
		// The log line prints the arguments, so it shows 5 and true.
		if (nCheckNetworkMode < 1
				|| nCheckNetworkMode > 2) {
			SUSController.nCheckNetworkMode = 0;
			SUSController.bActiveNetworkFlag = false;
		} else {
			SUSController.nCheckNetworkMode = nCheckNetworkMode;
			SUSController.bActiveNetworkFlag = bActiveNetworkFlag;
		}

		SUSLogger.logD("CheckNetworkMode mode=" + nCheckNetworkMode + "; flag="
				+ bActiveNetworkFlag);
	}

	// 本类功能：设置是否启用自定义Activity上下文
	public static void setCustDefActivityContextEnableFlag(boolean flag,
			Context context) {
		isCustDefActivityContextEnableFlag = flag;
		// The context is kept only while the flag is on. Turning the flag off drops it, and
		// susControllerInit then falls back to the application context.
		if (isCustDefActivityContextEnableFlag) {
			custDefActivityContext = context;
		} else {
			custDefActivityContext = null;
		}

		SUSLogger.logD("isCustDefActivityContextEnableFlag="
				+ isCustDefActivityContextEnableFlag + "; context="
				+ custDefActivityContext);
	}

	/**
	 * 设置开启调试模式开关
	 * 
	 * @param debugModeFlag
	 *            <b>true</b> 开启 <br/>
	 *            <b>false</b> 禁止
	 */
	public static void setDebugModeFlag(boolean debugModeFlag) {
		SUSLogger.setLoggerEnableFlag(debugModeFlag);
	}

	/**
	 * 设置开发模式
	 * 
	 * @param devMode
	 *            开发模式ID
	 */
	public static void setDevMode(int devMode) {
		SUSUtils.setDevMode(devMode);
	}

	// 本类功能：记录是否设置禁止查询升级信息标记
	public static void setSDKDisableByUserFlag(boolean flag) {
		isSDKDisableByUserFlag = flag;

		SUSLogger.logD("isSDKDisableByUserFlag=" + flag);
	}

	public static void setUpdateAffairConMaxNum(int conMaxNum) {
		// Values outside 1..199 fall back to 1. For example, 0 or 200 becomes 1, while 50 stays
		// 50.
		if (conMaxNum < 1 || conMaxNum >= 200) {
			updateAffairConMaxNum = 1;
		} else {
			updateAffairConMaxNum = conMaxNum;
		}

		SUSLogger.logD("updateAffairConMaxNum=" + updateAffairConMaxNum);
	}

	// SUS SDK框架初始化函数
	public static void susControllerInit(Context context) {
		SUSLogger.logD("SUS SDK version=2.1.0");

		// With the custom flag on, the custom Activity context is used as stored, even if it is
		// null, and the argument is ignored. Otherwise the application context is used, and a null
		// argument leaves any previously stored context in place.
		if (getCustDefActivityContextEnableFlag()) {
			myContext = custDefActivityContext;

			SUSLogger.logD("context=" + context);
		} else {
			if (context != null) {
				myContext = context.getApplicationContext();
			}

			SUSLogger.logD("AppContext=" + myContext);
		}

		// A null context skips all initialisers and marks an error.
		if (null != myContext) {
			isSDKErrorFlag = false;

			try {
				DeviceIdentify.initialDeviceIdentify(myContext);
				AppParams.appInfoInit(myContext);
				SUSUIController.susUICtrlInit(myContext);
				Device.deviceInfoInit(myContext);
			} catch (Exception e) {
				isSDKErrorFlag = true;
				SUSLogger.logD("susControllerInit error=" + e);
			}
			// The message handler initialiser runs even when an earlier initialiser threw. A false
			// result from it also counts as an error.
			boolean successFlag = SUSMSGHandler.updateAffairControllerInit(myContext);
			isSDKErrorFlag = isSDKErrorFlag || !successFlag;
		} else {
			isSDKErrorFlag = true;
		}

		// An error latches the disable flag, which makes isSDKReadyFlag false even though
		// isSDKInitFlag is set below.
		if (isSDKErrorFlag) {
			isSDKDisableFlag = true;
		}
		
        // Any exception while locating or reading the config files is swallowed, so initialisation
        // still completes.
        try {
            // 读取应用私有目录中的配置文件 (the shared SD card is open to every app)
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Both paths sit under the app's files directory. The package-specific file is
                // applied second, so for any key set in both files, its value wins.
                File file = myContext.getFilesDir();
                String allSUSCFGFile = file.getParent() + "/" + file.getName()
                        + "/sussdk2.0_configfile.dat";
                // 执行SUS SDK通用配置参数的相关配置
                executeSUSConfigFileSetting(context, allSUSCFGFile);

                String myAppSUSCfgFile = file.getParent() + "/"
                        + file.getName() + "/" + myContext.getPackageName()
                        + "/sussdk2.0_configfile.dat";
                // 执行当前App应用中的SUS SDK配置参数的相关配置
                executeSUSConfigFileSetting(context, myAppSUSCfgFile);
            }
        } catch (Exception e) {
        }

		// This is set even after an error, so versionUpdate does not retry initialisation.
		// Readiness is reported by isSDKReadyFlag instead.
		isSDKInitFlag = true;
	}

	// 执行SUS SDK配置参数的相关配置
	private static void executeSUSConfigFileSetting(Context context, String fileName) {
		// If loadConfig returns null, nothing is changed.
		final Properties myProperties = SUSUtils.loadConfig(context, fileName);
		if (null != myProperties) {
			final String cfgTestModeFlag = (String) myProperties
					.get("testModeEnableFlag");
			final String cfgDebugModeFlag = (String) myProperties
					.get("debugModeEnableFlag");
			final String cfgPatchUpdateFlag = (String) myProperties
					.get("patchUpdateEnableFlag");
			final String cfgDisableSUSSDKFlag = (String) myProperties
					.get("SUSSDKDisableFlag");

			SUSLogger.logD("executeSUSConfigFileSetting entry, fileName=" + fileName);

			// Each key accepts only "true" or "false", ignoring case. A missing key or any other
			// value leaves the current setting untouched.
			if (SUSBOOLEANTRUE.equalsIgnoreCase(cfgTestModeFlag)) {
				SUSUtils.setTestModeEnableFlag(true);
			} else if (SUSBOOLEANFALSE.equalsIgnoreCase(cfgTestModeFlag)) {
				SUSUtils.setTestModeEnableFlag(false);
			}

			if (SUSBOOLEANTRUE.equalsIgnoreCase(cfgDebugModeFlag)) {
				SUSSetting.setDebugModeFlag(true);
			} else if (SUSBOOLEANFALSE.equalsIgnoreCase(cfgDebugModeFlag)) {
				SUSSetting.setDebugModeFlag(false);
			}

			if (SUSBOOLEANTRUE.equalsIgnoreCase(cfgPatchUpdateFlag)) {
				SUSSetting.setPatchUpdateEnableFlag(true);
			} else if (SUSBOOLEANFALSE.equalsIgnoreCase(cfgPatchUpdateFlag)) {
				SUSSetting.setPatchUpdateEnableFlag(false);
			}

			// 设置禁止SDK更新功能
			if (SUSBOOLEANTRUE.equalsIgnoreCase(cfgDisableSUSSDKFlag)) {
				SUSSetting.setSDKDisableFlag(true);
			} else if (SUSBOOLEANFALSE.equalsIgnoreCase(cfgDisableSUSSDKFlag)) {
				SUSSetting.setSDKDisableFlag(false);
			}

			SUSLogger.logD("executeSUSConfigFileSetting exit, fileName=" + fileName);
		}
	}

	// 本类作用：控制UpdateAffair版本升级控制事务
	public static UpdateAffair versionUpdate(Context context, SUSListener listener,
			SUSParams susparams) {
		// Each check runs only while bExeFlag is still true. The first failing check therefore
		// stops the rest, and the method returns null.
		boolean bExeFlag = true; // 过滤升级事务
		long currentUpdateAffairId = -1;
		UpdateAffair updateAffair = null;

		// 过滤升级事务
		if (context == null || susparams == null) {
			bExeFlag = false;
			SUSLogger.logD("invalid params=" + susparams);
		}
		// 检查SUSSDK是否初始化
		if (bExeFlag) {
			// The first call lazily initialises the SDK with the caller's context.
			if (!isSDKInitFlag()) {
				susControllerInit(context);
			}
			if (!isSDKReadyFlag()) {
				bExeFlag = false;
				SUSLogger.logD("SDKReadyFlag=" + isSDKReadyFlag());
			}
		}
		// 检测是否允许查询升级信息
		if (bExeFlag) {
			if (getSDKDisableByUserFlag()) {
				bExeFlag = false;
				SUSLogger.logD("abort! bSDKDisableByUserFlag="
						+ getSDKDisableByUserFlag());
			}
		}
		// 检测是否允许单例模式的升级
		if (bExeFlag) {
			// When a single-instance affair already exists, another single-instance request is
			// rejected.
			if (susparams.myBSignalInstanceModeFlag
					&& SUSMSGHandler.hasSingleInstanceAffair()) {
				bExeFlag = false;
				SUSLogger.logD("SingleInstanceAffairNum=1");
			}
		}
		// 检测升级事务的数量
		if (bExeFlag) {
			if (SUSMSGHandler.getUpdateAffairsNum() >= getUpdateAffairConMaxNum()) {
				bExeFlag = false;
				SUSLogger.logD("AffairsNum>=MaxNum");
			}
		}

		// 验证完毕后，开始执行升级任务
		if (bExeFlag) {
			// 分配升级事务ID
			if (0L >= susparams.myUpdateAffairID) {
				susparams.myUpdateAffairID = SUSUtils.getNewUpdateAffairID();
			}

			currentUpdateAffairId = susparams.myUpdateAffairID;
			// 检测活动网络是否可用
			if (susparams.myBCheckActiveNetworkFlag
					&& !Device.isActiveNetwork(context)) {
				bExeFlag = false;

				SUSUIController.showToastnetworkUnavailable(currentUpdateAffairId,
						listener, false, susparams.myBShowPromptFlag);

				// 通知监听器
				SUSMSGHandler.onUpdateNotificationByListener(-1,
						SUSSingletonSetting.mySUSListener,
						EventType.SUS_FAIL_NETWORKUNAVAILABLE,
						"Network unavailable!", null);
			}
		}
		// 检测WLAN是否可用
		if (bExeFlag) {
			// 提示用户打开WLAN功能
			if ((susparams.myBCheckOnlyWLANFlag)
					&& (SUSSingletonSetting.getOnlyWLANFlagFlag())
					&& !Device.isWLANConnect(context)) {
				bExeFlag = false;

				SUSUIController.showToastOnlyWLANPromption(currentUpdateAffairId,
						listener, false, susparams.myBShowPromptFlag);

				// 通知监听器
				SUSMSGHandler
						.onUpdateNotificationByListener(
								-1,
								SUSSingletonSetting.mySUSListener,
								EventType.SUS_FAIL_NOWLANCONNECTED,
								"Please open the WLAN!", null);
			}
		}

		// 检测是否默认挂起升级事务
		if (bExeFlag) {
			// When this check is requested and a version update has already started, the new
			// request is reported as pending instead of being run.
			if (susparams.myBCheckUpdateAffairsConNumFlag
					&& (SUSMSGHandler
							.isVersionUpdateStarted(false))) {
				bExeFlag = false;

				SUSUIController.showInfoPromptActivityAsUpdatePengding(
						currentUpdateAffairId, listener, false,
						susparams.myBShowPromptFlag);

				// 通知监听器
				SUSMSGHandler.onUpdateNotificationByListener(-1,
						SUSSingletonSetting.mySUSListener,
						EventType.SUS_WARNING_PENDING, "Update pengding!", null);
			}
		}
		// An UpdateAffair is created only after every check has passed.
		if (bExeFlag) {
			updateAffair = new UpdateAffair(listener, susparams);
		}

		return updateAffair;
	}

}
