/*
 * Builds the backup menu rows: my backup, then private space if enabled, then all shared devices,
 * each with a file count and an integer tag on its icon view. The constructor decides once, from
 * the application's current ClientInfo, whether the private space row exists. getView then maps
 * each row to an entry of fileNumArray and shows zero when that array has fewer than three
 * entries.
 */
package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.server.bean.ClientInfo;

public class MyBackupListAdapter extends BaseAdapter {
	private Context mContext;

	public MyBackupListAdapter(Context mContext, int[] newBackupNumArray,
			int[] fileNumArray) {
		super();
		this.mContext = mContext;
		this.newBackupNumArray = newBackupNumArray;
		this.fileNumArray = fileNumArray;
	
		// A null ClientInfo leaves private space treated as closed.
		ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();
		if (clientInfo != null) {
			if (clientInfo.privateSpaceOpened == 1) {// 1,表示开启了私密空间，0表示没开启
				isOPenPrivateSpace=true;
			}
		}
		if (isOPenPrivateSpace) {// 开启
			strs = new String[] {
					mContext.getString(R.string.common_title_mybackup),
					mContext.getString(R.string.private_space),
					mContext.getString(R.string.all_share_devicess) };
			// Per-row tags set on the icon view in getView; they follow the order of strs, so
			// {1,2,0} lines up with backup, private space and shared.
			paths=new int[]{1,2,0};
		} else {
			strs = new String[] {
					mContext.getString(R.string.common_title_mybackup),
					mContext.getString(R.string.all_share_devicess) };
			paths=new int[]{1,0};
		}
	}

	private String[] strs;
	public int[] newBackupNumArray;
	public int[] fileNumArray;
	/**
	 * Field initializers run before the constructor body, so this false default does not overwrite
	 * the value set there, even though it is declared below it.
	 */
	private boolean isOPenPrivateSpace=false;
	private int[] paths;
	
	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call; convertView is not reused.
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.my_backup_list_item, null);
		ImageView img = (ImageView) inflate.findViewById(R.id.backup_item_img);
		TextView tv1 = (TextView) inflate.findViewById(R.id.backup_item_name);
		TextView tv2 = (TextView) inflate.findViewById(R.id.backup_item_count);
		tv1.setText(strs[position]);
		if (isOPenPrivateSpace) {
			// getView reads indices up to 2, so an array shorter than three shows 0 in every row.
			if (fileNumArray == null || fileNumArray.length <= 2) {
				tv2.setText("0" + (mContext.getResources()
						.getString(R.string.common_unit_file)));
			} else {
				// Rows and array entries are not in the same order: with {5,7,9}, backup shows 7,
				// private space 5 and shared 9.
				if (position == 0) {// 我的备份
					// The count is shown as is. A count of 4 shows as "4" followed by the unit.
					tv2.setText(fileNumArray[1]
							+ (mContext.getResources()
									.getString(R.string.common_unit_file)));
				} else if (position == 1) {// 私密空间
					tv2.setText(fileNumArray[0]
							+ (mContext.getResources()
									.getString(R.string.common_unit_file)));
				} else if (position == 2) {// 所有共享
					tv2.setText(fileNumArray[2]
							+ (mContext.getResources()
									.getString(R.string.common_unit_file)));
				}
			}
		} else {
			if (fileNumArray == null || fileNumArray.length <= 2) {
				tv2.setText("0" + (mContext.getResources()
						.getString(R.string.common_unit_file)));
			} else {
				// Without the private row, shared moves to position 1 but still reads index 2.
				if (position == 0) {// 我的备份
					tv2.setText(fileNumArray[1]
							+ (mContext.getResources()
									.getString(R.string.common_unit_file)));
				} else if (position == 1) {// 所有共享
					tv2.setText(fileNumArray[2]
							+ (mContext.getResources()
									.getString(R.string.common_unit_file)));
				}
			}
		}
			
		img.setTag(paths[position]);
		
		return inflate;
	}

}
