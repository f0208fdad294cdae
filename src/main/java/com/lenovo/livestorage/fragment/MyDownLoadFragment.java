/*
 * Shows the files of one directory, by default a download folder on external storage, as a list,
 * and lets the user browse, sort, multi-select or pick a file. onCreateView builds the interaction
 * hub with this fragment as its listener, chooses View or Pick mode from the launching intent,
 * sets the root and current path and asks the hub to refresh. onRefreshFileList then refills the
 * shared mFileNameList in place, sorts it and restores a scroll position that
 * computeScrollPosition keeps per directory. The title bar callbacks (sort menu, directory
 * spinner, multi-select checkbox) all act through the hub and the adapter, so onCreateView must
 * have run first.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.local.ActivitiesManager;
import com.lenovo.livestorage.local.LocalFileCategoryHelper;
import com.lenovo.livestorage.local.LocalFileIconHelper;
import com.lenovo.livestorage.local.LocalFileInfo;
import com.lenovo.livestorage.local.LocalFileListAdapter;
import com.lenovo.livestorage.local.LocalFileSortHelper;
import com.lenovo.livestorage.local.LocalFileViewInteractionHub;
import com.lenovo.livestorage.local.LocalIFileInteractionListener;
import com.lenovo.livestorage.local.LocalSettings;
import com.lenovo.livestorage.local.LocalUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MyDownLoadFragment extends BaseTitleBarFragment implements LocalIFileInteractionListener,
		TitleManager.TitleMultiListener, TitleManager.TitleMenuListener, TitleManager.SpinnerItemSelectedListener {
	private static final String LOG_TAG = "FileViewActivity";
	/**
	 * Intent extra keys read in onCreateView: ROOT_DIRECTORY overrides the starting folder, and in
	 * pick mode EXT_FILTER_KEY narrows the listing by extension unless PICK_FOLDER is true.
	 */
	public static final String ROOT_DIRECTORY = "root_directory";
	public static final String EXT_FILTER_KEY = "ext_filter";
	public static final String EXT_FILE_FIRST_KEY = "ext_file_first";
	public static final String PICK_FOLDER = "pick_folder";
	/**
	 * Read from the "is_search" extra, defaulting to 1; initTitle shows the search button only
	 * when it equals 1.
	 */
	private int isSearch;

	private Activity mActivity;
	private View mRootView;

	private ListView mFileListView;
	private LocalFileListAdapter mAdapter;
	/**
	 * This list is handed to the adapter, and onRefreshFileList, sortCurrentList and addSingleFile
	 * change it in place rather than assigning a new list.
	 */
	private ArrayList<LocalFileInfo> mFileNameList = new ArrayList<LocalFileInfo>();

	private LocalFileViewInteractionHub mFileViewInteractionHub;
	private LocalFileCategoryHelper mFileCagetoryHelper;
	private LocalFileIconHelper mFileIconHelper;
	private boolean mBackspaceExit;
	/**
	 * Path given to the previous computeScrollPosition call; null until the first refresh.
	 */
	private String mPreviousPath;
	private String sdDir;
	/**
	 * Reused by getCheckFiles, which clears it on every call, so a list returned earlier changes
	 * when it is called again.
	 */
	private ArrayList<LocalFileInfo> checkFileInfoList = new ArrayList<LocalFileInfo>();

	/**
	 * Stack of ancestor directories with the first visible row each had when the user went deeper,
	 * outermost first.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

	private class PathScrollPositionItem {

		String path;
		int pos;

		PathScrollPositionItem(String _path, int _pos) {
			path = _path;
			pos = _pos;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.my_download_fragment, container,
				false);
		ActivitiesManager.getInstance().registerActivity(
				"FileView", mActivity);

		mFileCagetoryHelper = new LocalFileCategoryHelper(mActivity);

		mFileViewInteractionHub = new LocalFileViewInteractionHub(this,
				mActivity);

		Intent intent = mActivity.getIntent();
		final String action = intent.getAction();

		// A missing action, or any action other than ACTION_PICK or ACTION_GET_CONTENT, opens in
		// plain View mode.
		if (TextUtils.isEmpty(action)
				|| (!action.equals(Intent.ACTION_PICK) && !action
						.equals(Intent.ACTION_GET_CONTENT))) {
			mFileViewInteractionHub.setMode(LocalFileViewInteractionHub.Mode.View);
		} else {
			mFileViewInteractionHub.setMode(LocalFileViewInteractionHub.Mode.Pick);
			boolean isPickFolder = intent.getBooleanExtra(PICK_FOLDER, false);
			if (!isPickFolder) {
				String[] exts = intent.getStringArrayExtra(EXT_FILTER_KEY);
				if (exts != null) {
					mFileCagetoryHelper.setCustomCategory(exts);
				}
			} else {
				// When picking a folder, an empty extension array is set as the custom category
				// instead of a file filter.
				mFileCagetoryHelper.setCustomCategory(new String[] {});
			}
		}

		mFileListView = (ListView) mRootView.findViewById(R.id.file_path_list);

		mFileIconHelper = new LocalFileIconHelper(mActivity);
		mAdapter = new LocalFileListAdapter(mActivity,
				R.layout.file_browser_item, mFileNameList,
				mFileViewInteractionHub, mFileIconHelper);
		// The folder is created if missing so that the default root exists; onRefreshFileList
		// returns false for a path that does not exist.
		sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiveStorage/download";
		File sdcardDir = new File(sdDir);
		if (!sdcardDir.exists()) {
			sdcardDir.mkdirs();
		}
		
		String rootDir = intent.getStringExtra(ROOT_DIRECTORY);
		isSearch = intent.getIntExtra("is_search", 1);
		if (TextUtils.isEmpty(rootDir )) {
			rootDir = sdDir;
		}
		// Root and current path must both be set before refreshFileList so the first listing uses
		// them.
		mFileViewInteractionHub.setRootPath(rootDir);
		String currentDir = rootDir;
		mFileViewInteractionHub.setCurrentPath(currentDir);
		LogUtil.i(LOG_TAG, "CurrentDir = " + currentDir);
		mFileListView.setAdapter(mAdapter);
		mFileViewInteractionHub.refreshFileList();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a file: data URI, and a filter with no data scheme matches
		// only intents without data, so this scheme is needed to receive them.
		iFilter.addDataScheme("file");
		mActivity.registerReceiver(mReceiver, iFilter);

		updateUI();
		setHasOptionsMenu(true);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view registers the receiver
		// once and removes it here.
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onBackPressed() {
		// Before onCreateView the hub is null, so back presses are reported as not handled.
		return mFileViewInteractionHub != null
				&& mFileViewInteractionHub.onBackPressed();
	}

	// Tracks list scroll positions per directory so that going back up restores them.
	private int computeScrollPosition(String path) {
		// Example: the list shows /a/b scrolled to row 7 and the user opens /a/b/c, so (/a/b, 7)
		// is pushed and 0 is returned; returning to /a/b takes the quit branch, finds i = 1,
		// returns 7 and empties the stack. Prefixes are plain string prefixes, so /a/bc also
		// counts as inside /a/b.
		int pos = 0;
		if (mPreviousPath == null) {
			// the first time
		} else if (path.startsWith(mPreviousPath)) {
			// go into
			pos = 0;
			int firstVisiblePos = mFileListView.getFirstVisiblePosition();
			// Going down, or refreshing the same path: save where the previous directory was
			// scrolled. A new entry is pushed unless the previous path is already on top. In that
			// case its position is overwritten, and also returned when the same path is refreshed,
			// so repeated refreshes keep the scroll.
			if (mScrollPositionList.size() == 0
					|| !mPreviousPath.equals(mScrollPositionList.get(
							mScrollPositionList.size() - 1).path)) {
				mScrollPositionList.add(new PathScrollPositionItem(
						mPreviousPath, firstVisiblePos));
				LogUtil.i(LOG_TAG, "computeScrollPosition: add item: "
						+ mPreviousPath + " " + firstVisiblePos
						+ " stack count:" + mScrollPositionList.size());
			} else {
				mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePos;
				LogUtil.i(LOG_TAG, "computeScrollPosition: update item: "
						+ mPreviousPath + " " + firstVisiblePos
						+ " stack count:" + mScrollPositionList.size());
				if (path.equals(mPreviousPath)) {
					pos = firstVisiblePos;
				}
			}
		} else {
			// quit
			int i;
			// Counts how many stacked entries, from the outermost, are prefixes of the new path; i
			// is the depth of the deepest such ancestor.
			for (i = 0; i < mScrollPositionList.size()
					&& path.startsWith(mScrollPositionList.get(i).path); ++i) {
			}
			// The position comes from the deepest matching entry, i - 1; with no match the new
			// path starts at the top.
			if (i > 0) {
				if (i < mScrollPositionList.size()) {
					pos = mScrollPositionList.get(i - 1).pos;
				} else {
					pos = mScrollPositionList.get(i - 1).pos;
				}
			}
			// Pops the matching entry and everything above it; with i = 0 the condition j >= 0
			// removes every entry, so jumping to an unrelated path clears the stack.
			for (int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; --j) {
				mScrollPositionList.remove(j);
			}
		}
		LogUtil.i(LOG_TAG, "computeScrollPosition: result pos: " + path + " "
				+ pos + " stack count:" + mScrollPositionList.size());
		mPreviousPath = path;
		return pos;
	}

	@Override
	public boolean onRefreshFileList(String path, LocalFileSortHelper sort) {
		final File file = new File(path);
		// A missing path or a plain file returns false and leaves the current list untouched.
		if (!file.exists() || !file.isDirectory()) {
			return false;
		}
		if (mTitleManager!=null) {
			String[] dirNameList=mFileViewInteractionHub.getNameList();
			mTitleManager.showLeftSpinner(dirNameList);
		}

		// Computed before the list is cleared, because it reads the ListView's first visible row
		// while the old directory is still shown.
		final int pos = computeScrollPosition(path);

		ArrayList<LocalFileInfo> fileList = mFileNameList;
		fileList.clear();

		// listFiles returns null on an I/O error; the list has already been cleared, so the
		// adapter is notified and the empty view shown.
		File[] listFiles = file.listFiles(mFileCagetoryHelper.getFilter());

		if (listFiles == null) {
			onDataChanged();
			showEmptyView(true);
			return true;
		}

		for (final File child : listFiles) {

			final String absolutePath = child.getAbsolutePath();

			// Skip non file that we cannot read
			if (!LocalUtil.isNormalFile(absolutePath)) {
				continue;
			}

			// Skip files that should not be shown
			if (!LocalUtil.shouldShowFile(absolutePath)) {
				continue;
			}

			// Get the file information.
			final LocalFileInfo lFileInfo = LocalUtil.GetFileInfo(child,
					mFileCagetoryHelper.getFilter(),
					LocalSettings.instance().getShowDotAndHiddenFiles());
			if (lFileInfo != null) {
				fileList.add(lFileInfo);
			}
		}
		// Sorting also notifies the adapter through onDataChanged.
		sortCurrentList(sort);

		showEmptyView(fileList == null || fileList.size() == 0);

		// Posted to the view's queue so the selection is applied after the data change above has
		// been handled, not to the old rows.
		mFileListView.post(new Runnable() {

			@Override
			public void run() {
				mFileListView.setSelection(pos);
			}

		});

		return true;
	}

	private void updateUI() {
	}

	private void showEmptyView(boolean show) {
		View emptyView = mRootView.findViewById(R.id.empty_view);
		if (null != emptyView) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View getViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public Context getActivityContext() {
		return mActivity;
	}

	@Override
	public void onDataChanged() {
		// notifyDataSetChanged must run on the UI thread, and this callback may be reached from
		// another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	public void onPick(LocalFileInfo f) {
		try {
			// The chosen file's file: URI is wrapped in an Intent and returned with RESULT_OK; if
			// parsing throws, no result is set and the activity stays open.
			Intent intent = Intent.parseUri(Uri.fromFile(new File(f.filePath))
					.toString(), 0);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean shouldShowOperationPane() {
		return true;
	}

	@Override
	public boolean onOperation(int id) {
		return false;
	}

	@Override
	public String getDisplayPath(String path) {
		return path;
	}

	@Override
	public String getRealPath(String displayPath) {
		return displayPath;
	}

	@Override
	public boolean onNavigation(String path) {
		return false;
	}

	@Override
	public boolean shouldHideMenu(int menu) {
		return false;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.v(LOG_TAG, "received broadcast:" + intent.toString());
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});
			}
		}
	};

	/**
	 * Does nothing before onCreateView has created the hub.
	 */
	public void refresh() {
		if (mFileViewInteractionHub != null) {
			mFileViewInteractionHub.refreshFileList();
		}
	}

	public interface SelectFilesCallback {
		public void selected(ArrayList<LocalFileInfo> files);
	};

	public void startSelectFiles(SelectFilesCallback cb) {
		// Requires onCreateView to have run; the hub is null before that.
		mFileViewInteractionHub.startSelectFiles(cb);
	}

	@Override
	public LocalFileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	public boolean setPath(String tag) {
		// Only paths whose string starts with the root are accepted; with root /x/download, both
		// /x/download/a and /x/downloads pass.
		if (!tag.startsWith(mFileViewInteractionHub.getRootPath()))
			return false;
		mFileViewInteractionHub.setCurrentPath(tag);
		mFileViewInteractionHub.refreshFileList();
		return true;
	}

	@Override
	public LocalFileInfo getItem(int pos) {
		// Out-of-range positions give null; with 3 items, positions -1 and 3 both return null.
		if (pos < 0 || pos > mFileNameList.size() - 1) {
			return null;
		}
		return mFileNameList.get(pos);
	}

	@Override
	public void sortCurrentList(LocalFileSortHelper helper) {
		// Sorts the list shared with the adapter in place, then notifies it.
		Collections.sort(mFileNameList, helper.getComparator());
		onDataChanged();
	}

	@Override
	public ArrayList<LocalFileInfo> getAllFiles() {
		// Returns the live list, so callers see later refreshes and sorts.
		return mFileNameList;
	}

	@Override
	public void addSingleFile(LocalFileInfo file, LocalFileSortHelper helper) {
		// The new file is appended and the whole list re-sorted, so it lands in sort order.
		mFileNameList.add(file);
		sortCurrentList(helper);
	}

	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	@Override
	void initTitle() {
		mTitleManager.showOtherContentTitle(this, this);
		mTitleManager.setVisibilitySearchButton(isSearch == 1 ? true : false);
		//设置上传按钮不显示
		mTitleManager.setUpLoadButtonVisitble(false);
		if (mFileViewInteractionHub!=null) {
			String[] dirNameList=mFileViewInteractionHub.getNameList();
			mTitleManager.showLeftSpinner(dirNameList);
		}
		if (mFileViewInteractionHub != null) {
			mTitleManager.setUpLoadBtnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Although set as the upload button's listener, the click creates a folder;
					// the button is hidden above.
					mFileViewInteractionHub.onOperationCreateFolder();
				}
			});
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {

				@Override
				public String initSearchTargetDir() {
					String dir = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/LiveStorage/download";
					if (mFileViewInteractionHub != null) {
						// Searches start from the directory currently shown, not always the
						// download folder.
						dir = mFileViewInteractionHub.getCurrentPath();
					} 
					return dir;
				}

				@Override
				public String initSearchTitle() {
					String title = getString(R.string.common_title_allfiles);
					if (mFileViewInteractionHub != null) {
						String[] nameList = mFileViewInteractionHub
								.getNameList();
						if (nameList != null) {
							// The title is the last name in the hub's name list, the innermost
							// level; the all-files string is used when the list is null.
							title = nameList[nameList.length - 1];
						}
					}
					return title;
				}
			});
		}
	}

	@Override
	public void addOrRemoveSelected(int position) {
		if (mAdapter != null) {
			mAdapter.addOrRemoveSelected(position);
			boolean isAllCheck = false;
			// The title checkbox is checked only when at least one item is selected and all are;
			// an empty list leaves it unchecked.
			if (mAdapter.getSelectedSet().size() > 0
					&& mAdapter.getSelectedSet().size() == mAdapter.getCount()) {
				isAllCheck = true;
			}
			mTitleManager.setCheckBoxState(isAllCheck);
		}
	}

	@Override
	public boolean isEdit() {
		if (mAdapter != null) {
			return mAdapter.isEdit();
		}
		return false;
	}

	@Override
	public void setEdit(boolean isEdit) {
		if (mAdapter != null) {
			mAdapter.setEdit(isEdit);
			// Entering edit mode swaps in the multi-select title; leaving it rebuilds the normal
			// title through initTitle.
			if (isEdit) {
				mTitleManager.showMutilTitle(this);
			} else {
				initTitle();
			}
		}
	}

	@Override
	public ArrayList<LocalFileInfo> getCheckFiles() {
		// Built from the adapter's selected positions; they come from a HashSet, so the result
		// need not follow list order, and stale positions are dropped by getItem.
		checkFileInfoList.clear();
		if (mAdapter != null) {
			HashSet<Integer> set = mAdapter.getSelectedSet();
			Iterator<Integer> it = set.iterator();
			while (it.hasNext()) {
				Integer pos = it.next();
				LocalFileInfo info = getItem(pos);
				if (info != null) {
					checkFileInfoList.add(info);
				}
			}
		}
		return checkFileInfoList;
	}

	@Override
	public void selectMutilCheckbox(boolean select) {
		if (mAdapter != null) {
			if (select) {
				mAdapter.allSelect();
			} else {
				mAdapter.cancelAllSelect();
			}
			if (mFileViewInteractionHub != null) {
				// The bottom bar is updated after select all or clear all.
				mFileViewInteractionHub.updateBottombar();
			}
		}
	}

	@Override
	public void exitMulti() {
		// Leaving multi-select is delegated to back handling in the hub.
		onBackPressed();
	}

	@Override
	public int initContentTitle() {
		return 9;
	}

	@Override
	public String[] initMenu() {
		// The order here must match the case indices in onSelectedMenuItem: 0 date, 1 name, 2
		// size, 3 type, 4 refresh.
		return new String[] { getString(R.string.common_sort_date_modify),
				getString(R.string.common_sort_name),
				getString(R.string.common_sort_size),
				getString(R.string.common_sort_type),
				getString(R.string.common_button_refresh) };
	}

	@Override
	public void onSelectedMenuItem(int position) {
		if (mFileViewInteractionHub!=null) {
			switch (position) {
			case 0:
				mFileViewInteractionHub.onSortChanged(LocalFileSortHelper.SortMethod.date);
				break;
			case 1:
				mFileViewInteractionHub.onSortChanged(LocalFileSortHelper.SortMethod.name);
				break;
			case 2:
				mFileViewInteractionHub.onSortChanged(LocalFileSortHelper.SortMethod.size);
				break;
			case 3:
				mFileViewInteractionHub.onSortChanged(LocalFileSortHelper.SortMethod.type);
				break;
			case 4:
				mFileViewInteractionHub.refreshFileList();
				break;
			default:
				break;
			}
		}	
		
	}
	@Override
	public void onSelectedSpinnerItem(int position) {
		if (mFileViewInteractionHub!=null) {
			List<LocalFileInfo> dirLevelList=mFileViewInteractionHub.getDirLevelList();
			// A spinner position past the end of the level list is ignored.
			if (position<dirLevelList.size()) {
				LocalFileInfo info=dirLevelList.get(position);
				String currentDir=info.filePath;
				List<LocalFileInfo> mReDirLevelList=new ArrayList<LocalFileInfo>();
				// Copies levels up to and including the chosen one, dropping deeper ones;
				// currentDir is taken from that entry, so the reference comparison matches it.
				// Example: levels [root, a, b] and position 1 give [root, a], with a's path as
				// current.
				for (LocalFileInfo mFileInfo : dirLevelList) {
					mReDirLevelList.add(mFileInfo);
					if (mFileInfo.filePath==currentDir) {
						break;
					}
				}
				mFileViewInteractionHub.setDirLevelList(mReDirLevelList);
				mFileViewInteractionHub.setCurrentPath(currentDir);
				mFileViewInteractionHub.refreshFileList();
			}
		}	
	}

}
