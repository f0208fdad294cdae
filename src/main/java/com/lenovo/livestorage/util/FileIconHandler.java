/*
 * Sets the icon an ImageView shows for a file path: directories get a fixed drawable, images are
 * loaded through xUtils BitmapUtils, and music, video and app files get a placeholder at once and
 * a thumbnail later from one shared FileImageLoader. One handler is kept in a static field and
 * also acts as the loader's finish listener.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;

public class FileIconHandler implements FileImageLoader.IconLoadFinishListener{

    private static FileIconHandler handler;
    private Context mContext;
    private FileImageLoader loader;

    /**
     * The Context of the first call is kept in the static instance; Context arguments of later
     * calls are ignored.
     */
    public static FileIconHandler getInstance(Context context) {
        if (handler == null) {
            handler = new FileIconHandler(context);
        }
        return handler;
    }

    private FileIconHandler(Context context) {
        mContext = context;
        loader = new FileImageLoader(context, this);
    }

    public void setFileIcon(String filePath, long id, long albumId, ImageView fileImage,
            final int imageSize) {
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            fileImage.setImageResource(R.drawable.ic_application_backup);
        } else {
            int fileType = FormatUtil.getFileInfoTypeByFileType(filePath);
            // A positive imageSize selects the generic picture placeholder, which is cropped and
            // scaled to imageSize below; zero selects the type-specific icon, shown unscaled.
            int defaultResId = imageSize > 0 ? R.drawable.ic_pic_default
                    : FormatUtil.getResIdByFileType(filePath);
            // 0: 图片
            if (fileType == 0) {
                BitmapUtils bm = new BitmapUtils(mContext);
                bm.configDefaultLoadFailedImage(R.drawable.ic_pic_default);
                bm.configDefaultLoadingImage(R.drawable.ic_pic_default);
                BitmapLoadCallBack<ImageView> cb = new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    }

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                        container.setImageBitmap(bitmap);
                    }

                };
                bm.display(fileImage, filePath, cb, false);
                
            } else {
                // The cache key includes imageSize, so one file at two sizes is cached as two
                // entries.
                Bitmap icon = loader.getCachedIcon(filePath, imageSize);
                if (icon == null) {
                    LogUtil.d("LOADER", "filePath = " + filePath + " :: cache is null");
                    if (imageSize != 0) {
                        icon = BitmapFactory.decodeResource(mContext.getResources(), defaultResId);
                        fileImage.setImageBitmap(BitmapUtil.cutPicture(icon, imageSize));
                    } else {
                        fileImage.setImageResource(defaultResId);
                    }
                    // Dropping any earlier request for this view keeps a late result for a file it
                    // used to show from replacing the placeholder; only types 1, 2 and 4 then
                    // queue a new load, so other types keep the placeholder.
                    loader.cancelRequest(fileImage);
                    // 1: 音乐, 2: 视频, 4: 应用
                    switch (fileType) {
                    case 1:
                    case 2:
                    case 4:
                        loader.loadIcon(fileImage, filePath, id, albumId, fileType, imageSize);
                        break;
                    default:
                        break;
                    }
                } else {
                    LogUtil.d("LOADER", "filePath = " + filePath + " :: cache not null");
                    fileImage.setImageBitmap(icon);
                }
            }
        }
    }

    /**
     * Nothing is left to do here: loadCachedIcon has already set the bitmap on the view before
     * this is called.
     */
    @Override
    public void onIconLoadFinished(ImageView fileImageView) {
    }

}
