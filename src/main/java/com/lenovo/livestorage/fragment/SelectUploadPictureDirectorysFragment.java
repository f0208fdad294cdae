package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadPictureAdapter;
import com.lenovo.livestorage.util.FileLoader;

/**
 * Upload picker's first picture page: the phone's picture folders in a three-column grid. Picking
 * a folder opens its pictures (SelectUploadActivity.showPictureThumbnails).
 */
public class SelectUploadPictureDirectorysFragment extends Fragment {

	private GridView mGridView;
	private UploadPictureAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_select_picture_directorys_fragment, container, false);
		mGridView = (GridView) view.findViewById(R.id.upload_picture_directorys);
		mAdapter = new UploadPictureAdapter(getActivity(), getImageViewWidth());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (getActivity() instanceof SelectUploadActivity) {
					((SelectUploadActivity) getActivity()).showPictureThumbnails(
							mAdapter.getItem(position).getParentName());
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter.setDirectorys(FileLoader.instance(getActivity().getApplicationContext()).getImageSets());
		mAdapter.notifyDataSetChanged();
	}

	/** Cell width for three columns, as the picture grid of a folder computes it. */
	private int getImageViewWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int horizontalSpacing = getResources().getDimensionPixelOffset(R.dimen.upload_picture_gridview_horizontalspacing);
		int leftMargin = getResources().getDimensionPixelOffset(R.dimen.upload_picture_gridview_leftmargin);
		return (metric.widthPixels - (horizontalSpacing + leftMargin) * 2) / 3;
	}
}
