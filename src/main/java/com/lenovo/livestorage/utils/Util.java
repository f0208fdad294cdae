/*
 * Small static helpers that the file lists call one by one, with no state shared between them.
 * They join and compare paths, read the size and free space of external storage, put text into a
 * child TextView, and format a time or a byte count for display.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * File and text helpers of the file lists: paths, sizes, dates and the phone's storage.
 */
public class Util {

    /**
     * Byte counts filled by getSDCardInfo: total is the whole volume, and free is the part that
     * apps may still use.
     */
    public static class SDCardInfo {
        public long total;
        public long free;
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Total and free bytes of the external storage, or null when it is not mounted. */
    public static SDCardInfo getSDCardInfo() {
        // When the storage is not mounted there is nothing for StatFs to read, so callers must
        // handle null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        StatFs stat = new StatFs(getSdDirectory());
        SDCardInfo info = new SDCardInfo();
        // The long getters keep the block count times the block size from overflowing an int on
        // large volumes.
        info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        info.free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return info;
    }

    /**
     * Adds a separator only when path1 lacks a trailing one, so "/a/" or "/a" with "b" both give
     * "/a/b"; a leading separator on path2 is kept.
     */
    public static String makePath(String path1, String path2) {
        if (path1.endsWith(File.separator)) {
            return path1 + path2;
        }
        return path1 + File.separator + path2;
    }

    /** True when path2 is path1 or lies under it. */
    public static boolean containsPath(String path1, String path2) {
        // Walks up from path2 through its parents, comparing each to path1 while ignoring case.
        // For "/sdcard" and "/sdcard/DCIM/a.jpg" the walk tries "/sdcard/DCIM" and then "/sdcard",
        // which matches; the loop ends when getParent returns null past the root.
        String path = path2;
        while (path != null) {
            if (path.equalsIgnoreCase(path1)) {
                return true;
            }
            path = new File(path).getParent();
        }
        return false;
    }

    /**
     * Returns false when id is not in the view's tree; a view found there must be a TextView or a
     * subclass.
     */
    public static boolean setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        return true;
    }

    /**
     * Date and time both follow the device's locale and 12/24-hour setting, joined by one space.
     */
    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /** A byte count as B, KB, MB or GB. */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat format = new DecimalFormat("0.0");
        // Takes the largest unit the size reaches and keeps one decimal, so 1536 gives "1.5 KB"
        // and 1048576 gives "1.0 MB".
        if (size >= gb) {
            return format.format((float) size / gb) + " GB";
        } else if (size >= mb) {
            return format.format((float) size / mb) + " MB";
        } else if (size >= kb) {
            return format.format((float) size / kb) + " KB";
        }
        // Sizes under 1024, including negative ones, come back as a whole number of bytes.
        return size + " B";
    }
}
