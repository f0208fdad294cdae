/*
 * Loads file thumbnails for ImageViews on a background thread and caches them under the key path +
 * "_" + modifiedDate. loadIcon tries the cache first. On a miss it records the view in
 * mPendingRequests and posts MESSAGE_REQUEST_LOADING to a handler on the constructing thread's
 * looper. That handler starts a HandlerThread once and asks it to decode every holder still marked
 * NEEDED. The worker posts MESSAGE_ICON_LOADED back, and processLoadedIcons applies the cached
 * bitmaps, scheduling another round while requests remain. pause, resume and stop gate both steps
 * through mPaused.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.utils.BitmapManager;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileIconLoader implements Handler.Callback {
	private static final String LOADER_THREAD_NAME = "FileIconLoader";

	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_ICON_LOADED = 2;
	/**
	 * One queued request per view: path and modified date form the cache key, and the type picks
	 * the holder kind.
	 */
	public static class FileId {
		public String mPath;
		public int mType;
		public long mModifiedDate;
		public FileId(String path, int type,long modifiedDate) {
			mPath = path;
			mType = type;
			mModifiedDate = modifiedDate;
		}
	}

	public interface IconLoadFinishListener {
		public void onIconLoadFinished(ImageView view);
	}

	/**
	 * Cache entry whose state moves NEEDED, then LOADING, then LOADED. create returns a
	 * BitmapHolder for type codes 0, 1 and 2 and null for anything else.
	 */
	private abstract static class ImageHolder {
	    public static final int NEEDED = 0;
	    public static final int LOADING = 1;
	    public static final int LOADED = 2;
		
		int state;
		public static ImageHolder create(int type) {
			switch (type) {
			case 0:
			case 1:
			case 2:
				return new BitmapHolder();
			default:
				return null;
			}
		}
		public abstract boolean setImageView(ImageView v);
		public abstract void setImage(Object data);
		public abstract boolean isNull();
	}

	private static class BitmapHolder extends ImageHolder {
		SoftReference<Bitmap> bitmapRef;
		@Override
		public boolean setImageView(ImageView v) {
			// The soft reference can be cleared under memory pressure; false then makes
			// loadCachedIcon mark the entry NEEDED so it is decoded again.
			if (bitmapRef.get() == null) {
				return false;
			}
			v.setImageBitmap(bitmapRef.get());
			return true;
		}
		@Override
		public boolean isNull() {
			// True when the decode produced no bitmap (setImage(null)), which is different from a
			// reference that was later cleared.
			return (bitmapRef == null);
		}
		@Override
		public void setImage(Object data) {
			bitmapRef = (data == null) ? null : new SoftReference<Bitmap>(
					(Bitmap) data);
		}
	}

	private static class DrawableHolder extends ImageHolder {
		SoftReference<Drawable> drawableRef;
		@Override
		public boolean setImageView(ImageView v) {
			if (drawableRef.get() == null) {
				return false;
			}
			v.setImageDrawable(drawableRef.get());
			return true;
		}
		@Override
		public boolean isNull() {
			return (drawableRef == null);
		}
		@Override
		public void setImage(Object data) {
			drawableRef = (data == null) ? null : new SoftReference<Drawable>(
					(Drawable) data);
		}
	}
	
	/**
	 * Static, so all loader instances share one cache. A file whose modified date changes maps to
	 * a new key, e.g. "/a.jpg_5" becomes "/a.jpg_9".
	 */
	private static final ConcurrentHashMap<String, ImageHolder> mImageCache = new ConcurrentHashMap<String, ImageHolder>();
	
	/**
	 * Keyed by view, so put replaces an older FileId for a recycled view and only its latest file
	 * is loaded.
	 */
	private final ConcurrentHashMap<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();
	/**
	 * Built with the constructing thread's looper; both message kinds are handled there.
	 */
	private final Handler mMainThreadHandler = new Handler(this);
	
	private LoaderThread mLoaderThread;
	/**
	 * Merges repeated requestLoading calls into one queued message until handleMessage clears it.
	 */
	private boolean mLoadingRequested;
	private boolean mPaused;
	private final Context mContext;
	private IconLoadFinishListener iconLoadListener;
	
	public LocalFileIconLoader(Context context, IconLoadFinishListener listener){
		mContext = context;
		iconLoadListener = listener;
	}
	
	/**
	 * The worker thread. Its handler is made lazily because getLooper blocks until the started
	 * thread has prepared its looper.
	 */
	private class LoaderThread extends HandlerThread implements Handler.Callback {
	    private static final int MICRO_KIND = MediaStore.Images.Thumbnails.MICRO_KIND;
	    private Handler mLoaderThreadHandler;
	
	    public LoaderThread() {
	        super(LOADER_THREAD_NAME);
	    }
	
	    public void requestLoading() {
	        if (mLoaderThreadHandler == null) {
	            mLoaderThreadHandler = new Handler(getLooper(), this);
	        }
	        // The message carries nothing; each one triggers a full pass over the pending
	        // requests.
	        mLoaderThreadHandler.sendEmptyMessage(0);
	    }
	
	    @Override
	    public boolean handleMessage(Message msg) {
	    	// ConcurrentHashMap iterators are weakly consistent, so views the UI thread adds or
	    	// removes during the pass may or may not be seen.
	    	Iterator<FileId> it = mPendingRequests.values().iterator();
	    	while (it.hasNext()) {
			    FileId id = it.next();
			    ImageHolder holder = mImageCache.get(id.mPath + "_" + id.mModifiedDate);
			    LogUtil.d("music", "file path :" + id.mPath);
			    // Only NEEDED entries are decoded. Keys with no holder, or holders already LOADING
			    // or LOADED, are skipped, so two views of the same file share one decode.
			    if (holder != null && holder.state == ImageHolder.NEEDED) {
			        holder.state = ImageHolder.LOADING;
			        // The type is recomputed from the path here rather than taken from id.mType.
			        int fileType = FormatUtil.getFileInfoTypeByFileType(id.mPath);
			        LogUtil.d("type", "fileInfoTypeByFileType :" + fileType);
			        switch (fileType) {
			        	// audio
			        	case 1:
			        		LogUtil.d("music", "Video or  Picture:" + id.mPath);
			        		holder.setImage(getMusicThumbnail(id.mPath));
			        		break;
			        	// video or image
			        	case 2:
			        	case 0:
			        		boolean isVideo = fileType == 2;
			        		holder.setImage(isVideo ? getVideoThumbnail(id.mPath) : getImageThumbnail(id.mPath));
			        		LogUtil.d("music", "id.mPath :" + id.mPath);
			        		break;
			        	default:
			        		break;
			        }
			        // Set to LOADED even when the decode returned null; isNull then reports it and
			        // the request counts as finished.
			        holder.state = ImageHolder.LOADED;
			        // Stores the same holder again, which also re-adds it if clear() emptied the
			        // cache during the decode.
			        mImageCache.put(id.mPath + "_" + id.mModifiedDate, holder);
			    }
			}
	    	// Sent once per pass, even when nothing was decoded.
	    	mMainThreadHandler.sendEmptyMessage(MESSAGE_ICON_LOADED);
	        return true;
	    }	
	    
	    private Bitmap getImageThumbnail(String filePath) {
	    	return BitmapManager.INSTANCE.getPreview(filePath);
	    }

	    private Bitmap getVideoThumbnail(String filePath) {
	    	return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
	    }
	    
	    /**
	     * Decodes the picture embedded in the audio file. Any exception while reading or decoding
	     * leaves null, and the retriever is released in every case.
	     */
	    private Bitmap getMusicThumbnail(String filePath) {
	    	LogUtil.d("music", "path :" + filePath);
	    	Bitmap bmp = null;
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				media.setDataSource(filePath);
				byte[] embedPic = media.getEmbeddedPicture();
				LogUtil.d("music", "embedPic length ," + embedPic.length);
					bmp = BitmapFactory.decodeByteArray(embedPic, 0,	embedPic.length);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bmp;
	    }	    
	}
	
	/**
	 * Runs on the handler thread after each worker pass. Views whose icon is now set, or whose
	 * decode gave no bitmap, are removed and reported to the listener. If any remain, another
	 * round is scheduled.
	 */
	private void processLoadedIcons() {
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
        	ImageView view = iterator.next();
            FileId fileId = mPendingRequests.get(view);
            boolean loaded = loadCachedIcon(view, fileId.mPath, fileId.mType, fileId.mModifiedDate);
            if (loaded) {
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view);
            }
        }

        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
	}
	
	/**
	 * Returns true only when a LOADED entry has no bitmap or has set its bitmap on the view.
	 * Otherwise the entry is marked NEEDED for the next worker pass; an unknown key first gets a
	 * fresh holder. For example, the first call for "/a.jpg" with date 5 stores a new BitmapHolder
	 * under "/a.jpg_5" and returns false.
	 */
	private boolean loadCachedIcon(ImageView view, String filePath, int type, long modifiedDate) {
		ImageHolder holder = mImageCache.get(filePath + "_" + modifiedDate);
        if (holder == null) {
        	holder = ImageHolder.create(type);
            // Type codes with no holder kind cache nothing and report not loaded.
            if (holder == null) {
                    return false;
            }
            mImageCache.put(filePath + "_" + modifiedDate, holder);
        } else if (holder.state == ImageHolder.LOADED) {
                if (holder.isNull()) {
                        return true;
                }
                if (holder.setImageView(view)) {
                        return true;
                }
        }

        holder.state = ImageHolder.NEEDED;
        return false;		
	}
			   
    /**
     * Queries the external video or images table for the row whose DATA equals the path and
     * returns the first match's _ID, or 0 if the query returns no cursor or no row.
     */
    public long getDbId(String filePath, boolean isVideo) {
    	long dbId = 0;
    	
    	Uri uri = isVideo ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Images.Media.getContentUri("external");
		
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] {
            filePath
        };

        String[] selectionColumns = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, selectionColumns, where, selectionArgs, null);
        if (cursor == null)
        	return dbId;
        if (cursor.moveToNext()) {
        	dbId = cursor.getLong(0);
        }
        
        cursor.close();
    	return dbId;    	
    }        
	
    /**
     * Quits the worker's looper and drops it, so a later request starts a new thread, then clears
     * the requests and the shared cache.
     */
    public void stop() {
        pause();

        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }

        clear();
    }

    /**
     * mImageCache is static, so this empties the cache for every loader instance.
     */
    public void clear() {
        mPendingRequests.clear();
        mImageCache.clear();
    }

    public void pause() {
        mPaused = true;
    }

    /**
     * Requests made while paused were recorded but not scheduled, so they are scheduled here.
     */
    public void resume() {
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    private void requestLoading() {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            // 1 is MESSAGE_REQUEST_LOADING.
            mMainThreadHandler.sendEmptyMessage(1);
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
        switch (msg.what) {

        case MESSAGE_REQUEST_LOADING:
            // Cleared first so any request after this point queues a new message.
            mLoadingRequested = false;
            // While paused the request is dropped; resume schedules it again if anything is
            // pending.
            if (!mPaused) {
                if (mLoaderThread == null) {
                    mLoaderThread = new LoaderThread();
                    mLoaderThread.start();
                }
                mLoaderThread.requestLoading();
            }
            return true;

        case MESSAGE_ICON_LOADED:
            // A pass finishing while paused is not applied; its results stay cached and the views
            // stay pending for resume.
            if (!mPaused) {
                processLoadedIcons();
            }
            return true;
        }
        return false;
	}
	
	/**
	 * Returns true when the icon is already shown from cache, or known to be empty, and drops the
	 * view's pending request. Otherwise it records the request, replacing the view's older one,
	 * and schedules loading unless paused.
	 */
	public boolean loadIcon(ImageView view, String filePath, int fileType,
			long modifiedDate) {
		boolean loaded = loadCachedIcon(view, filePath, fileType, modifiedDate);
		if (loaded) {
			mPendingRequests.remove(view);
		} else {
			FileId p = new FileId(filePath, fileType, modifiedDate);
			mPendingRequests.put(view, p);
			if (!mPaused) {
				requestLoading();
			}
		}

		return loaded;
	}

	/**
	 * A decode already running still fills the cache, but its result is no longer applied to this
	 * view.
	 */
	public void cancelRequest(ImageView view) {
		mPendingRequests.remove(view);
	}
}
