/*
 * Ties a file-list screen to file operations by holding the current path, a breadcrumb list of
 * directory entries, a sort helper and an operation helper, while the
 * LocalIFileInteractionListener does the list rendering, selection and reloading. The constructor
 * looks up the list view and bottom bar before it creates the helpers, and setRootPath must run
 * before any navigation because onListItemClick and onOperationUpLevel depend on mRoot and
 * mCurrentPath. A plain tap enters a directory or opens or picks a file. A long press switches to
 * edit mode, where the bottom bar offers delete and rename. onFinish closes any progress dialog,
 * then leaves edit mode and reloads.
 */
package com.lenovo.livestorage.local;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.fragment.MyDownLoadFragment;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.IntentBuilder;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileViewInteractionHub implements LocalFileOperationHelper.IOperationProgressListener {
	private static final String LOG_TAG = "FileViewInteractionHub";
	private static final int	ACTION_COPY_TAG = 0;
	private static final int	ACTION_MOVE_TAG = 1;
	private static final int	ACTION_DELETE_TAG = 2;
	private static final int	ACTION_RENAME_TAG = 3;
	private static final int	ACTION_PASTE_TAG = 4;
	private static final int	ACTION_CANCEL_TAG = 5;
	private static final int	ACTION_DOWNLOAD_TAG = 6;
	/**
	 * Holds one entry per directory level below and including the root. setRootPath appends the
	 * root, descending appends the tapped directory, and going up removes the last entry, so its
	 * size follows the depth.
	 */
	public List<LocalFileInfo> mDirLevelList =  new ArrayList<LocalFileInfo>();
	private LocalIFileInteractionListener mFileViewListener;
	private LocalFileSortHelper mFileSortHelper;
	private LocalFileOperationHelper mFileOperationHelper;
	private ActionBottomBar mBottomBar;
	private String mRoot;
	private String mCurrentPath;
	private ListView mFileListView;
	private Mode mCurrentMode;
	private int mListViewContextMenuSelectedItem;
	private Context mContext;
	private LiveStorageProgressDialog progressDialog;
	private MyDownLoadFragment.SelectFilesCallback mSelectFilesCallback;

	public enum Mode {
		View, Pick
	}

	public LocalFileViewInteractionHub(LocalIFileInteractionListener f,Context context) {
		// The assert runs only when assertions are enabled, so it is not a guaranteed null check.
		assert (f != null);
		mContext=context;
		mFileViewListener = f;
		// setup calls getViewById and mContext.getString, so mContext and mFileViewListener must
		// be assigned before it. The listeners it installs use the helpers only on later clicks.
		setup();

		mFileOperationHelper = new LocalFileOperationHelper(this);
		mFileSortHelper = new LocalFileSortHelper();
		mFileViewListener.getActivityContext();
	}

	private void showProgress(String msg){
		progressDialog = new LiveStorageProgressDialog(mContext, false);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	public void sortCurrentList() {
		mFileViewListener.sortCurrentList(mFileSortHelper);
	}

	public ArrayList<LocalFileInfo> getSelectedFileList() {
		return mFileViewListener.getCheckFiles();
	}

	public void onFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Leaving edit mode and reloading touch views, so they are posted through the listener to
		// the UI thread.
		mFileViewListener.runOnUiThread(new Runnable() {
			public void run() {
				stopEdit();
				refreshFileList();
			}
		});
	}

	public LocalFileInfo getItem(int pos) {
		return mFileViewListener.getItem(pos);
	}

	private void setup() {
		initBottomBar();
		setupFileListView();
	}


	private void onOperationReferesh() {
		this.refreshFileList();
	}

	private void onOperationFavorite() {
		String path = mCurrentPath;
		if (mListViewContextMenuSelectedItem != -1) {
			path = mFileViewListener.getItem(mListViewContextMenuSelectedItem).filePath;
		}
		onOperationFavorite(path);
	}

	private void onOperationSetting() {

	}

	private void onOperationFavorite(String path) {

	}

	private void onOperationShowSysFiles() {
		LocalSettings.instance().setShowDotAndHiddenFiles(!LocalSettings.instance().getShowDotAndHiddenFiles());
		this.refreshFileList();
	}

	public boolean onOperationUpLevel() {
		// The listener gets the first chance to handle the up-level step; when it reports true,
		// path and breadcrumbs are left unchanged.
		if (mFileViewListener.onOperation(3) == true) {
			return true;
		}
		if (!mRoot.equals(mCurrentPath)) {
			// Steps to the parent directory and drops the last breadcrumb, for example /a/b/c
			// becomes /a/b. At the root it returns false so onBackPressed reports back as
			// unhandled.
			mCurrentPath = new File(mCurrentPath).getParent();
			mDirLevelList.remove(mDirLevelList.size() - 1);
			refreshFileList();
			return true;
		}
		return false;
	}

	public void setDirLevelList(List<LocalFileInfo> mReDirLevelList){
		mDirLevelList = mReDirLevelList;
	}
	public List<LocalFileInfo> getDirLevelList(){
		return mDirLevelList;
	}
	/**
	 * Copies each level's fileName in root-to-current order. The root entry's name stays unset
	 * when the root has no parent directory.
	 */
	public String[] getNameList(){
		String[] nameList = new String[mDirLevelList.size()];
		for(int i=0;i<mDirLevelList.size();i++){
			nameList[i] = mDirLevelList.get(i).fileName;
		}
		return nameList;
	}
	
	public void onOperationCreateFolder() {
		new LiveStorageAlertDialog.Builder(mContext).setTitle(R.string.dialog_createfolder_title)
				.setPositiveButton(R.string.dialog_createfolder_confirm, null)
				.setNegativeButton(R.string.common_button_cancel, null)
				.enterInputMode(new LiveStorageAlertDialog.InputModeTextUpdateListener(){

					@Override
					public void textUpdate(String text, LiveStorageAlertDialog dialog) {
						doCreateFolder(text);
						
					}}, -1, mContext.getString(R.string.dialog_createfolder_hint), null)
				.create().show();
	}

	private boolean doCreateFolder(String text) {
		// Passes only non-null text that is not blank after trimming, so "  " creates nothing.
		if (text != null && (text == null || !TextUtils.isEmpty(text.trim()))) {
			if (mFileOperationHelper.CreateFolder(mCurrentPath, text)) {
				// On success, builds the info for the new folder and gives it to the listener
				// together with the sort helper, instead of reloading the whole directory.
				LocalFileInfo lFileInfo = LocalUtil.GetFileInfo(LocalUtil.makePath(mCurrentPath, text));
				mFileViewListener.addSingleFile(lFileInfo, this.mFileSortHelper);
				return true;
			} else
				ToastUtils.showShort(mContext, R.string.common_toast_add_createfoder_fail);
		}
		return false;
	}


	public void onOperationSearch() {
	}

	public void onSortChanged(LocalFileSortHelper.SortMethod s) {
		// Re-sorts only when the method actually changes; choosing the current method again does
		// nothing.
		if (mFileSortHelper.getSortMethod() != s) {
			mFileSortHelper.setSortMethog(s);
			sortCurrentList();
		}
	}

	public void refreshFileList() {
		mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
	}

	public void onOperationSend() {

	}

	public void onOperationRename() {
		int pos = mListViewContextMenuSelectedItem;
		// Returns when no item position is set or nothing is checked. The dialog acts on the first
		// checked file, not on the item at pos.
		if (pos == -1 || getSelectedFileList().size() == 0)
			return;

		final LocalFileInfo f = getSelectedFileList().get(0);
		
		new LiveStorageAlertDialog.Builder(mContext).setTitle(R.string.dialog_rename_title)
				.setPositiveButton(R.string.common_button_confirm, null)
				.setNegativeButton(R.string.common_button_cancel, null)
				.enterInputMode(new LiveStorageAlertDialog.InputModeTextUpdateListener(){

					@Override
					public void textUpdate(String text, LiveStorageAlertDialog dialog) {
						doRename(f, text);
						
					}}, 
					-1,
					mContext.getString(R.string.dialog_rename_title),
					f.fileName)
				.create().show();
							
	}

	/**
	 * Empty text is ignored. On success the in-memory name is updated, edit mode ends, the list
	 * reloads and the listener is told the data changed. On failure a toast is shown and edit mode
	 * stays on.
	 */
	private boolean doRename(LocalFileInfo f, String text) {
		if (!TextUtils.isEmpty(text)) {
			if (mFileOperationHelper.Rename(f, text)) {
				f.fileName = text;
				stopEdit();
				LocalFileViewInteractionHub.this.refreshFileList();
				mFileViewListener.onDataChanged();
				return true;
			} else
				ToastUtils.showShort(mContext, R.string.common_toast_rename_fail);
		}
		return false;
	}
	
	private void notifyFileSystemChanged(String path) {
	}


	public void onOperationDelete() {
		doOperationDelete(getSelectedFileList());
	}

	public void onOperationDelete(int position) {
		LocalFileInfo file = mFileViewListener.getItem(position);
		if (file != null) {
			ArrayList<LocalFileInfo> selectedFileList = new ArrayList<LocalFileInfo>();
			selectedFileList.add(file);
			doOperationDelete(selectedFileList);
		}
	}

	private void doOperationDelete(final ArrayList<LocalFileInfo> selectedFileList) {
		// Copies the list so the files confirmed in the dialog stay fixed even if the passed list
		// changes while the dialog is open.
		final ArrayList<LocalFileInfo> selectedFiles =new ArrayList<LocalFileInfo>(selectedFileList);
		LiveStorageAlertDialog dialog =new  LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_deletefile_title)
				.setMessage(R.string.dialog_deletefile_message)
				.setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mFileOperationHelper.Delete(selectedFiles)) {
						}
					}
				})
				.setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		dialog.show();
	}

	public void onOperationInfo() {
		if (getSelectedFileList().size() == 0)
			return;
		// Shows details for the first checked file only.
		LocalFileInfo f = getSelectedFileList().get(0);
		if (f != null) {
			LocalInformationDialog dlg = new LocalInformationDialog(mContext, f, mFileViewListener.getFileIconHelper());
			dlg.show();
		}
	}

	private void setupFileListView() {
		mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
		mFileListView.setLongClickable(true);
		mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Enters edit mode with delete and rename visible. Returning false leaves the long
				// click unconsumed.
				if (!mFileViewListener.isEdit()) {
					mFileViewListener.setEdit(true);
					mBottomBar.setVisibility(View.VISIBLE);
					mBottomBar.setVisiableItems(ACTION_DELETE_TAG, ACTION_RENAME_TAG);
				}
				return false;
			}
		});

		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside edit mode a tap navigates or opens. In edit mode it toggles the item's
				// selection and refreshes the bar's enabled items and count.
				if (!mFileViewListener.isEdit()) {
					LocalFileViewInteractionHub.this.onListItemClick(parent, view, position, id);
				} else {
					// we are in editting
					mFileViewListener.addOrRemoveSelected(position);
					updateBottombar();
				}
			}
		});
	}

	public boolean isFileSelected(String filePath) {
		return mFileOperationHelper.isFileSelected(filePath);
	}

	public void setMode(Mode m) {
		mCurrentMode = m;
	}

	public Mode getMode() {
		return mCurrentMode;
	}

	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocalFileInfo lFileInfo = mFileViewListener.getItem(position);
		if (lFileInfo == null) {
			LogUtil.e(LOG_TAG, "file does not exist on position:" + position);
			return;
		}
		// Files are handed to onPick in Pick mode and opened otherwise, including while
		// mCurrentMode is still null. Directories extend the current path and push a breadcrumb.
		if (lFileInfo.IsDir == false) {
			if (mCurrentMode == Mode.Pick) {
				mFileViewListener.onPick(lFileInfo);
			} else {
				viewFile(lFileInfo);
			}
		} else {
			mCurrentPath = getAbsoluteName(mCurrentPath, lFileInfo.fileName);
			mDirLevelList.add(lFileInfo);
			refreshFileList();
		}
	}
	/**
	 * Resets both root and current path, then appends a root breadcrumb without clearing earlier
	 * entries. The download folder under external storage gets a titled name. Any other root is
	 * named after its parent directory, so /sdcard/x/y becomes "x".
	 */
	public void setRootPath(String path) {
		this.mRoot = path;
		this.mCurrentPath = path;
		LocalFileInfo mRootFileInfo = new LocalFileInfo();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiveStorage/download";
		if(root.equals(mRoot)){
			mRootFileInfo.fileName = mContext.getString(R.string.common_title_mydownload);	
		}else{
			if(mRoot != null){
				File mFile = new File(mRoot);
				File parentFile = mFile.getParentFile();
				if(parentFile != null){
					mRootFileInfo.fileName = parentFile.getName();
				}
			}
		}
		mRootFileInfo.filePath = mRoot;
		mDirLevelList.add(mRootFileInfo);
	}
	public String getRootPath(){
		return this.mRoot;
	}
	public String getCurrentPath() {
		return mCurrentPath;
	}

	public void setCurrentPath(String path) {
		this.mCurrentPath = path;
	}

	/**
	 * Avoids a doubled separator at the filesystem root: "/" plus "a" gives "/a", while "/a" plus
	 * "b" gives "/a/b".
	 */
	private String getAbsoluteName(String path, String name) {
		if (path.equals("/")) {
			return path + name;
		} else {
			return path + File.separator + name;
		}
	}

	private void viewFile(final LocalFileInfo lFileInfo) {
		IntentBuilder.viewFile(mContext, lFileInfo.filePath);
	}


	public boolean onBackPressed() {
		// Back first leaves edit mode. Otherwise it goes up one level and returns false at the
		// root, so the host can handle back itself.
		if (mFileViewListener.isEdit()) {
			mFileViewListener.setEdit(false);
			mBottomBar.setVisibility(View.GONE);
			return true;
		}
		if (!onOperationUpLevel())
			return false;
		return true;
	}

	@Override
	public void onFileChanged(String path) {
		notifyFileSystemChanged(path);
	}
	
	public void startSelectFiles(MyDownLoadFragment.SelectFilesCallback callback){
		mSelectFilesCallback = callback;
	}
	private void initBottomBar() {
		mBottomBar = (ActionBottomBar) mFileViewListener.getViewById(R.id.bottomBar);
		// Only the delete and rename items are added, and the click switch below acts on just
		// those two tags.
		mBottomBar.addItem(ACTION_DELETE_TAG, "(0)", mContext.getString(R.string.common_button_delete),
				true, 2);
		mBottomBar.addItem(ACTION_RENAME_TAG, "(0)", mContext.getString(R.string.common_button_rename),
				true, 2);
		
		mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {
			public void OnItemClick(Integer tag, View v) {
				switch (tag) {
				case ACTION_DELETE_TAG:
					onOperationDelete();
					break;
				case ACTION_RENAME_TAG:
					onOperationRename();
					break;
				default:
					break;
				}
			}
		});
	}

	public void updateBottombar() {
		int mSelectCount = mFileViewListener.getCheckFiles().size();
		// With no selection no item is enabled. Rename is enabled only for exactly one selection.
		// The count suffix shows the total, for example "(3)".
		if (mSelectCount == 0)
			mBottomBar.setEnableItems();
		else if (mSelectCount == 1) {
			mBottomBar.setEnableItems(ACTION_COPY_TAG,ACTION_MOVE_TAG, ACTION_DELETE_TAG,
					ACTION_DOWNLOAD_TAG,ACTION_RENAME_TAG,ACTION_PASTE_TAG,
					ACTION_CANCEL_TAG);
		} else if (mSelectCount > 1) {
			mBottomBar.setEnableItems(ACTION_COPY_TAG,ACTION_MOVE_TAG, ACTION_DELETE_TAG,
					ACTION_DOWNLOAD_TAG,ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
		}
		mBottomBar.setItemsSecondText("(" + mSelectCount + ")");
	}
	
	public void stopEdit(){
		// Clears the operation helper's state, then turns off edit mode and hides the bar.
		// onFinish and a successful rename both rely on this.
		mFileOperationHelper.clear();
		mFileViewListener.setEdit(false);
		mBottomBar.setVisibility(View.GONE);
	}
}
