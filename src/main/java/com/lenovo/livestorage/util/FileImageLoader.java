/*
 * Loads file thumbnails on a background thread and caches them in a static map keyed "path::size"
 * that every loader instance shares. loadIcon shows a cached bitmap when it can, otherwise records
 * the view in mPendingRequests and posts one MESSAGE_REQUEST_LOADING; handling it starts
 * LoaderThread, which fetches each NEEDED holder through FileLoader, marks it LOADED and posts
 * MESSAGE_ICON_LOADED back. The creating thread then applies ready bitmaps with loadCachedIcon,
 * reports each to the listener, and requests another pass while requests remain. Holders move from
 * NEEDED to LOADING to LOADED, and back to NEEDED when their soft reference is cleared.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FileImageLoader implements Handler.Callback {

    private boolean mPaused;

    /**
     * Set when a MESSAGE_REQUEST_LOADING is queued and cleared when it is handled, so repeated
     * loadIcon calls queue at most one.
     */
    private boolean mLoadingRequested;

    private LoaderThread mLoaderThread;

    /**
     * Keyed by view, so a reused ImageView holds only its latest request; a concurrent map because
     * LoaderThread iterates it while the creating thread adds and removes entries.
     */
    private final ConcurrentHashMap<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();

    /**
     * Bound to the Looper of the thread that constructs the loader, so that thread must have one;
     * both message types are handled there.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    private final Context mContext;

    private static final String LOADER_THREAD_NAME = FileImageLoader.class.getSimpleName();

    private static final int MESSAGE_REQUEST_LOADING = 1;

    private static final int MESSAGE_ICON_LOADED = 2;

    private IconLoadFinishListener iconLoadListener;

    /**
     * Static, so entries outlive any one loader; a 96-pixel icon for /SD/a.mp3 is stored under
     * "/SD/a.mp3::96".
     */
    private static final ConcurrentHashMap<String, ImageHolder> mImageCache = new ConcurrentHashMap<String, ImageHolder>();

    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView fileImageView);
    }

    /**
     * One pending load; LoaderThread fills mId and mAlbumId in place when they arrive as 0. The
     * constructor takes albumId before imageSize.
     */
    public static class FileId {
        public String mPath;
        public long mId;
        public int mFileType;
        public int mImageSize;
        public long mAlbumId;

        public FileId(String path, long id, int fielType, long albumId, int imageSize) {
            this.mPath = path;
            this.mId = id;
            this.mFileType = fielType;
            this.mAlbumId = albumId;
            this.mImageSize = imageSize;
        }
    }

    public FileImageLoader(Context context, IconLoadFinishListener listener) {
        mContext = context;
        iconLoadListener = listener;
    }

    public void cancelRequest(ImageView view) {
        mPendingRequests.remove(view);
    }

    /**
     * Returns true when a cached bitmap was set on the view or a finished load produced nothing;
     * otherwise the view is queued and, unless paused, a loading pass is requested.
     */
    public boolean loadIcon(ImageView view, String path, long dbId, long albumId, int type,
            int imageSize) {
        boolean loaded = loadCachedIcon(view, path, type, imageSize);
        if (loaded) {
            mPendingRequests.remove(view);
        } else {
            FileId fileId = new FileId(path, dbId, type, albumId, imageSize);
            mPendingRequests.put(view, fileId);
            if (!mPaused) {
                requestLoading();
            }
        }
        return loaded;
    }

    /**
     * Returns null for an unknown key, a load that produced nothing, or a bitmap the garbage
     * collector reclaimed.
     */
    public Bitmap getCachedIcon(String path, int imageSize) {
        Bitmap bitmap = null;
        ImageHolder holder = mImageCache.get(path + "::" + imageSize);
        if (holder != null) {
            bitmap = holder.getImage();
        }
        return bitmap;
    }

    /**
     * Returns true after setting a held bitmap on the view; a LOADED holder with no image also
     * returns true, so a failed load counts as finished and the view keeps its placeholder.
     */
    private boolean loadCachedIcon(ImageView view, String path, int type, int imageSize) {
        boolean isLoaded = false;
        ImageHolder holder = mImageCache.get(path + "::" + imageSize);
        if (holder == null) {
            holder = ImageHolder.create(type);
            if (holder == null) {
                return false;
            }
            mImageCache.put(path + "::" + imageSize, holder);
        } else if (holder.state == ImageHolder.LOADED) {
            if (holder.isNull()) {
                return true;
            }
            isLoaded = holder.setImageView(view);
            if (isLoaded) {
                return true;
            }
        }
        // loading not started
        holder.state = ImageHolder.NEEDED;
        return isLoaded;
    }

    private void requestLoading() {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_REQUEST_LOADING:
            mLoadingRequested = false;
            // The loader thread starts on the first request and is reused for every later pass.
            if (!mPaused) {
                if (mLoaderThread == null) {
                    mLoaderThread = new LoaderThread();
                    mLoaderThread.start();
                }
                mLoaderThread.requestLoading();
            }
            return true;
        case MESSAGE_ICON_LOADED:
            if (!mPaused) {
                processLoadedIcons();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after each loader pass; any request still unserved triggers another pass, so the cycle
     * repeats until mPendingRequests is empty.
     */
    private void processLoadedIcons() {
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            FileId fileId = mPendingRequests.get(view);
            boolean isLoaded = loadCachedIcon(view, fileId.mPath, fileId.mFileType, fileId.mImageSize);
            if (isLoaded) {
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view);
            }
        }
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * create returns a BitmapHolder for types 0, 1, 2 and 4 and null for others, in which case
     * loadCachedIcon reports not loaded.
     */
    private static abstract class ImageHolder {
        public static final int NEEDED = 0;
        public static final int LOADING = 1;
        public static final int LOADED = 2;

        int state;

        // 0: 图片, 1: 音乐, 2: 视频, 4: 应用
        public static ImageHolder create(int type) {
            ImageHolder holder = null;
            switch (type) {
            case 0:
            case 1:
            case 2:
            case 4:
                holder = new BitmapHolder();
                break;
            default:
                break;
            }
            return holder;
        }

        public abstract boolean setImageView(ImageView view);

        public abstract boolean isNull();

        public abstract Bitmap getImage();

        public abstract void setImage(Bitmap bitmap, int width);
    }

    private static class BitmapHolder extends ImageHolder {

        /**
         * A null reference means no image was produced, while a reference the VM has cleared under
         * memory pressure means the image must be loaded again.
         */
        SoftReference<Bitmap> bitmapRef;

        @Override
        public boolean setImageView(ImageView view) {
            boolean isLoaded = false;
            if (bitmapRef.get() != null) {
                view.setImageBitmap(bitmapRef.get());
                isLoaded = true;
            }
            return isLoaded;
        }

        @Override
        public boolean isNull() {
            return bitmapRef == null;
        }

        @Override
        public void setImage(Bitmap bitmap, int imageSize) {
            // A null bitmap leaves bitmapRef unset, so isNull stays true; otherwise the image is
            // cropped square and scaled to imageSize before it is held.
            if (bitmap != null) {
                Bitmap b = BitmapUtil.cutPicture(bitmap, imageSize);
                bitmapRef = new SoftReference<Bitmap>(b);
            }
        }

        @Override
        public Bitmap getImage() {
            return bitmapRef == null ? null : bitmapRef.get();
        }
    }

    private class LoaderThread extends HandlerThread implements Handler.Callback {

        private Handler mLoaderThreadHandler;

        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                // getLooper blocks until the started thread has its Looper, which is why
                // handleMessage starts the thread before calling this.
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only holders still NEEDED are handled, so entries already LOADING or LOADED are
            // skipped; a database id of 0 means the lookup failed and no image is set.
            Collection<FileId> c = mPendingRequests.values();
            Iterator<FileId> iterator = c.iterator();
            while (iterator.hasNext()) {
                FileId fileId = iterator.next();
                ImageHolder holder = mImageCache.get(fileId.mPath + "::" + fileId.mImageSize);
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    holder.state = ImageHolder.LOADING;
                    switch (fileId.mFileType) {
                    case 0:
                        if (fileId.mId == 0) {
                            fileId.mId = FileLoader.instance(mContext).getDbId(fileId.mPath,
                                    fileId.mFileType);
                        }
                        if (fileId.mId != 0) {
                            Bitmap thumbnail = FileLoader.instance(mContext).getImageThumbnail(
                                    fileId.mId);
                            holder.setImage(thumbnail, fileId.mImageSize);
                        } else {
                            LogUtil.e("TAG",
                                    "Fail to get dababase id for:"
                                            + fileId.mPath);
                        }
                        break;
                    case 1:
                        if (fileId.mId == 0) {
                            fileId.mId = FileLoader.instance(mContext).getDbId(fileId.mPath,
                                    fileId.mFileType);
                        }
                        if (fileId.mId != 0) {
                            if (fileId.mAlbumId == 0) {
                                fileId.mAlbumId = FileLoader.instance(mContext)
                                        .getAudioInfo(fileId.mPath).getAlbumId();
                            }
                            LogUtil.d("LOADER", "Path = " + fileId.mPath
                                    + " id = " + fileId.mId + " album = " + fileId.mAlbumId);
                            // Album art is built from the path alone; the ids above serve only the
                            // check and the log.
                            Bitmap albumThum = FileLoader.instance(mContext).createAlbumArt(
                                    fileId.mPath);
                            holder.setImage(albumThum, fileId.mImageSize);
                        } else {
                            LogUtil.e("TAG",
                                    "Fail to get dababase id for:"
                                            + fileId.mPath);
                        }
                        break;
                    case 2:
                        if (fileId.mId == 0) {
                            fileId.mId = FileLoader.instance(mContext).getDbId(fileId.mPath,
                                    fileId.mFileType);
                        }
                        if (fileId.mId != 0) {
                            Bitmap thumbnail = FileLoader.instance(mContext).getVideoThumbnail(
                                    fileId.mId);
                            holder.setImage(thumbnail, fileId.mImageSize);
                        } else {
                            LogUtil.e("TAG",
                                    "Fail to get dababase id for:"
                                            + fileId.mPath);
                        }
                        break;
                    case 4:
                        Bitmap bm = FileLoader.instance(mContext).getApkIcon(fileId.mPath);
                        holder.setImage(bm, fileId.mImageSize);
                    default:
                        break;
                    }

                    // Marked LOADED even when no bitmap came back, which the creating thread reads
                    // as finished with nothing to show.
                    holder.state = ImageHolder.LOADED;
                    mImageCache.put(fileId.mPath + "::" + fileId.mImageSize, holder);
                }
            }
            // Posted once per pass whatever was loaded, so the creating thread re-checks every
            // pending view.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_ICON_LOADED);
            return true;
        }
    }

}
