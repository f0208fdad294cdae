package com.lenovo.livestorage.activity;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.db.dao.UnreadFileDao;
import com.lenovo.livestorage.fragment.AllClientFragment;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.fragment.AudioFragment;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.fragment.BaseContentFragment;
import com.lenovo.livestorage.fragment.BaseFragment;
import com.lenovo.livestorage.fragment.DocumentFragment;
import com.lenovo.livestorage.fragment.HomeFragment;
import com.lenovo.livestorage.fragment.ImageFragment;
import com.lenovo.livestorage.fragment.RecentFragment;
import com.lenovo.livestorage.fragment.TransferListFragment;
import com.lenovo.livestorage.fragment.VideoFragment;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.notify.RequestMessageNotify;
import com.lenovo.livestorage.server.request.GetNativeFileTypeDataRequest;
import com.lenovo.livestorage.server.request.three.GetNativeFileTypeFileCountRequest;
import com.lenovo.livestorage.unreadfile.UnreadFileService;
import com.lenovo.livestorage.util.MyConstants;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.view.ClingView;
import com.lenovo.livestorage.view.MMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen after login. Its content area (R.id.fragment_container) shows one fragment at a
 * time: the home page, a category of the box's files, recent files, all files, the clients, a
 * client's backup, the private space or the transfer list, switched with setChecked and the go*
 * methods. The left menu lies under the content and slides out with scrollLeftMenu. The activity
 * keeps what its fragments share (the box's counts, the phone's sizes, the unread marks), forwards
 * the box's notifies and the login broadcasts to the shown fragment, and shows the first-run
 * guides.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, LiveStorageServer.LiveStorageNotifyListener,
        ClientBackupInfoChangeNotify.ClientBackupInfoChangeListener,
        DeleteClientnfoNotify.DeleteClientnfoListener,
        RequestMessageNotify.onRequestMessageListener, PrivateSpaceUtil.LoginPrivateSpaceListener,
        GetNativeFileTypeDataRequest.GetNativeFileTypeDataRequestListener,
        GetNativeFileTypeFileCountRequest.GetNativeFileTypeFileCountRequestListener {

    private static final String TAG = "HomeActivity";
    /** Extra of startActBackup: the backup of the chosen kinds starts once the screen is up. */
    private static final String EXTRA_START_BACKUP = "start_backup";

    /** The box's file counts of the kinds (private space, my backup, all shared), for the editor screen. */
    public static int[] fileCountList;

    /** The box's file counts: picture, music, video, document. */
    public int[] repcountLists;
    public ServerInfo mServerInfo;
    /** The client whose backup BackupMessageFragment shows. */
    public ClientInfo clientInfo;
    public String clientId = "";
    /** The home page's recent area shows the visit tab (true) or the upload tab. */
    public boolean isChangeHomeRecentTab;
    /** The phone's free space was checked once, and found at most a fifth of the total. */
    public boolean isSearchSDcardSize;
    public boolean isSDcardfreeSizeMin;
    /** The backup panel's visibility as the user last set it, once hasBackupViewClick. */
    public boolean hasBackupViewClick;
    public boolean isBackupViewVisible;
    /** A transfer was added, or a download finished, since the user last looked. */
    public boolean hasTransferNotify;
    public boolean hasMyDownLoadNotify;
    /** The user left with the home key (isUserLeaver) and the screen then stopped (isUserLeaverMine). */
    public boolean isUserLeaver;
    public boolean isUserLeaverMine;

    private long[] mFileSize = new long[7];
    private boolean mIsDrag;
    private boolean mMenuShown;
    private View mContent;
    private View mMenu;
    private MMenuItem mTransferItem;
    private MMenuItem mMyDownloadItem;
    private HomeFragment mHomeFragment;
    private Fragment mCurrentFragment;
    private int mCheckedId;
    private ClingView mCling;
    private PrivateSpaceUtil mPrivateSpaceUtil;

    /** Opens the home screen, which then starts the backup of the kinds chosen in the settings. */
    public static void startActBackup(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_START_BACKUP, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
        clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        clientId = LiveStorageApplication.getInstance().getClientId();
        initMenu();
        IntentFilter filter = new IntentFilter(UnreadFileService.ACTION_UNREAD_CHANGED);
        filter.addAction(LoadManager.ADD_NEW_TASK_ACTION);
        filter.addAction(LoadManager.MY_DOWNLOAD_LIST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        LiveStorageServer server = getServer();
        if (server != null) {
            server.addServerNotifyListener(this);
        }
        setChecked(R.id.home);
        requestFileCounts();
        startBackupIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        startBackupIfAsked(intent);
    }

    private void startBackupIfAsked(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_START_BACKUP, false)) {
            intent.removeExtra(EXTRA_START_BACKUP);
            BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
            if (backupManager != null) {
                backupManager.backupAllSelectTypeFile(false);
            } else {
                ToastUtils.showLong(getApplicationContext(), R.string.common_error_network_interrupt);
            }
        }
    }

    private void initMenu() {
        mContent = findViewById(R.id.fragment_container);
        mMenu = findViewById(R.id.menu_group);
        int[] items = { R.id.home, R.id.menu_my_computer, R.id.menu_recent_visit, R.id.menu_transfer,
                R.id.my_download, R.id.menu_private_space, R.id.menu_settings };
        for (int id : items) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.menu_private_space).setVisibility(MyConstants.SHOW_PRIVATE ? View.VISIBLE : View.GONE);
        mTransferItem = (MMenuItem) findViewById(R.id.menu_transfer);
        mMyDownloadItem = (MMenuItem) findViewById(R.id.my_download);
        mMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home:
            setChecked(R.id.home);
            break;
        case R.id.menu_my_computer:
            setChecked(R.id.all_client);
            break;
        case R.id.menu_recent_visit:
            setChecked(R.id.recent);
            break;
        case R.id.menu_transfer:
            setChecked(R.id.transfer_list);
            break;
        case R.id.my_download:
            hasMyDownLoadNotify = false;
            setTranslateNotify(hasTransferNotify);
            MyDownLoadActivity.startMyDownLoadActivity(this);
            break;
        case R.id.menu_private_space:
            openPrivateSpace();
            break;
        case R.id.menu_settings:
            startActivity(new Intent(this, SettingActivity.class));
            break;
        }
        if (mMenuShown) {
            scrollLeftMenu();
        }
    }

    /**
     * The private space is shown behind its password: not opened yet, the user sets it up; opened,
     * the password is asked once (onLoginPrivateSpaceOK then shows it), as the editor screen does.
     */
    private void openPrivateSpace() {
        if (mPrivateSpaceUtil == null) {
            mPrivateSpaceUtil = new PrivateSpaceUtil(this);
        }
        int privateSpaceOpened = LiveStorageApplication.getInstance().getClientInfo().privateSpaceOpened;
        if (privateSpaceOpened == 0) {
            mPrivateSpaceUtil.openPrivateSpace();
        } else if (privateSpaceOpened == 1) {
            if (LiveStorageApplication.getInstance().getPrivateSpacePsd() == null) {
                mPrivateSpaceUtil.setmLoginPrivateSpaceListener(this);
                mPrivateSpaceUtil.inputPassword();
            } else {
                setChecked(R.id.menu_private_space);
            }
        }
    }

    @Override
    public void onLoginPrivateSpaceOK() {
        setChecked(R.id.menu_private_space);
    }

    @Override
    public void onLoginPrivateSpaceFail() {
    }

    /** Another client asks to be let in: AuthorizationDialogActivity takes the user's answer. */
    @Override
    public void onRequestMessage(RequestMessageNotify notice) {
        Intent intent = new Intent(this, AuthorizationDialogActivity.class);
        intent.putExtra(AuthorizationDialogActivity.EXTRA_DELAY_TIME, notice.ntfTimeOut.longValue());
        intent.putExtra(AuthorizationDialogActivity.EXTRA_CLIENT_ID, notice.ntfSrcClientId);
        intent.putExtra(AuthorizationDialogActivity.EXTRA_MESSAGE_ID, notice.ntfRequestId);
        startActivity(intent);
    }

    /** Slides the content aside to show the left menu, or back over it. */
    public void scrollLeftMenu() {
        if (mIsDrag) {
            // the home page's device grid is being dragged
            return;
        }
        mMenuShown = !mMenuShown;
        if (mMenuShown) {
            mMenu.setVisibility(View.VISIBLE);
            showMenuCling();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContent, "translationX",
                mMenuShown ? mMenu.getWidth() : 0);
        animator.setDuration(250).start();
        if (!mMenuShown) {
            mMenu.setVisibility(View.INVISIBLE);
        }
    }

    /** The home page's device grid starts (true) or ends a drag; the menu stays put meanwhile. */
    public void setDrag(boolean isDrag) {
        mIsDrag = isDrag;
    }

    /** Shows the fragment of a tab: a category, a list, or a left-menu entry. */
    public void setChecked(int id) {
        clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        clientId = LiveStorageApplication.getInstance().getClientId();
        Fragment fragment = null;
        switch (id) {
        case R.id.home:
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
            }
            fragment = mHomeFragment;
            break;
        case R.id.photo:
            fragment = new ImageFragment(BaseContentFragment.COMEFROM_HOME);
            break;
        case R.id.music:
            fragment = new AudioFragment(BaseContentFragment.COMEFROM_HOME);
            break;
        case R.id.video:
            fragment = new VideoFragment(BaseContentFragment.COMEFROM_HOME);
            break;
        case R.id.document:
            fragment = new DocumentFragment(BaseContentFragment.COMEFROM_HOME);
            break;
        case R.id.recent:
            fragment = new RecentFragment();
            break;
        case R.id.all_files:
            fragment = new AllFilesFragment();
            break;
        case R.id.all_client:
            fragment = new AllClientFragment();
            break;
        case R.id.backup:
            fragment = new BackupMessageFragment(BackupMessageFragment.HOME_FRAGMENT_ID);
            break;
        case R.id.menu_private_space:
            fragment = new BackupMessageFragment(BackupMessageFragment.HOME_FRAGMENT_TO_PRIVATE_SPACE_ID);
            break;
        case R.id.transfer_list:
            hasTransferNotify = false;
            setTranslateNotify(hasMyDownLoadNotify);
            fragment = new TransferListFragment();
            break;
        }
        if (fragment != null) {
            mCheckedId = id;
            replaceFragment(fragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        LogUtil.d(TAG, "replaceFragment " + fragment.getClass().getSimpleName());
        mCurrentFragment = fragment;
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        if (fragment == mHomeFragment) {
            // the home page's marks need its views
            fm.executePendingTransactions();
            updateUnreadView();
        }
    }

    public void goAllClientFragment() {
        setChecked(R.id.all_client);
    }

    /** Shows the recent files, on the tab given (RecentFragment.SHOW_RECENT_*_TAB). */
    public void goRecentFragment(int tab) {
        mCheckedId = R.id.recent;
        replaceFragment(new RecentFragment(tab));
    }

    /**
     * Shows a client's backup. from is where back returns to (BackupMessageFragment's
     * *_FRAGMENT_ID: 1 the clients, 2 the home page, 3 the recent uploads).
     */
    public void goMyBackMessageFragment(String mClientId, ClientInfo clientInfo, int from) {
        this.clientId = mClientId;
        this.clientInfo = clientInfo;
        mCheckedId = R.id.backup;
        replaceFragment(new BackupMessageFragment(from));
    }

    @Override
    public void onBackPressed() {
        if (mMenuShown) {
            scrollLeftMenu();
            return;
        }
        if (mCurrentFragment instanceof BaseFragment && ((BaseFragment) mCurrentFragment).onBackPressed()) {
            return;
        }
        if (mCurrentFragment instanceof AllFilesFragment) {
            goAllClientFragment();
        } else if (mCurrentFragment != mHomeFragment) {
            setChecked(R.id.home);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mCurrentFragment == mHomeFragment && mHomeFragment != null && mHomeFragment.isResumed()) {
            mHomeFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isUserLeaver = false;
        isUserLeaverMine = false;
        setTranslateNotify(hasTransferNotify || hasMyDownLoadNotify);
        updateUnreadView();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isUserLeaver = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isUserLeaverMine = isUserLeaver;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        LiveStorageServer server = getServer();
        if (server != null) {
            server.removeServerNotifyListener(this);
        }
        super.onDestroy();
    }

    /** Shows the left menu's marks of a new transfer and a new download (only while isNotify). */
    public void setTranslateNotify(boolean isNotify) {
        mTransferItem.setNotify(isNotify && hasTransferNotify);
        mMyDownloadItem.setNotify(isNotify && hasMyDownLoadNotify);
        if (mHomeFragment != null && mCurrentFragment == mHomeFragment) {
            mHomeFragment.setHomeTitileNotify(hasTransferNotify || hasMyDownLoadNotify);
        }
    }

    /** The phone's sizes, as FileLoader.getFielTypeSize gives them (total, free, then per kind). */
    public void setFileSize(long[] fileSize) {
        mFileSize = fileSize;
    }

    public long[] getFileSize() {
        return mFileSize;
    }

    /**
     * The number of unread files per client id. Files of the box's own folders (no owning client)
     * count for the box itself, whose entry on the home page carries the box's UUID.
     */
    public Map<String, Integer> getUnreadFileCount() {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        for (Map.Entry<String, Integer> entry : UnreadFileDao.getInstance(this).getCountByClient().entrySet()) {
            String key = entry.getKey();
            if ((key == null || key.isEmpty()) && serverInfo != null) {
                key = serverInfo.serverUUID;
            }
            Integer count = counts.get(key);
            counts.put(key, entry.getValue() + (count == null ? 0 : count));
        }
        return counts;
    }

    /** Marks on the home page: the kinds that have unread files, and the unread count per client. */
    private void updateUnreadView() {
        if (mHomeFragment == null || mCurrentFragment != mHomeFragment || mHomeFragment.getView() == null) {
            return;
        }
        UnreadFileDao dao = UnreadFileDao.getInstance(this);
        int[] types = { FileInfo.PICTRUE_TYPE, FileInfo.MUSIC_TYPE, FileInfo.VIDEO_TYPE, FileInfo.DOCUMENT_TYPE };
        for (int i = 0; i < types.length; i++) {
            List<UnreadFileInfo> unread = dao.getUnreadFileByType(types[i]);
            // HomeFragment's categories: 1 picture, 2 music, 3 video, 4 document
            mHomeFragment.showNotifiy(!unread.isEmpty(), i + 1);
        }
        mHomeFragment.setUnreadFileCount(getUnreadFileCount());
    }

    /** Asks the box for its file counts per kind (home page) and per area (editor screen). */
    private void requestFileCounts() {
        GetNativeFileTypeDataRequest dataRequest = new GetNativeFileTypeDataRequest(this);
        dataRequest.reqFileType = GetNativeFileTypeDataRequest.FILE_TYPE_ALL;
        sendRequest(dataRequest);
        GetNativeFileTypeFileCountRequest countRequest = new GetNativeFileTypeFileCountRequest(this);
        countRequest.reqFileType = GetNativeFileTypeFileCountRequest.FILE_TYPE_ALL;
        sendRequest(countRequest);
    }

    @Override
    public void onGetNativeFileTypeDataSuccess(GetNativeFileTypeDataRequest request) {
        if (request.repResult == 0 && request.repcountList != null) {
            repcountLists = request.repcountList;
            if (mHomeFragment != null && mHomeFragment.getView() != null) {
                mHomeFragment.setFileClassifyCount(repcountLists);
            }
        }
    }

    @Override
    public void onGetNativeFileTypeFileCountSuccess(GetNativeFileTypeFileCountRequest request) {
        if (request.repResult == 0 && request.repcountList != null) {
            fileCountList = request.repcountList;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        LogUtil.d(TAG, "onRequestError " + request.errorCode);
    }

    @Override
    public void onClientBackupInfoChange(ClientBackupInfoChangeNotify notice) {
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onClientBackupInfoChange(notice);
        }
        // the box's notify is stored as unread after its listeners ran
        mContent.post(new Runnable() {
            @Override
            public void run() {
                updateUnreadView();
                requestFileCounts();
            }
        });
    }

    @Override
    public void onDeleteClientnfo(DeleteClientnfoNotify notice) {
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onDeleteClientInfo(notice);
        }
    }

    @Override
    protected void onLoginSuccess() {
        mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
        requestFileCounts();
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onLoginSuccess();
        }
    }

    @Override
    protected void onLoginFailed() {
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onLoginFailed();
        }
    }

    @Override
    protected void onServerConnectedFailed() {
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onServerConnectedFailed();
        }
    }

    @Override
    protected void onServerDisconnected() {
        if (mCurrentFragment instanceof BaseFragment) {
            ((BaseFragment) mCurrentFragment).onServerDisconnected();
        }
    }

    @Override
    protected void onServerInfoChange() {
        mServerInfo = LiveStorageApplication.getInstance().getServerInfo();
        if (mHomeFragment != null && mCurrentFragment == mHomeFragment && mServerInfo != null) {
            mHomeFragment.setServerName(mServerInfo.serviceName);
        }
    }

    @Override
    protected void onClientInfoChange() {
        if (mCheckedId != R.id.backup) {
            clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UnreadFileService.ACTION_UNREAD_CHANGED.equals(action)) {
                updateUnreadView();
            } else if (LoadManager.ADD_NEW_TASK_ACTION.equals(action)) {
                if (mCheckedId != R.id.transfer_list) {
                    hasTransferNotify = true;
                    setTranslateNotify(true);
                }
            } else if (LoadManager.MY_DOWNLOAD_LIST_ACTION.equals(action)) {
                hasMyDownLoadNotify = true;
                setTranslateNotify(true);
            }
        }
    };

    /**
     * The home page's first-run guides, one after the other, each once: the left menu, the backup
     * panel, the device area.
     */
    public void showFirstRunHomeCling() {
        if (!showCling(R.layout.guide_home_scrollleft_menu_cling, SharedPreferUtils.PREFS_GUIDE_FIRST_HOME_SCROLLLEFT)
                && !showCling(R.layout.guide_home_backup_cling, SharedPreferUtils.PREFS_GUIDE_FIRST_HOME_BACKUP)) {
            showCling(R.layout.guide_home_moveup_cling, SharedPreferUtils.PREFS_GUIDE_FIRST_MOVE_UP_BACKUP);
        }
    }

    /** The picture page's guide to its scene filter, once. */
    public void showImageCling() {
        showCling(R.layout.guide_home_picture_filter_cling, SharedPreferUtils.PREFS_GUIDE_FIRST_PICTURE_FILTER);
    }

    private void showMenuCling() {
        if (MyConstants.SHOW_PRIVATE) {
            showCling(R.layout.guide_home_private_space_cling, SharedPreferUtils.PREFS_GUIDE_FIRST_NEW_PRIVATE_SPACE);
        }
    }

    /**
     * Lays the guide over the screen unless it was seen or another guide shows; a touch removes it
     * and goes on with the home guides. @return whether the guide is shown
     */
    private boolean showCling(int layoutId, final String prefKey) {
        if (!ClingView.isClingsEnabled || mCling != null || !SharedPreferUtils.isFirstGuideCling(this, prefKey)) {
            return false;
        }
        SharedPreferUtils.setGuideCling(this, prefKey, false);
        final ViewGroup root = (ViewGroup) findViewById(R.id.mRoot);
        mCling = (ClingView) LayoutInflater.from(this).inflate(layoutId, root, false);
        mCling.setClingFlag(ClingView.FLAG_HOME);
        mCling.setClingListener(new ClingView.ClingListener() {
            @Override
            public void showCling() {
                root.removeView(mCling);
                mCling = null;
                if (mCurrentFragment == mHomeFragment) {
                    showFirstRunHomeCling();
                }
            }
        });
        root.addView(mCling);
        return true;
    }
}
