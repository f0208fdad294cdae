/*
 * Feeds a list view with search results, one row per FileInfo. Each row shows a name, an icon or
 * thumbnail, and either an item count for folders or a formatted size and creation date for other
 * files. Results accumulate: refreshData appends a batch and redraws, while resetData empties the
 * list without redrawing. getView reuses rows through a holder and resets the icon to a type
 * placeholder; for types other than 7, 3 and 6 it also starts a thumbnail load through the shared
 * ImageLoader. Because rows are recycled, each icon carries its current position and placeholder
 * id as tags, and the loading callbacks compare these with the position the load was started for
 * before setting an image.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/** 搜索结果管理列表的适配器 */
public class SearchFilesAdapter extends BaseAdapter {

    // 常量
    private static final String TAG = "SearchAdapter";

    // 变量
    private List<FileInfo> mFileInfos;

    private Context mContext;
    private ImageLoader mImageLoader;

    protected LayoutInflater mInflater;

    /**
     * Text shown when a size or creation time is negative, read once from resources in init.
     */
    private String null_size_hint;
    private String unitStr = "";

    // 构造函数
    public SearchFilesAdapter(Context context) {
        init(context, null);
    }

    public SearchFilesAdapter(Context context, List<FileInfo> fileInfos) {
        init(context, fileInfos);
    }

    // 初始化
    private void init(Context context, List<FileInfo> fileInfos) {
        mContext = context;
        mFileInfos = fileInfos;

        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        Resources res = context.getResources();
        null_size_hint = res.getString(R.string.common_unknown);
        unitStr = res.getString(R.string.common_unit_file);
    }

    /** 重置数据 */
    public void resetData() {
        if (mFileInfos != null) {
            mFileInfos.clear();
        }
    }

    /** 增加数据 */
    public void refreshData(List<FileInfo> fileInfos) {
        if (mFileInfos == null) {
            mFileInfos = new ArrayList<FileInfo>();
        }
        mFileInfos.addAll(fileInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFileInfos != null ? mFileInfos.size() : 0;
    }

    @Override
    public FileInfo getItem(int position) {
        // A position equal to or past the size gives null instead of throwing.
        return position >= mFileInfos.size() ? null : mFileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 解析布局
        FileViewHolder photoViewHoler = null;

        // A recycled row is reused only when it is a RelativeLayout that already holds a tag;
        // otherwise a new row is inflated.
        if (convertView != null && convertView.getTag() != null && convertView instanceof RelativeLayout) {
            photoViewHoler = (FileViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_searchfile_file, parent, false);
            photoViewHoler = new FileViewHolder();
            photoViewHoler.fileIcon = (ImageView) convertView.findViewById(R.id.iv_item_search_file_icon);
            photoViewHoler.fileNameTV = (TextView) convertView.findViewById(R.id.tv_item_search_file_name);
            photoViewHoler.fileSecondTV = (TextView) convertView.findViewById(R.id.tv_item_search_file_second);
            photoViewHoler.fileThirdTV = (TextView) convertView.findViewById(R.id.tv_item_search_file_third);
            convertView.setTag(photoViewHoler);
        }

        // 显示数据
        final FileInfo fileInfo = mFileInfos.get(position);
        if (fileInfo != null) {

            int iconRes = 0;
            // fileType 7 is a folder
            if (fileInfo.fileType == 7) {
                iconRes = R.drawable.folder_icon;
            } else {
                iconRes = getIcon(fileInfo.fileName);

            }

            ImageView icon = photoViewHoler.fileIcon;
            // the position tag and the placeholder resource id are checked when a load finishes
            icon.setTag(position);
            icon.setTag(icon.getId(), iconRes);
            // Cancels any load still bound to this recycled ImageView before the placeholder is
            // set, so an earlier row's request is dropped first.
            mImageLoader.cancelDisplayTask(icon);
            icon.setImageResource(iconRes);
            LogUtil.d(TAG, " position " + position + "  type --- " + fileInfo.fileType + " id=" + icon.getId());
            // no thumbnail for folders (7) and types 3 and 6
            if ((fileInfo.fileType != 7) && (fileInfo.fileType != 3)
                    && (fileInfo.fileType != 6)) {
                DisplayImageOptions imageOptions = DisplayImageOptionsFactory.getImageOption(iconRes);
                String thumbnailUrl = NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl);
                LiveStorageApplication application = LiveStorageApplication.getInstance();
                thumbnailUrl = MediaUtils.wrapUrl(thumbnailUrl, fileInfo.uploadTime);
                mImageLoader.displayImage(thumbnailUrl, icon, imageOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Failed and cancelled loads share the same placeholder restore in
                                // showNewHolderImage.
                                showNewHolderImage(position, view);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Compares the row this load was started for with the position now
                                // tagged on the view: if the view was recycled for row 12 while
                                // loading for row 3, it shows row 12's placeholder instead of row
                                // 3's bitmap.
                                Object tag = view.getTag();
                                Object tagImageId = view.getTag(view.getId());
                                // A missing or non-Integer tag becomes -1, which matches no real
                                // position, so the placeholder path is taken.
                                int tagI = (tag instanceof Integer) ? (Integer) tag : -1;
                                LogUtil.d(TAG, "    --- onLoadingComplete " + position + " tag=" + tag + " " + tagImageId + " id=" + view.getId());
                                // 避免ImageView缓存图片加载错误情况
                                if (position != tagI) {
                                    ((ImageView) view).setImageResource((Integer) tagImageId);
                                } else {
                                    ((ImageView) view).setImageBitmap(loadedImage);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                LogUtil.d(TAG, "    --- onLoadingCancelled " + position + " type = " + fileInfo.fileType);
                                showNewHolderImage(position, view);

                            }
                        });
            }
            photoViewHoler.fileNameTV.setText(fileInfo.fileName);

            if (fileInfo.fileType == 7) {
                // For folders the size field is shown as an item count, with values of 0 or below
                // displayed as 0; size 12 reads as 12 followed by the unit string.
                String mFileCountStr = new StringBuilder().append((fileInfo.size > 0) ? fileInfo.size : 0).append(unitStr).toString();
                photoViewHoler.fileSecondTV.setText(mFileCountStr);

                // INVISIBLE rather than GONE keeps the date line's space in the layout.
                photoViewHoler.fileThirdTV.setVisibility(View.INVISIBLE);
            } else {
                // Sizes of 0 or more go through Formatter.formatFileSize, and a negative size
                // shows the unknown hint; createTime is handled the same way below.
                photoViewHoler.fileSecondTV.setText((fileInfo.size > -1) ? String.valueOf(Formatter.formatFileSize(mContext, fileInfo.size)) : null_size_hint);

                photoViewHoler.fileThirdTV.setText((fileInfo.createTime > -1) ? String.valueOf(FormatUtil.getDateString(fileInfo.createTime, FormatUtil.DATE_FORMAT_STR1)) : null_size_hint);

                // Visibility is set back explicitly because a recycled row may come from a folder
                // row that hid this view.
                photoViewHoler.fileThirdTV.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private int getIcon(String fileName) {
        LogUtil.d("Type", "filename=" + fileName);
        return FormatUtil.getResIdByFileType(fileName);

    }

    static class FileViewHolder {
        public ImageView fileIcon;
        public TextView fileNameTV;
        public TextView fileSecondTV;
        public TextView fileThirdTV;
    }

    /**
     * Unlike onLoadingComplete, this acts only when the view now belongs to a different position
     * and the keyed tag is an Integer; if the positions still match, the view keeps whatever image
     * it has.
     */
    protected void showNewHolderImage(int position, View view) {
        if (view != null) {
            Object tag = view.getTag();
            Object tagImageId = view.getTag(view.getId());
            int tagI = (tag instanceof Integer) ? (Integer) tag : -1;
            LogUtil.d(TAG, "    --- onLoadingFailed " + position + " tag=" + tag + " " + tagImageId + " id=" + view.getId());
            // 避免ImageView缓存图片加载错误情况
            if (position != tagI && tagImageId instanceof Integer) {
                ((ImageView) view).setImageResource((Integer) tagImageId);
            }
        }
    }

}
