/*
 * Picks one device identifier and its type, holding them in static fields that the getters return.
 * Call initialDeviceIdentify first; until then, and until a source succeeds, the getters return
 * the field defaults. It tries sources in order: the SIM-slot-0 device ID from MultiSIMDeviceInfo,
 * then the build serial on Lenovo-branded builds, then the Wi-Fi MAC. The MAC comes from a
 * preferences cache or from WifiManager. If neither has it yet, a broadcast receiver retries once
 * Wi-Fi reports the enabled state.
 */
package com.lenovo.lps.sus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 设备类型的标识类
 */
public final class DeviceIdentify {

    private DeviceIdentify() {
    }


    /**
     * Preferences key in "SUS_SETTINGS" where the MAC is cached with colons removed and
     * upper-cased, so later runs reuse it without asking WifiManager.
     */
    private static final String WIFI_MAC = "SUS_MAC";

    /**
     * Set by initialDeviceIdentify and used for preferences, system services and receiver
     * registration and removal.
     */
    private static Context context;
    private static String deviceId = "000000000000";
    private static String deviceIdType = "mac";
    /**
     * Non-null only while a Wi-Fi state receiver is registered, which keeps setOnWifiListener from
     * registering a second one.
     */
    private static BroadcastReceiver wifiReceiver;

    /**
     * initialize work
     */
  public static void initialDeviceIdentify(Context ctx) {
        context = ctx;
        String imei = MultiSIMDeviceInfo.getInstance(context)
        		.getDeviceId(0);
        // A device ID made only of zeros, such as "000000000000000", matches "0+" and is treated
        // as missing.
        if (imei != null && imei.length() > 0 
        		&& !imei.matches("0+")) {
            setDeviceIdentify(imei.toUpperCase(), "imei");
        } else {
            //check Lenovo
            if (isLenovoDevice()) {
                String sn = getSN();
                SUSLogger.logD("SN: " + sn);
                // A serial equal to "unknown" in any letter case counts as absent, so the MAC path
                // is used instead.
                if (sn != null && sn.length() > 0
                        && !sn.equalsIgnoreCase("unknown")) {
                    setDeviceIdentify(sn.toUpperCase(), "sn");
                    return;
                }
            }
            // Reached by non-Lenovo builds and by Lenovo builds without a usable serial.
            setOnWifiListener();
        }
    }

    /**
     * Removes the Wifi listener that waits for the mac address to become
     * available.
     */
  public static void setOffWifiListener() {
        // Repeated calls do nothing once the receiver has been cleared; unregister failures are
        // only logged.
        if (context != null && wifiReceiver != null) {
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception ex) {
                SUSLogger.logE(ex.getMessage());
            }
            wifiReceiver = null;
        }
    }
  
    /**
     * Set Wifi Listener since the reason that the mac address is not available
     * in android unless wifi chip complete initialize.
     */
    private static void setOnWifiListener() {
    	IntentFilter mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // A listener is added only when no MAC is cached or readable now and none is registered
        // yet.
        if (!getAndSaveMac()
                && context != null && wifiReceiver == null) {

            wifiReceiver = new BroadcastReceiver() {
                public void onReceive(Context c, Intent intent) {
                    // The -1 default never equals WIFI_STATE_ENABLED, so broadcasts without the
                    // extra are ignored.
                    if (WifiManager.WIFI_STATE_ENABLED == intent
                            .getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
                        getAndSaveMac();
                        // Unregisters after the first ENABLED broadcast, whether or not a MAC was
                        // found. wifiReceiver is cleared so a later call can register again.
                        c.unregisterReceiver(this);
                        wifiReceiver = null;
                    }
                }
            };
            context.registerReceiver(wifiReceiver,
                    mIntentFilter);
        }
    }

    private static boolean getAndSaveMac() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "SUS_SETTINGS", Context.MODE_PRIVATE);
        // A cached value wins over the live one, so the identifier stays the same across runs.
        if (sharedPreferences.contains(WIFI_MAC)) {
            setDeviceIdentify(sharedPreferences.getString(WIFI_MAC,
                    deviceId), "mac");
            return true;
        } else {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String mac = info.getMacAddress();
            if (mac != null) {
                SUSLogger.logD("MAC: " + mac);
                // Example: "aa:bb:cc:dd:ee:ff" is stored as "AABBCCDDEEFF" and then read back, so
                // the reported ID matches the stored form.
                sharedPreferences.edit().putString(WIFI_MAC,
                        mac.replace(":", "").toUpperCase()).commit();
                setDeviceIdentify(sharedPreferences.getString(WIFI_MAC,
                        deviceId), "mac");
                return true;
            }
            return false;
        }
    }

    /**
     * @return String type of device identify
     */
  public static String getDeviceID() {
        return deviceId;
    }

    /**
     * @return type of device identify
     */
  public static String getDeviceIdType() {
        return deviceIdType;
    }

    /**
     * set type and ID of device to static variables.
     */
    private static void setDeviceIdentify(String id, String deviceType) {
        deviceId = id;
        deviceIdType = deviceType;
        SUSLogger.logD("DeviceType&Id is Set to: " + getDeviceIdType()
                + getDeviceID());
    }

    /**
     * @return if version is higher than 8, return serial number, otherwise null
     */
	private static String getSN() {
        // Build.SERIAL exists only from API 9; on older builds null sends the Lenovo path on to
        // the MAC.
        if (Build.VERSION.SDK_INT >= 9) {
            return Build.SERIAL;
        }
        return null;
    }

    // 判断是否为联想的设备
    private static boolean isLenovoDevice() {
        // Matches "lenovo" anywhere in the manufacturer or model name, ignoring case.
        String tmp = Build.MANUFACTURER.toLowerCase();
        if (tmp != null && tmp.contains("lenovo")) {
            return true;
        }
        tmp = Build.MODEL.toLowerCase();
        if (tmp != null && tmp.contains("lenovo")) {
            return true;
        }
        return false;
    }
}
