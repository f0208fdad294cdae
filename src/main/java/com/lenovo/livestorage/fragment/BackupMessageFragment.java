/*
 * Shows one client device's backup folders on the storage server as a paged list, and lets the
 * user browse, sort, select, upload into and refresh it. onRefreshFileList classifies the current
 * path with getCurrentFileListType and sends either a backup-category request or a plain-directory
 * request. The two response callbacks replace or extend repFileInfoList and rebuild the adapter.
 * Results arrive in pages of onePageCount, and every full page triggers the next request at once.
 * The host activity, read in onAttach, supplies the clientInfo and editor flag that onCreateView
 * needs, and a heartbeat timer reloads the list after a change notice for the current folder.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.FileListAdapter;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.request.GetServerBackupFileOnDirRequest;
import com.lenovo.livestorage.server.request.GetServerFileOnDirRequest;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileIconHelper;
import com.lenovo.livestorage.utils.FileSortHelper;
import com.lenovo.livestorage.utils.FileViewInteractionHub;
import com.lenovo.livestorage.utils.IFileInteractionListener;
import com.lenovo.livestorage.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备备份文件列表
 */
public class BackupMessageFragment extends BaseTitleBarFragment implements
        IFileInteractionListener,
        GetServerBackupFileOnDirRequest.GetServerBackupFileOnDirRequestListener,
        TitleManager.TitleMenuListener, TitleManager.TitleMultiListener,
        GetServerFileOnDirRequest.GetServerFileOnDirRequestListener,
        TitleManager.AddFileMenuListener, TitleManager.SpinnerItemSelectedListener,
        AbsListView.OnScrollListener, View.OnClickListener, PrivateSpaceUtil.LoginPrivateSpaceListener {
    private static final String LOG_TAG = "BackupMessageFragment";

    public static final String EXT_FILTER_KEY = "ext_filter";
    public static final String EXT_FILE_FIRST_KEY = "ext_file_first";
    public static final String PICK_FOLDER = "pick_folder";

    // 所有设备
    public static final int ALL_CLIENT_FRAGMENT_ID = 1;
    // 首页
    public static final int HOME_FRAGMENT_ID = 0;
    // 首页最近上传
    public static final int HOEM_FRAGMENT_RECENT_UPLOAD_ID = 2;
    // 最近中的最近上传
    public static final int RECENT_FRAGMENT_RECENT_UPLOAD_ID = 3;
    // 首页中的私密空间
    public static final int HOME_FRAGMENT_TO_PRIVATE_SPACE_ID = 4;

    // 所有类型的文件备份
    public static final int ALL_FILE_BACKUP_TYPE = 6;
    //照片备份
    public static final int PHOTO_BACKUP_TYPE = 0;
    //音频备份
    public static final int MUSIC_BACKUP_TYPE = 1;
    //视频备份
    public static final int VIDEO_BACKUP_TYPE = 2;
    //文档备份
    public static final int DOCUMENT_BACKUP_TYPE = 3;
    // APK文件备份
    public static final int SOFT_APK_BACKUP_TYPE = 4;
    //通讯录备份
    public static final int CONTACTS_BACKUP_TYPE = 5;
    //其他备份
    public static final int OTHERS_BACKUP_TYPE = 7;

    // 普通目录
    public static final int DIR_BACKUP_TYPE = 80;
    //私密空间
    public static final int PRIVATE_SPACE_TYPE = 9;

    /**
     * Root folder of this browse session, picked in onCreateView from the entry point; it is also
     * the search target when the hub is missing.
     */
    private String rootDir = "";
    private String clientName;
    /**
     * Rows shown by the adapter: replaced by each first page and extended by each later page.
     */
    private List<FileInfo> repFileInfoList = new ArrayList<FileInfo>();
    /**
     * Entry point id, compared with the *_FRAGMENT_ID constants to pick the root folder, the
     * spinner behaviour and the Back handling.
     */
    private int mNextFragmentId = 0;
    private FileListAdapter mAdapter;
    private ListView mFileListView;
    /**
     * Search type of the folder being loaded, from getCurrentFileListType and sent as
     * reqSearchType; DIR_BACKUP_TYPE switches to the plain-directory request, and -1 blocks
     * loading.
     */
    private int mFileListType;
    private int mCurrentFileListType;
    private Activity mActivity;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIconHelper;
    private View mRootView;
    private ClientInfo clientInfo;

    /**
     * Sort mode sent with every request; the sort menu changes it through sortModeArrary.
     */
    private int sortMode = SORT_MODE_NAME;

    /**
     * Reused by getCheckFiles, which clears and refills it on every call.
     */
    private ArrayList<FileInfo> checkFileInfoList = new ArrayList<FileInfo>();
    private boolean isEditorActivity;

    private boolean isLastRow;
    private boolean isPaging;
    // 每页显示的数量
    private int onePageCount = 25;
    // 记录下次ending的起始位置
    private int startIndex = -1;
    // 上一次请求是否完毕
    private boolean isLoading = false;
    /**
     * Last request sent or answered, kept so onDestroy and the progress dialog's cancel handler
     * can unregister it.
     */
    private RequestSessionBase mRequestBase;
    /**
     * Current heartbeat timer; each tick replaces it, and stopCheckRefresh sets it to null.
     */
    private Timer mTimer;
    private static final long HEARTBEAT_PERIOD = 10000;
    private static final String sdDir = Util.getSdDirectory();
    private String currentDir;
    private boolean mBackspaceExit;
    private UnreadFileDao mUnreadFileDao;
    /**
     * Paths of unread files met while loading folders, keyed by path string; only
     * clearUnreadFileIdList empties it.
     */
    private Map<String, Boolean> mUnreadFileId = new HashMap<String, Boolean>();
    /**
     * Indexed by sort-menu position, in the same order as initMenu: date, name, size, type.
     */
    private int sortModeArrary[] = {SORT_MODE_LAST_EDIT_TIME,SORT_MODE_NAME, SORT_MODE_SIZE,SORT_MODE_TYPE}; 
    private LiveStorageProgressDialog progressDialog;
    
	/**
	 * Sort mode values sent as reqSortMode; the sort menu picks among these four.
	 */
	public static final int SORT_MODE_NAME = 0;
	public static final int SORT_MODE_LAST_EDIT_TIME = 1;
	public static final int SORT_MODE_TYPE = 3;
	public static final int SORT_MODE_SIZE = 4;

    /**
     * The no-argument form uses HOME_FRAGMENT_ID (0) as the entry point.
     */
    public BackupMessageFragment() {
        super();
        this.mNextFragmentId = 0;
    }

    /**
     * nextFragmentId names the entry point and should be one of the *_FRAGMENT_ID constants.
     */
    public BackupMessageFragment(int nextFragmentId) {
        super();
        this.mNextFragmentId = nextFragmentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set view
        mRootView = inflater.inflate(R.layout.my_backup_message_activity, null);
        // onAttach has already filled in isEditorActivity and clientInfo from the host activity,
        // so the hub is built with the host's values; its mode is set just below.
        mFileViewInteractionHub = new FileViewInteractionHub(this,isEditorActivity,clientInfo);

        Intent myIntent = getActivity().getIntent();

        // Pick mode is used only for ACTION_PICK or ACTION_GET_CONTENT; a missing action or any
        // other action leaves the hub in View mode.
        String action = myIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        } else if (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT)) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
        } else {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        }

        mFileListView = (ListView) mRootView.findViewById(R.id.file_path_list);
        mFileListView.setOnScrollListener(this);
        mFileIconHelper = new FileIconHelper();

        // 根据不同的入口设置DIR

        if (clientInfo != null) {
            // Every entry except the home private-space one browses the device's auto-backup
            // folder. The home entry passes a null clientName, while the private-space entry
            // labels its root with the private_space string. If clientInfo is null, rootDir stays
            // empty.
            if(mNextFragmentId != HOME_FRAGMENT_TO_PRIVATE_SPACE_ID){
                rootDir = clientInfo.clientAutoBackupDir;
                clientName = mNextFragmentId != HOME_FRAGMENT_ID ? clientInfo.clientName : null;
            }else{
                rootDir = clientInfo.privateFileDir;
                clientName = getResources().getString(R.string.private_space);
            }
        }
        
        LogUtil.d("glg","rootDir : "+rootDir);
        
        //传入备份的根目录
        mFileViewInteractionHub.setBackUpRootPath(rootDir,clientName,mNextFragmentId== ALL_CLIENT_FRAGMENT_ID);
        currentDir = rootDir;

        // A data Uri on the launching intent overrides rootDir as the starting folder.
        Uri uri = myIntent.getData();

        if (uri != null) {
            currentDir = uri.getPath();
        }
        
        mFileViewInteractionHub.setCurrentPath(currentDir);
        
        LogUtil.i(LOG_TAG, "CurrentDir = " + currentDir);
        
        // True only when the intent carries a Uri and its action is neither ACTION_PICK nor
        // ACTION_GET_CONTENT; for example, no Uri gives false, and a Uri with no action gives
        // true.
        mBackspaceExit = !(uri==null || (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_PICK) || action
                        .equals(Intent.ACTION_GET_CONTENT))));

        // Starts the first load of the list, then the heartbeat timer that reloads it after change
        // notices.
        mFileViewInteractionHub.refreshFileList();
        startCheckRefresh();
        
        TextView hintTv = (TextView)mRootView.findViewById(R.id.selectpage_error_hint_5);
        hintTv.setVisibility(View.GONE); 
        
        //点击刷新
        Button refreshButton = (Button)mRootView.findViewById(R.id.connect_error_refresh);
        // Clicks are handled in onClick, which reloads or reconnects depending on the login state.
        refreshButton.setOnClickListener(this);
        
        // The response callbacks use this DAO when a first page arrives, to collect and delete
        // unread-file records.
        mUnreadFileDao = UnreadFileDao.getInstance(mActivity);
        
        return mRootView;
    }

    /**
     * Sends a category request for the current mFileListType, sort mode and paging window. The
     * client id comes from the host activity, and any other kind of host leaves it empty. Nothing
     * is sent when clientInfo or mActivity is null.
     */
    private void initUpLoadDevicesData() {
        if (clientInfo != null && mActivity != null) {
            String clientId = "";
            if (mActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) mActivity;
                clientId = homeActivity.clientId;
            } else if (mActivity instanceof FileEditorActivity) {
                FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
                clientId = fileEditorActivity.clientId;
            }
            GetServerBackupFileOnDirRequest mGetServerBackupFileOnDirRequest = new GetServerBackupFileOnDirRequest(
                    this);
            mGetServerBackupFileOnDirRequest.reqSearchType = mFileListType;
            mGetServerBackupFileOnDirRequest.reqSortMode = sortMode;
            mGetServerBackupFileOnDirRequest.reqClientId = clientId;
            mGetServerBackupFileOnDirRequest.reqStartIndex = startIndex;
            mGetServerBackupFileOnDirRequest.reqCount = onePageCount;

            LogUtil.d(LOG_TAG, "clientId : " + clientId);

            sendRequest(mGetServerBackupFileOnDirRequest);
            mRequestBase = mGetServerBackupFileOnDirRequest;
        }
    }

    /**
     * Reads clientInfo and the editor flag from the host before onCreateView uses them. A host
     * that is neither HomeActivity nor FileEditorActivity leaves clientInfo unchanged and the flag
     * false.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        isEditorActivity = false;
        if (mActivity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) mActivity;
            clientInfo = homeActivity.clientInfo;
            isEditorActivity = false;
        } else if (mActivity instanceof FileEditorActivity) {
            FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
            clientInfo = fileEditorActivity.clientInfo;
            isEditorActivity = true;
        }
    }

    /**
     * Stops the heartbeat and unregisters the last request before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        stopCheckRefresh();
        if(mRequestBase != null){
            removeResponseListener(mRequestBase);
        }
        super.onDestroy();
    }

    /**
     * The hub gets the first chance to consume Back. After that the entry point decides: from the
     * all-devices list Back always returns there and is consumed, from the home recent-upload
     * entry it is left to the host (false), from the recent screen HomeActivity shows the recent
     * fragment with argument 1, and any other entry falls through to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (mFileViewInteractionHub != null
                && mFileViewInteractionHub.onBackPressed())
            return true;
        
        if (mNextFragmentId == ALL_CLIENT_FRAGMENT_ID) {
            if (mActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) mActivity;
                homeActivity.goAllClientFragment();
                return true;
            } else if (mActivity instanceof FileEditorActivity) {
                FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
                fileEditorActivity.goAllClientFragment();
                return true;
            }
            return true;
        }

        if (mNextFragmentId == HOEM_FRAGMENT_RECENT_UPLOAD_ID) {
            return false;
        }

        if (mNextFragmentId == RECENT_FRAGMENT_RECENT_UPLOAD_ID) {
            if (mActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) mActivity;
                homeActivity.goRecentFragment(1);
                return true;
            }
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onRefreshFileList(String path) {
        
        // Hiding the notice clears isshowNotifyView, so heartbeat reloads stop until the next
        // change notice arrives.
        if (mTitleManager != null) {
            isshowNotifyView = false;
            mTitleManager.showNotifyView(false);
            String[] pathDir = mFileViewInteractionHub.getNameList();
            mTitleManager.showLeftSpinner(pathDir);
        }

        mFileListType = getCurrentFileListType(path);
        // A type of -1 means there is no device info, so no request is sent and no dialog is
        // shown. Otherwise each refresh starts again from index 0.
        if (mFileListType != -1) {
            startIndex = 0;
            isLoading = true;
            startRequestData(path);
            // A new dialog is created only when none is already showing, so repeated refreshes do
            // not stack dialogs.
            if(progressDialog == null || (progressDialog != null && !progressDialog.isShowing())){
                showProgress(mActivity.getString(R.string.common_loading_data));
            }  
        }
    }

    /**
     * Every type except DIR_BACKUP_TYPE, including PRIVATE_SPACE_TYPE, goes through the category
     * request. Plain folders are listed by path with the same sort and paging window.
     */
    private void startRequestData(String path) {
        if (mFileListType != DIR_BACKUP_TYPE) {
            initUpLoadDevicesData();
        } else {
            GetServerFileOnDirRequest mGetServerFileOnDirRequest = new GetServerFileOnDirRequest(
                    this);
            mGetServerFileOnDirRequest.reqSortMode = sortMode;
            mGetServerFileOnDirRequest.reqTargetDir = path;
            mGetServerFileOnDirRequest.reqStartIndex = startIndex;
            mGetServerFileOnDirRequest.reqCount = onePageCount;
            sendRequest(mGetServerFileOnDirRequest);
            mRequestBase = mGetServerFileOnDirRequest;
        }
    }

    /**
     * Maps a path to the search type sent to the server. The checks run in order: the hub's root
     * gives PRIVATE_SPACE_TYPE for the private-space entry and ALL_FILE_BACKUP_TYPE otherwise; any
     * other path on a device with clientType 0 is a plain folder; then come the fixed category
     * subfolders, then privateFileDir, and anything else is DIR_BACKUP_TYPE. For example, with
     * clientAutoBackupDir "/b", the path "/b/Music" gives MUSIC_BACKUP_TYPE (1).
     */
    private int getCurrentFileListType(String mCurrentPath) {
        LogUtil.d(LOG_TAG, "mCurrentPath : " + mCurrentPath);
        if (clientInfo != null && clientInfo.clientAutoBackupDir != null) {
            LogUtil.d(LOG_TAG, "clientAutoBackupDir : "
                    + clientInfo.clientAutoBackupDir);
            if (mFileViewInteractionHub.getRootPath().equals(mCurrentPath)) {
                //如果从私密空间进入，直接匹配到私密空间请求列表
                if(mNextFragmentId == HOME_FRAGMENT_TO_PRIVATE_SPACE_ID){
                    mCurrentFileListType = PRIVATE_SPACE_TYPE;
                }else{
                    mCurrentFileListType = ALL_FILE_BACKUP_TYPE;
                }
            } else if (clientInfo.clientType == 0) {
                // 该类型设备按普通目录请求列表
                mCurrentFileListType = DIR_BACKUP_TYPE;
            } else if ((clientInfo.clientAutoBackupDir + "/Pictures")
                    .equals(mCurrentPath)) {
                mCurrentFileListType = PHOTO_BACKUP_TYPE;
            } else if ((clientInfo.clientAutoBackupDir + "/Videos")
                    .equals(mCurrentPath)) {
                mCurrentFileListType = VIDEO_BACKUP_TYPE;
            } else if ((clientInfo.clientAutoBackupDir + "/Music")
                    .equals(mCurrentPath)) {
                mCurrentFileListType = MUSIC_BACKUP_TYPE;
            } else if ((clientInfo.clientAutoBackupDir + "/Documents")
                    .equals(mCurrentPath)) {
                mCurrentFileListType = DOCUMENT_BACKUP_TYPE;
            } else if ((clientInfo.clientAutoBackupDir + "/Others")
                    .equals(mCurrentPath)) {
                mCurrentFileListType = OTHERS_BACKUP_TYPE;
            } else if (clientInfo.privateFileDir != null && clientInfo.privateFileDir.equals(mCurrentPath)){
                mCurrentFileListType = PRIVATE_SPACE_TYPE;
            }else {
                mCurrentFileListType = DIR_BACKUP_TYPE;
            }
        } else {
            mCurrentFileListType = -1;

        }
        LogUtil.d(LOG_TAG, "CurrentFileListType = " + mCurrentFileListType);
        return mCurrentFileListType;
    }

    private void showEmptyView(boolean show) {
        View empty = mRootView.findViewById(R.id.empty_view);
        if (empty != null) {
            empty.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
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
    public String getRealPath(String fakePath) {
        return fakePath;
    }

    @Override
    public boolean onNavigation(String path) {
        return false;
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return false;
    }

    public void copyFile(ArrayList<FileInfo> fis) {
        mFileViewInteractionHub.onOperationCopy(fis);
    }

    public void refresh() {
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.refreshFileList();
        }
    }

    public void moveToFile(ArrayList<FileInfo> fis) {
        mFileViewInteractionHub.moveFileFrom(fis);
    }

    public interface SelectFilesCallback {
        void selected(ArrayList<FileInfo> fis);
    }

    public void startSelectFiles(SelectFilesCallback callback) {

    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    /**
     * Accepts only paths that start with the hub's root string; an accepted path becomes the
     * current one and the list reloads.
     */
    public boolean setPath(String path) {
        if (!path.startsWith(mFileViewInteractionHub.getRootPath())) {
            return false;
        }

        mFileViewInteractionHub.setCurrentPath(path);
        mFileViewInteractionHub.refreshFileList();
        return true;
    }

    /**
     * Returns null for positions outside the current list, which lets getCheckFiles skip stale
     * selections.
     */
    @Override
    public FileInfo getItem(int pos) {
        if (pos >= 0 && pos <= repFileInfoList.size() - 1) {
            return repFileInfoList.get(pos);
        }
        return null;
    }

    /**
     * Sorts the local rows in place; the server-side order comes separately from sortMode.
     */
    @Override
    public void sortCurrentList(FileSortHelper sort) {
        Collections.sort(repFileInfoList, sort.getComparator());
        onDataChanged();
    }

    /**
     * Returns the backing list itself. A later first page replaces the field, so a reference kept
     * from an earlier call goes stale.
     */
    @Override
    public List<FileInfo> getAllFiles() {
        return repFileInfoList;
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
        return this.getActivity();
    }

    /**
     * Builds a new dialog on each call, which cannot be dismissed by touching outside it.
     * Cancelling it unregisters mRequestBase from LiveStorageServer when a server instance exists.
     */
    private void showProgress(String msg) {
        progressDialog = new LiveStorageProgressDialog(mActivity, false);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRequestBase != null) {
                    LiveStorageServer server = LiveStorageServer.instance();
                    if (server != null) {
                        server.removeResponseListener(mRequestBase);
                    }
                }
            }
        });
        progressDialog.show();
    }

    @Override
    public void rePlaceFragment(int data) {

    }

    /**
     * Toggles one row, then checks the title's select-all box only when the selection is non-empty
     * and covers every adapter row; 3 of 3 selected checks it, and 0 of 0 does not.
     */
    @Override
    public void addOrRemoveSelected(int position) {
        if (mAdapter != null) {
            mAdapter.addOrRemoveSelected(position);
            boolean ischecked = false;
            if (mAdapter.getSelectedSet().size() > 0
                    && (mAdapter.getSelectedSet().size() == mAdapter.getCount())) {
                ischecked = true;
            }
            mTitleManager.setCheckBoxState(ischecked);
        }
    }

    /**
     * Reports false until an adapter exists.
     */
    @Override
    public boolean isEdit() {
        boolean res = false;
        if (mAdapter != null) {
            res = mAdapter.isEdit();
        }
        return res;
    }

    /**
     * Entering edit mode shows the multi-select title, and leaving it rebuilds the normal title
     * through initTitle. Without an adapter nothing changes.
     */
    @Override
    public void setEdit(boolean isEdit) {
        if (mAdapter != null) {
            mAdapter.setEdit(isEdit);
            if (isEdit) {
                mTitleManager.showMutilTitle(this);
            } else {
                this.initTitle();
            }
        }
    }

    /**
     * Returns the same list object on every call, so a result from an earlier call changes too.
     * Selected positions are turned into files through getItem, and positions beyond the list are
     * dropped. The order follows the HashSet's iteration, not the list order.
     */
    @Override
    public ArrayList<FileInfo> getCheckFiles() {
        checkFileInfoList.clear();
        if (mAdapter != null) {
            HashSet<Integer> selectedSet = mAdapter.getSelectedSet();
            for (Integer position : selectedSet) {
                FileInfo fileInfo = this.getItem(position);
                if (fileInfo != null) {
                    checkFileInfoList.add(fileInfo);
                }
            }
        }
        return checkFileInfoList;
    }

    @Override
    public void runOnUiThread(Runnable r) {

    }

    /**
     * Browsing hosts get the content title with search: its title is the last entry of the hub's
     * path name list (falling back to the my-backup string), and its target is the current path.
     * Editor hosts get the editor title, whose upload button creates a folder. Both then install
     * the add-file menu handled by onSelectedAddFileMenuItem.
     */
    @Override
    void initTitle() {
        if (isEditorActivity == false) {
            mTitleManager.showOtherContentTitle(this, this);
            if(mFileViewInteractionHub != null){
                String[] pathDir = mFileViewInteractionHub.getNameList();
                mTitleManager.showLeftSpinner(pathDir);
            }
            
            mTitleManager.initSearchListener(new TitleManager.SearchListener() {
                @Override
                public String initSearchTitle() {
                    String title = mActivity.getString(R.string.common_title_mybackup);
                    if (mFileViewInteractionHub != null) {
                        String[] nameList = mFileViewInteractionHub.getNameList();
                        if (nameList != null) {
                            title = nameList[nameList.length - 1];
                        }
                    }
                    return title;
                }

                @Override
                public String initSearchTargetDir() {
                    String path = rootDir;
                    if (mFileViewInteractionHub != null) {
                        path = mFileViewInteractionHub.getCurrentPath();
                    }
                    return path;
                }

            });

        } else {
            mTitleManager.showEditorTitle(this, this);
            if(mFileViewInteractionHub != null){
                String[] pathDir = mFileViewInteractionHub.getNameList();
                mTitleManager.showLeftSpinner(pathDir);
            }
            mTitleManager
                    .setUpLoadBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFileViewInteractionHub != null) {
                                mFileViewInteractionHub
                                        .onOperationCreateFolder();
                            }
                        }
                    });
        }
        mTitleManager.initAddFileMenu(this);
    }

    /**
     * Selects or clears every row, then lets the hub update its bottom bar to match.
     */
    @Override
    public void selectMutilCheckbox(boolean isSelected) {
        if (mAdapter != null) {
            if (isSelected) {
                mAdapter.allSelect(true);
            } else {
                mAdapter.cancelAllSelect();
            }

            if (mFileViewInteractionHub != null) {
                mFileViewInteractionHub.updateBottombar();
            }
        }
    }

    /**
     * Runs the full Back handling, so the hub sees it before the entry-point rules.
     */
    @Override
    public void exitMulti() {
        this.onBackPressed();
    }

    /**
     * Menu indexes 0 to 3 follow initMenu and map through sortModeArrary; for example, index 2
     * (size) sets sortMode to SORT_MODE_SIZE (4) and reloads, so the next requests carry it. Index
     * 4 is the refresh entry and reloads without changing the sort.
     */
    @Override
    public void onSelectedMenuItem(int menuId) {
        if (sortModeArrary.length > menuId) {
            sortMode = sortModeArrary[menuId];
            mFileViewInteractionHub.refreshFileList();
        } else if (menuId == 4) {
            mFileViewInteractionHub.refreshFileList();
        }
    }

    @Override
    public String[] initMenu() {
        return new String[] {mActivity.getString(R.string.common_sort_date_modify),
                mActivity.getString(R.string.common_sort_name),
                mActivity.getString(R.string.common_sort_size),
                mActivity.getString(R.string.common_sort_type),
                mActivity.getString(R.string.common_button_refresh)};
    }

    /**
     * A FileEditorActivity host gives 10 when its type is 0 and 11 otherwise; any other host gives
     * 6.
     */
    @Override
    public int initContentTitle() {
        if (mActivity != null && mActivity instanceof FileEditorActivity) {
            FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
            if (fileEditorActivity.type == 0) {
                return 10;
            } else {
                return 11;
            }
        } else {
            return 6;
        }
    }

    /**
     * Closes the progress dialog and resets to an empty list first. Error code -1 then shows the
     * empty view and -4 the timeout toast; other codes leave only the empty list.
     */
    @Override
    public void onRequestError(RequestBase request) {
        LogUtil.d("MyBackupMessageActivity",
                "GetServerFileOnCategoryRequest Error");
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        dealFailRequest();
        if (request.errorCode == -1) {
            showEmptyView(true);
        } else if (request.errorCode == -4) {
            ToastUtils.showTimeOutToast(mActivity);
        }
    }

    @Override
    public void onServerBackupFileGeted(GetServerBackupFileOnDirRequest request) {
        mRequestBase = request;
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A repResult of 0 means the page is used; any other value resets to an empty list and
        // shows the error dialog.
        if (request.repResult == 0) {
            ClientInfo clientInfo2 = LiveStorageApplication.getInstance()
                    .getClientInfo();
            // The private-space folder stays listed when the viewed device's id appears in this
            // app's privateSpaceAttached list, or when it equals this app's own client id. With no
            // list, only the own-id case applies. If either ClientInfo is missing, the folder is
            // hidden.
            boolean isDisplayPrivateSpace = false;
            if (clientInfo != null && clientInfo2 != null) {
                LogUtil.d("gang",clientInfo2.toString());
                String[] privateSpaceAttached = clientInfo2.privateSpaceAttached;
                String clientId = LiveStorageApplication.getInstance().getClientId();
                if (privateSpaceAttached != null) {
                    for (int i = 0; i < privateSpaceAttached.length; i++) {
                        if (privateSpaceAttached[i].equals(clientInfo.id) || clientInfo.id.equals(clientId)) {
                            isDisplayPrivateSpace = true;
                            LogUtil.d("gang","privateSpaceAttached Clientid : "+privateSpaceAttached[i]);
                        }
                    }
                } else {
                    if(clientInfo.id.equals(clientId)){
                        isDisplayPrivateSpace = true;
                    }
                }
            }
            // The number of rows in this page, which drives the paging decision below.
            int size = 0;
            if (request.repFileInfoList != null) {
                size = request.repFileInfoList.size();
            }

            // Index 0 is a fresh load and replaces the list. Pages starting at onePageCount or
            // beyond are appended after the same private-space filtering.
            if (request.reqStartIndex == 0) {
                repFileInfoList = request.repFileInfoList;
                if (repFileInfoList != null) {
                    // Only outside the editor: paths of unread-file records under the current
                    // folder are added once to mUnreadFileId, and those records are then deleted
                    // from the DAO. A later load of this folder therefore finds only records
                    // stored since.
                    if(clientInfo != null && request.repFileInfoList != null && isEditorActivity == false){
                        List<UnreadFileInfo> unreadFileList = mUnreadFileDao.getFileListByParentPath(mFileViewInteractionHub.getCurrentPath(), clientInfo);
                        LogUtil.d("MyBackupFragment","UnreadFileList size : " + (unreadFileList != null ? (unreadFileList.size()+"") : "null")); 
                        if(unreadFileList != null){
                            for(UnreadFileInfo unreadFileInfo : unreadFileList){
                                if(mUnreadFileId.containsKey("" + unreadFileInfo.filePath) == false){
                                    mUnreadFileId.put("" + unreadFileInfo.filePath,true);
                                }
                            }
                            int deleteCount = mUnreadFileDao.deleteFileByParentPath(mFileViewInteractionHub.getCurrentPath(), clientInfo);
                            LogUtil.d("MyBackupFragment","delete UnreadFileList size : " + deleteCount); 
                        }
                    }
                    // Removes the first entry whose path equals privateFileDir, so the
                    // private-space folder is not listed.
                    if(!isDisplayPrivateSpace){
                        FileInfo mFileInfo = null;
                        for(FileInfo fileInfo : repFileInfoList){
                            LogUtil.d("glg","fileInfo path : "+fileInfo.filePath +" , fileInfo privatePtah : "+clientInfo.privateFileDir);
                            if(clientInfo.privateFileDir != null && clientInfo.privateFileDir.equals(fileInfo.filePath)){
                                mFileInfo = fileInfo;
                                break;
                            }
                        }
                        if(mFileInfo != null){
                            repFileInfoList.remove(mFileInfo);
                        }
                    }
                    
                    initAdapter();
                } else {
                    LogUtil.d("MyBackupMessageActivity", "repFileInfoList == null");
                }
            } else if (request.reqStartIndex >= onePageCount) {
                if (mAdapter != null) {
                    if(!isDisplayPrivateSpace && request.repFileInfoList != null){
                        FileInfo mFileInfo = null;
                        for(FileInfo fileInfo : request.repFileInfoList){
                            if(clientInfo.privateFileDir != null && clientInfo.privateFileDir.equals(fileInfo.filePath)){
                                mFileInfo = fileInfo;
                                break;
                            }
                        }
                        if(mFileInfo != null){
                            request.repFileInfoList.remove(mFileInfo);
                        }
                    }
                    repFileInfoList.addAll(request.repFileInfoList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // A full page (size >= onePageCount) means more rows may follow, so startIndex
            // advances by size and the next page is requested at once. For example, pages of 25,
            // 25 and 7 rows give requests at 0, 25 and 50, and the 7-row page ends the chain.
            if (repFileInfoList != null) {
                if (size >= onePageCount) {
                    isPaging = true;
                    isLoading = false;
                    isLastRow = false;
                    startIndex = startIndex + size;
                } else {
                    isPaging = false;
                    isLoading = false;
                    isLastRow = false;
                }
            } else {
                isPaging = false;

            }

            if (isPaging && mFileViewInteractionHub != null) {
                String currentPath = mFileViewInteractionHub.getCurrentPath();
                startRequestData(currentPath);
            }       
        } else {
            dealFailRequest();
            LogUtil.d("MyBackupMessageActivity",
                    "GetServerBackupFileOnDirRequest fail");
            if (mActivity != null) {
                ToastUtils.showErrorDialog(mActivity);
            }
        }
    }

    /**
     * Resets paging to the start and clears the list in place, then rebuilds the adapter so no
     * rows are shown.
     */
    private void dealFailRequest(){
        startIndex = 0;
        isLastRow = false;
        isLoading = false;
        isPaging = false;
        repFileInfoList.clear();
        initAdapter();
    }
    
    @Override
    public void onServerFileGeted(GetServerFileOnDirRequest request) {
        mRequestBase = request;
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Responses for a folder other than the hub's current one are dropped, for example after
        // the user has navigated on; the dialog has still been closed above.
        if(mFileViewInteractionHub == null || request.reqTargetDir.equals(mFileViewInteractionHub.getCurrentPath())){
            if (request.repResult == 0) {
                // Follows the same replace-or-append rule as the category callback, without
                // private-space filtering; unread records are looked up under the request's own
                // folder.
                if (request.reqStartIndex == 0) {
                    repFileInfoList = request.repFileInfoList;
                    if (repFileInfoList != null) {
                        if(clientInfo != null && request.repFileInfoList != null && isEditorActivity == false){
                            List<UnreadFileInfo> unreadFileList = mUnreadFileDao.getFileListByParentPath(request.reqTargetDir, clientInfo);
                            LogUtil.d("MyBackupFragment","UnreadFileList size : " + (unreadFileList != null ? (unreadFileList.size()+"") : "null")); 
                            if(unreadFileList != null){
                                for(UnreadFileInfo unreadFileInfo : unreadFileList){
                                    if(mUnreadFileId.containsKey("" + unreadFileInfo.filePath) == false){
                                        mUnreadFileId.put("" + unreadFileInfo.filePath,true);
                                    }
                                }
                                int deleteCount = mUnreadFileDao.deleteFileByParentPath(request.reqTargetDir, clientInfo);
                                LogUtil.d("MyBackupFragment","delete UnreadFileList size : " + deleteCount); 
                            }
                        }
                        for (FileInfo fileInfo : repFileInfoList) {
                            LogUtil.d("MyBackupMessageActivity",
                                    fileInfo.toString());
                        }
                        initAdapter();
                    } else {
                        LogUtil.d("MyBackupFragment", "repFileInfoList == null");
                    }
                } else if (request.reqStartIndex >= onePageCount) {
                   if (mAdapter != null) {
                       repFileInfoList.addAll(request.repFileInfoList);
                       mAdapter.notifyDataSetChanged();
                   }
                }
                // The same paging rule applies, using this page's row count to advance startIndex
                // and chain the next request.
                if (repFileInfoList != null) {
                    if (request.repFileInfoList.size() >= onePageCount) {
                        isPaging = true;
                        isLoading = false;
                        isLastRow = false;
                        startIndex = startIndex + request.repFileInfoList.size();
                    } else {
                        isPaging = false;
                        isLoading = false;
                        isLastRow = false;
                    }
                } else {
                    isPaging = false;
                }
                if (isPaging && mFileViewInteractionHub != null) {
                    String currentPath = mFileViewInteractionHub.getCurrentPath();
                    startRequestData(currentPath);
                }
            } else {
                dealFailRequest();
                LogUtil.d("MyBackupMessageActivity",
                        "GetServerFileOnDirRequest fail");
                if(mActivity != null){
                    ToastUtils.showErrorDialog(mActivity);
                }
            }

        }

    }

    /**
     * Creates a new adapter over the current repFileInfoList on each call, sharing the hub, icon
     * helper, clientInfo and unread DAO with it.
     */
    private void initAdapter() {
        LogUtil.d("MyBackup", "initAdapter");

        mAdapter = new FileListAdapter(mActivity,
                R.layout.file_browser_item, repFileInfoList,
                mFileViewInteractionHub, mFileIconHelper, clientInfo,mUnreadFileDao);
        mFileListView.setAdapter(mAdapter);
    }

    /**
     * Item 0 creates a folder in the current path, and item 1 opens SelectUploadActivity with the
     * current path as uploadPath. Other indexes do nothing.
     */
    @Override
    public void onSelectedAddFileMenuItem(int menuId) {
        if (mFileViewInteractionHub != null) {
            if (menuId == 0) {
                mFileViewInteractionHub.onOperationCreateFolder();
            } else if (menuId == 1) {
                Intent intent = new Intent(getActivity(), SelectUploadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tabIndex",0x40);
                bundle.putInt("uploadMode",2);
                bundle.putString("uploadPath", mFileViewInteractionHub.getCurrentPath());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public String[] initAddFileMenu() {
        return new String[] {mActivity.getString(R.string.common_menu_add_createfolder),
                mActivity.getString(R.string.common_menu_add_uploadfile_here)};
    }

    /**
     * In the editor, position 0 returns to the file editor fragment. Otherwise the chosen level's
     * path becomes current: the level list is cut after the entry holding that same path String
     * object (a reference comparison), then the list reloads. Positions past the level list are
     * ignored.
     */
    @Override
    public void onSelectedSpinnerItem(int position) {
        if (mFileViewInteractionHub != null) {
            if (isEditorActivity) {
                if (position == 0) {
                    if (mActivity instanceof FileEditorActivity) {
                        FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
                        fileEditorActivity.goFileEditorFragment();
                        return;
                    }
                }
            }

            List<FileInfo> dirLevelList = mFileViewInteractionHub.getDirLevelList();
            if (position >= dirLevelList.size()) {
                return;
            }
            FileInfo fileInfo = (FileInfo) dirLevelList.get(position);
            String filePath = fileInfo.filePath;
            if (filePath != null) {
                LogUtil.d("spinner", "position == " + position
                        + ",filePath != null");
                List<FileInfo> mReDirLevelList = new ArrayList<FileInfo>();
                for (FileInfo mFileInfo : dirLevelList) {
                    mReDirLevelList.add(mFileInfo);
                    if (mFileInfo.filePath == filePath) {
                        break;
                    }
                }
                mFileViewInteractionHub.setDirLevelList(mReDirLevelList);
                mFileViewInteractionHub.setCurrentPath(filePath);
                mFileViewInteractionHub.refreshFileList();
            } else {
                if (mNextFragmentId == ALL_CLIENT_FRAGMENT_ID) {
                    if (mActivity != null) {
                        if (position == 0) {
                            if (mActivity instanceof HomeActivity) {
                                HomeActivity homeActivity = (HomeActivity) mActivity;
                                homeActivity.setChecked(R.id.all_client);
                            } else if (mActivity instanceof FileEditorActivity) {
                                FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
                                fileEditorActivity.goFileEditorFragment();
                            }
                        } else if (position == 1) {
                            LogUtil.d("spinner", "position == " + position
                                    + ",filePath == null");
                            if (mActivity instanceof HomeActivity) {
                                HomeActivity homeActivity = (HomeActivity) mActivity;
                                homeActivity.goAllClientFragment();
                            } else if (mActivity instanceof FileEditorActivity) {
                                FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
                                fileEditorActivity.goAllClientFragment();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Only a FileEditorActivity host supplies files, as its own mFileInfos list; other hosts get a
     * new empty list.
     */
    @Override
    public ArrayList<FileInfo> getCopyOrMoveFiles() {
        ArrayList<FileInfo> mlist = new ArrayList<FileInfo>();

        if (mActivity instanceof FileEditorActivity) {
            FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
            mlist = fileEditorActivity.mFileInfos;
        }

        return mlist;
    }

    /**
     * Only a FileEditorActivity host supplies the operation type; other hosts get 0.
     */
    @Override
    public int getCopyOrMoveType() {
        int type = 0;

        if (mActivity instanceof FileEditorActivity) {
            FileEditorActivity fileEditorActivity = (FileEditorActivity) mActivity;
            type = fileEditorActivity.type;
        }

        return type;

    }

    @Override
    public void finishActivity() {
        if(mActivity != null){
            mActivity.finish();
        } 
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * A change to a file directly inside the current folder shows the notice view and sets
     * isshowNotifyView, which the heartbeat's needRefresh then acts on. Changes in other folders
     * only reach the base class.
     */
    @Override
    public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
        LogUtil.d("all file", "Notify : ChangeType : "
                + request.ntfChangeType + ",ChangeFile Path : " + request.ntfFileInfo);

        if (mTitleManager != null) {
            if (request.ntfFileInfo != null) {
                File mCurrentFile = new File(request.ntfFileInfo.filePath);
                String parentDir = mCurrentFile.getParent();
                if (mFileViewInteractionHub != null && mFileViewInteractionHub.getCurrentPath().equals(parentDir)) {
                    isshowNotifyView = true;
                    mTitleManager.showNotifyView(true);
                }
            }
        }
        super.onClientBackupInfoChange(request);
    }

    /**
     * Runs under the fragment's lock. Any earlier timer is cancelled, and the new one first fires
     * after HEARTBEAT_PERIOD (10 s). Each tick calls needRefresh and then, if this timer is still
     * current, restarts with a fresh timer, so checks repeat every 10 s. Comparing against mTimer
     * keeps a tick from a stopped or replaced timer from starting a second chain.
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
                synchronized (BackupMessageFragment.this) {
                    if (mTimer == timer) {
                        startCheckRefresh();
                    }
                }
            }
        }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
        
    }

    /**
     * Clearing mTimer makes a tick that is already running skip its restart.
     */
    private synchronized void stopCheckRefresh() {
        mChangedType = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Set by onClientBackupInfoChange and cleared by onRefreshFileList; while it is set, each
     * heartbeat may reload the list.
     */
    private boolean isshowNotifyView = false;
    private int mChangedType = 0;

    /**
     * Runs on the timer thread. It reloads only when a change notice is pending, the host is
     * attached and an adapter exists that is not in edit mode, so the list is not rebuilt while
     * the user is selecting. The reload is posted to the activity's UI thread.
     */
    private void needRefresh() {
        boolean isrefresh = false;
        if (mAdapter != null) {
            isrefresh = !mAdapter.isEdit();
        }

        if (isshowNotifyView) {
            if (mActivity != null && isrefresh) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 刷新操作
                        if (mFileViewInteractionHub != null) {
                            mFileViewInteractionHub.refreshFileList();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * For the connection-error refresh button: when already logged in, the list reloads; when
     * neither logged in nor logging in, a reconnect starts; while a login is in progress, the
     * click does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.connect_error_refresh){
            LoginService mLoginService = LoginService.getInstance();
            if (mLoginService == null) {
                LogUtil.d(LOG_TAG, "  loginserver == null ");
                return;
            }
            LogUtil.d(LOG_TAG, " --- refresh loginService.isLogined() = " + mLoginService.isLogined()
                    + " loging=" + mLoginService.isLogining());
            if (mLoginService.isLogined()) {
                reConnectionServer();
            } else if (!mLoginService.isLogining()) {
                mLoginService.reConnect();
            }
        }
    }

    /**
     * Hides the empty view before reloading, so a new error can show it again.
     */
    private void reConnectionServer() {
        showEmptyView(false);
        if(mFileViewInteractionHub != null){
            mFileViewInteractionHub.refreshFileList();
        }
       
    }
    
    /**
     * Registers this fragment for private-space login results before the base handling runs, then
     * reloads the list.
     */
    @Override
    public void onLoginSuccess() {
        if(mPrivateSpaceUtil != null){
            mPrivateSpaceUtil.setmLoginPrivateSpaceListener(this);
        }
        super.onLoginSuccess();
        LogUtil.d(LOG_TAG, " ---- BaseContentFragment --- onLoginSuccess ");
        reConnectionServer();
    }

    /**
     * Returns the live map filled by the response callbacks, keyed by file path strings.
     */
    @Override
    public Map<String, Boolean> getUnreadFileIdList() {
        return mUnreadFileId;
    }
    
    @Override
    public void clearUnreadFileIdList() {
        mUnreadFileId.clear();
    }

    /**
     * Reloads only when the current folder is the private space or lies inside it, or lies under
     * an entry of clientExpBackupDir plus "/Private"; for example, "/x/Private/a" when "/x" is
     * listed. An empty current path stops here.
     */
    @Override
    public void onLoginPrivateSpaceOK() {
        //刷新列表
        if(mFileViewInteractionHub != null && clientInfo != null){
            String currentPath = mFileViewInteractionHub.getCurrentPath();
            if(TextUtils.isEmpty(currentPath)){
                return;
            }
            String[] clientExpBackupDir = clientInfo.clientExpBackupDir;
            String privateFileDir = clientInfo.privateFileDir;
            if(!TextUtils.isEmpty(privateFileDir) && currentPath.startsWith(privateFileDir)){
                //从私密空间本身进入
                mFileViewInteractionHub.refreshFileList();
            }else if(clientExpBackupDir != null){
                //比如其他类型的备份功能下的privat文件夹下的列表
                for(int i=0;i<clientExpBackupDir.length;i++){
                    if(currentPath.startsWith(clientExpBackupDir[i]+"/Private")){
                        mFileViewInteractionHub.refreshFileList();
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public void onLoginPrivateSpaceFail() {
        
    }
}
