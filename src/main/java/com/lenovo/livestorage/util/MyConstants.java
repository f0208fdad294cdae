/*
 * Shared static settings for the client: display switches, the server protocol version range and
 * name, result codes, page size, a connection token, a socket magic number, and bit-flag file
 * types.
 */
package com.lenovo.livestorage.util;

public class MyConstants {
    
    public static boolean SHOW_PRIVATE = false;
    public static final boolean CLIENT_SUPPORT_PRIVATE = false;
    /**
     * Computed once when the class initializes, so later changes to SHOW_PRIVATE do not update
     * this value.
     */
    public static int SHOW_SCENEFILTER_TYPE = MyConstants.SHOW_PRIVATE ? 1 : 0;
    public static boolean SHOW_SPEECH = false;    

    /**
     * Both bounds are 3, so the range covers a single protocol version.
     */
    public static final int SERVER_PROTOCOL_MAX_VERSIONCODE = 3;
    public static final int SERVER_PROTOCOL_MIN_VERSIONCODE = 3;
    public static final String SERVER_VERSIONNAME = "v1.2";

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int REQUEST_PAGE_COUNT = 25;
    public static final String IMAGE_THUMB_CACHE_FOLDERNAME = "thumb";

    public static final String CONNECTTOKEN = "LiveStorageAndroidClient";

    public static final int SOCKET_MAGIC = 0x6C697665;

    /**
     * Each type is a distinct bit, so types can be combined with OR; for example, PHOTO | VIDEO
     * gives 5.
     */
    public static final int FILETYPE_PHOTO = 1;
    public static final int FILETYPE_MUSIC = 2;
    public static final int FILETYPE_VIDEO = 4;
    public static final int FILETYPE_DOCUMENT = 8;
    public static final int FILETYPE_APP = 16;
    public static final int FILETYPE_CONTACTS = 32;
    public static final int FILETYPE_OTHER = 0x10000000;

    public static class VERSION_CODES {
        public static final int KITKAT = 19;
        /**
         * Used in place of the actual KITKAT version code for status bar checks.
         */
        public static final int KITKAT_FOR_STATUS_BAR = 1000;
    }
}
