/*
 * Shows a file entry's thumbnail in an ImageView. setIcon builds the display URI from the file's
 * thumbnail URL: it encodes the URL, passes it through NetUtils, then wraps it with the upload
 * time through MediaUtils. It then shows the default image and hands off to showFileViewIcon. That
 * method cancels any earlier load on the view, tags the view with the new URI and asks Universal
 * Image Loader to fetch it. The completion callback applies the bitmap only while the view's tag
 * still equals the loaded URI.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FileIconHelper {

    private static final String LOG_TAG = "FileIconHelper";

    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageLoader mImageLoader, DisplayImageOptions displayOpts, Context context, int position, int defaultImgId) {
        String thumbnail = fileInfo.thumbnailUrl;
        if (thumbnail != null) {
            thumbnail = FormatUtil.encodeXUtilsUrl(thumbnail);
        }
        thumbnail = NetUtils.getRecentFileInfothumbnailUrl(thumbnail);
        thumbnail = MediaUtils.wrapUrl(thumbnail, fileInfo.uploadTime);
        String fileName = fileInfo.fileName;
        LogUtil.d(LOG_TAG, "thumbnail : " + thumbnail);
        // The default image stays in place whenever no load starts or the load fails.
        fileImage.setImageResource(defaultImgId);
        showFileViewIcon(context, fileInfo, fileImage, position, defaultImgId, thumbnail, mImageLoader, displayOpts);
    }

    protected void showFileViewIcon(final Context context, final FileInfo fileInfo, final ImageView icon, final int position, int defaultRes, final String uri, final ImageLoader mImageLoader, DisplayImageOptions displayOpts) {
        // Whether to load is decided from the raw thumbnail URL run through NetUtils, not from the
        // encoded and wrapped uri that is actually loaded.
        String thumUrl = NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl);
        // Cancelling first keeps a load started for an earlier binding of this view from finishing
        // into it.
        mImageLoader.cancelDisplayTask(icon);
        // onLoadingComplete compares against this tag, so it has to be set before displayImage
        // starts.
        icon.setTag(uri);
        LogUtil.d("ImageLoader", "position=" + position + " name=" + fileInfo.fileName);
        // A negative size or an empty thumbnail URL skips loading and leaves the default image.
        if (fileInfo.size >= 0 && !TextUtils.isEmpty(thumUrl)) {
            LogUtil.d("GetData", "getview Url = " + thumUrl);
            LiveStorageApplication application = LiveStorageApplication.getInstance();
            mImageLoader.displayImage(uri, icon, displayOpts, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    LogUtil.d("ImageLoader", "onLoadingFailed  imageUri=" + imageUri);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Only apply the bitmap if the view still shows the same uri
                    Object tag = view.getTag();
                    // A missing or non-string tag becomes an empty string, so the equals call
                    // never runs on null.
                    String string = tag instanceof String ? (String) tag : "";
                    if (string.equals(imageUri)) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
