/*
 * Static configuration calls for the update engine. Each one forwards to SUSController,
 * SUSMSGHandler or SUSUtils, or writes a field in SUSSingletonSetting, so the values are global
 * and affect later affairs.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

public final class SUSSetting {

    private SUSSetting() {
    }

    /**
     * Returns the maximum read back from the controller after setting it, not the argument.
     * Callers therefore see the value that actually took effect.
     */
    public static int supportConcurrentUpdateAffair(int maxConcurrentNum) {
        SUSController.setUpdateAffairConMaxNum(maxConcurrentNum);
        return SUSController.getUpdateAffairConMaxNum();
    }
    //当前在运行的任务数目
    public static int getUpdateAffairsNum() {
        return SUSMSGHandler.getUpdateAffairsNum();
    }
    //最大任务数目
    public static int getUpdateAffairsMaxNum() {
        return SUSController.getUpdateAffairConMaxNum();
    }
    //强制结束所有的更新任务
    public static void finishAllAffair() {
        SUSController.finishAllAffair();
    }
    //强制结束指定的更新任务
    public static void finishUpdateAffair(long updateAffairID) {
        // Takes an ID returned by one of the SUSSIM start methods.
        SUSMSGHandler.finishUpdateAffair(updateAffairID);
    }
    //设置是否开启补丁升级
    public static void setPatchUpdateEnableFlag(boolean bPatchUpdateEnableFlag) {
        SUSUtils.setPatchUpdateUserEnableFlag(bPatchUpdateEnableFlag);
    }
    //设置是否禁用SDK功能
    public static void setSDKDisableFlag(boolean flag) {
        SUSController.setSDKDisableByUserFlag(flag);
    }
    public static void setCheckNetworkMode(int mode, boolean isActiveNetworkFlag) {
        SUSController.setCheckNetworkMode(mode, isActiveNetworkFlag);
    }

    public static void setCustDefActivityContextEnableFlag(boolean isCustDefActivityContextEnableFlag, Context context) {
        SUSLogger.logD("setCustDefActivityContextEnableFlag entry");
        SUSController.setCustDefActivityContextEnableFlag(isCustDefActivityContextEnableFlag, context);
    }

    /**
     * Global flag shared by all affairs, stored without further checks.
     */
    public static void setUpdateOnlyWLAN(boolean bOnlyWLANFlag) {
        SUSSingletonSetting.isOnlyWLANFlag = bOnlyWLANFlag;
        SUSLogger.logD("isOnlyWLANFlag=" + bOnlyWLANFlag);
    }

    public static void setDebugModeFlag(boolean debugMode) {
        SUSController.setDebugModeFlag(debugMode);
        SUSLogger.logD("set isDebugModeFla=" + debugMode);
    }

    public static void setDevMode(int modeId) {
        SUSController.setDevMode(modeId);
    }
}
