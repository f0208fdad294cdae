/*
 * Supplies the document settings for the shared content-list screen: file type 3, title code 5, a
 * seven-entry sort menu with its flag array, and a DocumentAdapter.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.DocumentAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;

import java.util.List;

public class DocumentFragment extends BaseContentFragment {

	static final int FILE_TYPE = 3;

	String[] mMenu = { TitleManager.TITLE_SORT_DATE_MODIFY,
			TitleManager.TITLE_SORT_NAME, TitleManager.TITLE_SORT_SIZE,
			TitleManager.TITLE_SORT_TYPE, TitleManager.TITLE_SORT_FORDER, TitleManager.TITLE_SORT_DEVICES,
			TitleManager.TITLE_SORT_REFRESH };
	int[] mMenuFlag = new int[] { 2, 8, 9, 7, 4, 1 };

	public DocumentFragment() {
	}

	/**
	 * Passes the caller's origin value on to BaseContentFragment.
	 */
	public DocumentFragment(int comefrom) {
		super(comefrom);
	}

	@Override
	int initFileType() {
		return FILE_TYPE;
	}

	@Override
	BaseContentAdapter initAdapter(List<GroupInfo> groupInfoList,
			List<FileInfo> fileInfoList,
			final BaseContentAdapter.AdapterToFragmentListener filesListener) {
		LogUtil.d("CrashError","getActivity() = "+getActivity()+" mActivity="+mActivity);
		// Unlike the audio and image fragments, it passes both lists and the given filesListener
		// to the adapter, together with the current SORT_TYPE.
		return new DocumentAdapter(mActivity, groupInfoList, fileInfoList, filesListener, SORT_TYPE);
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
		return 5;
	}

}
