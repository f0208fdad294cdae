/*
 * Renders the storage roots offered by the upload picker, each row an icon and a label. Only the
 * names "/MEM" and "/SD" are recognised, mapping to internal-storage and SD-card resources. Any
 * other name leaves the row's icon and label untouched.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.bean.FileRootInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadFileRootAdapter extends BaseAdapter {
	private List<FileRootInfo> fileRoots = new ArrayList<FileRootInfo>();
	private Context mContext;

	public UploadFileRootAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void setFileRoots(List<FileRootInfo> fileRoots) {
		this.fileRoots = fileRoots;
	}

	@Override
	public int getCount() {
		return fileRoots.size();
	}

	@Override
	public FileRootInfo getItem(int arg0) {
		return fileRoots.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_file_root_adapter, null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.upload_file_root_icon);
		TextView rootName = (TextView) convertView
				.findViewById(R.id.upload_file_root_name);
		// Exact, case-sensitive match. Calling equals on the literal means a null name just falls
		// through both branches.
		if ("/MEM".equals(getItem(position).getName())) {
			image.setImageResource(R.drawable.ic_fileroot_fuselage);
			rootName.setText(R.string.uploadpage_other_internalstorage);
		} else if ("/SD".equals(getItem(position).getName())) {
			image.setImageResource(R.drawable.ic_fileroot_sdcard);
			rootName.setText(R.string.uploadpage_other_sdcard);
		}
		return convertView;
	}

}
