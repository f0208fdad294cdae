/*
 * Fills in the video-specific hooks of BaseContentFragment: fixed sort-menu labels and flags, a
 * content title code, its file type and a VideoAdapter.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.VideoAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class VideoFragment extends BaseContentFragment {
	String[] mMenu = { TitleManager.TITLE_SORT_DATE_CREATE, TitleManager.TITLE_SORT_NAME, TitleManager.TITLE_SORT_SIZE, TitleManager.TITLE_SORT_TYPE, TitleManager.TITLE_SORT_DURATION,
			TitleManager.TITLE_SORT_FORDER, TitleManager.TITLE_SORT_DEVICES, TitleManager.TITLE_SORT_REFRESH };
	/**
	 * Returned as-is by getMenuFlag, next to the labels in mMenu.
	 */
	int[] mMenuFlag = { 2, 8, 9, 7, 3, 4, 1 };
	static final int FILE_TYPE = 2;

	public VideoFragment() {
	}

	/**
	 * Passes the origin code to the base class unchanged.
	 */
	public VideoFragment(int comefrom) {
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
		return 3;
	}

	@Override
	int initFileType() {
		return FILE_TYPE;
	}

	@Override
	BaseContentAdapter initAdapter(List<GroupInfo> group, List<FileInfo> child, BaseContentAdapter.AdapterToFragmentListener listener) {
		LogUtil.d("CrashError", "getActivity() = " + getActivity() + " mActivity=" + mActivity);
		return new VideoAdapter(mActivity, group, null, mAdapterToFragmentListener, SORT_TYPE);
	}

    @Override
    public void onDestroyView() {
        // Debug logging marks when the view and the fragment are torn down.
        super.onDestroyView();
        LogUtil.d("gang","onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("gang","onDestroy");
    }
}
