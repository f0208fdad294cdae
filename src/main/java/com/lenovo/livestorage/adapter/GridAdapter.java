/*
 * Supplies a fixed six-cell grid of category tiles, each pairing a label from str with the
 * drawable at the same index in ids and a count line.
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

public class GridAdapter extends BaseAdapter {
	private Context mContext;

	public GridAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	private String[] str = new String[] { "Photo", "Music", "Video",
			"Document", "My backup", "All files" };
	/**
	 * Must keep the same length and order as str, since getView indexes both by position.
	 */
	private int[] ids = new int[] { R.drawable.ic_picture, R.drawable.ic_music,
			R.drawable.ic_video, R.drawable.ic_documents,
			R.drawable.ic_my_backup, R.drawable.ic_all_files };

	@Override
	public int getCount() {
		return str.length;
	}

	@Override
	public Object getItem(int position) {
		return str[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every cell and convertView is ignored.
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.grid_item, null);
		ImageView img = (ImageView) inflate.findViewById(R.id.grid_item_img);
		TextView tv1 = (TextView) inflate.findViewById(R.id.grid_item_name);
		TextView tv2 = (TextView) inflate.findViewById(R.id.grid_item_count);
		img.setImageResource(ids[position]);
		tv1.setText(str[position]);
		// The count comes from the position alone: cell 2 shows (1344).
		tv2.setText("(" + (1324 + position * 10) + ")");
		return inflate;
	}

}
