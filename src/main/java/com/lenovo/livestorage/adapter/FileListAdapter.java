/*
 * Renders remote FileInfo rows for a file browser, with multi-selection by row position while in
 * edit mode. The constructor reconfigures the shared ImageLoader and builds display options
 * carrying the session headers. getView takes each item from FileViewInteractionHub and hands the
 * view, edit flag, selection state, loader and options to FileListItem for layout. The selection
 * mutators redraw through notifyDataSetChanged, except clearSelected.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.utils.CustomImageDownaloder;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileListItem;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends ArrayAdapter<FileInfo> {
    private LayoutInflater mInflater;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIcon;
    private boolean isEdit = false;
    private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
    private Context mContext;
    private UnreadFileDao mUnreadFileDao;
    private ClientInfo mClientInfo;
    private BitmapUtils bitmapUtils;
    private ImageLoader mImageLoader;
    private DisplayImageOptions displayOpts;

    public FileListAdapter(Context context, int resource, List<FileInfo> objects,
            FileViewInteractionHub f, FileIconHelper fileIcon, ClientInfo clientInfo, UnreadFileDao dao) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
        mFileViewInteractionHub = f;
        mFileIcon = fileIcon;
        mContext = context;
        mClientInfo = clientInfo;
        mUnreadFileDao = dao;
        
        // Credentials are read once here, so later session changes do not reach the headers used
        // by this adapter's image requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-Client-Id", LiveStorageApplication.getInstance().getClientId());
        headers.put("x-Client-Session", LiveStorageApplication.getInstance()
                .getLoginedSession());
        headers.put("x-Client-Token", LiveStorageApplication.getInstance().getLoadToken());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new CustomImageDownaloder(context))
                .build();
        mImageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that ignores init while it is already
        // initialized. It is destroyed first so that this configuration, with the custom
        // downloader, takes effect; this also replaces any configuration set elsewhere.
        mImageLoader.destroy();
        mImageLoader.init(config);
        // RGB_565 and power-of-two subsampling reduce bitmap memory. The header map travels as the
        // downloader extra, which the image loader passes to the configured downloader with each
        // request.
        displayOpts = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).extraForDownloader(headers).build();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(R.layout.file_browser_item, parent, false);
        }
        // Rows come from the hub, not from the list given to super, so both must hold the same
        // items in the same order for getCount and getView to agree.
        FileInfo lFileInfo = mFileViewInteractionHub.getItem(position);
        Map<String, Boolean> unreadFileIdList = mFileViewInteractionHub.getUnreadFileIdList();
        FileListItem.setupFileListItemInfo(mContext, view, lFileInfo, mFileIcon, mFileViewInteractionHub
                , isEdit, mSelectedSet.contains(position), mImageLoader,mUnreadFileDao, mClientInfo , position, displayOpts,unreadFileIdList);
        return view;
    }

    /**
     * Leaving edit mode drops any selection before redrawing.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (!this.isEdit) {
            clearSelected();
        }
        this.notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Toggles the position: remove returns false when the position was absent, and only then is it
     * added.
     */
    public void addOrRemoveSelected(int position) {
        if (!getSelectedSet().remove(Integer.valueOf(position))) {
            getSelectedSet().add(Integer.valueOf(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; cancelAllSelect adds the notify.
     */
    public void clearSelected() {
        getSelectedSet().clear();
    }

    /**
     * With isChooseFirst false, position 0 is skipped, so 5 rows give {1,2,3,4}.
     */
    public void allSelect(boolean isChooseFirst) {
        clearSelected();
        int size = getCount();
        for (int i = 0; i < size; i++) {
            if (!isChooseFirst && i == 0) {
                continue;
            }
            getSelectedSet().add(i);
        }
        notifyDataSetChanged();
    }

    public void cancelAllSelect() {
        clearSelected();
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, keyed by row position, so callers' changes show on the next redraw.
     */
    public HashSet<Integer> getSelectedSet() {
        return mSelectedSet;
    }

}
