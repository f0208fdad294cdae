/*
 * Shows one level of the remote file tree as a list and can fetch every page of it from the
 * server. The root level is loaded with GetServerShareFileOnDirRequest and deeper levels with
 * GetServerFileOnDirRequest. Each request asks for one page, and each full page returned triggers
 * the next page until a short page ends the chain. FileViewInteractionHub owns the current path
 * and the breadcrumb levels and calls back into this fragment through IFileInteractionListener. It
 * also owns title bar menus, multi-select and the unread marks moved from UnreadFileDao into
 * memory. A 10-second timer reloads the list after a backup-change notice for the current
 * directory, unless the list is in edit mode.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.FileListAdapter;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnDirRequest;
import com.lenovo.livestorage.server.request.GetServerShareFileOnDirRequest;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileSortHelper;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.utils.IFileInteractionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the listener interfaces for the hub, both directory requests, the client-info
 * request, the title bar menus and the refresh button, so this single object receives every
 * callback.
 */
public class AllFilesFragment extends BaseTitleBarFragment implements
		IFileInteractionListener,
		GetServerShareFileOnDirRequest.GetServerShareFileOnDirRequestListener,
		TitleManager.TitleMenuListener, TitleManager.TitleMultiListener,
		TitleManager.AddFileMenuListener, TitleManager.SpinnerItemSelectedListener,
		GetServerFileOnDirRequest.GetServerFileOnDirRequestListener, AbsListView.OnScrollListener,
		GetAllClientInfoRequest.GetAllClientInfoRequestListener, View.OnClickListener {
	private static final String LOG_TAG = "AllFilesFragment";

	public static final String PICK_FOLDER = "pick_folder";
	public static final String EXT_FILTER_KEY = "ext_filter";
	public static final String EXT_FILE_FIRST_KEY = "ext_file_first";

	/**
	 * Receives the files chosen when a selection is started through startSelectFiles; it is passed
	 * on unchanged to the hub.
	 */
	public static interface SelectFilesCallback {
		public void selected(ArrayList<FileInfo> files);
	}
	
	/**
	 * Intent extra naming the directory to open first; when it is absent or empty the fragment
	 * opens at ROOT.
	 */
	public static final String ROOT_DIRECTORY = "root_directory";
	public static final String ROOT = "ROOT";
	
	private View v;
	private FileListAdapter mAdapter;
	private FileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIconHelper;
	private String rootDir;
	private String currentDir;
	private Activity mActivity;
	private ListView mFileListView;
	private boolean isEditorActivity;
	private LiveStorageProgressDialog  progressDialog;
	/**
	 * Most recent request sent or answered; onDestroy and a cancelled progress dialog detach this
	 * fragment's listener from it.
	 */
	private RequestSessionBase mRequestBase;
	/**
	 * Sort code sent with every directory request, read from and saved to the "prefs_sort_allfile"
	 * preference.
	 */
	private int sortMode = 0;
	/**
	 * Maps sort menu positions 0 to 3 (date modified, name, size, type, as built in initMenu) to
	 * the sort code sent to the server.
	 */
	private int[] sortModeArrary = new int[] { 1
			, 0
			, 4
			,3
			};
	/**
	 * Rows shown by the adapter; it is replaced by the response list on a first page and grows
	 * with each later page.
	 */
	private List<FileInfo> repFileInfoList = new ArrayList<FileInfo>();
	/**
	 * Reused by getCheckFiles, so each call clears what the previous call returned.
	 */
	private ArrayList<FileInfo> checkFileInfoList = new ArrayList<FileInfo>();
	/**
	 * True while the last page received was full, meaning another page is being requested.
	 */
	private boolean isPaging = false;
	/**
	 * Page size sent as reqCount; a page with at least this many entries is taken to mean more
	 * remain.
	 */
	private int onePageCount = 25;
	/**
	 * Offset of the next page to request; it is set to 0 for a fresh load and advanced by each
	 * full page.
	 */
	private int startIndex = -1;
	private boolean isLoading = false;
	private boolean isLastRow = false;
	private boolean isEdit;
	int allClientFileCount = 0;
	/**
	 * File paths marked unread, taken from UnreadFileDao when a directory's first page loads; the
	 * adapter reads them through getUnreadFileIdList.
	 */
	private Map<String, Boolean> mUnreadFileId = new HashMap<String, Boolean>();
	private UnreadFileDao mUnreadFileDao;
	private Timer mTimer;
	/**
	 * Both the delay and the period, in milliseconds, of the refresh check timer.
	 */
	private static final long HEARTBEAT_PERIOD = 10 * 1000;
	private int mChangedType = 0;
	/**
	 * Set when a backup-change notice targets the current directory and cleared on each reload;
	 * needRefresh reloads only while it is set.
	 */
	private boolean isshowNotifyView = false;
	
	/**
	 * Inflates the layout and creates the hub in Pick mode for ACTION_PICK or ACTION_GET_CONTENT
	 * intents and in View mode for anything else. It then sets the root and current path, starts
	 * the first load and starts the refresh timer. isEditorActivity and mActivity come from
	 * onAttach, which the Android lifecycle runs before this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.all_files_fragment, container, false);
		mFileViewInteractionHub = new FileViewInteractionHub(this,isEditorActivity,null);
		Intent intent = getActivity().getIntent();
		sortMode = SharedPreferUtils.getSortType(getActivity(), "prefs_sort_allfile", 0);
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)&&(action
				.equals(Intent.ACTION_PICK) || action
				.equals(Intent.ACTION_GET_CONTENT))) {
			mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
		} else {
			mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
		}


		mFileListView = (ListView) v.findViewById(R.id.file_path_list);
		mFileListView.setOnScrollListener(this);
		mFileIconHelper = new FileIconHelper();
		// A caller can start the browser below the top level; for example, an extra of
		// "ROOT/photos" makes that both the root and the starting directory.
		rootDir = intent.getStringExtra(ROOT_DIRECTORY);
		if (TextUtils.isEmpty(rootDir)) {
			rootDir = ROOT;
		}
		mFileViewInteractionHub.setAllFileRootPath(rootDir,isEditorActivity);
		currentDir = rootDir;
		mFileViewInteractionHub.setCurrentPath(currentDir);
		LogUtil.i(LOG_TAG, "CurrentDir = " + currentDir);
		LogUtil.d("Home", "allfiles");
		mFileViewInteractionHub.refreshFileList();
		// Started here and stopped only in onDestroy, so the timer runs for the whole life of the
		// fragment.
		startCheckRefresh();
		TextView beyoundlimit_hint = (TextView) v
				.findViewById(R.id.selectpage_error_hint_5);
		beyoundlimit_hint.setVisibility(View.GONE);
		Button refreshBtn = (Button) v.findViewById(R.id.connect_error_refresh);
		refreshBtn.setOnClickListener(this);
		mUnreadFileDao = UnreadFileDao.getInstance(mActivity);
		return v;
	}
	

	/**
	 * Records the host and sets editor mode only when the host is FileEditorActivity; any other
	 * host, HomeActivity included, leaves it false.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isEditorActivity = false;
		if(mActivity instanceof HomeActivity){
			isEditorActivity = false;
		}else if(mActivity instanceof FileEditorActivity){
			isEditorActivity = true;
		}
	}

	@Override
	public void onDestroy() {
		stopCheckRefresh();
		// Detaches this fragment from a response that may still be in flight, so it does not
		// arrive after the fragment is gone.
		if(mRequestBase != null)
		removeResponseListener(mRequestBase);
		super.onDestroy();
	}

	private void showEmptyView(boolean enable){
		View emptyView = v.findViewById(R.id.empty_view);
		if(emptyView != null){
			emptyView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	@Override
	public boolean onBackPressed() {
		if (mFileViewInteractionHub != null) {
			return mFileViewInteractionHub.onBackPressed();
		}
		return false;
	}
	
	/**
	 * Called for each new directory load; it resets paging and picks the request type by path. At
	 * ROOT the share listing is used, and the upload button is hidden. The progress dialog is
	 * shown only while the fragment is added and no dialog is already visible, so chained page
	 * loads do not stack dialogs.
	 */
	@Override
	public void onRefreshFileList(String path) {
		isPaging = false;
		startIndex = -1;
		if(mTitleManager != null){
			 isshowNotifyView = false;
			 mTitleManager.showNotifyView(false);
			 mTitleManager.setUpLoadButtonVisitble(!ROOT.equals(path));
			 String[] nameList = mFileViewInteractionHub.getNameList();
			 mTitleManager.showLeftSpinner(nameList);
		}
		// The first page always starts at offset 0; the response handlers treat reqStartIndex 0 as
		// "replace the list".
		startIndex = 0;
		isLoading = true;
		if(ROOT.equals(path)){
			startGetServerShareFileOnDirRequest();
		}else{
			startGetServerFileOnDirRequest();
		}
		if(isAdded()&&(progressDialog ==null ||(progressDialog!=null &&!progressDialog.isShowing())))
		showProgress(mActivity.getString(R.string.common_loading_data));
	}

	@Override
	public View getViewById(int id) {
		return v.findViewById(id);
	}

	@Override
	public void onDataChanged() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
	}

	@Override
	public void onPick(FileInfo f) {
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

	public void copyFile(ArrayList<FileInfo> checkFileInfoList) {
		mFileViewInteractionHub.onOperationCopy(checkFileInfoList);
	}

	public void refresh() {
		if (mFileViewInteractionHub != null) {
			mFileViewInteractionHub.refreshFileList();
		}
	}

	public void moveToFile(ArrayList<FileInfo> checkFileInfoList) {
		mFileViewInteractionHub.moveFileFrom(checkFileInfoList);
	}

	public void startSelectFiles(AllFilesFragment.SelectFilesCallback mCallback) {
		mFileViewInteractionHub.startSelectFiles(mCallback);
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	/**
	 * Rejects any location outside the hub's root path. For example, with root "ROOT", "ROOT/a" is
	 * opened and reloaded, while "/a" returns false and changes nothing.
	 */
	public boolean setPath(String location) {
		if (!location.startsWith(mFileViewInteractionHub.getRootPath())) {
			return false;
		} else {
			mFileViewInteractionHub.setCurrentPath(location);
			mFileViewInteractionHub.refreshFileList();
			return true;
		}
	}

	/**
	 * Returns null for any position outside 0..size-1 instead of throwing, which getCheckFiles
	 * relies on to skip selected indexes that are no longer in the list.
	 */
	@Override
	public FileInfo getItem(int pos) {
		if ((pos < 0) || pos > (repFileInfoList.size() - 1)) {
			return null;
		} else {
			return repFileInfoList.get(pos);
		}
	}

	/**
	 * Sorts the loaded rows in place on the client and does not send a new request.
	 */
	@Override
	public void sortCurrentList(FileSortHelper sort) {
		Collections.sort(repFileInfoList, sort.getComparator());
		onDataChanged();
	}

	@Override
	public List<FileInfo> getAllFiles() {
		return repFileInfoList;
	}

	/**
	 * Leaves this view for the all-clients fragment of whichever host activity is attached; other
	 * hosts are ignored.
	 */
	@Override
	public void rePlaceFragment(int i) {
		if(mActivity != null){
			if(mActivity instanceof HomeActivity){
				((HomeActivity)mActivity).goAllClientFragment();
			}else if(mActivity instanceof FileEditorActivity){
				((FileEditorActivity)mActivity).goAllClientFragment();
			}
		}
	}

	@Override
	public void addSingleFile(FileInfo file) {
		repFileInfoList.add(file);
		onDataChanged();
	}

	@Override
	public int getItemCount() {
		return repFileInfoList.size();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Each call builds a new dialog and keeps only the latest one in progressDialog. Cancelling it
	 * detaches the listener from the outstanding request, so its response is dropped instead of
	 * filling the list.
	 */
	private void showProgress(String text) {
		LogUtil.d("AllFilesFragment", "showProgress getActivity() = "
				+ getActivity() + " ; " + mActivity);
		progressDialog = new LiveStorageProgressDialog(mActivity, false);
		progressDialog.setMessage(text);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRequestBase != null) {
					LogUtil.d("AllFilesFragment",
							"progressDialog onCancel getActivity() = "
									+ getActivity() + " ; " + mActivity);
					removeResponseListener(mRequestBase);
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Outside the editor, this shows the normal title with search and hides the upload button at
	 * the root. The search uses the last breadcrumb name as its title and the current path as its
	 * target. In the editor, the upload button's click creates a folder, and the button is then
	 * set hidden.
	 */
	@Override
	void initTitle() {
		if (!isEditorActivity) {
			mTitleManager.showOtherContentTitle(this, this);
			if (mFileViewInteractionHub != null) {
				mTitleManager.setUpLoadButtonVisitble(!rootDir
						.equals(mFileViewInteractionHub.getCurrentPath()));
				String[] nameList = mFileViewInteractionHub.getNameList();
				mTitleManager.showLeftSpinner(nameList);
			}
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {
				@Override
				public String initSearchTitle() {
					String title = getString(R.string.common_title_allfiles);
					if (mFileViewInteractionHub != null) {
						String[] nameList = mFileViewInteractionHub
								.getNameList();
						if (nameList != null) {
							// The last breadcrumb name is the current directory; for example,
							// levels named ROOT, Docs, Work give the title "Work".
							title = nameList[nameList.length - 1];
						}
					}
					return title;
				}

				@Override
				public String initSearchTargetDir() {
					String path = ROOT;
					if (mFileViewInteractionHub != null) {
						path = mFileViewInteractionHub.getCurrentPath();
					}
					return path;
				}

			});
		} else {
			mTitleManager.showEditorTitle(this, this);
			if (mFileViewInteractionHub != null) {
				String[] nameList = mFileViewInteractionHub.getNameList();
				mTitleManager.showLeftSpinner(nameList);
			}
			mTitleManager.setUpLoadBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mFileViewInteractionHub != null) {
						mFileViewInteractionHub.onOperationCreateFolder();
					}
				}
			});
			mTitleManager.setUpLoadButtonVisitble(false);
		}
		mTitleManager.initAddFileMenu(this);
	}
	
	/**
	 * Shared error path for both directory requests; it always empties the list through
	 * dealFailRequest. Error code -1 also shows the empty view that holds the refresh button, and
	 * -4 shows the timeout toast.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d("AllFilesFragment", "GetServerFileOnDirRequest Error");
		if(progressDialog != null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		dealFailRequest();
		if(request.errorCode == -1){
			showEmptyView(true);
		}else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}
	

	/**
	 * Handles one page of the root listing. A first page replaces the list and rebuilds the
	 * adapter, and a later page is appended. A full page advances startIndex and requests the next
	 * page at once. For example, 60 entries arrive as 25, 25 and 10, with startIndex going 0, 25,
	 * 50; the short third page ends the chain.
	 */
	@Override
	public void onServerShareFileGeted(GetServerShareFileOnDirRequest request) {
		LogUtil.d("AllFilesFragment", " onServerShareFileGeted GetServerShareFileOnDirRequest progressDialog="
				+ progressDialog);
		mRequestBase = request;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (request.repResult == 0) {
			if (request.reqStartIndex == 0) {
				repFileInfoList = request.repFileInfoList;
				setAdapter();
			} else {
				// A later page is appended only when its offset is at least one page and an
				// adapter already exists; otherwise its rows are dropped.
				if (request.reqStartIndex >= onePageCount && mAdapter != null) {
					repFileInfoList.addAll(request.repFileInfoList);
					mAdapter.notifyDataSetChanged();
				}
			}
			if (request.repFileInfoList.size() >= onePageCount) {
				isPaging = true;
				startIndex += request.repFileInfoList.size();
			} else {
				isPaging = false;
			}
			isLastRow = false;
			isLoading = false;
			LogUtil.d(
					"AllFileFragment",
					"request.repFileInfoList.size() : "
							+ request.repFileInfoList.size() + ",startIndex = "
							+ startIndex);
			if (isPaging) {
				startGetServerShareFileOnDirRequest();
			}
		} else {
			dealFailRequest();
			LogUtil.d("AllFileFragment", "GetServerFileOnDirRequest fail");
			if(mActivity!= null){
				ToastUtils.showErrorDialog(mActivity);
			}
		}
	}


	/**
	 * Toggles one row, then ticks the title's select-all box only when at least one row is
	 * selected and the selection count equals the adapter's count.
	 */
	@Override
	public void addOrRemoveSelected(int position) {
		if (mAdapter != null) {
			mAdapter.addOrRemoveSelected(position);
			boolean isAllCheck =false;
			if(mAdapter.getSelectedSet().size()>0
					&&(mAdapter.getSelectedSet().size() == mAdapter.getCount()||
							(ROOT.equals(mFileViewInteractionHub.getCurrentPath())&&mAdapter.getSelectedSet().size() == mAdapter.getCount()))){
				isAllCheck = true;
			}else{
				isAllCheck = false;
			}
			mTitleManager.setCheckBoxState(isAllCheck);
		}

	}

	@Override
	public boolean isEdit() {
		return mAdapter != null ? mAdapter.isEdit() : false;
	}

	/**
	 * Entering edit mode switches the title bar to the multi-select title, and leaving it rebuilds
	 * the normal title through initTitle; nothing happens until an adapter exists.
	 */
	@Override
	public void setEdit(boolean isEdit) {
		if (mAdapter != null) {
			mAdapter.setEdit(isEdit);
			if (isEdit) {
				mTitleManager.showMutilTitle(this);
			} else {
				initTitle();
			}
		}
	}

	/**
	 * Rebuilds the shared list from the adapter's selected positions, in HashSet iteration order
	 * rather than list order.
	 */
	@Override
	public ArrayList<FileInfo> getCheckFiles() {
		checkFileInfoList.clear();
		if (mAdapter != null) {
			HashSet<Integer> set = mAdapter.getSelectedSet();
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				FileInfo fi = getItem(iterator.next());
				if (fi != null) {
					checkFileInfoList.add(fi);
				}
			}
		}
		return checkFileInfoList;
	}

	/**
	 * Passes false to allSelect at ROOT and true in any deeper directory, then refreshes the hub's
	 * bottom bar.
	 */
	@Override
	public void selectMutilCheckbox(boolean isCheck) {
		if (mAdapter != null) {
			if (isCheck) {
				if (ROOT.equals(mFileViewInteractionHub.getCurrentPath())) {
					mAdapter.allSelect(false);
				} else {
					mAdapter.allSelect(true);
				}

			} else {
				mAdapter.cancelAllSelect();
			}
			if (mFileViewInteractionHub != null)
				mFileViewInteractionHub.updateBottombar();
		}
	}

	/**
	 * Leaving multi-select is handled as a back press, which the hub decides how to treat.
	 */
	@Override
	public void exitMulti() {
		onBackPressed();

	}

	/**
	 * Positions 0 to 3 change and save the sort code and then reload; position 4 (Refresh) reloads
	 * with the saved code. Any other position does nothing.
	 */
	@Override
	public void onSelectedMenuItem(int position) {
		if (sortModeArrary.length > position) {
			sortMode = sortModeArrary[position];
			SharedPreferUtils.setSortType(getActivity(), "prefs_sort_allfile", sortMode);
			mFileViewInteractionHub.refreshFileList();
		} else if (position == 4) {
			mFileViewInteractionHub.refreshFileList();
		}

	}

	@Override
	public String[] initMenu() {
		return new String[] {
				mActivity.getString(R.string.common_sort_date_modify)
				, mActivity.getString(R.string.common_sort_name)
				, mActivity.getString(R.string.common_sort_size),
				mActivity.getString(R.string.common_sort_type),
				mActivity.getString(R.string.common_button_refresh) };
	}

	@Override
	public int initContentTitle() {
		int type = 7;
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			if (((FileEditorActivity) mActivity).type == 0) {
				type = 10;
			} else {
				type = 11;
			}
		}
		return type;
	}

	/**
	 * Position 0 creates a folder. Position 1 opens SelectUploadActivity with the current
	 * directory as the upload target, so uploads land where the user is browsing.
	 */
	@Override
	public void onSelectedAddFileMenuItem(int position) {
		if (position == 0 && mFileViewInteractionHub != null) {
			mFileViewInteractionHub.onOperationCreateFolder();
		} else if (position == 1) {
			Intent in = new Intent(getActivity(), SelectUploadActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("tabIndex", 64);
			mBundle.putInt("uploadMode", 2);
			mBundle.putString("uploadPath", mFileViewInteractionHub.getCurrentPath());
			in.putExtras(mBundle);
			getActivity().startActivity(in);
		}

	}

	@Override
	public String[] initAddFileMenu() {

		return new String[] {
				mActivity.getString(R.string.common_menu_add_createfolder)
				, mActivity.getString(R.string.common_menu_add_uploadfile_here) };
	}

	/**
	 * In the editor, positions 0 and 1 switch to other fragments of FileEditorActivity. Otherwise
	 * the chosen breadcrumb becomes the current directory, and deeper levels are trimmed. For
	 * example, levels ROOT, a, a/b and position 1 give levels ROOT, a and path a, followed by a
	 * reload.
	 */
	@Override
	public void onSelectedSpinnerItem(int position) {
		if (mFileViewInteractionHub != null) {
			List<FileInfo> dirLevelList = mFileViewInteractionHub
					.getDirLevelList();
			if (isEditorActivity && (position == 0 || position == 1)
					&& mActivity instanceof FileEditorActivity) {
				if (position == 0) {
					((FileEditorActivity) mActivity).goFileEditorFragment();
				} else if (position == 1) {
					((FileEditorActivity) mActivity).goAllClientFragment();
				}
			} else if (position < dirLevelList.size()) {
				FileInfo fileInfo = dirLevelList.get(position);
				String filePath = fileInfo.filePath;
				List<FileInfo> mReDirLevelList = new ArrayList<FileInfo>();
				for (FileInfo mFileInfo : dirLevelList) {
					mReDirLevelList.add(mFileInfo);
					// Compares path references, not contents, so the loop stops at the chosen
					// entry itself or at an earlier entry that holds the same String object.
					if (mFileInfo.filePath == filePath) {
						break;
					}
				}
				mFileViewInteractionHub.setDirLevelList(mReDirLevelList);
				mFileViewInteractionHub.setCurrentPath(filePath);
				mFileViewInteractionHub.refreshFileList();
			}
		}
	}

	/**
	 * In the editor, returns the activity's own mFileInfos list, not a new one; otherwise it
	 * returns an empty list.
	 */
	@Override
	public ArrayList<FileInfo> getCopyOrMoveFiles() {
		ArrayList<FileInfo> mlist = new ArrayList<FileInfo>();
		if (mActivity instanceof FileEditorActivity) {
			mlist = ((FileEditorActivity) mActivity).mFileInfos;
		}
		return mlist;
	}

	@Override
	public int getCopyOrMoveType() {
		int type = 0;
		if (mActivity instanceof FileEditorActivity) {
			type = ((FileEditorActivity) mActivity).type;
		}
		return type;
	}


	@Override
	public void finishActivity() {
		if (mActivity != null) {
			mActivity.finish();
		}

	}

	/**
	 * Handles one page of a non-root directory, with the same paging as the root handler. A
	 * response whose target directory is no longer the current path is ignored, so a slow reply
	 * cannot fill the wrong folder after the user navigates away.
	 */
	@Override
	public void onServerFileGeted(GetServerFileOnDirRequest request) {
		mRequestBase = request;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mFileViewInteractionHub == null
				|| request.reqTargetDir.equals(mFileViewInteractionHub
						.getCurrentPath())) {
			if (request.repResult == 0) {
				if (request.reqStartIndex == 0) {
					if (request.repFileInfoList != null&&!isEditorActivity) {
						// On a first page outside the editor, this moves the directory's unread
						// records from the database into mUnreadFileId and then deletes them
						// there. The marks therefore persist in memory only until
						// clearUnreadFileIdList is called.
						List<UnreadFileInfo> fileListByParentPath = mUnreadFileDao
								.getFileListByParentPath(request.reqTargetDir);
						if (fileListByParentPath != null) {
							for (UnreadFileInfo unreadFileInfo : fileListByParentPath) {
								if (!mUnreadFileId.containsKey(""+unreadFileInfo.filePath)) {
									mUnreadFileId.put(""+unreadFileInfo.filePath, true);
								}
							}
							mUnreadFileDao.deleteFilebyParentPath(request.reqTargetDir);
						}
					}
					repFileInfoList = request.repFileInfoList;
					setAdapter();
				} else {
					if (request.reqStartIndex >= onePageCount && mAdapter != null) {
						repFileInfoList.addAll(request.repFileInfoList);
						mAdapter.notifyDataSetChanged();
					}
				}
				// For example, a folder of 30 entries returns 25 and then 5; the first page sets
				// startIndex to 25 and requests again, and the 5-entry page stops paging.
				if (request.repFileInfoList.size() >= onePageCount) {
					isPaging = true;
					startIndex += request.repFileInfoList.size();
				} else {
					isPaging = false;
				}
				isLastRow = false;
				isLoading = false;
				LogUtil.d(
						"AllFileFragment",
						"request.repFileInfoList.size() : "
								+ request.repFileInfoList.size()
								+ ",startIndex = " + startIndex);
				if (isPaging) {
					startGetServerFileOnDirRequest();
				}
			} else {
				dealFailRequest();
				LogUtil.d("AllFileFragment", "GetServerFileOnDirRequest fail");
				if(mActivity!= null){
					ToastUtils.showErrorDialog(mActivity);
				}
			}
		}
		
	}
	
	/**
	 * Resets every paging flag, empties the list and installs a new adapter, so the screen shows
	 * no rows after a failure.
	 */
	private void dealFailRequest() {
		startIndex = 0;
		isLastRow = false;
		isLoading = false;
		isPaging = false;
		repFileInfoList.clear();
		setAdapter();
	}


	/**
	 * A new adapter is created on each call, which drops the previous adapter's selection and edit
	 * state.
	 */
	private void setAdapter() {
		if (repFileInfoList != null) {
			for(FileInfo info:repFileInfoList){
				LogUtil.d("AllFilesFragment", info.toString());
			}
			mAdapter = new FileListAdapter(mActivity,
					R.layout.file_browser_item, repFileInfoList,
					mFileViewInteractionHub, mFileIconHelper,null,mUnreadFileDao);
			mFileListView.setAdapter(mAdapter);
		} else {
			LogUtil.d("MyBackupFragment", "repFileInfoList == null");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Requests one page of the hub's current directory at startIndex with the saved sort code. The
	 * response comes back to onServerFileGeted or onRequestError.
	 */
	private void startGetServerFileOnDirRequest() {
		GetServerFileOnDirRequest mGetServerFileOnDirRequest = new GetServerFileOnDirRequest(
				this);
		mGetServerFileOnDirRequest.reqSortMode = sortMode;
		mGetServerFileOnDirRequest.reqTargetDir = mFileViewInteractionHub
				.getCurrentPath();
		mGetServerFileOnDirRequest.reqStartIndex = startIndex;
		mGetServerFileOnDirRequest.reqCount = onePageCount;
		sendRequest(mGetServerFileOnDirRequest);
		mRequestBase = mGetServerFileOnDirRequest;
	}
	
	/**
	 * Same as the non-root request but for the root share listing; its response goes to
	 * onServerShareFileGeted.
	 */
	private void startGetServerShareFileOnDirRequest() {
		GetServerShareFileOnDirRequest mGetServerShareFileOnDirRequest = new GetServerShareFileOnDirRequest(
				this);
		mGetServerShareFileOnDirRequest.reqSortMode = sortMode;
		mGetServerShareFileOnDirRequest.reqTargetDir = mFileViewInteractionHub
				.getCurrentPath();
		mGetServerShareFileOnDirRequest.reqStartIndex = startIndex;
		mGetServerShareFileOnDirRequest.reqCount = onePageCount;
		sendRequest(mGetServerShareFileOnDirRequest);
		mRequestBase = mGetServerShareFileOnDirRequest;
	}

	/**
	 * The refresh button reloads at once when already logged in. It starts a reconnect only when
	 * neither logged in nor logging in, so repeated taps during a login do nothing extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_error_refresh:
			LoginService loginServer = LoginService.getInstance();
			if (loginServer == null) {
				LogUtil.d("AllFilesFragment", "  loginserver == null ");
			} else {
				LogUtil.d("AllFilesFragment",
						" --- refresh loginService.isLogined() = " + loginServer.isLogined() + " loging=" + loginServer.isLogining());
				if (loginServer.isLogined()) {
					reConnectionServer();
				}else if(!loginServer.isLogining()){
					loginServer.reConnect();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the empty view before reloading so the error state does not stay on top of the new
	 * list.
	 */
	private void reConnectionServer(){
		showEmptyView(false);
		if (mFileViewInteractionHub != null) {
			mFileViewInteractionHub.refreshFileList();
		}
	}
	
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		LogUtil.d("AllFilesFragment", " ---- BaseContentFragment --- onLoginSuccess ");
		reConnectionServer();
	}

	/**
	 * Sums clientFileTotal over every non-null client. At ROOT with a non-empty list, it replaces
	 * the first row with a built home-backup folder entry showing that total. For example, clients
	 * with 10 and 32 files give a count of 42.
	 */
	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
		mRequestBase = request;
		if(request.repResult == 0)
		{
			List<ClientInfo> repClientsInfo = request.repClientsInfo;
			int fileCount =0;
			if(repClientsInfo!=null)
			{	
				for(ClientInfo mClientInfo :repClientsInfo){
					if(mClientInfo!=null){
						fileCount+=mClientInfo.clientFileTotal;
					}
				}
				allClientFileCount = fileCount;
				if (mAdapter != null && ROOT.equals(mFileViewInteractionHub.getCurrentPath())) {
					FileInfo autoBackFileInfo = new FileInfo(
							7, mActivity.getString(R.string.allfilepage_folder_homebackup), allClientFileCount, "0",
							0l, 0l, "","", 0l,"","", "");
					if(repFileInfoList !=null && repFileInfoList.size() >0){
						repFileInfoList.remove(0);
						repFileInfoList.add(0, autoBackFileInfo);
						mAdapter.notifyDataSetChanged();
					}
				}
			}else{
				LogUtil.d("AllClientFragment", "repClientsInfo == null");
			}
		}else{
			LogUtil.d("AllClientFragment", "fail");
		}
		
	}

	

	/**
	 * Shows the title notice only when the changed file's parent is the current directory. For
	 * example, a change to "/a/b/x.jpg" marks directory "/a/b"; the flag set here lets the next
	 * timer tick reload the list.
	 */
	@Override
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		LogUtil.d("all file", "Notify : ChangeType : " + request.ntfChangeType  + ",ChangeFile Path : " + request.ntfFileInfo);
		if(mTitleManager!= null){
			if(request.ntfFileInfo != null){
				File mFile = new File(request.ntfFileInfo.filePath);
				String parent = mFile.getParent();
				if(mFileViewInteractionHub != null && mFileViewInteractionHub.getCurrentPath().equals(parent)){
					isshowNotifyView = true;
					mTitleManager.showNotifyView(true);
				}
			}
		}
		super.onClientBackupInfoChange(request);
	}
	
	/**
	 * Each run checks for a refresh and then replaces its own timer with a new one. The identity
	 * check means a run whose timer has since been cancelled or replaced does not start another,
	 * so stopCheckRefresh ends the cycle.
	 */
	private synchronized void startCheckRefresh() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				needRefresh();
				synchronized (AllFilesFragment.this) {
					if (mTimer == timer) {
						startCheckRefresh();
					}
				}
			}
		}, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
	}

	/**
	 * Synchronized with startCheckRefresh so a timer run cannot reschedule after this has cleared
	 * mTimer.
	 */
	private synchronized void stopCheckRefresh() {
		mChangedType = 0;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Runs on the timer thread and posts the reload to the UI thread. It reloads only when a
	 * change notice is pending and the list is not in edit mode, so a selection in progress is not
	 * lost.
	 */
	private void needRefresh() {
		boolean canRefresh = false;
		if (mAdapter != null && !mAdapter.isEdit()) {
			canRefresh = true;
		}
		if (isshowNotifyView&&mActivity != null && canRefresh) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFileViewInteractionHub != null) {
						mFileViewInteractionHub.refreshFileList();
					}
				}
			});

		}
	}

	/**
	 * Returns the live map, not a copy; the adapter and clearUnreadFileIdList work on the same
	 * instance.
	 */
	@Override
	public Map<String, Boolean> getUnreadFileIdList() {
		return mUnreadFileId;
	}

	@Override
	public void clearUnreadFileIdList() {
		mUnreadFileId.clear();
	}
	
}
