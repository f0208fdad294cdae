/*
 * Connects a file-list screen to its file operations. It wires the list view and action bottom bar
 * that an IFileInteractionListener supplies, and tracks the root, current and second-level paths
 * plus a breadcrumb list of FileInfo levels. It routes item clicks, long presses and bar taps to
 * FileOperationHelper, MediaUtils or server requests. Entering a directory pushes a breadcrumb
 * level and going up pops one, and each move asks the listener to reload the new path. Helper,
 * directory-detail and private-space results come back through the callbacks here, which leave
 * edit mode, refresh the list or fill in an open details dialog. A root must be set through
 * setAllFileRootPath or setBackUpRootPath before navigating, because going up and opening items
 * compare against it.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.BaseActivity;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.fragment.AllFilesFragment;
import com.lenovo.livestorage.load.FileUtil;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirDetailedRequest;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements three callback interfaces so that FileOperationHelper, GetSpecifiedDirDetailedRequest
 * and PrivateSpaceUtil can report results back to this hub.
 */
public class FileViewInteractionHub implements FileOperationHelper.IOperationProgressListener, GetSpecifiedDirDetailedRequest.GetSpecifiedDirDetailedRequestListener, 
                                                PrivateSpaceUtil.LoginPrivateSpaceListener {

    private static final String LOG_TAG = "FileViewInteractionHub";

    /**
     * The private-space entry that was clicked while no password was stored; onLoginPrivateSpaceOK
     * opens it once the password is accepted.
     */
    private FileInfo inputPrivateSpace;

    public enum Mode {
        View, Pick
    };

    private Context mContext;

    private IFileInteractionListener mFileViewListener;

    private FileSortHelper mFileSortHelper;

    private FileOperationHelper mFileOperationHelper;

    /**
     * Looked up from the listener in setupFileListView; only the listener-based constructor sets
     * it.
     */
    private ListView mFileListView;

    // 查看模式还是选择模式
    private Mode mCurrentMode;

    // 当前路径
    private String mCurrentPath;

    // 将要进入的路径
    private String mNextDirPath;

    // 跟目录
    private String mRoot;

    /**
     * Created in initBottomBar, which only the listener-based constructor reaches. Methods that
     * touch it without a null check (refreshFileList, stopEdit, updateBottombar, onBackPressed)
     * therefore need that constructor. changePasteStatus checks for null.
     */
    private ActionBottomBar mBottomBar;

    // 长按菜单响应的item
    private int mListViewContextMenuSelectedItem;

    /**
     * Rebuilt on every media click from the listed files of the clicked type, so playback can step
     * through siblings of the same kind.
     */
    private ArrayList<FileInfo> playMediaList;

    /**
     * Breadcrumb levels, in order: optional label-only entries with empty or null paths, then the
     * root entry, then one entry per directory entered. getNameList turns them into labels,
     * itemClick appends to the end and onOperationUpLevel removes from the end.
     */
    public List<FileInfo> mDirLevelList = new ArrayList<FileInfo>();

    /**
     * Keys of the bottom bar items registered in initBottomBar; setVisiableItems and
     * setEnableItems take subsets of these tags.
     */
    private static final int ACTION_COPY_TAG = 0;
    private static final int ACTION_MOVE_TAG = 1;
    private static final int ACTION_DELETE_TAG = 2;
    private static final int ACTION_RENAME_TAG = 3;
    private static final int ACTION_FILEINFO_TAG = 4;
    private static final int ACTION_PASTE_TAG = 5;
    private static final int ACTION_CANCEL_TAG = 6;
    private static final int ACTION_DOWNLOAD_TAG = 7;

    /**
     * Replaced by a new dialog on each showProgress call.
     */
    private LiveStorageProgressDialog progressDialog;
    /**
     * Kept so onSpecifiedDirDetailedGeted can write the real size and counts into the dialog after
     * the asynchronous reply arrives.
     */
    private LiveStorageAlertDialog detailsDialog;
    private LiveStorageApplication instance;
    /**
     * The last request sent; if the user cancels the progress dialog, the listener is told to drop
     * this request's response.
     */
    private RequestSessionBase mRequestBase;

    /**
     * The device whose auto-backup and private directories drive the private-space password gate
     * and the backup-folder restrictions in updateBottombar; it may be null, and every use checks
     * for that.
     */
    private ClientInfo clientInfo;
    /**
     * True when the hub serves a copy/move destination picker: long press is off, the bar shows
     * only paste and cancel, and a finished copy/move closes the activity.
     */
    private boolean isEditorActivity = false;

    /**
     * The first directory entered from the root. Going up from it jumps straight to mRoot rather
     * than to File.getParent, because the parent of a real path is not the virtual root. For
     * example, with root "ROOT" and second level "/mnt/share", the parent would be "/mnt".
     */
    private String mSecondLevelPath;

    private int index;

    private RecentUpLoadFileDao mRecentUpLoadFileDao;
    private List<String> fileNames;

    private AllFilesFragment.SelectFilesCallback mSelectFilesCallback;

    /**
     * Built only when the context is a BaseActivity; when it is null, clicking a locked
     * private-space entry does nothing.
     */
    private PrivateSpaceUtil mPrivateSpaceUtil;

    /**
     * Full constructor. It takes the context from the listener, creates the helpers, then calls
     * setup, which looks views up through getViewById, so the listener's layout must already be
     * inflated.
     */
    public FileViewInteractionHub(IFileInteractionListener fileViewListener, boolean isEditorActivity, ClientInfo clientInfo) {
        // The assert runs only when assertions are enabled; otherwise a null listener fails at the
        // getContext call below.
        assert (fileViewListener != null);
        mFileViewListener = fileViewListener;
        mContext = mFileViewListener.getContext();
        if(mContext instanceof BaseActivity){
            mPrivateSpaceUtil = new PrivateSpaceUtil((BaseActivity)mContext);
        }
        mFileOperationHelper = new FileOperationHelper(this,mContext);
        mFileSortHelper = new FileSortHelper();
        fileNames = FileUtil.getFileNames(mContext);
        mRecentUpLoadFileDao = RecentUpLoadFileDao.getInstance(mContext);
        this.isEditorActivity = isEditorActivity;
        this.clientInfo = clientInfo;
        instance = LiveStorageApplication.getInstance();
        // Runs last because initBottomBar needs mContext, and setupFileListView needs mBottomBar
        // to exist when in editor mode.
        setup();
    }

    /**
     * Light constructor with no listener, bottom bar or list view. openFile, the private-space
     * helper and the helper callbacks that guard their fields work with it; methods that reach
     * mFileViewListener or mBottomBar unguarded do not.
     */
    public FileViewInteractionHub(Context mContext) {
        this.mContext = mContext;
        mFileOperationHelper = new FileOperationHelper(this,mContext);
        instance = LiveStorageApplication.getInstance();
        if(mContext instanceof BaseActivity){
            mPrivateSpaceUtil = new PrivateSpaceUtil((BaseActivity)mContext);
        }
    }

    /**
     * Shows a non-cancellable-by-outside-touch progress dialog; cancelling it with back detaches
     * the pending request's response listener instead of aborting the request.
     */
    private void showProgress(String msg) {
        progressDialog = new LiveStorageProgressDialog(mContext, false);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRequestBase != null && mFileViewListener != null) {
                    mFileViewListener.removeResponseListener(mRequestBase);
                }
            }
        });
        progressDialog.show();
    }

    /**
     * The listener sorts its own data with the shared FileSortHelper, so the chosen sort method
     * persists across refreshes.
     */
    public void sortCurrentList() {
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mFileViewListener.getCheckFiles();
    }

    public boolean canPaste() {
        return mFileOperationHelper.canPaste();
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    /**
     * True as soon as at least one item is checked.
     */
    public boolean isInSelection() {
        return mFileViewListener.getCheckFiles().size() > 0 ? true : false;
    }

    public Map<String, Boolean> getUnreadFileIdList() {
        return mFileViewListener.getUnreadFileIdList();
    }

    public void clearUnreadFileIdList() {
        mFileViewListener.clearUnreadFileIdList();
    }

    private void setup() {
        initBottomBar();
        setupFileListView();
    }

    /**
     * Back/up handling. The listener first gets code 3 via onOperation; if it consumes it, the
     * method returns true and does nothing more. At the root it returns false, so onBackPressed
     * lets the caller handle back. Otherwise it climbs one level: root "ROOT", second level
     * "/mnt/share" and current "/mnt/share/a/b" gives "/mnt/share/a", while "/mnt/share" gives
     * "ROOT". It then pops one breadcrumb, clears unread marks and reloads.
     */
    public boolean onOperationUpLevel() {
        if (mFileViewListener.onOperation(3)) {

        } else {

            // mRoot must already be set by one of the root setters, or this comparison throws.
            if (!mRoot.equals(mCurrentPath)) {
                if (mCurrentPath.equals(mSecondLevelPath)) {
                    mCurrentPath = mRoot;
                } else {
                    mCurrentPath = new File(mCurrentPath).getParent();
                }

                LogUtil.d("glg", "mSecondLevelPath : " + mSecondLevelPath);
                LogUtil.d("glg", "RootPath : " + mRoot);
                LogUtil.d("glg", "CurrentPath : " + mCurrentPath);
                // The size check keeps an empty breadcrumb from throwing when the path and the
                // list drift apart.
                if (mDirLevelList.size() > 0) {
                    mDirLevelList.remove(mDirLevelList.size() - 1);
                }
                clearUnreadFileIdList();
                refreshFileList();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the caller's list itself, so later pushes and pops here also change the caller's
     * list.
     */
    public void setDirLevelList(List<FileInfo> re_mDirLevelList) {

        mDirLevelList = re_mDirLevelList;
    }

    public List<FileInfo> getDirLevelList() {
        return mDirLevelList;
    }

    /**
     * Builds one label per breadcrumb level, with the array index matching the list index. A level
     * lying directly under the server auto-backup directory or any explicit backup directory,
     * whose fileName equals a client id, shows that client's name. For example, auto-backup dir
     * "/b", level path "/b/abc", client id "abc" named "Tablet" gives "Tablet". Other levels use
     * fileDisplayName, falling back to fileName, and a null level gives "".
     */
    public String [] getNameList() {
        List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        String[] nameList = new String[mDirLevelList.size()];
        for (int i = 0; i < mDirLevelList.size(); i++) {
            // The client-name lookup needs both the client list and server info; without them it
            // falls through to the plain-name branches.
            if(mDirLevelList.get(i) != null && mDirLevelList.get(i).filePath != null && clientsInfo != null && serverInfo != null){
                boolean isClient = false;
                boolean isBackupPath = false;
                String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
                String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
            	// Built by string concatenation, so a null serverAutoBackupDir becomes the text
            	// "null/…" and just fails to match.
            	if(mDirLevelList.get(i).filePath.equals(serverAutoBackupDir + "/" + mDirLevelList.get(i).fileName)){
            		isBackupPath = true;
            	}
            	if(!isBackupPath && serverExpBackupDir != null){
            		for(int j = 0; j < serverExpBackupDir.length; j++){
            			if(mDirLevelList.get(i).filePath.equals(serverExpBackupDir[j] + "/" + mDirLevelList.get(i).fileName)){
            				isBackupPath = true;
            				break;
            			}
            		}
            	}
            	
            	if(isBackupPath == true)
            	{
                    for (ClientInfo clientInfo : clientsInfo)
                    {
                        if(mDirLevelList.get(i).fileName.equals(clientInfo.id))
                        {
                            nameList[i] = clientInfo.clientName;
                            isClient = true;
                            break;
                        }
                    }
            	}
            	if(!isClient)
            	{
                    nameList[i] = mDirLevelList.get(i).fileDisplayName != null ? mDirLevelList.get(i).fileDisplayName : mDirLevelList.get(i).fileName;
            	}
            }else if(mDirLevelList.get(i) != null && mDirLevelList.get(i).filePath != null){
                nameList[i] = mDirLevelList.get(i).fileDisplayName != null ? mDirLevelList.get(i).fileDisplayName : mDirLevelList.get(i).fileName;
			}else if(mDirLevelList.get(i) != null){
			    nameList[i] = mDirLevelList.get(i).fileDisplayName != null ? mDirLevelList.get(i).fileDisplayName : mDirLevelList.get(i).fileName;
			}else{
                nameList[i] = "";
            }
        }
        return nameList;
    }

    public void onOperationCreateFolder() {
        // 在当前目录下新建目录
        mFileOperationHelper.doCreateDirectory(mCurrentPath);
    }

    public void onOperationSearch() {
    }

    // 种类排序点击监听事件
    public void onSortChanged(FileSortHelper.SortMethod s) {
        // Re-sorts only when the method actually changes, so tapping the current sort option does
        // no work.
        if (mFileSortHelper.getSortMethod() != s) {
            mFileSortHelper.setSortMethog(s);
            sortCurrentList();
        }
    }

    // 复制点击监听事件
    public void onOperationCopy() {
        ArrayList<FileInfo> files = getSelectedFileList();
        onOperationCopy(files);
    }

    /**
     * Leaves edit mode first (clearing helper state and hiding the bar), then opens the
     * destination picker with code 0 and the given files.
     */
    public void onOperationCopy(ArrayList<FileInfo> files) {
        stopEdit();
        // 0: 复制
        mFileOperationHelper.startFileEditorActiviy(0, files);
    }

    // 移动点击监听事件
    public void onOperationMove() {
        // 1: 移动
        mFileOperationHelper.startFileEditorActiviy(1, getSelectedFileList());
        // Unlike the copy path, edit mode is left only after the picker is launched with the
        // current selection.
        stopEdit();
    }

    /**
     * Reloads the current directory through the listener. A null path falls back to the "ROOT"
     * sentinel. At "ROOT" paste is left out of the enabled set, matching the bar handler that
     * ignores paste there. Rename, move and delete are not enabled here; updateBottombar enables
     * them once a selection exists.
     */
    public void refreshFileList() {
        LogUtil.d("Home", "refreshFileList");

        if (mCurrentPath == null) {
            mCurrentPath = "ROOT";
        }

        if ("ROOT".equals(getCurrentPath())) {
            mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_FILEINFO_TAG, ACTION_CANCEL_TAG);
        } else {
            mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_PASTE_TAG, ACTION_FILEINFO_TAG, ACTION_CANCEL_TAG);
        }
        mFileViewListener.onRefreshFileList(mCurrentPath);
    }

    // 下载点击监听事件
    public void onOperationDownLoad() {
        // Hands the whole current selection to the helper for download; the bar handler then calls
        // stopEdit.
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();
        mFileOperationHelper.loadDown(selectedFileList);
    }

    // 重命名点击监听事件
    public void onOperationRename() {
        // Needs at least one checked file; only the first one is renamed, even if several are
        // checked.
        if (mListViewContextMenuSelectedItem == -1 || getSelectedFileList().size() == 0)
            return;
        ArrayList<FileInfo> checkFiles = new ArrayList<FileInfo>();

        for (FileInfo mf : getSelectedFileList()) {
            checkFiles.add(mf);
        }
        FileInfo f = checkFiles.get(0);
        mFileOperationHelper.doRename(f);
    }

    /**
     * Ordered so the helper's pending copy/move state is cleared before edit mode ends and the bar
     * hides; needs mBottomBar, so it is only usable with the full constructor.
     */
    public void stopEdit() {
        mFileOperationHelper.clear();
        mFileOperationHelper.EndMove(null);
        mFileViewListener.setEdit(false);
        mBottomBar.setVisibility(View.GONE);
    }

    /**
     * While a copy/move is pending only cancel is enabled; afterwards paste comes back. The null
     * check lets request callbacks call this whichever constructor was used.
     */
    public void changePasteStatus(boolean canPaste) {
        if (mBottomBar != null) {
            if (canPaste) {
                mBottomBar.setEnableItems(ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
            } else {
                mBottomBar.setEnableItems(ACTION_CANCEL_TAG);
            }
        }
    }

    /**
     * For a directory, sends a media-mounted broadcast addressed to the media provider's scanner
     * receiver, which makes it rescan all of external storage. For a file, it requests a
     * single-file scan. A path that does not exist is not a directory, so it takes the single-file
     * branch; a null path is ignored.
     */
    private void notifyFileSystemChanged(String path) {
        if (path == null) {
            return;
        }
        Intent intent;
        File f = new File(path);
        if (f.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media",
                    "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            LogUtil.v(LOG_TAG, "directory changed, send broadcast:" + intent.toString());
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            LogUtil.v(LOG_TAG, "file changed, send broadcast:" + intent.toString());
        }
        mContext.sendBroadcast(intent);
    }

    // 删除按钮点击监听事件
    public void onOperationDelete() {
        // Copies the checked files into a new list so the helper gets its own snapshot; a null
        // check list results in an empty delete request.
        ArrayList<FileInfo> checkFiles = new ArrayList<FileInfo>();
        if (mFileViewListener.getCheckFiles() != null) {
            for (FileInfo mf : mFileViewListener.getCheckFiles()) {
                checkFiles.add(mf);
            }
        }
        mFileOperationHelper.doDelete(checkFiles);

    }

    /**
     * Shows details for the first checked item only. Type 7 gets the server-backed directory
     * dialog. Types 0, 1, 2, 3 and 6 go to MediaUtils with the same number, and any other type
     * shows nothing.
     */
    public void onOperationInfo() {
        if (getSelectedFileList().size() == 0) {
            return;
        }
        FileInfo file = getSelectedFileList().get(0);

        if (file == null) {
            return;
        }
        LogUtil.d("FileViewInteractionHub", "file type : " + file.fileType);
        // 7: 目录
        if (file.fileType == 7) {
            showDetailsDialog(mContext, file);
        } else {
            // Each branch copies the type unchanged; any type outside the list keeps -1, which
            // suppresses the dialog below.
            int type = -1;
            if (file.fileType == 0) {
                type = 0;
            } else if (file.fileType == 1) {
                type = 1;
            } else if (file.fileType == 2) {
                type = 2;
            } else if (file.fileType == 3) {
                type = 3;
            } else if (file.fileType == 6) {
                type = 6;
            }
            if (type != -1) {
                MediaUtils.showDetailsDialog(mContext, type, file);
            }
        }
    }

    /**
     * Sends the directory-detail request first, then immediately shows a dialog with placeholder
     * size and counts. When the reply arrives, onSpecifiedDirDetailedGeted overwrites those rows.
     * If the application instance is null, no request goes out and the placeholders stay. Items
     * that are not type 7 are ignored.
     */
    public void showDetailsDialog(Context context, FileInfo fileInfo) {
        if (null != fileInfo) {
            if (fileInfo.fileType == 7) {
                GetSpecifiedDirDetailedRequest mGetSpecifiedDirDetailedRequest = new GetSpecifiedDirDetailedRequest(this);
                mGetSpecifiedDirDetailedRequest.reqTargetDir = fileInfo.filePath;
                if (instance != null) {
                    mRequestBase = mGetSpecifiedDirDetailedRequest;
                    instance.sendRequest(mGetSpecifiedDirDetailedRequest);
                }

                LinkedHashMap<String, String> map = getDetailsMap(context, fileInfo);

                detailsDialog = new LiveStorageAlertDialog.Builder(context).setTitle(R.string.dialog_details_title)
                        .setFileDetailView(map).setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                detailsDialog.show();
            }
        }

    }

    /**
     * Rows come out in insertion order: name, size, count, modify time, path. The keys are
     * localized labels that onSpecifiedDirDetailedGeted later uses to find the value views, so the
     * two must use the same strings. The name follows the same backup-client rule as getNameList.
     */
    private static LinkedHashMap<String, String> getDetailsMap(Context context, FileInfo fileInfo) {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        List<ClientInfo> clientsInfo = ClientInfosHelper.getInstance().getClientsInfo();
        ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        if(serverInfo != null && clientsInfo != null){
            boolean isClient = false;
            boolean isBackupPath = false;
            String serverAutoBackupDir = serverInfo.serverAutoBackupDir;
            String[] serverExpBackupDir = serverInfo.serverExpBackupDir;
            // Unlike getNameList, fileInfo.filePath is not null-checked here, so callers must pass
            // an entry with a path.
            if(fileInfo.filePath.equals(serverAutoBackupDir + "/" + fileInfo.fileName)){
                isBackupPath = true;
            }
            if (!isBackupPath && serverExpBackupDir != null) {
                for (int i = 0; i < serverExpBackupDir.length; i++) {
                    if (fileInfo.filePath.equals(serverExpBackupDir[i] + "/" + fileInfo.fileName)) {
                        isBackupPath = true;
                        break;
                    }
                }
            }
            
            if (isBackupPath == true) {
                for (ClientInfo clientInfo : clientsInfo) {
                    if (fileInfo.fileName.equals(clientInfo.id)) {
                        map.put(context.getString(R.string.dialog_details_name), clientInfo.clientName);
                        isClient = true;
                        break;
                    }
                }
            }
            if (!isClient) {
                map.put(context.getString(R.string.dialog_details_name), fileInfo.fileName);
            }
        }else{
            map.put(context.getString(R.string.dialog_details_name), fileInfo.fileName);
        }

        // Size starts at a formatted 0 and the count shows 0 folders and fileInfo.size files until
        // the server reply replaces them.
        map.put(context.getString(R.string.dialog_details_size), String.valueOf(android.text.format.Formatter.formatFileSize(
                context, 0)));
        map.put(context.getString(R.string.dialog_details_num), "" + 0 + context.getString(R.string.common_unit_folder) + ", "
                + (fileInfo.size) + context.getString(R.string.common_unit_file));
        map.put(context.getString(R.string.dialog_details_modify_time),
                FormatUtil.getDateString(fileInfo.uploadTime, FormatUtil.DATE_FORMAT_STR1));
        map.put(context.getString(R.string.dialog_details_path), ClientInfosHelper.getInstance().getShowPath(fileInfo.filePath));
        return map;
    }

    /**
     * Pastes the listener's pending files into the current directory using its copy/move type,
     * then disables paste. onRequestFinish or onRequestError re-enables paste for a
     * CopyOrMovesFilesRequest, which blocks a second submission while one is in flight.
     */
    public void onOperationButtonConfirm() {
        if (mFileViewListener != null) {
            boolean copyOrMove = mFileOperationHelper.doCopyOrMove(mCurrentPath,
                    mFileViewListener.getCopyOrMoveFiles(), mFileViewListener.getCopyOrMoveType());
            changePasteStatus(false);
            LogUtil.d("onOperationButtonConfirm", "copyOrMove : " + copyOrMove);
        }
    }

    public void onOperationButtonCancel() {
        
        // Cancel only closes the hosting activity; it does not clear any selection itself.
        if(mFileViewListener != null){
            mFileViewListener.finishActivity();
        }
    }

    /**
     * In picker mode the bar is shown at once with paste and cancel and the long press is
     * disabled. Otherwise a long press enters edit mode and shows the six batch actions. Taps
     * either open an item or toggle its selection, depending on edit mode.
     */
    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
        mFileListView.setLongClickable(!isEditorActivity);
        
        if (isEditorActivity) {
            mBottomBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisiableItems(ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
            updateCopyOrMoveBottombar();
        }
        if (!isEditorActivity) {
            mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // 长按，显示批量操作菜单
                    FileInfo lFileInfo = mFileViewListener.getItem(position);

                    // An entry at position 0 with an empty path is never selectable, whether by
                    // long press or by tap below.
                    if (position == 0 && TextUtils.isEmpty(lFileInfo.filePath)) {
                        return false;
                    }
                    // Already in edit mode: the long press does nothing extra and stays
                    // unconsumed.
                    if (mFileViewListener.isEdit()) {
                        return false;
                    }

                    int mSelectCount = 0;

                    mFileViewListener.setEdit(true);
                    mBottomBar.setVisibility(View.VISIBLE);
                    mBottomBar.setVisiableItems(ACTION_COPY_TAG, ACTION_MOVE_TAG, ACTION_DELETE_TAG, ACTION_DOWNLOAD_TAG,
                            ACTION_RENAME_TAG, ACTION_FILEINFO_TAG);

                    if ("ROOT".equals(getCurrentPath())) {
                        mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_FILEINFO_TAG, ACTION_CANCEL_TAG);
                    }
                    // Edit mode can start with nothing checked; in that case every bar item is
                    // disabled until updateBottombar runs after a tap.
                    mSelectCount = mFileViewListener.getCheckFiles().size();
                    if (mSelectCount == 0) {
                        mBottomBar.setEnableItems();
                    }
                    return false;
                }
            });
        }
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Outside edit mode a tap opens the item; inside it toggles the selection and
                // recomputes which actions are enabled.
                if (!mFileViewListener.isEdit()) {
                    onListItemClick(parent, view, position, id);
                } else {
                    FileInfo lFileInfo = mFileViewListener.getItem(position);

                    if (position == 0 && TextUtils.isEmpty(lFileInfo.filePath)) {
                        return;
                    }
                    mFileViewListener.addOrRemoveSelected(position);
                    updateBottombar();
                }
            }
        });
    }

    /**
     * Recomputes the enabled actions from the selection. Zero selected disables everything. One
     * selected adds details when the type is 7, 0, 1, 2, 3 or 6. At "ROOT" only copy, download,
     * details and cancel remain. In the client's auto-backup directory, a protected subfolder
     * loses move, delete and rename. Several selected never offer rename or details, and any
     * protected folder among them removes move and delete. Finally each item shows the count.
     */
    public void updateBottombar() {
        int mSelectCount = 0;
        mSelectCount = mFileViewListener.getCheckFiles().size();
        if (mSelectCount == 0) {
            mBottomBar.setEnableItems();
        } else if (mSelectCount == 1) {
            int type = mFileViewListener.getCheckFiles().get(0).fileType;
            // The same type set that onOperationInfo can show details for, so details is enabled
            // only where it would open a dialog.
            if(type == 7 || type == 0 || type == 1
                    || type == 2 || type == 3 || type == 6){
            	// 在根目录下添加操作，进入备份目录无法粘贴
            	if ("ROOT".equals(getCurrentPath())) {
            		mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_FILEINFO_TAG, ACTION_CANCEL_TAG);
            	} else {
            		// 在资料备份目录中选中备份子目录时，不可移动、删除、重命名
                    if(clientInfo != null && getCurrentPath().equals(clientInfo.clientAutoBackupDir) 
                            && getCurrentPathType(mFileViewListener.getCheckFiles().get(0).filePath))
                    {
                        // Protected backup subfolder or private directory: copy, download,
                        // details, paste and cancel only.
                        mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_FILEINFO_TAG, ACTION_PASTE_TAG,ACTION_CANCEL_TAG);
                    }else{
                        mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_MOVE_TAG, ACTION_DELETE_TAG, ACTION_DOWNLOAD_TAG,
                                ACTION_RENAME_TAG, ACTION_FILEINFO_TAG, ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
                    }
            	}
            } else  {
            	//在根目录下添加操作，进入备份目录无法粘贴
            	if ("ROOT".equals(getCurrentPath())) {
            		mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_CANCEL_TAG);
            	} else {
            		mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_MOVE_TAG, ACTION_DELETE_TAG, ACTION_DOWNLOAD_TAG,
                            ACTION_RENAME_TAG, ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
            	}
            }
        } else if (mSelectCount > 1) {
            if ("ROOT".equals(getCurrentPath())) {
                mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_CANCEL_TAG);
            } else {
            	mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_MOVE_TAG, ACTION_DELETE_TAG, ACTION_DOWNLOAD_TAG, ACTION_PASTE_TAG,
                        ACTION_CANCEL_TAG);
            	/**
                 * 多选时，若在资料备份目录中选中了备份子目录，则不可移动、删除
                 */
            	if (clientInfo != null && getCurrentPath().equals(clientInfo.clientAutoBackupDir)) {
            		// The first protected entry replaces the full set enabled just above and stops
            		// the scan, so one protected folder is enough to block move and delete for the
            		// whole selection.
            		ArrayList<FileInfo> checkFiles = mFileViewListener.getCheckFiles();
            		for (FileInfo filePath : checkFiles) {
            			// 判断是否为备份子目录
                        if(null != filePath && getCurrentPathType(filePath.filePath))
                        {
                            mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_DOWNLOAD_TAG, ACTION_PASTE_TAG, ACTION_CANCEL_TAG);
                            break;
                        }
            		}
            	}
            }
        }
        // The count goes on every item, for example three checked files show "(3)".
        mBottomBar.setItemsSecondText("(" + mSelectCount + ")");
    }

    /**
     * In picker mode the count is of pending copy/move files rather than checked list items; zero
     * disables all items.
     */
    public void updateCopyOrMoveBottombar() {
        int mSelectCount = mFileViewListener.getCopyOrMoveFiles().size();
        if (mSelectCount < 1) {
            mBottomBar.setEnableItems();
        } else {
            mBottomBar.setEnableItems(ACTION_COPY_TAG, ACTION_MOVE_TAG, ACTION_DELETE_TAG, ACTION_DOWNLOAD_TAG, ACTION_PASTE_TAG,
                    ACTION_CANCEL_TAG);
        }
        mBottomBar.setItemsSecondText("(" + mSelectCount + ")");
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

    /**
     * A null item is logged and ignored. Clicking the client's private directory while no
     * private-space password is stored starts a password prompt and remembers the item;
     * onLoginPrivateSpaceOK opens it later. With a stored password, or for any other entry, the
     * item opens at once.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo lFileInfo = mFileViewListener.getItem(position);

        if (lFileInfo == null) {
            LogUtil.e(LOG_TAG, "file does not exist on position:" + position);
            return;
        }
        if (clientInfo != null) {
            LogUtil.e(LOG_TAG, "clientInfo -- " + clientInfo.toString());
        }

        if (clientInfo != null && lFileInfo.filePath != null && lFileInfo.filePath.equals(clientInfo.privateFileDir)) {
        	LogUtil.e(LOG_TAG, "is private sapce");
            String privateSpacePsd = LiveStorageApplication.getInstance().getPrivateSpacePsd();
            if(privateSpacePsd == null){
            	LogUtil.e(LOG_TAG, "private sapce psd == null");
            	if(mPrivateSpaceUtil != null && mContext != null && mContext instanceof BaseActivity){
            		LogUtil.e(LOG_TAG, "inputPassword");
            		inputPrivateSpace = lFileInfo;
        			mPrivateSpaceUtil.setmLoginPrivateSpaceListener(FileViewInteractionHub.this);
        			mPrivateSpaceUtil.inputPassword();
            	}
            }else{
            	LogUtil.e(LOG_TAG, "private sapce psd != null");
            	itemClick(lFileInfo);
            }
        } else {
        	LogUtil.e(LOG_TAG, "no private sapce");
            itemClick(lFileInfo);
        }

    }

	/**
	 * Type 7 descends into the directory. Types 0 to 2 build a playlist of every listed file of
	 * the same type and play from the clicked one. All other types are downloaded to a temporary
	 * location, and onDownLoadFinish then opens the local copy.
	 */
	private void itemClick(FileInfo lFileInfo) {
		int file_type = lFileInfo.fileType;
		if (file_type == 7) {
		    // mNextDirPath receives the path being left; if that path was the root, the entered
		    // directory becomes the second level that onOperationUpLevel jumps back from.
		    mNextDirPath = mCurrentPath;
		    mCurrentPath = lFileInfo.filePath;

		    if (mRoot.equals(mNextDirPath)) {
		        mSecondLevelPath = mCurrentPath;
		    }

		    mDirLevelList.add(lFileInfo);
		    clearUnreadFileIdList();
		    refreshFileList();
		} else if (file_type == 0 || file_type == 1
		        || file_type == 2) {
		    // A fresh list is built on each click, so the playlist always reflects the files
		    // listed at that moment.
		    playMediaList = null;
		    playMediaList = new ArrayList<FileInfo>();
		    Collection<FileInfo> allFiles = mFileViewListener.getAllFiles();
		    for (FileInfo fileInfo : allFiles) {
		        if (null != fileInfo && fileInfo.fileType == file_type) {
		            playMediaList.add(fileInfo);
		        }
		    }
		    // The type passes through unchanged for 0, 1 and 2.
		    int type = 0;
		    if (file_type == 0) {
		        type = 0;
		    } else if (file_type == 1) {
		        type = 1;
		    } else if (file_type == 2) {
		        type = 2;
		    }
		    // indexOf relies on FileInfo equality; if the clicked entry is not found (-1), nothing
		    // plays.
		    int index = playMediaList.indexOf(lFileInfo);
		    if (index != -1) {
		        MediaUtils.playMedia(mContext, type, index, playMediaList);
		    }
		} else {
		    mFileOperationHelper.loadDownTem(lFileInfo);
		}
	}

    /**
     * Same dispatch as itemClick, but the playlist comes from the caller and directories are
     * ignored. Because it does not touch the listener, it also works with the light constructor.
     */
    public void openFile(FileInfo lFileInfo, ArrayList<FileInfo> playMediaList) {

        int file_type = lFileInfo.fileType;
        if (file_type == 7) {
            // 目录不做处理
        } else if (file_type == 0 || file_type == 1
                || file_type == 2) {
            int type = 0;
            if (file_type == 0) {
                type = 0;
            } else if (file_type == 1) {
                type = 1;
            } else if (file_type == 2) {
                type = 2;
            }
            int index = playMediaList.indexOf(lFileInfo);
            if (index != -1) {
                MediaUtils.playMedia(mContext, type, index, playMediaList);
            }
        } else {
            mFileOperationHelper.loadDownTem(lFileInfo);
        }
    }

    /**
     * Sets root and current path, then appends breadcrumb entries. For the "ROOT" root in picker
     * mode, it first adds two label-only entries with empty paths: a choose-position title, taken
     * from the paste string when the copy/move type is 0 and from the move string otherwise, and
     * an all-devices label. The root entry, named after the server's service name or the last
     * segment of the display path, always goes last. Entries are appended, so callers start from
     * an empty breadcrumb.
     */
    public void setAllFileRootPath(String path,boolean isEditorActivity) {
        // 设置根目录-<Server name>
        mRoot = path;
        mCurrentPath = path;
        FileInfo mRootFileInfo = new FileInfo();
        
        if("ROOT".equals(mRoot)){
        	
        	if (isEditorActivity && mFileViewListener != null) {
        		int paste_Type = mFileViewListener.getCopyOrMoveType();
        		boolean isPaste = paste_Type == 0 ? true : false;
        		FileInfo mEditorFileInfo = new FileInfo();
        		mEditorFileInfo.filePath = ""; 
        		mEditorFileInfo.fileName = mContext.getString(isPaste ? R.string.pastepage_title_chooseposition
                        : R.string.movepage_title_chooseposition);
        		mEditorFileInfo.fileDisplayName = mContext.getString(isPaste ? R.string.pastepage_title_chooseposition
                        : R.string.movepage_title_chooseposition);
        		mDirLevelList.add(mEditorFileInfo);
        		
                FileInfo mAllClientFileInfo = new FileInfo();
                mAllClientFileInfo.filePath = "";
                mAllClientFileInfo.fileName = mContext.getString(R.string.all_share_devicess);
                mAllClientFileInfo.fileDisplayName = mContext.getString(R.string.all_share_devicess);
                mDirLevelList.add(mAllClientFileInfo);
            }
        	
        	ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
        	if(serverInfo != null && serverInfo.serviceName != null){
                mRootFileInfo.fileName = serverInfo.serviceName;
                mRootFileInfo.fileDisplayName = serverInfo.serviceName;
            }
        }else if(mRoot != null){
            // Names a non-virtual root by the last segment of its display path; for example a
            // display path of "/Share/Photos" gives "Photos".
            String showPath = ClientInfosHelper.getInstance().getShowPath(mRoot);
            File mFile = new File(showPath);
            if(mFile != null){
            	mRootFileInfo.fileName = mFile.getName();
            	mRootFileInfo.fileDisplayName = mFile.getName();
            }            
        }
        mRootFileInfo.filePath = mRoot;
        mDirLevelList.add(mRootFileInfo);
    }

    // isFromAllClinetFragment : 是否从AllClientFragment进入该类
    public void setBackUpRootPath(String path, String rootName, boolean isFromAllClinetFragment) {
    	// Builds the breadcrumb for a backup root: an optional picker title, then an optional
    	// all-devices label with a null path, then the root entry. The root entry is named
    	// rootName, or the "my backup" string when rootName is null. Root and current path are set
    	// between these steps, before the root entry is added.
    	if(isEditorActivity ){
    		if (mFileViewListener != null) {
	    		int paste_Type = mFileViewListener.getCopyOrMoveType();
	    		boolean isPaste = paste_Type == 0 ? true : false;

	    		FileInfo mEditorFileInfo = new FileInfo();
	    		mEditorFileInfo.filePath = ""; 
	    		mEditorFileInfo.fileName = mContext.getString(isPaste ? R.string.pastepage_title_chooseposition
	                    : R.string.movepage_title_chooseposition);
	    		mEditorFileInfo.fileDisplayName = mContext.getString(isPaste ? R.string.pastepage_title_chooseposition
	                    : R.string.movepage_title_chooseposition);
	    		mDirLevelList.add(mEditorFileInfo);
    		}
    	}
    	if(isFromAllClinetFragment){
            FileInfo mAllFileInfo = new FileInfo();
            mAllFileInfo.filePath = null;
            mAllFileInfo.fileName =  mContext.getString(R.string.all_share_devicess);
            mAllFileInfo.fileDisplayName =  mContext.getString(R.string.all_share_devicess);
            mDirLevelList.add(mAllFileInfo);
    	}
    	mRoot = path;
        mCurrentPath = path;
        FileInfo mRootFileInfo = new FileInfo();
        if(rootName != null){
            mRootFileInfo.fileName = rootName;
            mRootFileInfo.fileDisplayName = rootName;
        }else{
            mRootFileInfo.fileName = mContext.getString(R.string.common_title_mybackup);
            mRootFileInfo.fileDisplayName = mContext.getString(R.string.common_title_mybackup);
        }
        mRootFileInfo.filePath = mRoot;
        mDirLevelList.add(mRootFileInfo);
    }
    
    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    /**
     * Joins directory and name with a separator unless the directory is empty: ("", "a.txt") gives
     * "a.txt", while ("/x", "a.txt") gives "/x/a.txt".
     */
    private String getAbsoluteName(String sourceFilePath, String sourceFileName) {
        return sourceFilePath.equals("") ? (sourceFilePath + sourceFileName)
                : (sourceFilePath + File.separator + sourceFileName);
    }

    /**
     * An empty list is never reported as fully selected, even though 0 checked equals 0 items.
     */
    public boolean isSelectedAll() {

        return (mFileViewListener.getItemCount() == 0) ? false : ((mFileViewListener.getCheckFiles().size() == mFileViewListener.getItemCount()) ? true : false);
    }

    public boolean isSelected() {

        return (mFileViewListener.getCheckFiles().size() == 0) ? false : true;
    }

    // 直接查看文件
    private void viewFile(String filePath) {
        IntentBuilder.viewFile(mContext, filePath);
    }

    /**
     * Back first leaves edit mode, hiding the bar without clearing the helper's state the way
     * stopEdit does. Outside edit mode it goes up one level, and returns false at the root so the
     * host can handle back itself.
     */
    public boolean onBackPressed() {
        if (mFileViewListener.isEdit()) {
            mFileViewListener.setEdit(false);
            mBottomBar.setVisibility(View.GONE);
            return true;
        } else {
            if (!onOperationUpLevel())
                return false;
            else
                return true;
        }

    }

    public void copyFile(ArrayList<FileInfo> files) {
        mFileOperationHelper.Copy(files);
    }

    /**
     * start moving the given files and refresh the file list
     * 
     * @param files
     */
    public void moveFileFrom(ArrayList<FileInfo> files) {
        // Starts a move in the helper and reloads the current list right away.
        mFileOperationHelper.StartMove(files);
        refreshFileList();
    }

    @Override
    public void onFileChanged(String path) {
    }

    public void startSelectFiles(AllFilesFragment.SelectFilesCallback callback){
        mSelectFilesCallback = callback;
    }

    @Override
    public void onDownLoadError() {
    }
    
    /**
     * Opens the downloaded local copy with a view intent once a temporary download completes.
     */
    @Override
    public void onDownLoadFinish(FileInfo fileInfo,String mVdirPath) {
        viewFile(mVdirPath);
    }

    /**
     * A finished copy/move re-enables paste and closes the picker. Any other finished request
     * leaves edit mode (outside the picker) and reloads the current directory to show the change.
     */
    @Override
    public void onRequestFinish(RequestBase mRequestBase) {
        if (mRequestBase instanceof CopyOrMoveFilesRequest) {
            changePasteStatus(true);
            if(mFileViewListener != null){
                mFileViewListener.finishActivity();
            }
        } else {
            if (!isEditorActivity) {
                stopEdit();
            }
            refreshFileList();
        }
    }

    /**
     * A failed copy/move also re-enables paste so the user can retry. Edit mode is left outside
     * the picker, but the list is not reloaded.
     */
    @Override
    public void onRequestError(RequestBase mRequestBase) {
        if (mRequestBase instanceof CopyOrMoveFilesRequest) {
            changePasteStatus(true);
        }
        if (!isEditorActivity) {
            stopEdit();
        }
    }

    /**
     * Registers the eight actions, hidden and showing "(0)", then dispatches taps. Paste, move,
     * delete and rename are ignored at the virtual "ROOT". Delete, rename, download and details
     * call stopEdit after dispatching; copy and move call it inside their own methods, and cancel
     * closes the activity.
     */
    private void initBottomBar() {
        mBottomBar = (ActionBottomBar) mFileViewListener.getViewById(R.id.bottomBar);
        mBottomBar.addItem(ACTION_COPY_TAG, "(0)", mContext.getString(R.string.common_button_copy), true, View.GONE);
        mBottomBar.addItem(ACTION_MOVE_TAG, "(0)", mContext.getString(R.string.common_button_move), true, View.GONE);
        mBottomBar.addItem(ACTION_DELETE_TAG, "(0)", mContext.getString(R.string.common_button_delete), true, View.GONE);
        mBottomBar.addItem(ACTION_DOWNLOAD_TAG, "(0)", mContext.getString(R.string.common_button_download), true, View.GONE);
        mBottomBar.addItem(ACTION_RENAME_TAG, "(0)", mContext.getString(R.string.common_button_rename), true, View.GONE);
        mBottomBar.addItem(ACTION_FILEINFO_TAG, "(0)", mContext.getString(R.string.common_button_details), true, View.GONE);
        mBottomBar.addItem(ACTION_PASTE_TAG, "(0)", mContext.getString(R.string.common_button_paste), false, View.GONE);
        mBottomBar.addItem(ACTION_CANCEL_TAG, "(0)", mContext.getString(R.string.common_button_cancel), false, View.GONE);

        mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {

            @Override
            public void OnItemClick(Integer tag, View v) {
                switch (tag) {
                case ACTION_COPY_TAG:
                    onOperationCopy();
                    break;
                case ACTION_PASTE_TAG:
                    // Pasting into the virtual root is refused here as well as being disabled in
                    // refreshFileList.
                    if(!"ROOT".equals(mCurrentPath)){
                        onOperationButtonConfirm();
                    }
                    break;
                case ACTION_MOVE_TAG:
                    if(!"ROOT".equals(mCurrentPath)){
                        onOperationMove();
                    }
                    break;
                case ACTION_DELETE_TAG:
                    if(!"ROOT".equals(mCurrentPath)){
                        onOperationDelete();
                        stopEdit();
                    }

                    break;
                case ACTION_CANCEL_TAG:
                    onOperationButtonCancel();
                    break;
                case ACTION_RENAME_TAG:
                    if(!"ROOT".equals(mCurrentPath)){
                        onOperationRename();
                        stopEdit();
                    }
                    break;
                case ACTION_DOWNLOAD_TAG:
                    onOperationDownLoad();
                    stopEdit();
                    break;
                case ACTION_FILEINFO_TAG:
                    onOperationInfo();
                    stopEdit();
                    break;
                }
            }
        });
    }

    /**
     * Only a zero repResult is applied. The value rows are found by the same label strings
     * getDetailsMap used as keys. For example, 2 folders and 5 files become "2" plus the folder
     * unit, ", 5" plus the file unit. If the dialog was already dismissed, the reply is only
     * logged.
     */
    @Override
    public void onSpecifiedDirDetailedGeted(GetSpecifiedDirDetailedRequest request) {
        if (request.repResult == 0) {
            LogUtil.d("DirDetailed", "request.repResult = " + request.repResult);
            if (detailsDialog != null && detailsDialog.isShowing() && mContext != null) {
                TextView mSizeView = detailsDialog.getFileDetailvalueView(mContext.getString(R.string.dialog_details_size));
                TextView mFileCountView = detailsDialog.getFileDetailvalueView(mContext
                        .getString(R.string.dialog_details_num));
                LogUtil.d("DirDetailed", "size:" + request.repSize + ",FolderCount :" + request.repFolderCount + ",FileCount:"
                        + request.repFileCount);
                if (mSizeView != null) {
                    mSizeView.setText(String
                            .valueOf(android.text.format.Formatter.formatFileSize(mContext, request.repSize)));
                } else {
                    LogUtil.d("DirDetailed", "sizeView == null");
                }

                if (mFileCountView != null) {
                    mFileCountView.setText(request.repFolderCount + mContext.getString(R.string.common_unit_folder) + ", "
                            + (request.repFileCount) + mContext.getString(R.string.common_unit_file));
                } else {
                    LogUtil.d("DirDetailed", "countView == null");
                }
            }else{
                LogUtil.d("DirDetailed", "detailsDialog != null || detailsDialog.isShowing() || mContext != null");
            }
        }
    }

    // 判断路径是否为备份子目录或私密空间目录
    private boolean getCurrentPathType(String currentpath) {

        // Protected paths are the five fixed subfolders of the client's auto-backup directory and
        // its private directory. With an auto-backup dir of "/bk/c1", "/bk/c1/Music" matches but
        // "/bk/c1/Music/x" does not. clientInfo must be non-null; both callers check it first.
        return (clientInfo.clientAutoBackupDir + "/Pictures").equals(currentpath)
                || (clientInfo.clientAutoBackupDir + "/Videos").equals(currentpath)
                || (clientInfo.clientAutoBackupDir + "/Music").equals(currentpath)
                || (clientInfo.clientAutoBackupDir + "/Documents").equals(currentpath)
                || (clientInfo.clientAutoBackupDir + "/Others").equals(currentpath)
                || (clientInfo.privateFileDir != null && clientInfo.privateFileDir.equals(currentpath));

    }

	@Override
	public void onLoginPrivateSpaceOK() {
		// Opens the entry remembered in onListItemClick now that the password is accepted.
		itemClick(inputPrivateSpace);
	}

	@Override
	public void onLoginPrivateSpaceFail() {
	    if (clientInfo != null) {
            LogUtil.e(LOG_TAG, "clientInfo -- " + clientInfo.toString());
        }
		// After a failed login, the list is reloaded only when the current path lies under the
		// private directory; elsewhere nothing changes.
		if(clientInfo != null && getCurrentPath() != null){
			if(!TextUtils.isEmpty(clientInfo.privateFileDir) && getCurrentPath().startsWith(clientInfo.privateFileDir))
			refreshFileList();
		}
	}
}
