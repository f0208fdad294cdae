/*
 * Static entry points that start update, query, download and install jobs ("affairs") and store
 * global options. Each start method checks its arguments. On bad input it reports
 * SUS_FAIL_INVALIDPARAM to the listener held in SUSSingletonSetting and returns -1. Otherwise it
 * sets the shared prompt flag, builds an SUSParams from a startup type plus the current download
 * path, size and install-type settings, has SUSController.versionUpdate build the affair, and
 * returns the ID from SUSMSGHandler.startUpdateAffair. Settings are read when each job starts, so
 * setters such as setSUSListener and setDownloadPath must run before the start call they should
 * affect.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.affairhandler.TestSUSServerThread;
import com.lenovo.lps.sus.beans.Device;
import com.lenovo.lps.sus.beans.SUSParams;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.beans.UpdateAffair;
import com.lenovo.lps.sus.beans.UpdateAffairStartupType;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;
import com.lenovo.lps.sus.utils.UpdateAffairUtils;

public final class SUSSIM {
    /**
     * Time in milliseconds of the last background WLAN query that passed the 30-minute throttle.
     * It starts at 0, so the first call's difference far exceeds 30 minutes and the query goes
     * ahead.
     */
    private static long queryByAppBGlastcallfunctiontime = 0;

    private SUSSIM() {
    }

    /**
     * Starts an update with the user-settings startup type and prompts turned off. No package
     * name, app key or channel is passed, and the version is 0.
     */
    public static long AsyncStartVersionUpdate(Context context) {
        SUSLogger.logD("AsyncStartVersionUpdate entry");
        // Stays -1 when the context is null, so -1 is the caller's sign that no affair was
        // started.
        long updateAffairID = -1;
        if(null == context) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            // This flag is a single global, so every start call overwrites the value left by the
            // previous one, even while that earlier affair still runs.
            SUSSingletonSetting.isNeedPromptFlag = false;//不用弹框
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS, false, null, null, 0, null,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, null, null, null, SUSSingletonSetting.getInstallType(),
                    true, true, true, true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            // The returned ID is what SUSSetting.finishUpdateAffair later takes to stop this
            // affair.
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);//进入流程
        }
        return updateAffairID;
    }

    /**
     * Same as AsyncStartVersionUpdate except for three things: the ignore-user-settings startup
     * type, prompts turned on, and true as the third SUSParams argument.
     */
    public static long AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
        SUSLogger.logD("AsyncStartVersionUpdate_IgnoreUserSettings entry");
        long updateAffairID = -1;
        if(null == context) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = true;//需要弹窗
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS, true, null, null, 0, null,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, null, null, null, SUSSingletonSetting.getInstallType(),
                    true, true, true, true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }

        return updateAffairID;
    }

    /**
     * Targets the app by appKey rather than package name. A negative versionCode is rejected but 0
     * is accepted. channelKey is not checked and may be null.
     */
    public static long AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode, String channelKey) {
        SUSLogger.logD("AsyncStartVersionUpdateByAppKey entry");
        long updateAffairID = -1;
        // Any one failed check takes this branch. For example, a valid context and appKey with
        // versionCode -1 still reports invalid parameters and returns -1.
        if(null == context || null == appKey || versionCode < 0) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = true;//弹框
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS, true, null, appKey, versionCode, channelKey,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, null, null, null, SUSSingletonSetting.getInstallType(),
                    true, true, true, true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }
        return updateAffairID;
    }

    /**
     * Same flow as the appKey variant, but packageName fills the fourth SUSParams slot and the
     * appKey slot stays null.
     */
    public static long AsyncStartVersionUpdateByPackageName(Context context, String packageName, int versionCode, String channelKey) {
        SUSLogger.logD("AsyncStartVersionUpdateByPackageName entry");
        long updateAffairID = -1;
        if(null == context || null == packageName || versionCode < 0) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = true;//弹窗
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS, true, packageName, null, versionCode, channelKey,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, null, null, null, SUSSingletonSetting.getInstallType(),
                    true, true, true, true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }
        return updateAffairID;
    }

    /**
     * Query-only variant. Unlike the other start methods, it passes false, false, true as the
     * first three trailing flags, and it turns prompts off.
     */
    public static long AsyncQueryLatestVersionByPackageName(Context context, String packageName, int versionCode, String channelKey) {
        SUSLogger.logD("AsyncQueryLatestVersionByPackageName entry");
        long updateAffairID = -1;
        if(null == context || null == packageName || versionCode < 0) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = false;//False 表示进入静默流程
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                    true, packageName, null, versionCode, channelKey,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize,
                    null, null, 0, null, null, null, null,
                    null, null, SUSSingletonSetting.getInstallType(),
                    //传参决定是只检查更新、静默下载还是静默安装
                    false, false, true,
                    true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }
        return updateAffairID;
    }

    /**
     * Background query variant. When bAllowDelayFlag is true, two early exits can skip the server
     * query entirely. In both cases a synthesized "latest version" response goes to the listener
     * instead.
     */
    public static long AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN(Context context, String packageName, int versionCode, String channelKey, boolean bAllowDelayFlag) {
        SUSLogger.logD("AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN entry");
        long updateAffairID = -1;
        if(null == context || null == packageName || versionCode < 0) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = false;//不需要任何弹窗及Toast
            // With bAllowDelayFlag false, neither shortcut applies and the throttle timestamp is
            // left untouched.
            if(bAllowDelayFlag) {
                //WLAN信号级别为0或1，或距上次查询不超过30分钟时，不发起查询，直接返回已是最新版本的QUERY_RESP消息
                if(Device.isWLANConnect(context) &&
                        (Device.getWLANSignalLevel(context) <= 1)) {
                    String responeInfo = SUSUtils.generateLatestVersionByJSON();
                    // The listener receives affair ID -100 with a QUERY_RESP event, while the
                    // method itself returns -1. Callers must therefore tell this case apart
                    // through the listener, not the return value.
                    SUSMSGHandler.onUpdateNotificationByListener(-100L, SUSSingletonSetting.mySUSListener,
                            EventType.SUS_QUERY_RESP, responeInfo, UpdateAffairUtils.getQueryResultExtObjectByStr(responeInfo));
                    return updateAffairID;
                }

                long currenttime = System.currentTimeMillis();
                // 1800000 ms is 30 minutes. If the last accepted query was at T, a call at T+20
                // min gives 1200000, which is within the limit, so it short-circuits. A call at
                // T+31 min gives 1860000 and proceeds.
                if(currenttime - queryByAppBGlastcallfunctiontime <= 1800000L) {
                    String responeInfo = SUSUtils.generateLatestVersionByJSON();
                    SUSMSGHandler.onUpdateNotificationByListener(-100L, SUSSingletonSetting.mySUSListener,
                            EventType.SUS_QUERY_RESP, responeInfo, UpdateAffairUtils.getQueryResultExtObjectByStr(responeInfo));
                    return updateAffairID;
                }

                // Recorded only when a query passes both checks and before the affair starts.
                // Rejected calls do not extend the window, but a started query that later fails
                // still blocks queries for 30 minutes.
                queryByAppBGlastcallfunctiontime = currenttime;
            }

            // Differs from AsyncQueryLatestVersionByPackageName in two places: it passes false as
            // the third argument, and it forwards bAllowDelayFlag in the eighth slot.
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                    false, packageName, null, versionCode, channelKey,
                    bAllowDelayFlag, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize,
                    null, null, 0, null, null, null, null,
                    null, null, SUSSingletonSetting.getInstallType(),
                    //传参决定是只检查更新、静默下载还是静默安装
                    false, false, true,
                    true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }
        return updateAffairID;
    }


    /**
     * 通用下载
     * @return 返回AffairID
     */
    public static long downloadApp(Context context, Object downloadObject) {
        // The download target is passed through as an untyped Object in the eighth-from-last
        // SUSParams slot. Only null is rejected here; any other check of its contents happens
        // later in the affair.
        SUSLogger.logD("downloadAppExt entry");
        long updateAffairID = -1;
        if (null == context || null == downloadObject) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = false;
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL, true, null, null, 0, null,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, downloadObject, null, null, SUSSingletonSetting.getInstallType(),
                    true, false, true, true, true
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);//流程启动
        }
        return updateAffairID;
    }

    /**
     * Installs a file already on disk, given by path2FileName in the path slot. The trailing flags
     * are false, true, false, false, false.
     */
    public static long installApp(Context context, String path2FileName) {
        SUSLogger.logD("installAppExt entry");
        long updateAffairID = -1;
        // This is the only start method that validates the install type. It rejects the job unless
        // getInstallType() is in 0 to 4 inclusive; for example, 5 reports invalid parameters and
        // returns -1.
        if(null == context || null == path2FileName
                || SUSSingletonSetting.getInstallType() < 0 || 4 < SUSSingletonSetting.getInstallType()) {
            SUSMSGHandler.onUpdateNotificationByListener(updateAffairID, SUSSingletonSetting.mySUSListener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else{
            SUSSingletonSetting.isNeedPromptFlag = false;
            SUSParams mySUSParams = new SUSParams(
                    true, UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP, false, null, null, 0, null,
                    false, SUSSingletonSetting.userDownloadPath, SUSSingletonSetting.userAvailableSize, SUSSingletonSetting.userReservedSizeSize, null, null, 0, null, null, null, null, path2FileName, null, SUSSingletonSetting.getInstallType(),
                    false, true, false, false, false
            );
            //构建updateAffair
            UpdateAffair myUpdateAffair = SUSController.versionUpdate(context, SUSSingletonSetting.mySUSListener, mySUSParams);
            updateAffairID = SUSMSGHandler.startUpdateAffair(myUpdateAffair);
        }
        return updateAffairID;
    }

    /**
     * The listener is read on each start call and on each invalid-parameter report. Set it first,
     * or earlier failures go to whatever listener was stored before.
     */
    public static void setSUSListener(SUSListener susListener) {
        SUSSingletonSetting.mySUSListener = susListener;
    }

    public static boolean isVersionUpdateStarted(){
        return SUSMSGHandler.isVersionUpdateStarted(false);
    }

    /**
     * Ends only the affairs SUSController treats as single-instance. SUSSetting.finishAllAffair is
     * the call that ends every affair.
     */
    public static void finish() {
        SUSController.finishAllSingleInstanceAffair();
    }

    /**
     * These three values are copied into every SUSParams built after this call. Affairs that were
     * already started keep the values they were built with.
     */
    public static void setDownloadPath(String downloadPath, long availableSize, long reservedSize) {
        SUSSingletonSetting.userDownloadPath = downloadPath;
        SUSSingletonSetting.userAvailableSize = availableSize;
        SUSSingletonSetting.userReservedSizeSize = reservedSize;
        SUSLogger.logD("user setDownloadPath downloadPath=" + downloadPath + "; availableSize=" + availableSize + "; reservedSize=" + reservedSize);
    }

    /**
     * A stored user path wins. Otherwise the path is generated anew on each call from the
     * controller's context and is not cached here.
     */
    public static String getDownloadPath() {
        String downloadPath;
        if(null != SUSSingletonSetting.userDownloadPath) {
            downloadPath = SUSSingletonSetting.userDownloadPath;
        } else {
            downloadPath = SUSUtils.generateStoragePath(SUSController.getContext());//动态获取的应用存储目录
        }

        SUSLogger.logD("user getDownloadPath downloadPath=" + downloadPath);
        return downloadPath;
    }

    /**
     * Stored in installTypeByUserSetting, while the start methods read getInstallType().
     */
    public static void setInstallType(int installType) {
        SUSSingletonSetting.installTypeByUserSetting = installType;
        SUSLogger.logD("installType=" + SUSSingletonSetting.installTypeByUserSetting);
    }
    //提供用户设置开关
    public static void setUserSettingsEnableFlag(boolean userSettingsEnableFlag) {
        SUSLogger.logD("setUserSettingsEnableFlag entry");
        SUSUtils.setUserSettingsEnableFlag(userSettingsEnableFlag);
    }

    /**
     * Like the other flag setters below, this writes one global field in SUSSingletonSetting that
     * every affair shares.
     */
    public static void setAllPromptDisableFlag(boolean flag) {
        SUSSingletonSetting.isAllPromptDisableFlag = flag;
        SUSLogger.logD("isAllPromptDisableFlag=" + flag);
    }

    /**
     * 用户自定义弹窗
     */
    public static void setCustomDefNotificationActivityFlag(boolean isCustomDefFlag) {
        SUSSingletonSetting.isCustomDefineNotificationActivityFlag = isCustomDefFlag;
        SUSLogger.logD("isCustomDefineNotificationActivityFlag=" + isCustomDefFlag);
    }

    /**
     * 是否关闭错误提示窗口
     */
    public static void setSDKRetry2ErrorInfoActivityPromptDisableFlag(boolean flag) {
        SUSSingletonSetting.isSDKRetry2ErrorInfoActivityPromptDisableFlag = flag;
        SUSLogger.logD("isSDKRetry2ErrorInfoActivityPromptDisableFlag=" + flag);
    }

    public static void setNotificationProgressDisableFlag(boolean flag) {
        SUSSingletonSetting.isNotificationProgressDisableFlag = flag;
        SUSLogger.logD("isNotificationProgressDisableFlag=" + flag);
    }

    public static void setSDKToastPromptDisableFlag(boolean flag) {
        SUSSingletonSetting.isToastPromptDisableFlag = flag;
        SUSLogger.logD("isToastPromptDisableFlag=" + flag);
    }

    public static void setUpdateDescribeDisableFlag(boolean flag) {
        SUSSingletonSetting.isUpdateDescribeDisableFlag = flag;
        SUSLogger.logD("isUpdateDescribeDisableFlag=" + flag);
    }

    /**
     * One-way switch. No method here sets the flag back to false.
     */
    public static void silentUpdateEnable() {
        SUSSingletonSetting.isSilentUpdateEnableFlag = true;
        SUSLogger.logD("isSilentUpdateEnableFlag=true");
    }

    /**
     * The test runs on its own thread. The ID is read right after start(), so this returns without
     * waiting for the test to finish, and it returns 0 if no ID was obtained.
     */
    public static long testSUSServer(Context context) {
        SUSLogger.logD("testSUSServer entry");
        long testSUSServerID = 0;
        TestSUSServerThread testSUSServerThread = new TestSUSServerThread();
        if(null != testSUSServerThread) {
            testSUSServerThread.start();
            testSUSServerID = testSUSServerThread.getTestSUSServerId();
        }
        return testSUSServerID;
    }
}
