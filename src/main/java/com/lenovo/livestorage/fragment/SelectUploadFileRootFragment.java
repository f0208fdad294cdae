package com.lenovo.livestorage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadFileRootAdapter;
import com.lenovo.livestorage.util.FileLoader;

/**
 * Upload picker's "other files" page: the phone's storage roots (internal storage, SD card).
 * Picking one browses it (SelectUploadActivity.showFileRoot).
 */
public class SelectUploadFileRootFragment extends Fragment {

	private ListView mListView;
	private UploadFileRootAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_select_file_root_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.upload_file_root_list);
		mAdapter = new UploadFileRootAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (getActivity() instanceof SelectUploadActivity) {
					((SelectUploadActivity) getActivity()).showFileRoot(mAdapter.getItem(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter.setFileRoots(FileLoader.instance(getActivity().getApplicationContext()).getFileRoots());
		mAdapter.notifyDataSetChanged();
	}
}
