/*
 * Supplies the audio settings for the shared content-list screen in BaseContentFragment: a
 * nine-entry sort menu, its flag array, title code 2, file type 1 and an AudioAdapter built from
 * the group list, all read back through the base class's hooks, plus logging when the view or
 * fragment is destroyed.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.adapter.AudioAdapter;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class AudioFragment extends BaseContentFragment {

	static final int FILE_TYPE = 1;

	public static String TAG = "HomeActivity";

	String[] mMenu = { TitleManager.TITLE_SORT_DATE_CREATE,
			TitleManager.TITLE_SORT_NAME, TitleManager.TITLE_SORT_AUTHOR,
			TitleManager.TITLE_SORT_ALBUM, TitleManager.TITLE_SORT_DURATION,
			TitleManager.TITLE_SORT_SIZE,TitleManager.TITLE_SORT_FORDER, TitleManager.TITLE_SORT_DEVICES,
			TitleManager.TITLE_SORT_REFRESH};

	int[] mMenuFlag = new int[] { 2, 8, 6, 5, 3, 9, 4, 1 };

	/**
	 * The no-argument constructor is kept so Android can re-create the fragment by reflection; the
	 * other one passes the caller's origin value on to BaseContentFragment.
	 */
	public AudioFragment() {
	}

	public AudioFragment(int comefrom) {
		super(comefrom);
	}

	@Override
	public int[] getMenuFlag() {
		return mMenuFlag;
	}

	@Override
	public String[] initMenu() {
		return mMenu;
	}

	@Override
	public int initContentTitle() {
		return 2;
	}

	@Override
	int initFileType() {
		return FILE_TYPE;
	}

	/**
	 * Builds the adapter from the group list only, passing null for the file list and wiring the
	 * fragment's own mAdapterToFragmentListener and current SORT_TYPE in place of the
	 * filesListener argument.
	 */
	@Override
	BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfoList,
			final BaseContentAdapter.AdapterToFragmentListener filesListener) {
		LogUtil.d("CrashError","getActivity() = "+getActivity()+" mActivity="+mActivity);
		AudioAdapter audioAdapter = new AudioAdapter(mActivity, groupInfoList,
				null,
				mAdapterToFragmentListener, SORT_TYPE);
		return audioAdapter;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();  
		LogUtil.d("gang", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("gang", "onDestroy");
	}

}
