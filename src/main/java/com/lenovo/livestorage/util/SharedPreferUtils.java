/*
 * Keeps app settings as key/value pairs in one private SharedPreferences file named by
 * MY_PREFERENCE. Private typed helpers each open the file, read or change one key, and commit
 * synchronously. Public methods build each key from a fixed prefix, and per-device values append a
 * device UUID to that prefix, so every device gets its own entry. First-time flags read true until
 * a disable or set method writes false. The last-submit-upload date takes its UUID from the
 * application's current ServerInfo instead of a parameter. The overloads that take a preference
 * argument read and write a file the caller names.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.ServerInfo;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferUtils {
    /**
     * Name of the private file used by every helper that has no preference argument, so all public
     * methods share this one file.
     */
    private static final String MY_PREFERENCE = "lenovo_pre";

    private static final String FIRST_USE = "first_use";
    private static final String PREFS_DATA_ACQUISITION = "data_acquisition";
    private static final String PREFS_FIRST_AGREE_DATA_ACQUISITION = "first_agree_data_acquisition";
    /**
     * Used as a complete key by saveLastLoginDevice and getLastLoginDevice, so nothing is appended
     * to it and only one last device is kept.
     */
    private static final String LAST_LOGIN_DEVICE = "last_login_device_";
    /**
     * Prefix joined with the current server's UUID; for a server UUID "abc" the key becomes
     * upload_date_abc, giving one date per server.
     */
    private static final String LAST_SUBMIT_UPLOAD_DATE = "upload_date_";
    private static final String PASSWORD_FOR_DEVICE = "ps_";
    private static final String PASSWORD_FOR_PRIVATE_SPACE_IF_REMBER = "private_space_password_if_rember_";
    private static final String PASSWORD_FOR_PRIVATE_SPACE = "private_space_password_";
    private static final String FIRST_OPEN_PAGE_HOME = "first_open_page_home";

    //下一次逻辑自动上传的时间
    private static final String PREFS_LAST_TIME = "recent_upload_device_next_time";

    /**
     * Single global key for the scene filter set, not tied to a device.
     */
    private static final String PREFS_FILTER_SCENE = "prefs_filter_scene";

    /**
     * Public prefix; get and setNewestUpdateTime append the device UUID to it.
     */
    public static final String PREFS_NEWEST_UPDATE_TIME = "prefs_newest_update_time";


    /**
     * Public guide keys are passed whole to isFirstGuideCling and setGuideCling, which add no
     * prefix.
     */
    public static final String PREFS_GUIDE_FIRST_HOME_SCROLLLEFT = "prefs_guide_first_home_scrollleft";
    public static final String PREFS_GUIDE_FIRST_HOME_BACKUP = "prefs_guide_first_home_backup";

    /**
     * Flags are stored under these string values, not the constant names, so renaming a constant
     * keeps saved state but editing a string makes that guide read as first time again.
     */
    public static final String PREFS_GUIDE_FIRST_MOVE_UP_BACKUP = "prefs_guide_first_home_content";
    public static final String PREFS_GUIDE_FIRST_PICTURE_FILTER = "prefs_guide_first_image_filter";
    public static final String PREFS_GUIDE_FIRST_NEW_PRIVATE_SPACE = "prefs_guide_first_menu_scrollright";


    /**
     * Whole keys for setSortType and getSortType, one saved sort choice per file category.
     */
    public static final String PREFS_SORT_ALLFILE = "prefs_sort_allfile";
    public static final String PREFS_SORT_DOC = "prefs_sort_doc";
    public static final String PREFS_SORT_MUSIC = "prefs_sort_music";
    public static final String PREFS_SORT_VIDEO = "prefs_sort_video";
    public static final String PREFS_SORT_PICTURE = "prefs_sort_picture";

    private static final String PREFS_BACK_UP_TO_PRIVATE_SPACE = "back_up_to_private_space";
    private static final String PREFS_DELETE_AFTER_BACKUP_AUTO = "delete_after_backup_auto";

    private static final String PREFS_AUTH_MESSAGE_ID = "auth_message_id";

    /**
     * A null set is stored as an empty HashSet, so after a null write the key exists and
     * getStringSet returns that empty set instead of the caller's default.
     */
    private static void setStringSet(Context context, String key, Set<String> set) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (set != null) {
            editor.putStringSet(key, set);
        } else {
            editor.putStringSet(key, new HashSet<String>());
        }
        // commit writes to disk before returning, so the value is persisted once this method ends,
        // at the cost of blocking the calling thread.
        editor.commit();
    }

    /**
     * The default is returned only when the key is absent; a set read from SharedPreferences must
     * be copied before it is changed, as setAuthMessage does.
     */
    private static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getStringSet(key, defValue);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(Context context, String key, String def) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    private static void setInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(Context context, String key, int def) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getInt(key, def);
    }

    /**
     * The boxed value is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    private static void setBoolean(Context context, String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Public wrappers that return boolean unbox this result; their non-null defaults keep that
     * from failing.
     */
    private static Boolean getBoolean(Context context, String key, Boolean def) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, def);
    }

    private static void setLong(Context context, String key, long value) {

        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static long getLong(Context context, String key, long def) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getLong(key, def);
    }

    /**
     * After removal every getter returns its default, for example "" from getLoginPassword.
     */
    private static void removeKey(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Same behaviour as the helpers above, but against the preferences file named by preference.
     */
    private static void setString(Context context, String key, String value, String preference) {
        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(Context context, String key, String def, String preference) {
        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    private static void setInt(Context context, String key, int value, String preference) {
        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(Context context, String key, int def, String preference) {
        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        return settings.getInt(key, def);
    }

    private static void setBoolean(Context context, String key, Boolean value, String preference) {

        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static Boolean getBoolean(Context context, String key, Boolean def, String preference) {

        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        return settings.getBoolean(key, def);
    }

    private static void setLong(Context context, String key, long value, String preference) {

        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static long getLong(Context context, String key, long def, String preference) {

        SharedPreferences settings = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
        return settings.getLong(key, def);
    }

    //first --------------------
    public static boolean isFirstAgreeDateAcquisition(Context context){
        // Reads true until disableFirstFirstAgreeDateAcquisition stores false.
        return getBoolean(context,PREFS_FIRST_AGREE_DATA_ACQUISITION, true);
    }
    public static void disableFirstFirstAgreeDateAcquisition(Context context){
        setBoolean(context,PREFS_FIRST_AGREE_DATA_ACQUISITION, false);
    }

    public static boolean isDateAcquisition(Context context){
        // Unlike the first-time flags, this one defaults to false until setDateAcquisition stores
        // true.
        return getBoolean(context,PREFS_DATA_ACQUISITION ,false);
    }
    public static void setDateAcquisition(Context context,boolean is){
        setBoolean(context,PREFS_DATA_ACQUISITION ,is);
    }
    public static boolean isFirstLaunch(Context context) {
        return getBoolean(context, FIRST_USE, true);
    }
    public static void disableFirstLaunch(Context context) {
        setBoolean(context, FIRST_USE, false);
    }

    /**
     * 是否是进入首页的第一次
     *
     * @param context
     * @return
     */
    public static boolean isFirstPageHome(Context context) {
        return getBoolean(context, FIRST_OPEN_PAGE_HOME, true);
    }

    public static void setFirstPageHome(Context context) {
        setBoolean(context, FIRST_OPEN_PAGE_HOME, false);
    }


    //last --------------------

    /**
     * 保存最后一次登录的服务器的UUID
     *
     * @param context
     * @param deviceUUID
     */
    public static void saveLastLoginDevice(Context context, String deviceUUID) {
        // Each call overwrites the single stored UUID.
        setString(context, LAST_LOGIN_DEVICE, deviceUUID);

    }

    public static String getLastLoginDevice(Context context) {
        // Returns "" when no device has been saved.
        return getString(context, LAST_LOGIN_DEVICE, "");
    }

    /**
     *  上次提交时间与serverUUID的绑定，因此有多个提交时间
     *
     * @param context
     * @param date
     */
    public static void saveLastSubmitUploadDate(Context context, String date) {
        // The key depends on whichever server the application currently holds; when there is none,
        // the date is silently not stored.
        ServerInfo serverInfo = LiveStorageApplication.getInstance()
                .getServerInfo();
        if (serverInfo != null) {
            setString(context, LAST_SUBMIT_UPLOAD_DATE + serverInfo.serverUUID, date);
        }
    }

    public static String getLastSubmitUploadDate(Context context) {
        // Stays "" when no server is set or nothing has been saved for the current server.
        String date = "";

        ServerInfo serverInfo = LiveStorageApplication.getInstance()
                .getServerInfo();
        if (serverInfo != null) {
            date = getString(context, LAST_SUBMIT_UPLOAD_DATE + serverInfo.serverUUID, "");
        }
        return date;
    }


    //other --------------------

    public static void setLoginPassword(Context context, String deviceUUID, String password) {
        // Key is "ps_" plus the UUID, so each device keeps its own password.
        setString(context, PASSWORD_FOR_DEVICE + deviceUUID, password);
    }

    /**
     * 删除保存的登录密码
     *
     * @param context
     * @param deviceUUID
     */
    public static void displayLoginPassword(Context context, String deviceUUID) {
        // Removes the key, so a later getLoginPassword for this UUID returns "".
        removeKey(context, PASSWORD_FOR_DEVICE + deviceUUID);
    }

    public static String getLoginPassword(Context context, String deviceUUID) {
        return getString(context, PASSWORD_FOR_DEVICE + deviceUUID, "");
    }

    public static void setPrivateSpacePassword(Context context, String deviceUUID, String password) {
        setString(context, PASSWORD_FOR_PRIVATE_SPACE + deviceUUID, password);
    }

    public static boolean getIfRemberPrivateSpacePassword(Context context, String deviceUUID) {
        // Defaults to false, so a device with no saved choice reads as not remembering.
        return getBoolean(context, PASSWORD_FOR_PRIVATE_SPACE_IF_REMBER + deviceUUID, false);
    }

    public static void setIfRemberPrivateSpacePassword(Context context, String deviceUUID, boolean remberPassword) {
        setBoolean(context, PASSWORD_FOR_PRIVATE_SPACE_IF_REMBER + deviceUUID, remberPassword);
    }

    public static String getPrivateSpacePassword(Context context, String deviceUUID) {
        return getString(context, PASSWORD_FOR_PRIVATE_SPACE + deviceUUID, "");
    }

    /**
     * Removes the key, so a later getPrivateSpacePassword returns "".
     */
    public static void displayPrivateSpacePassword(Context context, String deviceUUID) {
        removeKey(context, PASSWORD_FOR_PRIVATE_SPACE + deviceUUID);
    }

    public static void setNextTime(Context context, String deviceUUID, long time) {
        setLong(context, PREFS_LAST_TIME + deviceUUID, time);
    }

    /**
     * Returns 0 when no time was stored; the long is autoboxed to Long.
     */
    public static Long getNextTime(Context context, String deviceUUID) {
        return getLong(context, PREFS_LAST_TIME + deviceUUID, 0);
    }


    /**
     * The key is used as given; because the default is true, any key never written reads as first
     * time.
     */
    public static boolean isFirstGuideCling(Context context, String key) {
        return getBoolean(context, key, true);
    }

    public static void setGuideCling(Context context, String key, boolean is) {
        setBoolean(context, key, is);
    }

    /**
     * Logs the key and value before storing, so every change to a sort choice appears in the log.
     */
    public static void setSortType(Context context, String key, int value) {
        LogUtil.d("SortType", "setSortType -- key=" + key + " ; value=" + value);
        setInt(context, key, value);
    }

    public static int getSortType(Context context, String key, int defaultType) {
        int result = getInt(context, key, defaultType);
        LogUtil.d("SortType", "getSortType -- key=" + key + " defaultType="+defaultType + " ; result=" + result);
        return result;
    }

    /**
     * Passes defValue through to getStringSet and returns the set without copying it.
     */
    public static Set<String> getScene(Context context, Set<String> defValue) {
        Set<String> set = getStringSet(context, PREFS_FILTER_SCENE, defValue);
        // Reference comparison: only an absent key returns defValue itself, so a stored empty set
        // takes the else branch and logs just the header.
        if (set == defValue) {
            LogUtil.d("Scene", "getScene is empty");
        }else{
            String s = "getScene  ---- ";
            // Items are joined with a trailing comma in the set's own order; {"a","b"} can log
            // "getScene  ---- a,b,".
            for(String m :set){
                s+=m+",";
            }
            LogUtil.d("Scene", s);
        }
        return set;
    }

    public static void setScene(Context context,  Set<String> value) {
        // Null and empty input only change the log line; both are then stored as an empty set.
        if(value == null || value.isEmpty()){
            LogUtil.d("Scene", "setScene is empty");
        }else{
            String s = "setScene  ---- ";
            for(String m :value){
                s+=m+",";
            }
            LogUtil.d("Scene", s);
        }
        setStringSet(context, PREFS_FILTER_SCENE, value);
    }

    public static long getNewestUpdateTime(Context context, String deviceUUID) {
        // Defaults to 0 when no time is stored for this device.
        return getLong(context, PREFS_NEWEST_UPDATE_TIME + deviceUUID, 0);
    }


    public static void setNewestUpdataTime( Context c, String deviceUUID, long value) {
        setLong(c,PREFS_NEWEST_UPDATE_TIME + deviceUUID, value );
    }


    public static boolean getBackUpPrivateSpace(Context context, String deviceUUID) {
        return getBoolean(context, PREFS_BACK_UP_TO_PRIVATE_SPACE + deviceUUID, false);
    }

    public static void setBackUpPrivateSpace(Context context, String deviceUUID, boolean isChecked) {
        setBoolean(context, PREFS_BACK_UP_TO_PRIVATE_SPACE + deviceUUID, isChecked);
    }


    public static int getDeleteAfterBackup(Context context, String deviceUUID) {
        // Defaults to 0 when nothing is stored for this device.
        return getInt(context, PREFS_DELETE_AFTER_BACKUP_AUTO + deviceUUID, 0);
    }

    public static void setDeleteAfterBackup( Context context, String deviceUUID,  int value) {
        setInt(context, PREFS_DELETE_AFTER_BACKUP_AUTO + deviceUUID, value );
    }

    /**
     * Records a message ID and returns true when it was new, false when already stored; with
     * {"m1"} saved, "m2" is added and gives true, while "m1" gives false and writes nothing.
     */
    public static boolean setAuthMessage(Context context, String messageId) {
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> set = new HashSet<String>(getStringSet(context, PREFS_AUTH_MESSAGE_ID, new HashSet<String>()));
        // An empty set cannot hold the ID, so this branch has the same effect as the add branch
        // below.
        if (set.size() == 0) {
            set.add(messageId);
            setStringSet(context, PREFS_AUTH_MESSAGE_ID, set);
            return true;
        }
        // A repeated ID returns early without a write.
        if (set.contains(messageId)) {
            return false;
        } else {
            set.add(messageId);
            setStringSet(context, PREFS_AUTH_MESSAGE_ID, set);
            return true;
        }
    }
}
