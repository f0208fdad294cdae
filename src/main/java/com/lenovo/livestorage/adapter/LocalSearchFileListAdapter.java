/*
 * Shows local search results as file rows, with per-position multi-selection in edit mode. getView
 * reads each LocalFileInfo from the same list given to ArrayAdapter and passes layout to
 * LocalFileListItem with no interaction hub. The edit flag and selection set are read on each
 * redraw, and every mutator except clearSelected calls notifyDataSetChanged.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.local.LocalFileIconHelper;
import com.lenovo.livestorage.local.LocalFileInfo;
import com.lenovo.livestorage.local.LocalFileListItem;

import java.util.HashSet;
import java.util.List;

public class LocalSearchFileListAdapter extends ArrayAdapter<LocalFileInfo> {
	private LayoutInflater mInflater;
	private LocalFileIconHelper mFileIcon;
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private boolean isEdit = false;
	private Context mContext;
	public List<LocalFileInfo> objects;

	public LocalSearchFileListAdapter(Context context, int resource,
			List<LocalFileInfo> objects, LocalFileIconHelper fileIcon) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		// The same list object given to super, so getCount and getView agree while the list is
		// changed through either reference.
		this.objects = objects;
		mFileIcon = fileIcon;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.file_browser_item, parent, false);
		}
		LocalFileInfo lFileInfo = objects.get(position);

		LocalFileListItem.setupFileListItemInfo(mContext, view, lFileInfo,
				mFileIcon, null, isEdit,
				mSelectedSet.contains(position));

		return view;
	}

	/**
	 * Leaving edit mode discards the selection.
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

	public void addOrRemoveSelected(int position) {
		if (!getSelectedSet().remove(Integer.valueOf(position))) {
			getSelectedSet().add(Integer.valueOf(position));
		}
		notifyDataSetChanged();
	}

	public void clearSelected() {
		getSelectedSet().clear();
	}

	/**
	 * Selects every position from 0 to count-1, including the first row.
	 */
	public void allSelect() {
		clearSelected();
		int size = getCount();
		for (int i = 0; i < size; i++) {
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
}
