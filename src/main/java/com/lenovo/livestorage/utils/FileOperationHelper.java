/*
 * Turns file actions from the UI into work on the storage server and on local storage: create
 * folder, rename, delete, copy or move, download and open a cached temporary copy. Each action
 * builds a request, sends it through the application singleton's sendRequest, and gets the reply
 * in one of the listener callbacks this class implements. Those callbacks turn result codes into
 * toasts or dialogs and report success or failure to the IOperationProgressListener. Bulk delete
 * and copy/move go through the Multiple* request classes, whose results arrive in
 * onMultipleRequestEnd. Folder downloads page through the server listing and queue every file with
 * the LoadManager.
 */
package com.lenovo.livestorage.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.request.CopyOrMoveFilesRequest;
import com.lenovo.livestorage.server.request.DeleteFilesRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedDirAllFileRequest;
import com.lenovo.livestorage.server.request.NewCreateDirRequest;
import com.lenovo.livestorage.server.request.ReNameFileRequest;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.NetUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理各种文件操作，封装本地文件操作和对服务器的请求，封装异步执行和提示对话框，和UI相关
 */
public class FileOperationHelper implements

DeleteFilesRequest.DeleteFilesListener, ReNameFileRequest.ReNameFileRequestListener,
		CopyOrMoveFilesRequest.CopyOrMoveFilesListener, NewCreateDirRequest.NewCreateDirRequestListener,
		GetSpecifiedDirAllFileRequest.GetSpecifiedDirAllFileRequestListener, MultipleRequestBase.OnMultipleRequestListener
		{

	/**
	 * Callbacks the owning screen gets when a server operation or a temporary download finishes;
	 * every call site checks for a null listener first, so the listener is optional.
	 */
	public interface IOperationProgressListener {

		/** 文件操作完毕回调 */
		void  onRequestFinish(RequestBase request);
		/**
		 * Called after a failed rename, create-folder, delete or copy/move, once this helper has
		 * already shown its own failure toast or dialog.
		 */
		void onRequestError(RequestBase request);
		/** 文件(task pool)发生变化回调 */
		void onFileChanged(String path);

		/** 下载临时文件完毕回调 */
		public void onDownLoadFinish(FileInfo fileInfo, String filePath);

		/** 下载临时文件失败回调 */
		public void onDownLoadError();
	}

	private static final String LOG_TAG = "FileOperation";

	/**
	 * Current copy/move selection. copyFileList, clear, isFileSelected and the background runnable
	 * lock on this list itself, so later locking code should use the same object.
	 */
	private ArrayList<FileInfo> mCurFileNameList = new ArrayList<FileInfo>();
	private Context mContext;
	/**
	 * Stays null when the single-argument constructor is used; every notification path checks for
	 * that.
	 */
	private IOperationProgressListener mOperationListener;

	private FilenameFilter mFilter;
	/**
	 * True between StartMove and EndMove; while set, StartMove ignores new selections.
	 */
	private boolean mMoving;

	private LoadManager mManager;

	private LiveStorageProgressDialog progressDialog;

	private int maxCount = 25;

	private LiveStorageApplication instance;
	/**
	 * Last request handed to sendRequest. The progress dialog's cancel handler uses it to detach
	 * the pending request, and dismiss resets it to null.
	 */
	private RequestSessionBase mRequestBase;

	/**
	 * Each entry maps the sequence id of one request sent by sendDeleteFilesRequest to its result
	 * code, with -1 until onDeleteFilesRequestSuccess writes the server's repResult.
	 */
	private List<HashMap<Integer, Integer>> deleteTeamList = new ArrayList<HashMap<Integer, Integer>>();
	/**
	 * Same bookkeeping as deleteTeamList, for requests sent by sendCopyOrMoveFilesRequest and
	 * filled in by onCopyOrMoveFilesRequestSuccess.
	 */
	private List<HashMap<Integer, Integer>> copyOrMoveTeamList = new ArrayList<HashMap<Integer, Integer>>();

	public FileOperationHelper(IOperationProgressListener l, Context context) {
		mOperationListener = l;
		mContext = context;
		// Every download queued by addDownTask goes through this manager, so it must be in place
		// before loadDown or folder paging runs.
		mManager = LoadService.getDownloadManager(mContext);

		this.instance = LiveStorageApplication.getInstance();

	}

	public FileOperationHelper(Context context) {
		mContext = context;
		mManager = LoadService.getDownloadManager(mContext);

		this.instance = LiveStorageApplication.getInstance();
	}

	/** 设置文件过滤 */
	public void setFilenameFilter(FilenameFilter f) {
		mFilter = f;
	}

	private void showProgress(String message) {
		// Each call creates a new dialog and replaces the field, so only the newest dialog can be
		// closed by dismiss.
		progressDialog = new LiveStorageProgressDialog(mContext, false);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling removes the pending request from the application's response
				// listeners, so its reply no longer reaches this helper's callbacks.
				if (mRequestBase != null && instance != null) {
					instance.removeResponseListener(mRequestBase);
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Toasts use the application context, not mContext, and are silently skipped when the
	 * singleton or its context is missing.
	 */
	private void showToast(String message) {
		if (LiveStorageApplication.getInstance() != null) {
			Context applicationContext = LiveStorageApplication.getInstance()
					.getApplicationContext();
			if (applicationContext != null) {
				ToastUtils.show(applicationContext, message, Toast.LENGTH_SHORT);
			}
		}
	}

	private void showToast(int message) {
		if (LiveStorageApplication.getInstance() != null) {
			Context applicationContext = LiveStorageApplication.getInstance()
					.getApplicationContext();
			if (applicationContext != null) {
				ToastUtils.show(applicationContext, message, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Clears the tracked request before closing the dialog, so a later cancel cannot detach a
	 * request that has already finished.
	 */
	private void dismiss() {
		mRequestBase = null;
		if (this.progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 创建文件夹 同步
	 * 
	 * @param path
	 * @param name
	 */
	public boolean CreateFolder(String path, String name) {
		LogUtil.v(LOG_TAG, "CreateFolder >>> " + path + "," + name);
		// Local, synchronous operation: the result is false when the path already exists, and
		// mkdir creates only the last directory level, so a missing parent also gives false.
		File f = new File(Util.makePath(path, name));
		return (f.exists()) ? false : f.mkdir();
	}

	/**
	 * 将FileInfo的list拷贝到mCurFileNameList list中
	 * 
	 * @param files
	 */
	public void Copy(ArrayList<FileInfo> files) {
		copyFileList(files);
	}

	public void startFileEditorActiviy(int type,
			ArrayList<FileInfo> mFileInfoList) {
		// The file list goes through the application singleton rather than the intent; only the
		// operation type and HomeActivity's static count travel as extras.
		Intent mIntent = new Intent(mContext, FileEditorActivity.class);
		mIntent.putExtra("fileinfo_list_operation_type", type);
		LiveStorageApplication.getInstance().setFileInfoList(mFileInfoList);
		mIntent.putExtra("fileinfo_list_count",
				HomeActivity.fileCountList);
		mContext.startActivity(mIntent);
	}

	/**
	 * 提供给外部的创建文件夹
	 * 
	 * @param TargetDirPath
	 */
	public void doCreateDirectory(final String TargetDirPath) {
		// The positive button gets no click listener; the entered text reaches textUpdate, which
		// sends the create request.
		new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_createfolder_title)
				.setPositiveButton(R.string.dialog_createfolder_confirm, null)
				.setNegativeButton(R.string.common_button_cancel, null)
				.enterInputMode(
						new LiveStorageAlertDialog.InputModeTextUpdateListener() {

							@Override
							public void textUpdate(String str,
									LiveStorageAlertDialog dialog) {
								doCreateFolder(TargetDirPath, str);
							}
						},
						-1,
						mContext.getString(R.string.dialog_createfolder_hint),
						null).create().show();
	}

	/**
	 * Returns false without a request for an empty name. Otherwise it returns true even when the
	 * application instance is missing and nothing is sent. The reply arrives in
	 * onNewCreateDirRequestSuccess.
	 */
	private boolean doCreateFolder(String TargetDirPath, String name) {
		boolean res = false;
		if (TextUtils.isEmpty(name)) {
			res = false;
		} else {
			NewCreateDirRequest mNewCreateDirRequest = new NewCreateDirRequest(
					this);
			mNewCreateDirRequest.reqNewDirName = name;
			mNewCreateDirRequest.reqTargetDir = TargetDirPath;
			if (this.instance != null) {
				showToast(R.string.common_toast_adding_createfoder);
				this.mRequestBase = mNewCreateDirRequest;
				this.instance.sendRequest(mNewCreateDirRequest);
			}
			res = true;
		}
		return res;
	}

	/**
	 * 粘贴或移动文件
	 * 
	 * @param path
	 * @param mFileInfoList
	 * @param operationType
	 *            0,代表是粘贴,1,代表是移动
	 */
	public boolean doCopyOrMove(String path,
			ArrayList<FileInfo> mFileInfoList,int operationType) {
		boolean res = false;
		// An empty list returns false without a toast or request; any other list is handed to
		// MultipleCopyOrMoveFilesRequest with its size, target, paths and type.
		if (mFileInfoList.size() == 0) {
			res = false;
		} else {
			if (this.instance != null) {
				showToast(operationType == 0 ? R.string.common_toast_pasting
						: R.string.common_toast_moving);
			}
			List<String> reqFileUrlList = new ArrayList<String>();
			for (FileInfo fileInfo : mFileInfoList) {
				reqFileUrlList.add(fileInfo.filePath);
			}
			// This helper is passed as the listener, so the combined outcome is handled in
			// onMultipleRequestEnd under the CopyOrMoveFilesRequest branch.
			MultipleCopyOrMoveFilesRequest mMultipleCopyOrMoveFilesRequest = new MultipleCopyOrMoveFilesRequest(reqFileUrlList.size(),path,reqFileUrlList, operationType, this);
			mMultipleCopyOrMoveFilesRequest.start();
			res = true;
		}
		return res;
	}

	/**
	 * Sends a single copy/move for one batch of paths, with a timeout period of -1, and records
	 * its sequence id as pending (-1) in copyOrMoveTeamList; a null array sends nothing.
	 */
	private void sendCopyOrMoveFilesRequest(String path, int operationType,
			String[] fileUrls) {
		if (fileUrls == null) {
		} else {
			String[] reqFileUrls = new String[fileUrls.length];
			for (int i = 0; i < fileUrls.length; i++) {
				reqFileUrls[i] = fileUrls[i];
			}
			CopyOrMoveFilesRequest mCopyOrMoveFilesRequest = new CopyOrMoveFilesRequest(
					this);
			mCopyOrMoveFilesRequest.setRequestTimeoutPeriod(-1L);
			mCopyOrMoveFilesRequest.reqTargetDir = path;
			mCopyOrMoveFilesRequest.reqOperationType = operationType;
			mCopyOrMoveFilesRequest.reqFileUrlList = reqFileUrls;
			if (this.instance != null) {
				this.mRequestBase = mCopyOrMoveFilesRequest;
				this.instance.sendRequest(mCopyOrMoveFilesRequest);
				HashMap<Integer, Integer> copyOrMoveTeamMap = new HashMap<Integer, Integer>();
				// The id is read after sendRequest, so its result map is keyed by whatever
				// sequence id the request holds once sent.
				copyOrMoveTeamMap.put(mCopyOrMoveFilesRequest.getSequenceId(),
						-1);
				copyOrMoveTeamList.add(copyOrMoveTeamMap);
			}
		}
	}

	/**
	 * 返回缓存的文件列表是否有文件
	 * 
	 * @return
	 */
	public boolean canPaste() {
		return (mCurFileNameList.size() == 0) ? false : true;
	}

	/**
	 * Only the first call in a move session replaces the selection; later calls keep the earlier
	 * files until EndMove clears mMoving.
	 */
	public void StartMove(ArrayList<FileInfo> files) {
		if (!mMoving) {
			mMoving = true;

			copyFileList(files);
		}
	}

	public boolean isMoveState() {
		return mMoving;
	}

	/**
	 * Only selected entries with fileType 7 are tested. The target is rejected when
	 * Util.containsPath reports a match for one of them; with an empty selection the answer is
	 * true.
	 */
	public boolean canMove(String path) {
		for (FileInfo f : mCurFileNameList) {
			if (f.fileType == 7) {
				if (Util.containsPath(f.filePath, path)) {
					return false;
				}
			}
		}
		return true;
	}

	public void clear() {
		synchronized (mCurFileNameList) {
			mCurFileNameList.clear();
		}
	}

	/**
	 * Move mode is cleared whenever it was set, even for an empty path, but true is returned only
	 * when it was set and the path is non-empty.
	 */
	public boolean EndMove(String path) {
		if (mMoving) {
			mMoving = false;
			if (!TextUtils.isEmpty(path))
				return true;
		}
		return false;
	}

	public ArrayList<FileInfo> getFileList() {
		return mCurFileNameList;
	}

	/**
	 * The runnable runs on a background thread while holding the selection lock, so selection
	 * methods on other threads wait for it. onDownLoadFinish is then called on the UI thread.
	 */
	private void asnycDownTemExecute(final Runnable _r, final FileInfo lFileInfo,
			final String filePath) {

		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				synchronized (mCurFileNameList) {
					_r.run();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (mOperationListener != null)
					mOperationListener.onDownLoadFinish(lFileInfo, filePath);
			}

		}.execute();
	}

	/**
	 * The comparison ignores case, so "/A/b.txt" and "/a/B.TXT" count as the same selected file.
	 */
	public boolean isFileSelected(String path) {
		synchronized (mCurFileNameList) {
			for (FileInfo f : mCurFileNameList) {
				if (f.filePath.equalsIgnoreCase(path))
					return true;
			}

			return false;
		}
	}

	public void doRename(final FileInfo f) {
		final String fileName = f.fileName;
		String editMessage = fileName;
		// For entries whose fileType is not 7, the text after the last dot is kept out of the
		// editor and appended again on confirm. Example: "report.final.pdf" edits as
		// "report.final"; typing "summary" sends "summary.pdf". ".profile" edits as "" and keeps
		// ".profile" as the suffix.
		if (f.fileType != 7 && fileName.lastIndexOf(".") != -1) {
			editMessage = fileName.substring(0, fileName.lastIndexOf("."));
		}

		new LiveStorageAlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_rename_title)
				.setPositiveButton(R.string.common_button_confirm, null)
				.setNegativeButton(R.string.common_button_cancel, null)
				.enterInputMode(
						new LiveStorageAlertDialog.InputModeTextUpdateListener() {

							@Override
							public void textUpdate(String str,
									LiveStorageAlertDialog dialog) {
								// An empty entry sends nothing, and the dialog gives no feedback
								// for it.
								if (f == null || TextUtils.isEmpty(str))
									return;
								ReNameFileRequest mReNameFileRequest = new ReNameFileRequest(
										FileOperationHelper.this);
								mReNameFileRequest.reqFileUrl = f.filePath;
								String expName = "";
								if (f.fileType != 7
										&& fileName.lastIndexOf(".") != -1) {
									expName = fileName.substring(
											fileName.lastIndexOf("."),
											fileName.length());
								}
								mReNameFileRequest.reqNewFileName = str
										+ expName;
								if (instance != null) {
									showToast(R.string.common_toast_renaming);
									mRequestBase = mReNameFileRequest;
									instance.sendRequest(mReNameFileRequest);
								}

							}
						},
						-1,
						mContext.getString(R.string.dialog_rename_title),
						editMessage).create().show();
	}

	/**
	 * Returns false only for a null list or when free space is too low; otherwise it starts the
	 * background queuing thread and returns true.
	 */
	public boolean loadDown(final List<FileInfo> files) {
		boolean res = false;
		if (files != null) {
			long fileCount = 0;
			long size = 0;
			for (FileInfo fileInfo : files) {
				if (fileInfo == null || fileInfo.fileName == null
						|| TextUtils.isEmpty(fileInfo.filePath))
					continue;
				// For fileType 7 entries the size field is added to the item count, not to the
				// byte total. Example: one such entry with size 3 plus one 500-byte file gives
				// fileCount 4 and size 500, so only 500 bytes are checked against free space.
				if (fileInfo.fileType == 7) {
					fileCount += fileInfo.size;
				} else {
					fileCount += 1;
					size += fileInfo.size;
				}
			}

			// When getSDCardInfo returns null, the space check is skipped and the download goes
			// ahead.
			if (Util.getSDCardInfo() != null
					&& Util.getSDCardInfo().free < size) {
				new LiveStorageAlertDialog.Builder(mContext)
						.setMessage(R.string.dialog_message_free_disk_space_alert)
						.setTitle(R.string.dialog_error_title)
						.setPositiveButton(R.string.common_button_confirm, null)
						.create().show();
			} else {
				// Queuing runs on a plain thread, and the toast below appears before it finishes.
				// fileType 7 entries start server paging with the local base paths from
				// getLoaclPathList; other files go straight to addDownTask under their own name.
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (FileInfo fileInfo : files) {
							if (fileInfo == null || fileInfo.fileName == null
									|| TextUtils.isEmpty(fileInfo.filePath))
								continue;
							if (fileInfo.fileType == 7) {
								LogUtil.d("glg", "fileInfo :" + fileInfo.filePath);
								startSendGetFilesRequest(fileInfo.filePath,getLoaclPathList(fileInfo.filePath,fileInfo.fileName), 0);
							} else {
								addDownTask(fileInfo, null);
							}
						}
					}
				}).start();

				// A zero count still starts the thread and returns true; only the toast changes to
				// the empty-folder message.
				if (fileCount > 0) {
					showToast(R.string.common_toast_downloading);
					LoadManager manager = LoadService
							.getDownloadManager(mContext);
					if (manager != null) {
						manager.clearDownloadFlag();
					}
				} else {
					showToast(R.string.common_error_donot_download_emptyfolder);
				}
				res = true;
			}
		}
		return res;
	}

	/**
	 * Handles one page of a remote folder listing. Nested fileType 7 entries start their own
	 * paging with the same base paths, so the original folder layout carries through every level.
	 */
	private boolean loadDownDir(List<FileInfo> files, String[] loaclPathList) {
		boolean res = false;
		if (files != null) {

			for (FileInfo fileInfo : files) {
				if (fileInfo == null || fileInfo.fileName == null
						|| fileInfo.filePath == null)
					continue;
				if (fileInfo.fileType == 7) {
					LogUtil.d("glg", "fileInfo :" + fileInfo.filePath);
					startSendGetFilesRequest(fileInfo.filePath,loaclPathList, 0);
				} else {
					String str = null;
					// The first base path that prefixes the file path is cut off, and the rest
					// (starting with "/") becomes the path under the download folder. Example:
					// base "/backup/photos" and file "/backup/photos/trip/a.jpg" give
					// "/trip/a.jpg". When no base matches, str stays null and the file lands
					// directly in the download folder.
					for (int i = 0; i < loaclPathList.length; i++) {
						if (fileInfo.filePath.startsWith(loaclPathList[i])) {
							str = fileInfo.filePath.substring(loaclPathList[i].length());
							break;
						}
					}
					addDownTask(fileInfo, str);
				}
			}
			res = true;
		}
		return res;
	}

	/**
	 * Builds the prefixes to strip from server paths so a downloaded folder keeps its own name
	 * locally. Every backup root gets the same relative parent, because a file under the folder
	 * may be reported under any of these roots.
	 */
	private String[] getLoaclPathList(String path, String fileName) {
		ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
		String serverAutoBackupDir = serverInfo.serverAutoBackupDir; // 父目录
		String[] serverExpBackupDir = serverInfo.serverExpBackupDir; // 包含目录路径
		String[] serverDirPath = new String[] { serverAutoBackupDir };
		if (serverExpBackupDir != null) {
			serverDirPath = new String[serverExpBackupDir.length + 1];
			serverDirPath[0] = serverAutoBackupDir;
			for (int i = 0; i < serverExpBackupDir.length; i++) {
				serverDirPath[i + 1] = serverExpBackupDir[i];
			}
		}
		// 遍历路径集合serverDirPath ，寻找path的父目录
		String str = null;
		// The first root that prefixes path wins, so root order (auto-backup root first, then the
		// others in server order) decides which one is stripped.
		for (int i = 0; i < serverDirPath.length; i++) {
			if (path.startsWith(serverDirPath[i])) {
				str = path.substring(serverDirPath[i].length());
				break;
			}
		}
		String[] loaclPathList = null;
		// Example: roots {"/backup", "/extra"}, path "/backup/photos/trip", fileName "trip": str
		// is "/photos/trip", strPath is "/photos", and the result is {"/backup/photos",
		// "/extra/photos"}. A path equal to a root gives an empty str and takes the else branch.
		if (null != str && !"".equals(str)) {
			String strPath = str.substring(0, str.length() - ("/" + fileName).length());
			loaclPathList = new String[serverDirPath.length];
			for (int i = 0; i < serverDirPath.length; i++) {
				loaclPathList[i] = serverDirPath[i] + strPath;
			}
		} else {
			// Outside the backup roots, only the folder's own parent is used. Example:
			// "/share/docs" with fileName "docs" gives {"/share"}. This assumes path ends with "/"
			// + fileName.
			String strPath = path.substring(0, path.length()- ("/" + fileName).length());
			loaclPathList = new String[] { strPath };
		}
		return loaclPathList;
	}

	/**
	 * Asks for one page of up to 20 entries starting at startIndex. The base paths travel on the
	 * request so onSpecifiedDirAllFileGeted can hand them to loadDownDir.
	 */
	private void startSendGetFilesRequest(String filePath,String[] startDirPath, int startIndex) {
		GetSpecifiedDirAllFileRequest mGetSpecifiedDirAllFileRequest = new GetSpecifiedDirAllFileRequest(
				this);
		mGetSpecifiedDirAllFileRequest.reqTargetDir = filePath;
		mGetSpecifiedDirAllFileRequest.startDirPath = startDirPath;
		mGetSpecifiedDirAllFileRequest.reqStartIndex = startIndex;
		mGetSpecifiedDirAllFileRequest.reqCount = 20;
		if (this.instance != null) {
			this.mRequestBase = mGetSpecifiedDirAllFileRequest;
			this.instance.sendRequest(mGetSpecifiedDirAllFileRequest);
		}
	}

	private void addDownTask(FileInfo fileInfo, String path) {
		NetUtils.getServiceUUID();
		String target;
		// Without a relative path, the file goes directly under LiveStorage/download by its name;
		// otherwise the relative path, already starting with "/", is appended to keep the folder
		// structure.
		if (path == null) {
			target = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/LiveStorage/download/" + fileInfo.fileName;
		} else {
			target = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/LiveStorage/download" + path;
		}
		String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/LiveStorage/download";
		// Names or relative paths containing ".." or similar could resolve outside the download
		// folder; those entries are logged and not queued.
		if (!isInsideDir(downloadDir, target)) {
			LogUtil.e(LOG_TAG, "Download target is outside download dir: " + target);
			return;
		}
		try {
			// A DbException from the manager is only logged, so a file that could not be queued
			// gives no user-facing error.
			mManager.addNewDownload(fileInfo.filePath, fileInfo.fileName,
					target, fileInfo.size, true, fileInfo.thumbnailUrl, null);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
	 * target must lie strictly below baseDir: the folder itself fails, and any IOException while
	 * resolving also gives false.
	 */
	private static boolean isInsideDir(String baseDir, String target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = new File(target).getCanonicalPath();
			// Adding the separator stops a sibling such as ".../download2/x" from passing as
			// inside ".../download".
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void doDelete(final ArrayList<FileInfo> selectedFileList) {
		LiveStorageAlertDialog dialog = new LiveStorageAlertDialog.Builder(
				mContext)
				.setTitle(R.string.dialog_deletefile_title)
				.setMessage(R.string.dialog_deletefile_message)
				.setPositiveButton(R.string.common_button_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Deletion starts only from the confirm button; the cancel
								// listener does nothing, and the dialog closes.
								startDelete(selectedFileList);
							}
						}).setNegativeButton(R.string.common_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * 删除文件
	 * 
	 * @param files
	 */
	public boolean startDelete(ArrayList<FileInfo> files) {
		boolean res = false;
		// Only a null list is refused. An empty list still shows the deleting toast and starts a
		// MultipleDeleteFilesRequest with count 0.
		if (files == null) {
			res = false;
		} else {
			List<String> reqFileUrlList = new ArrayList<String>();
			for (FileInfo fileInfo : files) {
				reqFileUrlList.add(fileInfo.filePath);
			}
			showToast(R.string.common_toast_deleting);
			// The combined result comes back through onMultipleRequestEnd in its
			// DeleteFilesRequest branch, because this helper is the listener.
			MultipleDeleteFilesRequest mMultipleDeleteFilesRequest = new MultipleDeleteFilesRequest(files.size(),reqFileUrlList, this);
			mMultipleDeleteFilesRequest.start();
			res = true;
		}
		return res;
	}

	/**
	 * Sends one delete for a batch of paths with a timeout period of -1 and records its sequence
	 * id as pending (-1) in deleteTeamList; nothing is recorded when the application instance is
	 * missing.
	 */
	private void sendDeleteFilesRequest(String[] fileUrls) {
		if (fileUrls == null) {
			return;
		}
		String[] reqFileUrls = new String[fileUrls.length];
		for (int i = 0; i < fileUrls.length; i++) {
			reqFileUrls[i] = fileUrls[i];
		}
		LogUtil.d("delete", "----------------------------------------");
		for (int i = 0; i < reqFileUrls.length; i++) {
			LogUtil.d("delete", i + "reqFileUrls : " + reqFileUrls[i]);
		}
		LogUtil.d("delete", "----------------------------------------");

		DeleteFilesRequest mDeleteFilesRequest = new DeleteFilesRequest(this);
		mDeleteFilesRequest.setRequestTimeoutPeriod(-1L);
		mDeleteFilesRequest.reqFileUrlList = reqFileUrls;
		if (this.instance != null) {
			this.mRequestBase = mDeleteFilesRequest;
			this.instance.sendRequest(mDeleteFilesRequest);
			HashMap<Integer, Integer> deleteTeamMap = new HashMap<Integer, Integer>();
			deleteTeamMap.put(mDeleteFilesRequest.getSequenceId(), -1);
			deleteTeamList.add(deleteTeamMap);
		}
	}

	/** 将file复制到mCurFileNameList list中 */
	private void copyFileList(ArrayList<FileInfo> files) {
		synchronized (mCurFileNameList) {
			// The previous selection is replaced, not merged.
			mCurFileNameList.clear();

			for (FileInfo f : files) {
				mCurFileNameList.add(f);
			}
		}
	}

	/**
	 * A null file reports onDownLoadError at once without a dialog; otherwise a progress dialog
	 * stays open until LoadDownTemAsycTask finishes.
	 */
	public void loadDownTem(FileInfo file) {
		if (file == null) {
			if (mOperationListener != null) {
				mOperationListener.onDownLoadError();
			}
		} else {
			showProgress(mContext.getString(R.string.common_loading_data));
			LoadDownTemAsycTask mLoadDownTemAsycTask = new LoadDownTemAsycTask();
			mLoadDownTemAsycTask.execute(file);
		}
	}

	/**
	 * Downloads sourceUrl into fileLocalPath and returns true only when the whole stream was
	 * copied. Any listed exception is logged and gives false; a file created before the failure is
	 * left on disk.
	 */
	private boolean loadTem(String sourceUrl, String fileLocalPath,
			long lastEditTime) {
		boolean res = false;
		try {
			File targetFile = new File(fileLocalPath);
			// Parent folders and an empty target file are created first, so FileOutputStream can
			// open the path; if mkdirs fails, the later open throws and the method returns false.
			if (!targetFile.exists()) {
				File dir = targetFile.getParentFile();
				if (dir.exists() || dir.mkdirs()) {
					targetFile.createNewFile();
				}
			}
			String urlStr = NetUtils.getDownloadUrl(sourceUrl);
			LogUtil.d("glg", "downloadUrl : " + urlStr);
			/* 从服务器下载文件到sd卡指定的位置 */
			URL url = new URL(urlStr);
			HttpURLConnection cn = (HttpURLConnection) url.openConnection();
			try {
				// The client id, logged-in session and load token from the application are sent as
				// headers on every download.
				cn.addRequestProperty("x-Client-Id", LiveStorageApplication.getInstance().getClientId());
				cn.addRequestProperty("x-Client-Session", LiveStorageApplication.getInstance().getLoginedSession());
				cn.addRequestProperty("X-Client-Token", LiveStorageApplication.getInstance().getLoadToken());
				cn.setConnectTimeout(10 * 1000);
				BufferedInputStream bis = new BufferedInputStream(cn.getInputStream());
				try {
					FileOutputStream fs = new FileOutputStream(targetFile);
					try {
						byte[] buffer = new byte[1024 * 8];
						int line = 0;
						// Copies in 8 KB chunks until read returns a non-positive count; the
						// nested finally blocks close the file, the input stream and the
						// connection even when a write fails.
						while ((line = bis.read(buffer)) > 0) {
							synchronized (fs) {
								fs.write(buffer, 0, line);
							}
						}
					} finally {
						fs.close();
					}
				} finally {
					bis.close();
				}
				res = true;
			} finally {
				cn.disconnect();
			}
		} catch (MalformedURLException e) {
			LogUtil.e(LOG_TAG, "Download is  failure\n" + e.toString());
			res = false;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			LogUtil.e(LOG_TAG, "URL is not exist\n" + e.toString());
			res = false;
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.e(LOG_TAG, "IO is exception\n" + e.toString());
			res = false;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			LogUtil.e(LOG_TAG, e.toString());
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Error code -4 selects the timeout toast and every other code the interrupted-network
		// toast. The outcome listener is not called here, and the progress dialog stays open.
		if (request.errorCode == -4) {
			showToast(R.string.common_error_network_timeout);
		} else {
			showToast(R.string.common_error_network_interrupt);
		}
	}

	/**
	 * 删除文件的回调
	 */
	@Override
	public void onDeleteFilesRequestSuccess(DeleteFilesRequest request) {
		LogUtil.d("guo", "DeleteFilesRequestSuccess " + request.repResult);
		// Both bounds start at 0. Only maps holding this request's sequence id contribute, and any
		// non-zero stored result moves one bound away from 0. If no map holds the id, both stay 0
		// and the success branch runs.
		int minValue = 0;
		int maxValue = 0;
		for (HashMap<Integer, Integer> deleteTeamMap : deleteTeamList) {
			if (deleteTeamMap.containsKey(request.getSequenceId())) {
				deleteTeamMap.put(request.getSequenceId(), request.repResult);
				for (Map.Entry<Integer, Integer> entry : deleteTeamMap
						.entrySet()) {
					if (entry.getValue() < minValue) {
						minValue = entry.getValue();
					}
					if (entry.getValue() > maxValue) {
						maxValue = entry.getValue();
					}
				}
			}
		}
		if (maxValue == 0 && minValue == 0) {
			showToast(R.string.common_toast_deleted);
			if (mOperationListener != null)
				mOperationListener.onRequestFinish(request);
		} else {
			showToast(R.string.common_toast_delete_fail);
			if (mOperationListener != null) {
				mOperationListener.onRequestError(request);
			}
		}
	}

	@Override
	public void onReNameFileSuccess(ReNameFileRequest request) {
		if (request.repResult == 0) {
			LogUtil.d(LOG_TAG, "ReNameFileRequest ok");
			showToast(R.string.common_toast_renamed);
			if (mOperationListener != null) {
				mOperationListener.onRequestFinish(request);
			}
		} else {
			// Result -13 has its own path-length toast; every other non-zero result gets the
			// generic rename-failure toast.
			if (request.repResult == -13) {
				showToast(R.string.common_toast_target_path_over_length_alert);
			} else {
				showToast(R.string.common_toast_rename_fail);
			}
			if (mOperationListener != null) {
				mOperationListener.onRequestError(request);
			}
		}
	}

	@Override
	public void onCopyOrMoveFilesRequestSuccess(CopyOrMoveFilesRequest request) {
		// The dialog closes before result handling, so mRequestBase is already null when the
		// listener runs.
		dismiss();
		int maxValue = 0;
		int minValue = 0;
		int errorCode = 0;
		for (HashMap<Integer, Integer> copyOrMoveTeamMap : copyOrMoveTeamList) {
			if (copyOrMoveTeamMap.containsKey(request.getSequenceId())) {
				copyOrMoveTeamMap.put(request.getSequenceId(),
						request.repResult);
				for (Map.Entry<Integer, Integer> entry : copyOrMoveTeamMap
						.entrySet()) {
					if (entry.getValue() < minValue) {
						minValue = entry.getValue();
					}
					if (entry.getValue() > maxValue) {
						maxValue = entry.getValue();
					}
					// -10 is remembered separately from the bounds so the failure branch can add
					// the disk-space dialog on top of the failure toast.
					if (entry.getValue() == -10) {
						errorCode = -10;
					}
				}
			}
		}
		if (minValue == 0 && maxValue == 0) {
			if (request.reqOperationType == 0) {
				showToast(R.string.common_toast_pasted);
			} else {
				showToast(R.string.common_toast_moved);
			}
			if (mOperationListener != null) {
				mOperationListener.onRequestFinish(request);
			}
		} else {
			// reqOperationType 0 uses the paste texts and every other value the move texts,
			// matching doCopyOrMove's convention.
			if (request.reqOperationType == 0) {
				showToast(R.string.common_toast_paste_fail);
				if(errorCode == -10){
					new LiveStorageAlertDialog.Builder(mContext).setMessage(R.string.dialog_message_copy_disk_space_alert).setTitle(R.string.dialog_error_title)
					.setPositiveButton(R.string.common_button_confirm, null).create().show();
				}
			} else {
				showToast(R.string.common_toast_move_fail);
				if(errorCode == -10){
					new LiveStorageAlertDialog.Builder(mContext).setMessage(R.string.dialog_message_move_disk_space_alert).setTitle(R.string.dialog_error_title)
					.setPositiveButton(R.string.common_button_confirm, null).create().show();
				}
			}
			if (mOperationListener != null) {
				mOperationListener.onRequestError(request);
			}
		}
	}

	@Override
	public void onNewCreateDirRequestSuccess(NewCreateDirRequest request) {
		dismiss();
		if (request.repResult == 0) {
			showToast(R.string.common_toast_added_createfoder);
			if (mOperationListener != null) {
				mOperationListener.onRequestFinish(request);
			}
		} else {
			// Same result-code rule as rename: -13 gives the path-length toast and any other
			// non-zero code the create-folder failure toast.
			if (request.repResult == -13) {
				showToast(R.string.common_toast_target_path_over_length_alert);
			} else {
				showToast(R.string.common_toast_add_createfoder_fail);
			}
			LogUtil.d(LOG_TAG, "NewCreateDirRequest fail");
			if (mOperationListener != null) {
				mOperationListener.onRequestError(request);
			}
		}
	}

	@Override
	public void onSpecifiedDirAllFileGeted(GetSpecifiedDirAllFileRequest request) {
		if (request.repResult == 0) {
			List<FileInfo> repFileInfoList = request.repFileInfoList;
			// Paging stops at the first empty page. Example: a folder with 45 entries is requested
			// at indexes 0, 20, 40 and 60, and the empty reply at 60 ends it. The next page is
			// asked for before the current one is queued.
			if (repFileInfoList.size() > 0) {
				startSendGetFilesRequest(request.reqTargetDir, request.startDirPath, request.reqStartIndex+20);
			}
			for (FileInfo info : repFileInfoList) {
				LogUtil.d(LOG_TAG, info.toString());
			}
			loadDownDir(repFileInfoList, request.startDirPath);
		} else {
			// A failed page is only logged, so the remaining entries of that folder are not queued
			// and the user is not told.
			LogUtil.d("glg", "GetSpecifiedDirAllFileRequest error");
		}
	}

	@Override
	public void onMultipleRequestProgress(double progress, RequestBase obj) {
		LogUtil.d("glg","onMultipleRequestProgress");
	}

	@Override
	public void onMultipleRequestEnd(boolean success, RequestBase obj) {
		LogUtil.d("glg","onMultipleRequestEnd");
		// Success needs both the success flag and a zero repResult on the returned request;
		// anything else counts as failure.
		if(obj instanceof DeleteFilesRequest){
			if(success && ((DeleteFilesRequest) obj).repResult == 0){
				showToast(R.string.common_toast_deleted);
				if (mOperationListener != null)
					mOperationListener.onRequestFinish(obj);
			}else{
				showToast(R.string.common_toast_delete_fail);
				LogUtil.d("gang","repResult:"+((DeleteFilesRequest) obj) .repResult);
				if (mOperationListener != null) {
					mOperationListener.onRequestError(obj);
				}
			}
		}else if(obj instanceof CopyOrMoveFilesRequest){
			if(((CopyOrMoveFilesRequest) obj) .repResult == 0 && success){
				if (((CopyOrMoveFilesRequest) obj).reqOperationType == 0) {
					showToast(R.string.common_toast_pasted);
				} else {
					showToast(R.string.common_toast_moved);
				}
				if (mOperationListener != null) {
					mOperationListener.onRequestFinish(obj);
				}
			}else{
				if (((CopyOrMoveFilesRequest) obj).reqOperationType == 0) {
					LogUtil.d("gang","repResult:"+((CopyOrMoveFilesRequest) obj) .repResult);
					// Copy failures: -10 shows the disk-space dialog, -13 the path-length toast,
					// and any other code the paste-failure toast; only one of the three appears.
					if (((CopyOrMoveFilesRequest) obj).repResult == -10) {
						new LiveStorageAlertDialog.Builder(mContext).setMessage(R.string.dialog_message_copy_disk_space_alert).setTitle(R.string.dialog_error_title)
						.setPositiveButton(R.string.common_button_confirm, null).create().show();
					}else if(((CopyOrMoveFilesRequest) obj) .repResult == -13){
						showToast(R.string.common_toast_target_path_over_length_alert);
					}else{
						showToast(R.string.common_toast_paste_fail);
					}
				} else {
					LogUtil.d("gang","repResult:"+((CopyOrMoveFilesRequest) obj) .repResult);
					// Move failures use the same three-way split as copy, with the move-specific
					// dialog and toast.
					if (((CopyOrMoveFilesRequest) obj).repResult == -10) {
						new LiveStorageAlertDialog.Builder(mContext).setMessage(R.string.dialog_message_move_disk_space_alert).setTitle(R.string.dialog_error_title)
						.setPositiveButton(R.string.common_button_confirm, null).create().show();
					}else if(((CopyOrMoveFilesRequest) obj) .repResult == -13){
						showToast(R.string.common_toast_target_path_over_length_alert);
					}else{
						showToast(R.string.common_toast_move_fail);
					}
				}
				if (mOperationListener != null) {
					mOperationListener.onRequestError(obj);
				}
			}
		}
	}

	/**
	 * Downloads one server file into the per-service cache folder, off the UI thread, and reports
	 * it on the UI thread.
	 */
	class LoadDownTemAsycTask extends AsyncTask<FileInfo, Integer, FileInfo> {
		@Override
		protected FileInfo doInBackground(FileInfo... params) {
			String sourceUrl = params[0].filePath;
			String sourceName = params[0].fileName;
			long lastEditTime = params[0].uploadTime;
			String filepath = params[0].filePath;
			// Missing path or name gives null, which onPostExecute reports as onDownLoadError.
			if (sourceUrl == null || sourceName == null || filepath == null)
				return null;
			String serviceUUID = NetUtils.getServiceUUID();
			String stringMD5 = MD5Utils.stringMD5(filepath);
			// Cache layout is LiveStorage/cache/<serviceUUID>/<MD5 of server path>/<fileName>. The
			// MD5 level is left out when stringMD5 returns null, so different server paths can
			// share one folder.
			String fileLocalDir = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/LiveStorage/cache/" + serviceUUID + "/"
							+ ((stringMD5!= null)?stringMD5+"/":"");
			String fileLocalPath = fileLocalDir + params[0].fileName;
			// A file name that resolves outside its cache folder is refused and reported as a
			// download error.
			if (!isInsideDir(fileLocalDir, fileLocalPath)) {
				LogUtil.e(LOG_TAG, "Cache target is outside cache dir: " + fileLocalPath);
				return null;
			}
			boolean loadTem = loadTem(sourceUrl, fileLocalPath, lastEditTime);
			if (loadTem) {
				// After a successful download the file is passed to MediaUtils.visitFile with the
				// context before the result goes back to the UI thread.
				MediaUtils.visitFile(mContext, params[0]);
				LogUtil.d("glg", "loadTem : " + loadTem);
				return params[0];
			} else {
				return null;
			}

		}


		@Override
		protected void onPostExecute(FileInfo result) {
			if (mOperationListener != null) {
				if (result != null) {
					// The local path is rebuilt with the same formula as doInBackground, so both
					// places must change together or the listener gets a path that was never
					// written.
					String serviceUUID = NetUtils.getServiceUUID();
					String stringMD5 = MD5Utils.stringMD5(result.filePath);
					String fileLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/LiveStorage/cache/" + serviceUUID + "/"
									+ ((stringMD5 != null)?stringMD5+"/":"") + result.fileName;
					mOperationListener.onDownLoadFinish(result, fileLocalPath);
				} else {
					mOperationListener.onDownLoadError();
				}
				// The progress dialog is closed only inside the listener branch, after the
				// listener has been told the outcome.
				dismiss();
			}
			super.onPostExecute(result);
		}

	}
}
