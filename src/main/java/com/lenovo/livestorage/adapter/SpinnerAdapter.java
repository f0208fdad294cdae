package com.lenovo.livestorage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lenovo.livestorage.R;

/**
 * Adapter of the title and dialog spinners: each entry's text goes in the item layout's text1, and
 * the closed spinner shows the layout's drop-down icon (item_icon) unless setVisibleIcon(false).
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

	private boolean mVisibleIcon = true;

	public SpinnerAdapter(Context context, int resource, T[] objects) {
		super(context, resource, R.id.text1, objects);
	}

	public void setVisibleIcon(boolean visible) {
		mVisibleIcon = visible;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View icon = view.findViewById(R.id.item_icon);
		if (icon != null) {
			icon.setVisibility(mVisibleIcon ? View.VISIBLE : View.GONE);
		}
		return view;
	}
}
