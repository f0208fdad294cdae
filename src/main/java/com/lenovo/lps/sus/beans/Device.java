/*
 * Collects and caches device, network and locale facts in static fields, and answers network-state
 * queries for the update client. deviceInfoInit stores the first non-null Context it gets and
 * calls getDevInfo, which fills every cached field through the private helpers (display, MAC, IP,
 * DNS, network type, phone identifiers). The public network checks (detectNetwork, isWLANConnect,
 * isWiFiActive, getWLANSignalLevel) query the system on each call and share no state.
 * isActiveNetwork combines them under a mode read from SUSController. checkPermission reads
 * myContext, so getDevInfo's phone-state step depends on deviceInfoInit having stored a context
 * first.
 */
package com.lenovo.lps.sus.beans;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.utils.DeviceIdentify;
import com.lenovo.lps.sus.utils.MultiSIMDeviceInfo;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Static-only holder: the private constructor below prevents instances, and every value lives in
 * class fields.
 */
public final class Device {

    /**
     * First non-null Context given to deviceInfoInit; later calls never replace it, so any refresh
     * reuses this context.
     */
    static Context myContext= null;
    /**
     * Cached values, all null until getDevInfo runs, and each stays null when its source fails or,
     * for the phone fields, when READ_PHONE_STATE is not granted.
     */
    static String myDevdeviceId = null;
    static String myDevMAC=null;
    static String myDevdeviceSIM1Id = null;
    static String myDevdeviceSIM2Id = null;
    static String myDevAndroidId = null;
    static String myDevOSVersion = null;
    static String myDevLanguage = null;
    static String myDevCountry = null;
    static String myDevModel = null;
    static String myDevMManufacturer = null;
    static String myDevResolution = null;
    static String myDevDPI=null;
    static String myBuildVersion = null;

    static String myIMSI = null;
    static String mySIMCountryIso =null;
    static String myNetworkCountryIso =null;

    static String myDevIP = null;
    static String myNetDNS = null;
    static String myNetType = null;

    static String myTimeZoneID = null;

    private Device(){
    }

    /**
     * Checks the permission against myContext's package rather than the context argument's
     * package, so myContext must already be set.
     */
    private static boolean checkPermission(Context context, String permName) {
        PackageManager packagemanager = context.getPackageManager();
        int i = packagemanager.checkPermission(permName, myContext.getPackageName());
        return i == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when an active network exists and reports both connected and available; false when
     * there is no ConnectivityManager or no active network.
     */
    public static boolean detectNetwork(Context context)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
        boolean flag = false;
        if(connectivitymanager != null)
        {
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if(networkinfo != null){
                boolean connected = networkinfo.isConnected();
                if(connected && networkinfo.isAvailable() && networkinfo.isConnected()) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Only the first non-null context is kept, but every call with a stored context re-collects
     * all cached values.
     */
    public static void deviceInfoInit(Context context){
        if(myContext== null){
            myContext = context;
        }
        if (myContext != null){
            getDevInfo();
        }
    }

    /**
     * Returns the density bucket of the default display in dots per inch, for example 320.
     */
    private static int getDevDPI(Context context)
    {
        DisplayMetrics mDispalyMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(mDispalyMetrics);
        int mDensity = mDispalyMetrics.densityDpi;
        return mDensity;
    }



    /**
     * Returns false only when no context is stored; individual failures leave their field null
     * instead of stopping collection.
     */
    private static boolean getDevInfo()
    {
        if (myContext == null) {
            return false;
        }
        myDevResolution = getdisplayMetrics(myContext);
        myDevDPI = String.valueOf(getDevDPI(myContext));
        myDevdeviceId = DeviceIdentify.getDeviceID();
        myDevMAC = getMAC(myContext);
        myDevdeviceSIM1Id = MultiSIMDeviceInfo.getPnOrImei(myContext);
        myDevdeviceSIM2Id = "serial:"+android.os.Build.SERIAL;
        myDevAndroidId = android.provider.Settings.Secure.getString(myContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        myDevOSVersion = replaceInvalidCharacter(android.os.Build.VERSION.RELEASE);
        myDevLanguage = Locale.getDefault().getLanguage();
        myDevCountry = Locale.getDefault().getCountry();
        myDevModel = replaceInvalidCharacter(android.os.Build.MODEL);
        myDevMManufacturer = replaceInvalidCharacter(android.os.Build.MANUFACTURER);
        myBuildVersion = Build.DISPLAY;
        myDevIP = getLocalIpAddress();
        myNetDNS   = getDNS(myContext);
        // keep the DNS value only if it looks like a numeric IPv4 address
        if (myNetDNS != null && myNetDNS.contains(".")) {
            myNetDNS = myNetDNS.replace("\n", "");
            String tempStr = myNetDNS.replace(".", "");
            boolean flag = SUSUtils.isNumeric(tempStr);
            if (!flag)
                myNetDNS = null;
        } else {
            myNetDNS = null;
        }
        myNetType  = getNetworkType(myContext);
        // Any exception from the telephony calls is swallowed, leaving the three phone fields as
        // they were.
        TelephonyManager telephonymanager = (TelephonyManager)myContext.getSystemService(Context.TELEPHONY_SERVICE);
        try{
            if( checkPermission(myContext, "android.permission.READ_PHONE_STATE")){
                myIMSI = telephonymanager.getSubscriberId();
                myNetworkCountryIso = telephonymanager.getNetworkCountryIso();
                mySIMCountryIso =telephonymanager.getSimCountryIso();
            }
        }catch(Exception ex)
        {

        }

        // Uses the default time zone ID, such as "Europe/Paris", trimmed of surrounding
        // whitespace.
        myTimeZoneID = TimeZone.getDefault().getID();
        if(null != myTimeZoneID) {
            myTimeZoneID = myTimeZoneID.trim();
        }
        return true;
    }

    /**
     * Reports the screen size as "WxH" in the display's unrotated orientation. It prefers the raw
     * size from reflection and falls back to DisplayMetrics when either raw value stays 0.
     */
    private static String getdisplayMetrics(Context context) {


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );

        String displayScreen = "";
        int rotation = windowManager.getDefaultDisplay().getOrientation();
        int rawH = 0;
        int rawW = 0;
        Display display = windowManager.getDefaultDisplay();
        // raw size includes system decorations; read it by reflection where available
        try {
            // Any reflection failure leaves rawW and rawH at 0, which selects the DisplayMetrics
            // fallback below.
            Class<?> c = Class.forName("android.view.Display");
            if (c != null) {
                Method method =c.getMethod ("getRawWidth");
                if(method != null) {
                    rawW = (Integer) method.invoke(display);
                }
                method =c.getMethod ("getRawHeight");
                if(method != null) {
                    rawH = (Integer) method.invoke(display);
                }
            }
        } catch ( ClassNotFoundException ignored ) {
        } catch (SecurityException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (Exception ignored) {
        }
        // In a rotated state the current width is the natural height. For example, rawW=1280 and
        // rawH=720 at ROTATION_90 yield "720x1280".
        if ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (rawW > 0 && rawH > 0) {
                displayScreen = String.valueOf(rawW) + "x" + String.valueOf(rawH);
            } else {
                displayScreen = String.valueOf(displayMetrics.widthPixels) + "x" + String.valueOf(displayMetrics.heightPixels);
            }
        } else {
            // rotated by 90 or 270 degrees: swap the dimensions
            if (rawW > 0 && rawH > 0) {
                displayScreen = String.valueOf(rawH) + "x" + String.valueOf(rawW);
            } else {
                displayScreen = String.valueOf(displayMetrics.heightPixels) + "x" + String.valueOf(displayMetrics.widthPixels);
            }
        }
        return displayScreen;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address. It returns null when none exists or when listing the interfaces throws
     * SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface netinterface = en.nextElement();
                if(netinterface != null) {
                    Enumeration<InetAddress> enumIpAddr = netinterface.getInetAddresses();
                    if(enumIpAddr != null) {
                        while(enumIpAddr.hasMoreElements()) {
                            InetAddress inetaddress = enumIpAddr.nextElement();
                            if(inetaddress != null && !inetaddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetaddress.getHostAddress()))
                                return inetaddress.getHostAddress().toString();
                        }
                    }
                }
            }

        } catch (SocketException socketexception) {
        }
        return null;
    }

    /**
     * Returns the MAC reported by the current Wi-Fi connection info. It returns null when the
     * service or the info is missing, or when any call throws.
     */
    private static String getMAC(Context context) {
        WifiManager wifimanager = null;
        String mac = null;
        try {
            wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wifimanager == null) {
                return null;
            }

        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if(wifiinfo == null) {
            return null;
        }
        mac = wifiinfo.getMacAddress();
        } catch(Exception ex) {
            return null;
        }
        return mac;
    }

    /**
     * Possible results are "WIFI", "2G", "3G4G", "UNKNOW" and "OFFLINE". "OFFLINE" means no active
     * network or one that is not available. "UNKNOW" means an available network that is neither
     * Wi-Fi nor a connected mobile network.
     */
    private static String getNetworkType(Context context) {

        String networkType = "UNKNOW";

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if ((networkInfo != null) && networkInfo.isAvailable()) {
            int netType = networkInfo.getType();
            int netSubtype = networkInfo.getSubtype();

            if (netType == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (netType == ConnectivityManager.TYPE_MOBILE
                    && networkInfo.isConnected()) {

                // Only GPRS, EDGE and CDMA count as "2G". Every other mobile subtype, listed or
                // not, falls to "3G4G".
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "3G4G";
                        break;
                    default:
                        networkType = "3G4G";
                    }
                }

            } else {
            networkType = "OFFLINE";
        }

        return networkType;
    }

    /**
     * Maps the current Wi-Fi RSSI onto five levels, 0 to 4. Link speed is only logged.
     */
    public static int getWLANSignalLevel(Context context) {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        int iLinkSpeed = mWifiInfo.getLinkSpeed();

        int iRssi = mWifiInfo.getRssi();
        int level = WifiManager.calculateSignalLevel(iRssi, 5);

        SUSLogger.logD("WLAN level=" + level + "; speed=" + iLinkSpeed);

        return level;
    }

    /**
     * Mode 1 skips all checks and returns true. Mode 2 returns
     * SUSController.getActiveNetworkFlag() unchanged. Any other mode runs the local checks below.
     */
    public static boolean isActiveNetwork(Context context) {
        boolean flag = true;
        boolean apiResultFlag = true;
        int mCheckNetworkMode = SUSController.getCheckNetworkMode();
        if (mCheckNetworkMode == 1) {
            flag = false;
        } else if (mCheckNetworkMode == 2) {
            flag = false;
            apiResultFlag = SUSController.getActiveNetworkFlag();
        }
        if (flag) {
            if (!Device.detectNetwork(context)) {
                apiResultFlag = false;
            } else if ((Device.isWLANConnect(context) && !isWiFiActive(context))|| (Device.isWLANConnect(context) && isWiFiActive(context) && getWLANSignalLevel(context)<=0)) {
                apiResultFlag = false;
            }
        }
        return apiResultFlag;
    }

    /**
     * True when any network entry has the type name "WIFI" and is connected; any exception gives
     * false.
     */
    public static boolean isWiFiActive(Context inContext) {
        try {
            Context context = inContext.getApplicationContext();
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getTypeName().equals("WIFI")
                                && info[i].isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return false;
        }
        return false;
    }

    public static boolean isWLANConnect(Context context) {
        boolean netConnStatus = false;
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivitymanager != null) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; only the CONNECTED state counts, not
            // CONNECTING.
            NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(1);

            if(networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED){
                netConnStatus = true;
            }
        }

        return netConnStatus;
    }

    /**
     * Replaces each character outside letters, digits, space and / ( ) : , ; * + = _ . - with "?",
     * so "Moto G⁺" becomes "Moto G?". A null input throws inside the try and is returned unchanged
     * as null.
     */
    private static String replaceInvalidCharacter(String str) {
        try{
            String modify = str.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "?");
            return modify;
        }catch(Exception e){
            return str;
        }
    }

    /**
     * Runs the getprop shell command for net.dns1 and returns its text output. It returns null
     * when the command fails or prints nothing.
     */
    public static String getDNS(Context context){
        Process process = null;
        InputStream inputstream = null;
        byte[] dnsByte = new byte[256];
        String dns = null;
        try{
            process = Runtime.getRuntime().exec("getprop net.dns1");
            inputstream = process.getInputStream();
            // keep the last chunk read from the output
            int i;
            // Each read of up to 256 bytes overwrites dns, so output longer than one chunk keeps
            // only the last chunk.
            while( -1 != (i = inputstream.read(dnsByte))){
                dns = new String(dnsByte, 0, i);
            }
        }
        catch(Exception e){
        }
        finally
        {
            // The stream is closed and the process destroyed whether reading succeeded or not.
            if(inputstream != null)
            {
                try{
                    inputstream.close();
                }
                catch(IOException e1){
                }
            }
            if(process != null)
            {
                process.destroy();
            }
        }
        return dns;
    }
}
