/*
 * Hosts the manual-upload file picker. onCreate reads a tab index, and optionally an upload mode
 * and path, from the intent; initData then puts the fragment for that category into a single
 * container. SHOW_MODE records which view is showing, so the back button and the title spinner can
 * return from a picture folder or a storage directory to its parent list. A listener registered
 * through setCheckedAllListener receives select-all toggles, directory jumps from the spinner and
 * upload-button enable state. uploadFiles computes the target paths and the total size, then asks
 * the server for free space; the success callback queues an upload task only when more than 100 MB
 * would remain.
 */
package com.lenovo.livestorage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.SpinnerAdapter;
import com.lenovo.livestorage.bean.FileRootInfo;
import com.lenovo.livestorage.bean.LocalTaskInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.db.dao.UploadTaskDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.fragment.SelectUploadDocumentFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadFileDetailFragment;
import com.lenovo.livestorage.fragment.SelectUploadFileRootFragment;
import com.lenovo.livestorage.fragment.SelectUploadMusicFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadPictureDirectorysFragment;
import com.lenovo.livestorage.fragment.SelectUploadPictureFilesFragment;
import com.lenovo.livestorage.fragment.SelectUploadVideoFilesFragment;
import com.lenovo.livestorage.load.UploadManager;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.request.GetServerDiskFreeSpaceRequest;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手动上传界面
 * （文件获取）
 */
public class SelectUploadActivity extends BaseActivity
		implements GetServerDiskFreeSpaceRequest.GetServerDiskFreeSpaceRequestListener {

	private static final String TAG = "TAG";

	/** 手动上传Tab显示KEY */
	public static final String TAB_INDEX_KEY = "tabIndex";
	/** 照片 SelectPictureDirectorysFragment */
	public static final int TAB_INDEX_PHOTO = 0;
	/** 照片详细 SelectPictureFilesFragment */
	public static final int TAB_INDEX_PHOTO_DETAIL = 1;
	/** 音乐 SelectMusicFilesFragment */
	public static final int TAB_INDEX_MUSIC = 16;
	/** 视频 SelectVideoFilesFragment */
	public static final int TAB_INDEX_VIDEO = 32;
	/** 文档 SelectDocumentFilesFragment */
	public static final int TAB_INDEX_DOCUMENT = 48;
	/** 其它 SelectFileFragment */
	public static final int TAB_INDEX_OTHER_FILES = 64;

	/** 其它文件的目录详情 */
	public static final int TAB_INDEX_OTHER_FILES_DIRECTORY = 65;

	/**
	 * 上传方式 【相机自动上传】
	 */
	public static final int UPLOAD_MODE_AUTO = 1;
	/**
	 * 上传方式 【手动上传】
	 */
	public static final int UPLOAD_MODE_OTHER = 2;

	/**
	 * 上传方式KEY
	 */
	public static final String UPLOAD_MODE_KEY = "uploadMode";

	/**
	 * 上传路径KEY
	 */
	public static final String UPLOAD_PATH_KEY = "uploadPath";

	/**
	 * Defaults to auto mode and changes only when the intent carries both UPLOAD_MODE_KEY and
	 * UPLOAD_PATH_KEY. A launch from SelectTypeActivity, which sends only the tab index, therefore
	 * uploads under the client's auto-backup directory.
	 */
	private int UPLOAD_MODE = UPLOAD_MODE_AUTO;
	/**
	 * Destination folder used in manual mode; uploadFiles puts it in place of each file's
	 * selectPath prefix.
	 */
	private String UPLOAD_PATH = "";

	// 选择文件总大小
	private long selectToatlSize = 0;
	
	// 任务类型
	private int taskType = 0;
	
	private ImageView cancel;

	private TextView title;
	private Spinner spinner;
	private CheckBox checkedAll;

	/**
	 * Holds one of the TAB_INDEX_ values. TAB_INDEX_PHOTO_DETAIL (1) and
	 * TAB_INDEX_OTHER_FILES_DIRECTORY (65) mark drill-down views whose parents are TAB_INDEX_PHOTO
	 * and TAB_INDEX_OTHER_FILES.
	 */
	private int SHOW_MODE;

	/**
	 * Set by setCheckedAllListener and null-checked at every use, because no listener may be
	 * registered yet.
	 */
	private OnCheckedAllChangeListener listener;

	/**
	 * Kept in a field so the progress dialog's dismiss listener can unregister this request from
	 * the application's response listeners.
	 */
	private GetServerDiskFreeSpaceRequest request;
	
	/**
	 * Captured in uploadFiles and handed to UploadManager only after the free-space response
	 * reports enough room.
	 */
	private List<SelectUploadFileInfo> selectUploadFileInfos; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_upload_activity);
		Intent intent = getIntent();
		// A missing intent, missing extras or missing tab index ends the activity before any view
		// is set up.
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null && data.containsKey(TAB_INDEX_KEY)) {
				// Mode and path are taken only as a pair; if either key is absent, both keep their
				// defaults.
				if (data.containsKey(UPLOAD_MODE_KEY) && data.containsKey(UPLOAD_PATH_KEY)) {
					UPLOAD_MODE = data.getInt(UPLOAD_MODE_KEY);
					UPLOAD_PATH = data.getString(UPLOAD_PATH_KEY);
				}
				// An index that initData does not handle, such as 1 or 65 passed directly, leaves
				// the fragment container empty.
				SHOW_MODE = data.getInt(TAB_INDEX_KEY);
			} else {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
		
		init();
		request = null;
		
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化UI
		cancel = (ImageView) findViewById(R.id.common_back_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from a drill-down view rebuilds its parent list instead of closing; from
				// any top-level view it finishes the activity.
				if (SHOW_MODE == TAB_INDEX_PHOTO_DETAIL) {
					SHOW_MODE = TAB_INDEX_PHOTO;
					initPictureView();
				} else if (SHOW_MODE == TAB_INDEX_OTHER_FILES_DIRECTORY) {
					SHOW_MODE = TAB_INDEX_OTHER_FILES;
					initOtherFilesView();
				} else {
					finish();
				}

			}
		});
		title = (TextView) findViewById(R.id.common_title);
		spinner = (Spinner) findViewById(R.id.title_spinner);
		checkedAll = (CheckBox) findViewById(R.id.cb_title_file_select);

		// An OnClickListener fires only on user taps, not on the setChecked calls in
		// clearCheckedAll, so resetting the box never notifies the listener.
		checkedAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = checkedAll.isChecked();
				LogUtil.d(TAG, "checkedAll.onClick()..." + isChecked);
				if (listener != null) {
					listener.onCheckedChange(isChecked);
				}
			}
		});

		// Hides the title-bar search, upload and clear-log controls, which this screen does not
		// use.
		goneOtherView();

		// 初始化数据
		initData();
	}

	private void goneOtherView() {
		cancel.setImageResource(R.drawable.btn_title_back);
		findViewById(R.id.title_search_btn).setVisibility(View.GONE);
		findViewById(R.id.title_upload_btn).setVisibility(View.GONE);
		findViewById(R.id.tv_clear_log).setVisibility(View.GONE);
	}

	private void initData() {
		switch (SHOW_MODE) {
		case TAB_INDEX_PHOTO: { // 图片
			initPictureView();
			break;
		}
		case TAB_INDEX_MUSIC: { // 音乐
			initMusicView();
			break;
		}
		case TAB_INDEX_VIDEO: { // 视频
			initVideoView();
			break;
		}
		case TAB_INDEX_DOCUMENT: { // 文档
			initDocumentView();
			break;
		}
		case TAB_INDEX_OTHER_FILES: { // 其他
			initOtherFilesView();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 设置图片目录UI
	 */
	private void initPictureView() {
		setTitleText(getString(R.string.uploadpage_title_picture));
		spinner.setVisibility(View.GONE);
		// Each top-level view unchecks the select-all box. It hides the box for the picture-folder
		// and storage-root lists, and shows it for the flat music, video and document lists.
		clearCheckedAll(false);
		showCheckedAll(false);
		SelectUploadPictureDirectorysFragment fragment = new SelectUploadPictureDirectorysFragment();
		// replace swaps out whatever fragment is in the container, so moving back and forth never
		// stacks fragments; no transaction is added to the back stack.
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 设置音乐目录UI
	 */
	private void initMusicView() {
		setTitleText(getString(R.string.uploadpage_title_music));
		spinner.setVisibility(View.GONE);
		clearCheckedAll(false);
		showCheckedAll(true);
		SelectUploadMusicFilesFragment fragment = new SelectUploadMusicFilesFragment();
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 设置视频目录UI
	 */
	private void initVideoView() {
		setTitleText(getString(R.string.uploadpage_title_video));
		spinner.setVisibility(View.GONE);
		clearCheckedAll(false);
		showCheckedAll(true);
		SelectUploadVideoFilesFragment fragment = new SelectUploadVideoFilesFragment();
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 设置文档目录UI
	 */
	private void initDocumentView() {
		setTitleText(getString(R.string.uploadpage_title_document));
		spinner.setVisibility(View.GONE);
		clearCheckedAll(false);
		showCheckedAll(true);
		SelectUploadDocumentFilesFragment fragment = new SelectUploadDocumentFilesFragment();
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 设置其他目录UI(手动上传)
	 */
	private void initOtherFilesView() {
		setTitleText(getString(R.string.uploadpage_title_other));
		spinner.setVisibility(View.GONE);
		clearCheckedAll(false);
		showCheckedAll(false);
		SelectUploadFileRootFragment fragment = new SelectUploadFileRootFragment();
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 显示图片详情
	 * 
	 * @param dircetoryName
	 *            目录名
	 */
	public void showPictureThumbnails(String dircetoryName) {
		// The spinner stands in for the title as a breadcrumb: item 0 is the picture category and
		// item 1 is the open folder.
		title.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);

		String pictureTitle = getString(R.string.uploadpage_title_picture);
		SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(this, R.layout.common_title_spinner_item,
				new String[] { pictureTitle, dircetoryName });
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Only a choice of item 0 navigates; the listener ignores every other position, including
		// this preselected one.
		spinner.setSelection(1);// 默认目录为选中状态
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				if (postion == 0) {
					SHOW_MODE = TAB_INDEX_PHOTO;
					initPictureView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		clearCheckedAll(false);
		showCheckedAll(true);
		// Set after the UI is built so that the back button returns to the picture folder list.
		SHOW_MODE = TAB_INDEX_PHOTO_DETAIL;

		SelectUploadPictureFilesFragment fragment = new SelectUploadPictureFilesFragment();
		Bundle data = new Bundle();
		// The folder name reaches the fragment under the key "parentName".
		data.putString("parentName", dircetoryName);
		fragment.setArguments(data);
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 显示内置存储器和外置SDCard（手动上传）
	 * 
	 * @param fileRoot
	 *            内置存储器和SDCard
	 */
	public void showFileRoot(FileRootInfo fileRoot) {
		title.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);

		String fileRootTitle = getString(R.string.uploadpage_title_other);
		// Any root name other than "/MEM" or "/SD" is shown as internal storage.
		String fileRootName = getString(R.string.uploadpage_other_internalstorage);
		if ("/MEM".equals(fileRoot.getName())) {
			fileRootName = getString(R.string.uploadpage_other_internalstorage);
		} else if ("/SD".equals(fileRoot.getName())) {
			fileRootName = getString(R.string.uploadpage_other_sdcard);
		}
		SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(this, R.layout.common_title_spinner_item,
				new String[] { fileRootTitle, fileRootName });
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setSelection(1);// 默认目录为选中状态
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				if (postion == 0) {
					SHOW_MODE = TAB_INDEX_OTHER_FILES;
					initOtherFilesView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		clearCheckedAll(false);
		showCheckedAll(true);
		// From this state, the back button and spinner item 0 both return to the storage-root
		// list.
		SHOW_MODE = TAB_INDEX_OTHER_FILES_DIRECTORY;

		SelectUploadFileDetailFragment fragment = new SelectUploadFileDetailFragment();
		Bundle data = new Bundle();
		data.putString("fileroot", fileRoot.getFile().getAbsolutePath());
		data.putString("filename", fileRootName);
		fragment.setArguments(data);
		getFragmentManager().beginTransaction().replace(R.id.upload_select_directorys, fragment).commit();
	}

	/**
	 * 设置Title
	 * 
	 * @param text
	 *            要显示的Title
	 */
	private void setTitleText(String text) {
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	/**
	 * （手动上传）按当前目录设置标题下拉列表
	 * 
	 * @param mRootPeth
	 *            内置存储器和外置SDCard的根目录
	 * @param fileRootName
	 *            内置存储器（0）和外置SDCard（1）分别的名字
	 * @param file
	 *            当前需要展示的文件目录名
	 */
	public void setSpinner(String mRootPeth, String fileRootName, String file) {
		// Builds a breadcrumb spinner from the category title down to the current directory.
		// Example: mRootPeth "/storage/x" and file "/storage/x/a/b" give infos [root, a, b],
		// fileNames [title, rootName, "a", "b"], and selection 3.
		clearCheckedAll(false);
		showCheckedAll(true);
		final List<FileRootInfo> infos = new ArrayList<FileRootInfo>();
		getNames(mRootPeth, fileRootName, new File(file), infos);

		spinner.setVisibility(View.VISIBLE);

		String[] fileNames = new String[infos.size() + 1];
		String fileRootTitle = getString(R.string.uploadpage_title_other);
		fileNames[0] = fileRootTitle;
		for (int i = 0; i < infos.size(); i++) {
			fileNames[i + 1] = infos.get(i).getName();
		}

		SpinnerAdapter<String> adapter = new SpinnerAdapter<String>(this, R.layout.common_title_spinner_item, fileNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setSelection(fileNames.length - 1);// 默认目录为选中状态
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				if (postion == 0) { // 【手动上传】界面
					SHOW_MODE = TAB_INDEX_OTHER_FILES;
					initOtherFilesView();
				} else if (postion == infos.size()) { // 当前文件目录
					return;
				} else {
					if (listener != null) {
						// Spinner position p maps to infos[p - 1], because position 0 is the
						// category title. In the example, position 2 sends "/storage/x/a".
						listener.onDircetoryCheckListener(infos.get(postion - 1).getFile().getAbsolutePath());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * 从当前目录开始自底向上直到内置存储器（或SDCard）的根目录，获得路径上的各级目录
	 * 
	 * @param mRootPeth
	 *            内置存储器和外置SDCard的根目录
	 * @param fileRootName
	 *            内置存储器（0）和外置SDCard（1）分别的名字
	 * @param file
	 *            当前文件或目录
	 * @param infos
	 *            FileRootInfo类
	 */
	private void getNames(String mRootPeth, String fileRootName, File file, List<FileRootInfo> infos) {
		// Walks up with getParentFile, inserting each level at index 0, so the list ends root
		// first. Precondition: file must be mRootPeth or lie beneath it, and mRootPeth must be
		// spelled exactly as File.getAbsolutePath returns it, because recursion stops only on that
		// string match.
		if (mRootPeth.equals(file.getAbsolutePath())) {
			File f = new File(mRootPeth);
			// The root entry carries the display name, such as the SD card label, instead of its
			// directory name.
			FileRootInfo info = new FileRootInfo(fileRootName, f, false);
			infos.add(0, info);
		} else {
			String name = file.getName();
			FileRootInfo newInfo = new FileRootInfo(name, file, false);
			infos.add(0, newInfo);
			File parent = file.getParentFile();
			getNames(mRootPeth, fileRootName, parent, infos);
		}
	}

	/**
	 * 上传选中文件
	 * 
	 * @param fileInfos
	 *            选中文件列表
	 */
	public void uploadFiles(List<SelectUploadFileInfo> fileInfos) {
		// 设置显示等待
		showProgress(true);
		// The upload button stays disabled while the request is pending. It is re-enabled in both
		// callbacks and in the missing-clientInfo path below.
		if (listener != null) {
			listener.setUploadButtonEnabled(false);
		}

		// 获取服务器剩余空间请求
		request = new GetServerDiskFreeSpaceRequest(this);

		// 选择文件总大小
		selectToatlSize = 0;
		// 选择文件的上传路径
		String dir = "";
		// Both modes set taskType to 2; only the path computation differs.
		if (UPLOAD_MODE == UPLOAD_MODE_AUTO) { // 相机自动上传
			taskType = 2;

			ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();
			if (clientInfo == null) {
				LogUtil.e(TAG, "uploadFiles()...clientInfo = null");
				showProgress(false);
				if (listener != null) {
					listener.setUploadButtonEnabled(true);
				}
				ToastUtils.showErrorDialog(this);
				return;
			} else {
				LogUtil.i(TAG, "uploadFiles()...clientInfo = " + clientInfo);
			}

			String clientAutoBackupDir = clientInfo.clientAutoBackupDir;

			dir = clientAutoBackupDir;

			// 未识别的文件类型沿用上一个文件的子目录
			String subDir = "";

			for (SelectUploadFileInfo fileInfo : fileInfos) {
				int fileType = fileInfo.fileInfo.fileType;
				switch (fileType) {
				case 0: // 照片
					subDir = "Pictures";
					break;
				case 1: // 音乐
					subDir = "Music";
					break;
				case 2: // 视频
					subDir = "Videos";
					break;
				case 3: // 文档
					subDir = "Documents";
					break;
				case 6: // other
					subDir = "Others";
					break;
				default:
					break;
				}

				// Example: clientAutoBackupDir "/B" and fileType 2 give selectPath "/B/Videos".
				fileInfo.selectPath = clientAutoBackupDir + "/" + subDir;
				selectToatlSize += fileInfo.fileInfo.size;

			}

			// Only the last file's subDir is sent as the analytics "selecttype" value.
			if(SharedPreferUtils.isDateAcquisition(this)){ 
				ParamMap paramMap = new ParamMap();
				paramMap.put(1, "selecttype", subDir);
				AnalyticsTracker.getInstance().trackEvent("android",
						"manual_upload", 
						"manual_upload",
						1,
						paramMap); 
			}
		} else {// 手动上传

			taskType = 2;
			dir = UPLOAD_PATH;
			for (SelectUploadFileInfo fileInfo : fileInfos) {
				String absolutePath = fileInfo.absolutePath;
				String selectPath = fileInfo.selectPath;
				// Example: absolutePath "/sdcard/DCIM/a/x.jpg", selectPath "/sdcard/DCIM" and
				// UPLOAD_PATH "/Share" give savePath "/Share/a/x.jpg". Its parent, "/Share/a",
				// becomes the new selectPath, which keeps subfolders under the destination.
				String savePath = absolutePath.replace(selectPath, UPLOAD_PATH);
				LogUtil.d("SelectUploadActivity", "absolutePath = " + absolutePath + " selectPath = " + selectPath
						+ " UPLOAD_PATH = " + UPLOAD_PATH + " filePath = " + savePath);
				File f = new File(savePath);
				fileInfo.selectPath = f.getParent();

				selectToatlSize += fileInfo.fileInfo.size;
			}

		}
		// The free space is checked at the backup root in auto mode and at UPLOAD_PATH in manual
		// mode.
		request.reqPath = dir;
		//设置选中的文件
		selectUploadFileInfos = fileInfos;
		// Once the wait dialog is dismissed, the application no longer delivers this request's
		// response to a listener.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				LiveStorageApplication.getInstance().removeResponseListener(request);
			}
		});
		
		// 发送剩余空间请求
		sendRequest(request);

		LogUtil.d(TAG, "SelectUploadActivity.getServerDiskFreeSpaceRequest... dir is "
				+ dir);
	}

	@Override
	public void onRequestError(RequestBase request) {

		// 隐藏等待对话框
		showProgress(false);

		if (listener != null) {
			listener.setUploadButtonEnabled(true);
		}

		LogUtil.e(TAG, "SelectUploadActivity.getServerDiskFreeSpace ERROR..." + request.errorCode + "//"
				+ request.errorString);
		// Code -1 shows the connection-error toast and -4 the timeout toast; any other code shows
		// the generic error dialog.
		if (request.errorCode == -1) {
			ToastUtils.showConnectErrorToast(this);
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(this);
		} else {
			ToastUtils.showErrorDialog(this);
		}
	}

	@Override
	public void getServerDiskFreeSpaceSuccess(GetServerDiskFreeSpaceRequest request) {

		LogUtil.i(TAG, "SelectUploadActivity.getServerDiskFreeSpace Success..." + request.repResult);

		// 隐藏等待对话框
		showProgress(false);

		if (listener != null) {
			listener.setUploadButtonEnabled(true);
		}

		switch (request.repResult) {
		case 0: { // 获取服务器剩余空间成功

			// The check requires free space minus the selected size to exceed 104857600 bytes (100
			// × 1024 × 1024). Example: 500 MB free with 450 MB selected leaves 50 MB, so the
			// low-space dialog appears and nothing is queued.
			LogUtil.i(TAG, "SelectUploadActivity.getServerDiskFreeSpace = " + request.repDiskFreeSpace);
			LogUtil.i(TAG, "SelectUploadActivity.selectFilesTotalSize = " + selectToatlSize);
			// 上传后须至少保留100MB剩余空间
			if ((request.repDiskFreeSpace - selectToatlSize) <= 104857600L) {
				// 剩余空间不足
				LogUtil.e(TAG, "SelectUploadActivity 剩余空间不足");
				showToastDialog();
			} else {
				//创建上传任务
				LocalTaskInfo localTaskInfo = UploadTaskDao.getInstance().createUploadTask(taskType);
				//添加上传任务
				LogUtil.e(TAG, "befor add");
				// The task record is created first and the selected files are queued against it.
				// The activity finishes only on this path; low space or an error keeps the user on
				// the selection screen.
				UploadManager.getInstance().addNewTask(localTaskInfo,selectUploadFileInfos);
				LogUtil.e(TAG, "affter add");
				
				 //显示Toast提示
				 ToastUtils.showLong(LiveStorageApplication.getInstance(),
				 R.string.common_toast_uploading);
				 finish();
				LogUtil.e(TAG, "befor finish");
			}

			break;
		}
		default: {
			LogUtil.e(TAG, "SelectUploadActivity.getServerDiskFreeSpace request = " + request.repResult);
			// A non-zero repResult counts as failure even though the request itself succeeded.
			ToastUtils.showErrorDialog(this);
			break;
		}
		}

	}

	/**
	 * 剩余空间不足 提示对话框
	 */
	private void showToastDialog() {

		LiveStorageAlertDialog mToastDialog = new LiveStorageAlertDialog.Builder(this).setTitle(R.string.dialog_toast_title)
				.setMessage(R.string.dialog_toast_message_upload)
				.setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		// Not cancelable, so only the confirm button closes the low-space dialog.
		mToastDialog.setCancelable(false);

		mToastDialog.show();
	}

	/**
	 * 全局选择开关（回调）
	 * 
	 */
	public interface OnCheckedAllChangeListener {
		/**
		 * 全选开关改变时 通知界面变化
		 * 
		 * @param isChecked
		 *            是否选中
		 */
		public void onCheckedChange(boolean isChecked);

		/**
		 * 选中目录
		 * 
		 * @param dirPath
		 *            选中目录
		 */
		public void onDircetoryCheckListener(String dirPath);

		/**
		 * 设置全局上传按钮 进入状态
		 * 
		 * @param isEnabled
		 *            ture为可用 false为不可用
		 */
		public void setUploadButtonEnabled(boolean isEnabled);

	}

	/**
	 * 设置开关（接口）
	 * 
	 * @param listener
	 *            每个界面实现该接口的方法
	 */
	public void setCheckedAllListener(OnCheckedAllChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 清空全选
	 * 
	 * @param checked
	 *            重置开关状态 true:全选 false:全不选
	 */
	public void clearCheckedAll(boolean checked) {
		// Because setChecked does not trigger the click listener set in init, the listener's
		// onCheckedChange is not called here.
		checkedAll.setChecked(checked);
	}

	/**
	 * 显示全选开关
	 * 
	 * @param isShow
	 *            显示或隐藏
	 */
	public void showCheckedAll(boolean isShow) {
		// GONE rather than INVISIBLE, so the hidden box takes up no space in the title bar.
		if (isShow) {
			checkedAll.setVisibility(View.VISIBLE);
		} else {
			checkedAll.setVisibility(View.GONE);
		}
	}
}
