/*
 * Array adapter for the file list. It reuses row views and fills each one through
 * LocalFileListItem, reading each row's data from the interaction hub rather than its own list. It
 * also tracks edit mode and a set of selected row positions. The public methods that change them
 * refresh the list, except clearSelected, which leaves that to its callers.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lenovo.livestorage.R;

import java.util.HashSet;
import java.util.List;

public class LocalFileListAdapter extends ArrayAdapter<LocalFileInfo> {

    private Context mContext;
	private LayoutInflater mInflater;
	private LocalFileViewInteractionHub mFileViewInteractionHub;
	private LocalFileIconHelper mFileIcon;
	/**
	 * Holds row positions, not file objects.
	 */
	private HashSet<Integer> mSelectedSet = new HashSet<Integer>();
	private boolean isEdit = false;

	public LocalFileListAdapter(Context context, int textViewResourceId,
			List<LocalFileInfo> objects, LocalFileViewInteractionHub f,
			LocalFileIconHelper fileIcon) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mFileViewInteractionHub = f;
		mFileIcon = fileIcon;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled convertView keeps the previous row's state, so setupFileListItemInfo must
		// reset every field it shows.
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.file_browser_item, parent, false);
		}

		// Rows are read from the hub by position, so the hub and this adapter's count must stay in
		// step.
		LocalFileInfo lFileInfo = mFileViewInteractionHub.getItem(position);
		LocalFileListItem.setupFileListItemInfo(mContext, view, lFileInfo, mFileIcon, mFileViewInteractionHub, isEdit, mSelectedSet.contains(position));
		
		return view;
	}

	public void setEdit(boolean aIsEdit) {
		this.isEdit = aIsEdit;
		// Leaving edit mode drops the whole selection.
		if (!isEdit)
			clearSelected();
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void addOrRemoveSelected(int position) {
		// remove returns false when the position was absent, so this toggles: if position 3 is
		// unselected it is added, and if selected it is removed.
		if (!getSelectedSet().remove(position))
			getSelectedSet().add(position);
		notifyDataSetChanged();
	}

	public void clearSelected() {
		getSelectedSet().clear();
	}

	public void allSelect() {
		clearSelected();
		// Selects every position from 0 to getCount() - 1.
		for (int i = 0; i < getCount(); i++) {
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
