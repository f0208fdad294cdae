package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapOverlapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves. Shows pictures from the
 * phone's files (a path, a file:// URI, or a path made by BitmapOverlapUtils.listToPath) in a
 * view: the view shows the loading picture at once, the file is decoded on a worker thread,
 * scaled down to about the view's size, and kept in a memory cache shared by all instances; the
 * callback then gets it on the main thread. A failure shows the load-failed picture. When a view
 * is given another picture before the first arrives, only the last one is told.
 */
public class BitmapUtils {
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The latest request of each view; touched on the main thread only. */
    private static final Map<View, Object> latestRequest = new WeakHashMap<View, Object>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void configDefaultLoadingImage(int resId) {
        loadingDrawable = context.getResources().getDrawable(resId);
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getResources().getDrawable(resId);
    }

    /** With reload, a cached copy is dropped and the file read again. */
    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack, boolean reload) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(loadingDrawable);
        config.setLoadFailedDrawable(loadFailedDrawable);
        int[] size = targetSize(container);
        config.setMaxSize(size[0], size[1]);
        final String cacheKey = uri + "#" + size[0] + "x" + size[1];
        final Object request = new Object();
        latestRequest.put(container, request);

        Bitmap cached = memoryCache.get(cacheKey);
        if (reload && cached != null) {
            memoryCache.remove(cacheKey);
            cached = null;
        }
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        show(container, loadingDrawable);
        loader.execute(new Runnable() {
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(uri, config.getMaxWidth(), config.getMaxHeight());
                } catch (RuntimeException e) {
                    loaded = null;
                }
                if (loaded != null) {
                    memoryCache.put(cacheKey, loaded);
                }
                final Bitmap bitmap = loaded;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (latestRequest.get(container) != request) {
                            return;
                        }
                        latestRequest.remove(container);
                        if (bitmap != null) {
                            callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.FILE);
                        } else {
                            show(container, config.getLoadFailedDrawable());
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    /** The view's laid-out or asked-for size, else half the screen. */
    private int[] targetSize(View container) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        int width = container.getWidth() > 0 ? container.getWidth()
                : params != null && params.width > 0 ? params.width : metrics.widthPixels / 2;
        int height = container.getHeight() > 0 ? container.getHeight()
                : params != null && params.height > 0 ? params.height : metrics.heightPixels / 2;
        return new int[] {Math.max(1, width), Math.max(1, height)};
    }

    private static Bitmap load(String uri, int maxWidth, int maxHeight) {
        if (BitmapOverlapUtils.isOverlapPath(uri)) {
            return BitmapOverlapUtils.pathToBitmap(uri);
        }
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
