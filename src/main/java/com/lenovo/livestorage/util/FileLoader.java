/*
 * Reads the external MediaStore tables through one cached ContentResolver and turns cursor rows
 * into image, MP3 audio, video and document beans, image folder groups, thumbnails, album art, APK
 * icons, storage roots and per-category byte totals. The private selection builders produce SQL
 * WHERE strings from the MediaFile type sets and exclude the app's own LiveStorage download and
 * cache folders. The "backup" variants also require the path to contain one of the camera or app
 * folder fragments. List loaders run a query, drop rows whose path is empty or in those folders,
 * use the on-disk file name when the display name is empty, and close the cursor. One instance is
 * created lazily and kept in a static field. Its constructor may rewrite the static CAMERA
 * fragment, so backup selections reflect that choice once the instance exists.
 */
package com.lenovo.livestorage.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.AudioInfo;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.ImageInfo;
import com.lenovo.livestorage.bean.ImageSet;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.utils.MediaFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileLoader {
    /**
     * Log tag shared by every log call in this class except the "LOADER" debug lines.
     */
    private final static String TAG = FileLoader.class.getSimpleName();
    /**
     * Process-wide single instance created by instance(); it keeps the Context passed on that
     * first call.
     */
    private static FileLoader mLoader;
    /**
     * Path fragments matched with LIKE '%fragment%' against the file path, so a fragment matches
     * anywhere in the path and not only at the storage root.
     */
    private static final String DCIM_CAMERA_JPG = "DCIM/Camera";
    private static final String DCIM_JPG = "DCIM/";
    private static final String DCIM_SELFIE_JPG = "DCIM/Selfie";
    private static final String TENCENT_IMAGE = "Tencent/QQ_Images";
    private static final String TENCENT_FILE_REC = "Tencent/QQfile_recv";
    private static final String WEIXIN = "tencent/MicroMsg/WeiXin";
    private static final String SINAWEIBO = "sina/weibo/weibo";
    /**
     * Not final: it starts as the camera folder fragment, and the constructor can widen it to
     * "DCIM/" so that backup selections match every folder under DCIM. Because it is static, that
     * change lasts for the rest of the process.
     */
    private static String CAMERA = "DCIM/Camera";

    /**
     * Columns read by the image loaders; BUCKET_DISPLAY_NAME is the folder name that getImageSets
     * groups by and that getImageInfos filters on.
     */
    private String[] imageProjection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, };

    /**
     * Columns read by the audio loaders; ALBUM_ID is passed to the album art lookups, and TITLE is
     * fetched but never read here.
     */
    private String[] audioProjection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.Media.ALBUM_ID, };

    /**
     * Columns read by the video loaders; DURATION goes straight into VideoInfo.
     */
    private String[] videoProjection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, };

    /**
     * Documents take their name from TITLE rather than DISPLAY_NAME, unlike the image, audio and
     * video loaders.
     */
    private String[] documentProjection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
    };

    /**
     * Columns logged row by row by test(), including MIME_TYPE, which no other projection here
     * requests.
     */
    private String[] testProjection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE };

    /**
     * All content URIs below point at the "external" volume, so the queries cover only media
     * indexed on that volume.
     */
    private String volumeName = "external";
    private Uri imageUri = MediaStore.Images.Media.getContentUri(volumeName);
    private Uri audioUri = MediaStore.Audio.Media.getContentUri(volumeName);
    private Uri videoUri = MediaStore.Video.Media.getContentUri(volumeName);
    /**
     * Generic files table, used for documents and as the fallback table in getDbId.
     */
    private Uri fileUri = MediaStore.Files.getContentUri(volumeName);
    /**
     * Base URI for album art; an album id is appended to address one album's image.
     */
    private Uri audioTthumbnailUri = Uri.parse("content://media/external/audio/albumart");

    private Context mContext;
    private ContentResolver mContentResolver;

    // 缩略图种类
    private static final int MICRO_KIND = 3;

    /**
     * Caches the ContentResolver once so every query method reuses it, then logs the device brand
     * and build display string.
     */
    private FileLoader(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        LogUtil.e("android.os.Build", "BRAND=" + Build.BRAND); // 手机品牌
        LogUtil.e("android.os.Build", "DISPLAY=" + Build.DISPLAY); // 内部版本
        String display = Build.DISPLAY;
        // The build display string is lowercased before the check, so the marker matches in any
        // letter case; on a match, backup photo and video selections accept anything under DCIM/
        // instead of only the camera folder.
        if (display.toLowerCase().contains("flyme")) { // 魅族flyme系统
            CAMERA = DCIM_JPG;
        }
    }

    /**
     * Lazily creates the single instance; later calls return that same object whatever Context
     * they pass.
     */
    public static FileLoader instance(Context context) {
        if (mLoader == null) {
            mLoader = new FileLoader(context);
        }

        return mLoader;
    }

    /**
     * Builds an image WHERE clause. Example with IMAGETYPE {"image/jpeg","image/png"}: it starts
     * as ((_data LIKE '%jpg') OR (_data LIKE '%JPG')) AND ((mime_type = 'image/jpeg') OR
     * (mime_type = 'image/png') OR, the trim then removes the trailing " OR ", and the folder
     * exclusions are appended last.
     */
    private String getImageSelection() {// .jpg扩展名比较特殊，需特殊处理
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = MediaFile.IMAGETYPE.iterator();
        String where1 = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%jpg') OR (" + MediaStore.Files.FileColumns.DATA + " LIKE '%JPG')";
        selection.append("(" + where1 + ") AND (");
        while (iter.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + " = '" + iter.next() + "') OR ");
        }
        // Deletes everything after the last ')', which removes the dangling " OR " left by the
        // loop.
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        // Excludes paths that contain "/LiveStorage/download" anywhere. The cache pattern requires
        // a slash after "cache", so it matches only files inside that folder, not a sibling whose
        // name merely starts with "cache".
        String selection2 = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/download" + "%') AND ("
                + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/cache" + "/%')";

        // Closes the MIME-type group and ANDs the exclusions, giving (extension) AND (types) AND
        // (exclusions).
        selection.append(") AND (" + selection2 + ")");
        return selection.toString();
    }

    /**
     * Restricts the image clause to paths containing one of the five folder fragments. Example:
     * /storage/emulated/0/DCIM/Camera/a.jpg matches the CAMERA fragment and then still has to pass
     * the JPG, MIME type and LiveStorage checks.
     */
    private String getBackupImageSelection() {
        String where1 = MediaStore.Files.FileColumns.DATA + " LIKE '%" + CAMERA + "%'";
        String where2 = where1 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + TENCENT_IMAGE + "%'";
        String where3 = where2 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + TENCENT_FILE_REC + "%'";
        String where4 = where3 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + WEIXIN + "%'";
        String where5 = where4 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + SINAWEIBO + "%'";
        String selection = "(" + where5 + ") AND (";
        // The whole image clause is wrapped in its own parentheses so its internal ORs cannot bind
        // to the path ORs in front of it.
        selection += getImageSelection() + ")";
        return selection;
    }

    /**
     * Same shape as getImageSelection, but the path must end in mp3 or MP3 and the MIME type must
     * be in MediaFile.AUDIOTYPE.
     */
    private String getAudioSelection() {// .mp3扩展名比较特殊，需特殊处理
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = MediaFile.AUDIOTYPE.iterator();
        String where1 = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%MP3') OR (" + MediaStore.Files.FileColumns.DATA + " LIKE '%mp3')";
        selection.append("(" + where1 + ") AND (");
        while (iter.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + " = '" + iter.next() + "') OR ");
        }
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        String selection2 = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/download" + "%') AND ("
                + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/cache" + "/%')";
        selection.append(") AND (" + selection2 + ")");
        return selection.toString();
    }

    /**
     * Builds a MIME-type-only clause; no extension is required. Example with types {v1, v2}:
     * (mime_type = 'v1') OR (mime_type = 'v2')) AND ((exclusion1) AND (exclusion2). It ends with
     * an unmatched ')' in the middle and an unmatched '(' at the end, so it is balanced only when
     * an outer pair of parentheses encloses it, as getBackupVideoSelection does.
     */
    private String getVideoSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = MediaFile.VIDEOTYPE.iterator();
        while (iter.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + " = '" + iter.next() + "') OR ");
        }
        // Removes the trailing " OR " left after the last MIME-type term.
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        String selection2 = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/download" + "%') AND ("
                + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/cache" + "/%')";

        // Keep this exact parenthesis pattern if the clause is edited, because
        // getBackupVideoSelection supplies the outer "(" and ")" that balance it.
        selection.append(") AND (" + selection2);
        return selection.toString();
    }

    /**
     * Same folder fragments as the backup image clause, ANDed with the video clause. Wrapping
     * getVideoSelection in "(" ... ")" turns its open-ended shape into ((types)) AND
     * ((exclusions)).
     */
    private String getBackupVideoSelection() {
        String where1 = MediaStore.Files.FileColumns.DATA + " LIKE '%" + CAMERA + "%'";
        String where2 = where1 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + TENCENT_IMAGE + "%'";
        String where3 = where2 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + TENCENT_FILE_REC + "%'";
        String where4 = where3 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + WEIXIN + "%'";
        String where5 = where4 + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%" + SINAWEIBO + "%'";
        String selection = "(" + where5 + ") AND (";
        selection += getVideoSelection() + ")";

        return selection;
    }

    /**
     * Same open-ended shape as getVideoSelection, built from MediaFile.DOCUMENTTYPE and used
     * against the generic files table.
     */
    private String getDocumentSelection() {
        /* 文档选择条件 */
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = MediaFile.DOCUMENTTYPE.iterator();
        while (iter.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + " = '" + iter.next() + "') OR ");
        }
        selection.delete(selection.lastIndexOf(")") + 1, selection.length());
        String selection2 = "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/download" + "%') AND ("
                + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%" + "/LiveStorage/cache" + "/%')";

        selection.append(") AND (" + selection2);
        return selection.toString();
    }

    /**
     * Groups JPG images into folders keyed by bucket display name and returns them with the
     * largest folder first. Two folders with the same display name on different paths merge into
     * one ImageSet because only the name is the key, and a null bucket name is an ordinary HashMap
     * key. A null cursor gives an empty list.
     */
    public List<ImageSet> getImageSets() {
        List<ImageSet> sets = new ArrayList<ImageSet>();

        Map<String, ImageSet> imageSets = new HashMap<String, ImageSet>();

        Cursor cursor = mContentResolver.query(imageUri, imageProjection, getImageSelection(), null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query ImageInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    String parentName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    // Repeats the SQL exclusions in Java, so rows that pass the query for any
                    // reason still never reach the result.
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    // Falls back to the real file name only when the file exists; otherwise the
                    // name stays null or empty and is stored that way.
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    // The extension is checked again after upper-casing, so "a.Jpg" is accepted
                    // here as well as "a.jpg".
                    if (fileUrl.toUpperCase().endsWith(".JPG")) {
                        ImageInfo imageInfo = new ImageInfo(fileId, fileName, fileUrl, size, false);
                        // The first image seen for a bucket creates its ImageSet, and later images
                        // in that bucket are appended to it.
                        if (imageSets.containsKey(parentName)) {// 缓存中有，直接加入
                            imageSets.get(parentName).addImageItem(imageInfo);
                        } else {// 否则需新建一个，并加入到缓存中
                            ImageSet imageSet = new ImageSet(parentName, imageInfo);
                            imageSets.put(parentName, imageSet);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // HashMap iteration order is unspecified, so the sort below is the only thing that
            // gives the returned list a defined order.
            Set<Map.Entry<String, ImageSet>> entrys = imageSets.entrySet();
            ImageSet val;
            Iterator<Map.Entry<String, ImageSet>> iter = entrys.iterator();
            Map.Entry<String, ImageSet> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                val = entry.getValue();
                sets.add(val);
            }
            if (sets.size() > 0) {
                // Sorts in place by descending image count; folders with equal counts keep their
                // relative order because Collections.sort is stable.
                Collections.sort(sets, new ShortImageSet());
            }
        }
        return sets;
    }

    /**
     * Returns every indexed MP3 that passes the audio clause, in the order the provider returns
     * them, since no sort order is requested; a null or empty cursor yields an empty list.
     */
    public List<AudioInfo> getAudioInfos() {
        List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
        Cursor cursor = mContentResolver.query(audioUri, audioProjection, getAudioSelection(), null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query AudioInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    LogUtil.d("LOADER", "albumId = " + albumId + " album = " + album);
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    // Only paths ending in .MP3 in any case become AudioInfo, so other audio MIME
                    // types that passed the SQL clause are still dropped here.
                    if (fileUrl.toUpperCase().endsWith(".MP3")) {
                        LogUtil.d("LOADER", "albumId = " + albumId + " album = " + album);
                        AudioInfo audioInfo = new AudioInfo(fileId, fileName, fileUrl, size, false, duration, albumId, album, artist);
                        audioInfos.add(audioInfo);
                    }
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Audio Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return audioInfos;
    }

    /**
     * All videos on the volume that match the video MIME types.
     */
    public List<VideoInfo> getAllVideoInfos() {
        return getVideoInfos(getVideoSelection());
    }

    /**
     * Only videos under the camera or app folder fragments.
     */
    public List<VideoInfo> getBackupVideoInfos() {
        return getVideoInfos(getBackupVideoSelection());
    }

    /**
     * Shared video loader for both selections. Unlike the image and audio loaders there is no
     * extension check in Java, so every row with a usable path is kept.
     */
    private List<VideoInfo> getVideoInfos(String selection) {
        List<VideoInfo> videInfos = new ArrayList<VideoInfo>();
        Cursor cursor = mContentResolver.query(videoUri, videoProjection, selection, null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query VideoInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    VideoInfo videoInfo = new VideoInfo(fileId, fileName, fileUrl, size, false, duration);
                    videInfos.add(videoInfo);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Video Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return videInfos;
    }

    /**
     * Logs every row of the files table for inspection and returns nothing. Rows whose title is
     * null or starts with a dot are skipped before the MIME type and path are read.
     */
    public void test() {
        Cursor cursor = mContentResolver.query(fileUri, testProjection, null, null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query test");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    if (fileName == null || fileName.startsWith(".")) {
                        continue;
                    }

                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                    LogUtil.d(TAG, fileId + " : " + fileName + " : " + mimeType + " : " + fileUrl);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "test Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
    }

    /**
     * Lists documents that pass the document clause. Entries whose file is missing on disk or is
     * not a regular file are dropped, so stale index rows never appear. A null title is allowed
     * here and is passed on unchanged.
     */
    public List<DocumentInfo> getDocumentInfos() {
        List<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();
        Cursor cursor = mContentResolver.query(fileUri, documentProjection, getDocumentSelection(), null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query DocumentInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    // Skips hidden entries, meaning titles that start with "."; a null title
                    // passes this check.
                    if (fileName != null && fileName.startsWith(".")) {
                        continue;
                    }
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    File file = new File(fileUrl);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    DocumentInfo documentInfo = new DocumentInfo(fileId, fileName, fileUrl, size, false);
                    documentInfos.add(documentInfo);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Document Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return documentInfos;
    }

    /**
     * Lists the JPG images of one bucket, newest first by date taken. The bucket name is bound
     * through the single "?" placeholder, which works because getImageSelection itself contains no
     * placeholders.
     */
    public List<ImageInfo> getImageInfos(String parentName) {
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        String where = "(" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ?) AND (";
        where += getImageSelection() + ")";
        // "datetaken desc" puts the most recently taken photo first; rows with no date taken are
        // placed wherever SQLite orders nulls in a descending sort.
        Cursor cursor = mContentResolver.query(imageUri, imageProjection, where, new String[] { parentName }, "datetaken desc");
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query ImageInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    if (fileUrl.toUpperCase().endsWith(".JPG")) {
                        ImageInfo imageInfo = new ImageInfo(fileId, fileName, fileUrl, size, false);
                        imageInfos.add(imageInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return imageInfos;
    }

    /**
     * Lists JPG images inside the backup folders with no grouping. getBackupImageSelection is
     * built once for the log line and again for the query, and both calls produce the same string.
     */
    public List<ImageInfo> getPhotoInfos() {
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        LogUtil.d(TAG, "getPhotoInfos()... selection = " + getBackupImageSelection());
        Cursor cursor = mContentResolver.query(imageUri, imageProjection, getBackupImageSelection(), null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query ImageInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (TextUtils.isEmpty(fileUrl) || fileUrl.contains("/LiveStorage/download") || fileUrl.contains("/LiveStorage/cache/")) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    // As in the other image loaders, only paths ending in .JPG in any case are
                    // returned.
                    if (fileUrl.toUpperCase().endsWith(".JPG")) {
                        ImageInfo imageInfo = new ImageInfo(fileId, fileName, fileUrl, size, false);
                        imageInfos.add(imageInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return imageInfos;
    }

    /**
     * Looks up one image by exact path. If several rows share the path, the last one read wins; it
     * returns null when the cursor is null, has no rows or every row has an empty path. There is
     * no LiveStorage exclusion here, so files in the download and cache folders are still found.
     */
    public ImageInfo getImageInfo(String filePath) {
        ImageInfo info = null;
        String where = MediaStore.Images.Media.DATA + " = ?";
        Cursor cursor = mContentResolver.query(imageUri, imageProjection, where, new String[] { filePath }, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query ImageInfo");
            return null;
        }
        if (cursor.moveToFirst()) {
            do {
                int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (TextUtils.isEmpty(fileUrl)) {
                    continue;
                }
                if (TextUtils.isEmpty(fileName)) {
                    File file = new File(fileUrl);
                    if (file.exists() && file.isFile()) {
                        fileName = file.getName();
                    }
                }
                info = new ImageInfo(fileId, fileName, fileUrl, size, false);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return info;
    }

    /**
     * Exact-path audio lookup with the same last-row-wins and null-on-miss behaviour as
     * getImageInfo. No MP3 restriction is applied, so any indexed audio file can be returned.
     */
    public AudioInfo getAudioInfo(String filePath) {
        AudioInfo info = null;
        String where = MediaStore.Audio.Media.DATA + " = ? ";
        Cursor cursor = mContentResolver.query(audioUri, audioProjection, where, new String[] { filePath }, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query AudioInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    info = new AudioInfo(fileId, fileName, fileUrl, size, false, duration, albumId, album, artist);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Audio Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Exact-path video lookup; it returns null when nothing matches or the query fails.
     */
    public VideoInfo getVideoInfo(String filePath) {
        VideoInfo info = null;
        String where = MediaStore.Video.Media.DATA + " = ? ";
        Cursor cursor = mContentResolver.query(videoUri, videoProjection, where, new String[] { filePath }, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query VideoInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    info = new VideoInfo(fileId, fileName, fileUrl, size, false, duration);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Video Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Exact-path lookup in the files table. The name comes from TITLE and falls back to the
     * on-disk file name when empty; hidden names are not filtered here.
     */
    public DocumentInfo getDocumentInfo(String filePath) {

        DocumentInfo info = null;
        String where = MediaStore.Files.FileColumns.DATA + " = ? ";
        Cursor cursor = mContentResolver.query(fileUri, documentProjection, where, new String[] { filePath }, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query DocumentInfo");
        } else {
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String fileUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        File file = new File(fileUrl);
                        if (file.exists() && file.isFile()) {
                            fileName = file.getName();
                        }
                    }
                    info = new DocumentInfo(fileId, fileName, fileUrl, size, false);
                } while (cursor.moveToNext());
            } else {
                LogUtil.e(TAG, "Document Loaded cursor.moveToFirst() returns false.");
            }
            cursor.close();
        }
        return info;
    }

    /**
     * 获取媒体库数据库Id
     * 
     * @param path
     * @param fileType
     * @return
     */
    public long getDbId(String path, int fileType) {
        // Picks the table from fileType: 0 for images, 1 for audio, 2 for videos, and any other
        // value keeps the generic files table. Example: getDbId(path, 5) queries the files table.
        Uri uri = fileUri;
        switch (fileType) {
        case 0:
            uri = imageUri;
            break;
        case 1:
            uri = audioUri;
            break;
        case 2:
            uri = videoUri;
            break;
        default:
            break;
        }
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = { path };
        String[] columns = { MediaStore.Files.FileColumns._ID };

        Cursor c = mContext.getContentResolver().query(uri, columns, selection, selectionArgs, null);
        // 0 is returned when the query fails or no row has that exact path, so callers treat 0 as
        // "not indexed".
        long id = 0;
        if (c != null) {
            // Only the first matching row's id is read; column 0 is _ID because it is the only
            // column requested.
            if (c.moveToNext()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }

    /**
     * 获取媒体库缩略图
     * 
     * @param id
     * @return
     */
    public Bitmap getImageThumbnail(long id) {
        // Returns the micro-sized thumbnail for a MediaStore image id; the call may build the
        // thumbnail if none exists yet.
        return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MICRO_KIND, null);
    }

    /**
     * Gets cover art for a song. With a negative albumId it reads art through the song id, and
     * returns null if fileId is also negative. Otherwise it decodes the album art stream and falls
     * back to getArtworkFromFile only when the stream cannot be opened. A stream that opens but
     * does not decode leaves the result null with no fallback.
     */
    public Bitmap getAudioTthumbnail1(long fileId, long albumId) {
        Bitmap bm = null;
        if (albumId < 0) {
            if (fileId >= 0) {
                bm = getArtworkFromFile(fileId, -1);
            }
        } else {
            Uri uri = ContentUris.withAppendedId(audioTthumbnailUri, albumId);
            if (uri != null) {
                LogUtil.d("LOADER", albumId + " : " + uri.toString());
                InputStream in = null;
                try {
                    in = mContentResolver.openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bm = BitmapFactory.decodeStream(in, null, options);
                } catch (FileNotFoundException ex) {
                    // The fallback passes the non-negative albumId, so getArtworkFromFile retries
                    // the same album art URI through a file descriptor instead of a stream.
                    bm = getArtworkFromFile(fileId, albumId);
                    if (bm != null) {
                        // A bitmap with a null config is copied to RGB_565 so callers get a bitmap
                        // with a known pixel format.
                        if (bm.getConfig() == null) {
                            bm = bm.copy(Bitmap.Config.RGB_565, false);
                        }
                    }
                } finally {
                    // Closing the stream is best effort, and an IOException here is ignored so it
                    // cannot replace the decoded result.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
            return bm;
        }

        return bm;
    }

    /**
     * Decodes the picture embedded in a media file's tags. If the file has no embedded picture,
     * art is null and art.length throws; the catch turns that, and any setDataSource failure, into
     * a null return. The retriever is released on every path.
     */
    public Bitmap createAlbumArt(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] art = retriever.getEmbeddedPicture();
            bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Opens cover art through a file descriptor. A negative albumId selects the per-song art URI
     * built from fileId, and any other value selects the album art URI. Passing negative values
     * for both throws IllegalArgumentException, which getAudioTthumbnail1 never does because it
     * checks fileId first. Missing art yields null.
     */
    private Bitmap getArtworkFromFile(long fileId, long albumId) {
        Bitmap bm = null;

        if (albumId < 0 && fileId < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + fileId + "/albumart");
                ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
                if (pfd != null) {
                    try {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        // The descriptor is closed in the finally block below after decoding, even
                        // when decoding fails.
                        bm = BitmapFactory.decodeFileDescriptor(fd);
                    } finally {
                        closeQuietly(pfd);
                    }
                }
            } else {
                Uri uri = ContentUris.withAppendedId(audioTthumbnailUri, albumId);
                ParcelFileDescriptor pfd = mContentResolver.openFileDescriptor(uri, "r");
                if (pfd != null) {
                    try {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        bm = BitmapFactory.decodeFileDescriptor(fd);
                    } finally {
                        closeQuietly(pfd);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
        }
        return bm;
    }

    /**
     * Closes a descriptor and ignores IOException, so cleanup never hides the decoded bitmap.
     */
    private static void closeQuietly(ParcelFileDescriptor pfd) {
        try {
            pfd.close();
        } catch (IOException e) {
        }
    }

    /**
     * Micro-sized thumbnail for a MediaStore video id, using the same kind value as images.
     */
    public Bitmap getVideoThumbnail(long id) {
        return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MICRO_KIND, null);
    }

    /**
     * 获取APK图标
     * 
     * @param filePath
     * @return
     */
    public Bitmap getApkIcon(String filePath) {
        // Reads the package inside an APK file that need not be installed. A null PackageInfo,
        // meaning the file could not be parsed as a package, returns null.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = filePath; // 两行代码解决方法加载不出icon问题
            appInfo.publicSourceDir = filePath;
            try {
                Drawable icon = appInfo.loadIcon(pm);
                // A bitmap-backed icon is returned as is, without copying it.
                if (icon instanceof BitmapDrawable) {
                    return ((BitmapDrawable) icon).getBitmap();
                }
                // Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size.
                // Math.max(1, ...) keeps both sides at least one pixel, because drawables with no
                // intrinsic size report -1.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 基本资源使用情况
     * 
     * @return 数组元素依次是：总MEM，可用MEM，照片，MP3，视频，文件，应用或其它
     */
    public long[] getFielTypeSize() {
        // Seven-slot byte summary: 0 total and 1 available across the storage roots, 2 to 5 the
        // summed sizes of images, MP3s, videos and documents, and 6 the remainder. Calling
        // getFileRoots also refreshes the Constacts root paths as a side effect.
        long[] fileSize = new long[7];
        List<FileRootInfo> roots = getFileRoots();
        long totalSize = 0, totalAvail = 0;
        if (roots != null) {
            for (FileRootInfo fileRootInfo : roots) {
                StatFs sf = new StatFs(fileRootInfo.getFile().getAbsolutePath());
                // The block values are stored in longs before multiplying, so the products are
                // computed in long. Example: 4096 bytes times 15,000,000 blocks is 61,440,000,000,
                // far beyond the int range.
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                LogUtil.i(TAG, fileRootInfo.getName() + " : " + blockSize + " : " + blockCount + " : " + availCount);
                totalSize += blockCount * blockSize;
                totalAvail += availCount * blockSize;
            }
        }
        fileSize[0] = totalSize;
        fileSize[1] = totalAvail;
        fileSize[2] = getFilesSize(imageUri, getImageSelection());
        fileSize[3] = getFilesSize(audioUri, getAudioSelection());
        fileSize[4] = getFilesSize(videoUri, getVideoSelection());
        fileSize[5] = getFilesSize(fileUri, getDocumentSelection());
        // Remainder after the free space and the four media categories. Example: 64 GB total, 20
        // GB free, 10 GB images, 2 GB audio, 8 GB video and 1 GB documents leave 23 GB.
        fileSize[6] = fileSize[0] - fileSize[1] - fileSize[2] - fileSize[3] - fileSize[4] - fileSize[5];// 应用或其它
        return fileSize;
    }

    /**
     * 备份资源使用情况
     * 
     * @return 数组元素依次是：照片，MP3，视频，文件
     */
    public long[] getBackupFielTypeSize() {
        // Four-slot summary in the order images, MP3s, videos and documents. Images and videos use
        // the folder-restricted backup clauses, while audio and documents use the full clauses.
        long[] fileSize = new long[] { getFilesSize(imageUri, getBackupImageSelection()), getFilesSize(audioUri, getAudioSelection()),
                getFilesSize(videoUri, getBackupVideoSelection()), getFilesSize(fileUri, getDocumentSelection()) };
        return fileSize;
    }

    /**
     * 查询文件的大小
     * 
     * @param uri
     * @param selection
     * @return
     */
    private long getFilesSize(Uri uri, String selection) {
        // Lets the provider sum _size in one aggregate row instead of reading every matching row.
        // It returns 0 when the query fails or yields no row.
        long size = 0;
        String[] columns = { "SUM(" + MediaStore.Images.Media.SIZE + ")" };
        Cursor cursor = mContentResolver.query(uri, columns, selection, null, null);
        if (cursor == null) {
            LogUtil.e(TAG, "fail to query uri:" + uri);
        } else if (cursor.moveToNext()) {
            // Column 0 is the SUM expression, the only column requested.
            size = cursor.getLong(0);
            LogUtil.d(TAG, "Retrieved " + uri.toString() + " info >>> size:" + size);
            cursor.close();
        } else {
            LogUtil.e(TAG, uri.toString() + " fail >>> Cursor connot move to next!");
        }
        return size;
    }

    /**
     * 获取所有内存目录，包括内置存储以及外置SD卡
     * 
     * @return
     */
    public List<FileRootInfo> getFileRoots() {
        // Lists at most the first two volume paths that StorageManager reports, through its
        // getVolumePaths method found by reflection. Index 0 becomes "/MEM" and index 1 becomes
        // "/SD", and each path is stored in the matching Constacts field. If reflection fails, the
        // error is logged and the list holds whatever was added before the failure.
        List<FileRootInfo> fileRootInfos = new ArrayList<FileRootInfo>();
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            String[] roots = (String[]) getVolumePaths.invoke(storageManager);

            String name = "";
            // Caps the loop at two entries; for example, three reported volumes still give only
            // indexes 0 and 1.
            int size = roots.length > 2 ? 2 : roots.length;
            for (int i = 0; i < size; i++) {
                LogUtil.i(TAG, i + " : " + roots[i]);
                File fileRoot = new File(roots[i]);
                // Skips paths that are missing, are not directories, cannot be listed or are
                // empty. An empty card is therefore left out, and when index 0 is skipped, index 1
                // is still named "/SD".
                if (!fileRoot.exists() || !fileRoot.isDirectory() || fileRoot.listFiles() == null || fileRoot.listFiles().length <= 0) {
                    continue;
                }
                name = "";
                if (i == 0) {
                    name = "/MEM";
                    Constacts.STORAGE_ROOT_PATH_FUSELAGE = fileRoot.getAbsolutePath();
                } else if (i == 1) {
                    name = "/SD";
                    Constacts.STORAGE_ROOT_PATH_SDCARD = fileRoot.getAbsolutePath();
                }
                FileRootInfo fileRootInfo = new FileRootInfo(name, fileRoot, false);
                fileRootInfos.add(fileRootInfo);
            }
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "e : NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "e : IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "e : IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, "e : InvocationTargetException");
            e.printStackTrace();
        }
        return fileRootInfos;
    }

    /**
     * 上传成功后续的数据处理
     * 
     * @param context
     */
    public void dealFileUploadSuccess(Context context) {
        // Records today's date as the last upload date. The date is formatted as yyyy-MM-dd in the
        // default time zone and written only when it differs from the stored value, so repeated
        // successes on the same day cause no writes. It uses the Context argument, not the cached
        // one.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(currentTime);
        String currentDate = sdf.format(dt);
        String lastSubmitDate = SharedPreferUtils.getLastSubmitUploadDate(context);
        LogUtil.d(TAG, "dealFileUploadSuccess()... lastSubmitDate = " + lastSubmitDate + " currentDate = " + currentDate);
        if (!currentDate.equals(lastSubmitDate)) {// 更新上传的时间点
            SharedPreferUtils.saveLastSubmitUploadDate(context, currentDate);
        }
    }

    /**
     * Comparator that puts ImageSets with more images first.
     */
    class ShortImageSet implements Comparator<ImageSet> {

        @Override
        public int compare(ImageSet lhs, ImageSet rhs) {
            // Descending by image count. Example: lhs with 3 and rhs with 7 returns 1, so the
            // 7-image set sorts before the 3-image set; equal counts return 0.
            return (lhs.getImageCount() < rhs.getImageCount()) ? 1 : ((lhs.getImageCount() == rhs.getImageCount()) ? 0 : -1);
        }

    }
}
