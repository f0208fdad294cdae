/*
 * Hosts the file-editing screens in the single container R.id.message_fragment and swaps among the
 * editor, backup message, all-files and all-client fragments. onCreate takes over the file list
 * the application hands across, clears the application's reference, reads the operation type and
 * count array from the intent, and shows the editor. setChecked refreshes the client fields from
 * the application and maps a view id to a tab index. setFragment reuses cached fragments but
 * builds a new backup fragment every time. Back presses go to the current fragment first; if it
 * declines, the activity returns to the editor or the client list, and only from the editor does
 * it close.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.AllClientFragment;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.fragment.BackupMessageFragment;
import com.lenovo.livestorage.fragment.FileEditorFragment;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.ArrayList;

public class FileEditorActivity extends BaseActivity {
    public static final String TAG = "FileEditorActivity";
    /**
     * Intent extra keys read in onCreate: the operation type, with 0 as default, and the count
     * array, which is null when absent.
     */
    public static final String FILEINFO_LIST_OPERATION_TYPE_KEY = "fileinfo_list_operation_type";
    public static final String FILEINFO_LIST_COUNT_KEY = "fileinfo_list_count";

    /**
     * Tab indices taken by setFragment; setChecked translates menu view ids into these.
     */
    public static final int TAB_INDEX_HOME = 0;
    public static final int TAB_INDEX_MY_BACKUP = 1;
    public static final int TAB_INDEX_ALL_FILES = 2;
    public static final int TAB_INDEX_ALL_CLIENT = 3;
    public static final int TAB_INDEX_COUNT = 4;
    public static final int TAB_INDEX_PRIVATE_SPACE = 5;
    public int type;
    public int[] repcountLists;
    public int[] fileCountArray;
    /**
     * This activity's own copy of the list handed over through the application.
     */
    public ArrayList<FileInfo> mFileInfos;
    /**
     * Refreshed from the application by every setChecked call and overwritten by
     * goMyBackMessageFragment.
     */
    public ClientInfo clientInfo;
    public String clientId = "";
    private FileEditorFragment mFileEditorFragment; // 编辑文件
    private AllFilesFragment mAllFilesFragment; // 全部文件
    private BackupMessageFragment mBackupMessageFragment;
    private AllClientFragment mAllClientFragment;
    /**
     * The fragment last passed to replaceFragment; onBackFragment uses its type to decide where
     * back goes.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // BaseActivity has sent a start without the login (such as a process the system
        // recreated, whose shared list is null) back to the splash and is finishing.
        if (isFinishing()) {
            return;
        }
        Intent mIntent = getIntent();
        // The list is copied before the application's reference is cleared, so the hand-over is
        // consumed once, and a later instance started without a new list finds null.
        mFileInfos = new ArrayList<FileInfo>(LiveStorageApplication.getInstance().getFileInfoList());
        LiveStorageApplication.getInstance().setFileInfoList(null);
        type = mIntent.getIntExtra(FILEINFO_LIST_OPERATION_TYPE_KEY, 0);
        fileCountArray = mIntent.getIntArrayExtra(FILEINFO_LIST_COUNT_KEY);
        goFileEditorFragment();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "homeActivity onresume()");
        super.onResume();
    }

    private void replaceFragment(Fragment fragment) {
        LogUtil.d("Fragment", "replaceFragment");
        mCurrentFragment = fragment;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.message_fragment, fragment);
        // Committing with state loss allowed avoids the IllegalStateException a commit after
        // onSaveInstanceState would throw, at the cost that such a change may not survive a state
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A tag with no case, such as TAB_INDEX_COUNT, leaves the current fragment in place.
     */
    public void setFragment(int tag) {
        LogUtil.d("Fragment", "setFragment");
        switch (tag) {
            case TAB_INDEX_HOME:
                if (mFileEditorFragment == null) {
                    mFileEditorFragment = new FileEditorFragment();
                }
                replaceFragment(mFileEditorFragment);
                break;
            case TAB_INDEX_MY_BACKUP:
                // always build a fresh backup fragment
                mBackupMessageFragment = null;
                // Recreated on every call instead of cached, so each visit gets a fragment built
                // with the constructor argument for that entry.
                mBackupMessageFragment = new BackupMessageFragment(0);
                replaceFragment(mBackupMessageFragment);
                break;
            case TAB_INDEX_ALL_FILES:
                if (mAllFilesFragment == null) {
                    mAllFilesFragment = new AllFilesFragment();
                }
                replaceFragment(mAllFilesFragment);
                break;
            case TAB_INDEX_ALL_CLIENT:
                if (mAllClientFragment == null) {
                    mAllClientFragment = new AllClientFragment();
                }
                replaceFragment(mAllClientFragment);
                break;
            case TAB_INDEX_PRIVATE_SPACE:

                mBackupMessageFragment = null;
                mBackupMessageFragment = new BackupMessageFragment(4);
                replaceFragment(mBackupMessageFragment);
                break;
        }
    }

    public void setChecked(int id) {
        // Refreshed on every tab change so the fragments shown next see the application's current
        // client.
        clientInfo = LiveStorageApplication.getInstance().getClientInfo();
        clientId = LiveStorageApplication.getInstance().getClientId();
        switch (id) {
            case R.id.home:
                setFragment(TAB_INDEX_HOME);
                break;
            case R.id.backup:
                setFragment(TAB_INDEX_MY_BACKUP);
                break;
            case R.id.all_files:
                setFragment(TAB_INDEX_ALL_FILES);
                break;
            case R.id.all_client:
                setFragment(TAB_INDEX_ALL_CLIENT);
                break;
            case R.id.menu_private_space:
                setFragment(TAB_INDEX_PRIVATE_SPACE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBackFragment();
    }

    /**
     * Gives the current fragment the first chance to handle back. If the all-files fragment
     * declines, the client list is shown; if the backup or client fragment declines, the editor is
     * shown. Only when the editor, or no fragment, is current does the activity handle back itself
     * and finish.
     */
    public void onBackFragment() {
        if (mCurrentFragment instanceof AllFilesFragment && mAllFilesFragment != null) {
            if (!mAllFilesFragment.onBackPressed()) {
                goAllClientFragment();
            }
        } else if (mCurrentFragment instanceof BackupMessageFragment && mBackupMessageFragment != null) {
            if (!mBackupMessageFragment.onBackPressed()) {
                goFileEditorFragment();
            }

        } else if (mCurrentFragment instanceof AllClientFragment && mAllClientFragment != null) {
            if (!mAllClientFragment.onBackPressed()) {
                goFileEditorFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void goFileEditorFragment() {
        setChecked(R.id.home);
    }

    /**
     * With type 2 the editor is committed first, then replaced by the backup fragment, so the
     * backup view ends on top. The client fields are assigned after setChecked because setChecked
     * overwrites them from the application.
     */
    public void goMyBackMessageFragment(String mClientId, ClientInfo clientInfo, int type) {
        if (type == 2) {
            setChecked(R.id.home);
        }
        this.clientId = mClientId;
        this.clientInfo = clientInfo;
        mBackupMessageFragment = null;
        mBackupMessageFragment = new BackupMessageFragment(type);
        replaceFragment(mBackupMessageFragment);
    }

    /**
     * setChecked refreshes the client fields and commits the editor first; the client list
     * replaces it at once, leaving it as the current fragment.
     */
    public void goAllClientFragment() {
        setChecked(R.id.home);
        if (mAllClientFragment == null) {
            mAllClientFragment = new AllClientFragment();
        }
        replaceFragment(mAllClientFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
