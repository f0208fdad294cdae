/*
 * Supplies the image settings for the shared content-list screen: file type 0, title code 1, a
 * six-entry sort menu, the audio layout and list ids, and an ImageAdapter built from the group
 * list. It adds album handling to back presses: when the adapter reports an open album, back
 * restores the current title, closes the album, sets SORT_TYPE to 4 and reloads. On resume inside
 * HomeActivity it asks the host to show its image guide.
 */
package com.lenovo.livestorage.fragment;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.BaseContentAdapter;
import com.lenovo.livestorage.adapter.ImageAdapter;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.GroupInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;

import java.util.List;

public class ImageFragment extends BaseContentFragment{

	static final int FILE_TYPE = 0;
	
    public static String  TAG = "HomeActivity";

    String[] mMenu = { TitleManager.TITLE_SORT_DATE_CREATE,
			TitleManager.TITLE_SORT_PHOTO, TitleManager.TITLE_SORT_NAME,
			TitleManager.TITLE_SORT_SIZE, TitleManager.TITLE_SORT_DEVICES,
			TitleManager.TITLE_SORT_REFRESH}; 
	
	int[] mMenuFlag = new int[] { 2, 4, 8, 9, 1 };
	
	public ImageFragment() {
		super();
	}
	
	public ImageFragment(int position) {
		super(position);
	}
	
	
	@Override
	int getLayoutViewResId() {
		return R.layout.audio_fragment;
	}
	
	@Override
	int getListViewResId() {
		return R.id.audio_list;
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
		// Builds the adapter from the group list only, with a null file list, the fragment's own
		// listener and the current SORT_TYPE.
		ImageAdapter imageAdapter = new ImageAdapter(mActivity, groupInfoList,
				null,
				mAdapterToFragmentListener, SORT_TYPE);
		return imageAdapter;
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
		return 1;
	}

	@Override
	public boolean onBackPressed() {

		boolean bRet = false;
		
		// If the parent consumes the back press, that wins; only otherwise is closing an album
		// considered.
		if(super.onBackPressed()){
			return true;
		}
		
		// Leave an opened album and return to the album list
		if(mAdapter instanceof ImageAdapter){
			if(((ImageAdapter) mAdapter).mAlbumEntered){
				mTitleManager.changeTitle(mTitleManager
						.getTitleStr(TitleManager.CURENT_TITLE_FLAG));
				((ImageAdapter) mAdapter).mAlbumEntered = false;
				// Sets the sort type before refreshing the adapter and calling reloadScene, so the
				// album list reloads in that sort.
				SORT_TYPE = 4;
				mAdapter.notifyDataSetChanged();
				reloadScene();
				bRet = true;
			}
		}
		// Stays false when no album is open, so the host handles the back press.
		return bRet;

	}
	
	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		super.onClientBackupInfoChange(request);
		LogUtil.d("Notify", "ImageFragment -- clientBackupInfoChange " + this);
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Show the image guide overlay
		if(getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) (HomeActivity) getActivity()).showImageCling();
		}
	}
}
