package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.utils.CustomImageDownaloder;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Settings of the image loader that shows the box's thumbnails and pictures.
 */
public class DisplayImageOptionsFactory {

    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new CustomImageDownaloder(context))
                .build();
    }

    /**
     * A file's thumbnail: the icon of its type (iconRes) shows while it loads and when the box has
     * none.
     */
    public static DisplayImageOptions getImageOption(int iconRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(iconRes)
                .showImageForEmptyUri(iconRes)
                .showImageOnFail(iconRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** A picture's thumbnail in the photo grid, with the default picture until it loads. */
    public static DisplayImageOptions getPicImageOption() {
        return getImageOption(R.drawable.ic_pic_default);
    }
}
