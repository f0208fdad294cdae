/*
 * Feeds a list view with recent files, one row per RecentFileInfo, showing its name, a type icon,
 * a thumbnail and its creation time. getView builds or reuses a holder and sets the icon from the
 * file name. It then asks the shared ImageLoader to load the thumbnail into the same ImageView,
 * using display options keyed to that icon. Edit mode and a set of selected row positions work
 * together: setEdit toggles checkbox visibility, the selection methods change the set and redraw,
 * and getSelectedRecentFileInfos turns positions back into items.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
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
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.fragment.RecentFragment;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecentVisitAdapter extends BaseAdapter {
	private static final String TAG = RecentVisitAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	/**
	 * Held by reference: clear() empties this same list, and refreshData swaps in a new one
	 * without touching mSelectedSet.
	 */
	private List<RecentFileInfo> fileInfos;
	private boolean isEdit = false;
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private ImageLoader mImageLoader = null;
	/**
	 * Rebuilt on each getView call from the current row's icon resource, so it holds the options
	 * of the last row drawn.
	 */
	private DisplayImageOptions imageOptions = null;

	public RecentVisitAdapter(Context context, List<RecentFileInfo> fileInfos) {
		this.mInflater = LayoutInflater.from(context);
		this.fileInfos = fileInfos;
		mImageLoader = ImageLoader.getInstance();
	}

	public void refreshData(List<RecentFileInfo> fileInfos) {

		LogUtil.d(RecentFragment.TAG, " -- refreshData() lastsize = " + this.fileInfos.size() + " new size() = " + fileInfos.size());
		this.fileInfos = fileInfos;

		this.notifyDataSetChanged();
	}

	public void clear() {
		if (fileInfos != null) {
			fileInfos.clear();
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows before data arrives.
		return fileInfos == null ? 0 : fileInfos.size();
	}

	@Override
	public RecentFileInfo getItem(int position) {
		LogUtil.d(TAG, " getitem position=" + position + " size=" + getCount());
		// A null list or a position at or past the end yields null rather than throwing.
		if (fileInfos == null || position >= fileInfos.size())
			return null;
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RecentFileInfo fileInfo = getItem(position);
		RecentVisitViewHoler photoViewHoler = null;
		if (convertView != null && convertView instanceof RelativeLayout) {
			photoViewHoler = (RecentVisitViewHoler) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.recent_visit_item, parent, false);
			photoViewHoler = new RecentVisitViewHoler();
			photoViewHoler.mIcon = (ImageView) convertView.findViewById(R.id.iv_music_item_group_icon);
			photoViewHoler.mCheckBox = (ImageView) convertView.findViewById(R.id.file_checkbox);
			photoViewHoler.mFileName = (TextView) convertView.findViewById(R.id.file_name);
			photoViewHoler.mLastModify = (TextView) convertView.findViewById(R.id.last_modify);
			convertView.setTag(photoViewHoler);
		}

		photoViewHoler.mFileName.setText(fileInfo.fileName);
		// The type icon is set directly, and the thumbnail load below then targets the same
		// ImageView with options built from that icon's resource id.
		photoViewHoler.mIcon.setImageResource(FormatUtil.getResIdByFileType(fileInfo.fileName));

		if (isEdit) {
			photoViewHoler.mCheckBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
			photoViewHoler.mCheckBox.setImageResource(mSelectedSet.contains(position) ? R.drawable.checkbox_pressed : R.drawable.checkbox_dischecked);
		} else {
			photoViewHoler.mCheckBox.setVisibility(View.GONE);
			photoViewHoler.mCheckBox.setTag(fileInfo);
		}
		LiveStorageApplication application = LiveStorageApplication.getInstance();
		String thumnailUrl = NetUtils.getRecentFileInfothumbnailUrl(fileInfo.thumbnailUrl);
		imageOptions = DisplayImageOptionsFactory.getImageOption(FormatUtil.getResIdByFileType(fileInfo.fileName));
		// The thumbnail URL from NetUtils is passed through MediaUtils.wrapUrl together with
		// createTime before loading.
		mImageLoader.displayImage(MediaUtils.wrapUrl(thumnailUrl, fileInfo.createTime), photoViewHoler.mIcon, imageOptions);

		// Time comes before date, separated by two spaces.
		photoViewHoler.mLastModify.setText(FormatUtil.getDateString(fileInfo.createTime, "HH:mm:ss  yyyy-MM-dd"));
		return convertView;
	}

	static class RecentVisitViewHoler {
		public ImageView mCheckBox;
		public ImageView mIcon;
		public TextView mFileName;
		public TextView mLastModify;
	}

	/**
	 * Turning edit mode off clears all selected positions, then redraws every row.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!this.isEdit)
			clearSelected();
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Toggles one position: if remove finds nothing, the position is added instead, and then the
	 * list redraws.
	 */
	public void addOrRemoveSelected(int position) {
		if (!getSelectedSet().remove(position)) {
			getSelectedSet().add(position);
		}
		notifyDataSetChanged();
	}
	
	public void clearSelected() {
		getSelectedSet().clear();
	}
	
	/**
	 * Earlier selections are discarded first; with 5 rows, allSelect(false) selects {1, 2, 3, 4}
	 * and allSelect(true) selects {0, 1, 2, 3, 4}.
	 */
	public void allSelect(boolean isChooseFirst) {
		clearSelected();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// the first item is skipped unless isChooseFirst
			if(!(!isChooseFirst && i==0))
				getSelectedSet().add(i);
		}
		notifyDataSetChanged();
	}
	
	public void cancelAllSelect() {
		clearSelected();
		notifyDataSetChanged();
	}
	
	public HashSet<Integer> getSelectedSet() {
		return mSelectedSet;
	}
	
	/**
	 * Each selected index goes through getItem, and the order is whatever the HashSet iterates,
	 * not row order.
	 */
	public List<RecentFileInfo> getSelectedRecentFileInfos() {
		List<RecentFileInfo> selectedClientInfos = new ArrayList<RecentFileInfo>();
		Iterator<Integer> iterator = getSelectedSet().iterator();
		while (iterator.hasNext()) {
			selectedClientInfos.add(getItem(iterator.next()));
		}
		return selectedClientInfos;
	}

}
