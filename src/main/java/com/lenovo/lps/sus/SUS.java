package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.beans.SUSSingletonSetting;

/**
 * The SDK's public entry as the app and the SDK's own parsing call it. Starting affairs and the
 * settings are SUSSIM's work; this class hands each call on to it.
 */
public final class SUS {

    private SUS() {
    }

    public static long AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
        return SUSSIM.AsyncStartVersionUpdate_IgnoreUserSettings(context);
    }

    public static boolean isVersionUpdateStarted() {
        return SUSSIM.isVersionUpdateStarted();
    }

    public static boolean getAllPromptDisableFlag() {
        return SUSSingletonSetting.getAllPromptDisableFlag();
    }

    public static void silentUpdateEnable() {
        SUSSIM.silentUpdateEnable();
    }

    public static void setInstallType(int installType) {
        SUSSIM.setInstallType(installType);
    }
}
