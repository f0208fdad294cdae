/*
 * Shows two tabs of recent activity: recently visited files read from a local DAO on a worker
 * thread, and recently backed-up client devices fetched with a server request. onSelectTab starts
 * each load, and results reach the main-thread mHandler, which refreshes an adapter only if its
 * tab is still the current tab_type. A long press puts the current adapter, the bottom bar and the
 * title into a shared edit mode. The selection count there enables the bottom-bar actions, and
 * clears go through a confirm dialog and a worker thread that posts a reload message. Tapping a
 * visited file first requests its details; a reply of 1 drops the record, and 0 opens the file.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.RecentUploadAdapter;
import com.lenovo.livestorage.adapter.RecentVisitAdapter;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.dao.RecentUpLoadFileDao;
import com.lenovo.livestorage.db.dao.RecentVisitFileDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetRecentBackupDeviceListRequest;
import com.lenovo.livestorage.server.request.GetSpecifiedFileDetailedRequest;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.FileViewInteractionHub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends BaseTitleBarFragment  implements View.OnClickListener,
		AdapterView.OnItemClickListener ,GetRecentBackupDeviceListRequest.GetRecentBackupDeviceListRequestListener,AdapterView.OnItemLongClickListener,
		TitleManager.TitleMultiListener,GetSpecifiedFileDetailedRequest.GetSpecifiedFileDetailedRequestListener {
	public static String TAG = "RecentFragment";

	/**
	 * Tab codes chosen through the constructor; onResume reads them only to pick the first tab
	 * shown.
	 */
	public static final int SHOW_RECENT_VISIT_TAB = 0;
	public static final int SHOW_RECENT_UPLOAD_TAB = 1;

	/**
	 * Obtained in onCreateView before initView, because the upload adapter is built with it.
	 */
	private RecentUpLoadFileDao instance;
	/**
	 * Read only by onResume while tab_type is still null, so it picks only the first tab shown.
	 */
	private int showTab = SHOW_RECENT_VISIT_TAB;

	public RecentFragment() {
		showTab = SHOW_RECENT_VISIT_TAB;
	}
	/**
	 * When the system recreates a fragment it uses the no-argument constructor, so a tab passed
	 * here is not restored after recreation.
	 */
	public RecentFragment(int tab) {
		showTab = tab;
	}

	/**
	 * The backup-list request still in flight, kept so its response listener can be removed when
	 * switching to the visit tab or in onDestroy; a successful reply sets it to null.
	 */
	private RequestSessionBase mRequestSessionBase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public HomeActivity mHomeActivity;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a HomeActivity; any other activity makes this cast throw
		// ClassCastException.
		this.mHomeActivity = (HomeActivity) activity;
		mResources = getResources();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recent_fragment, container,
				false);
		
		instance = RecentUpLoadFileDao.getInstance(mHomeActivity);

		initView(rootView);
		initBottomBar(rootView);
		
		// Used only by onSpecifiedFileDetailedGeted to open a file the server has confirmed.
		mFileViewInteractionHub = new FileViewInteractionHub(getActivity());

		return rootView;
	}

	private void initBottomBar(View rootView) {
		mBottomBar = rootView.findViewById(R.id.bottomBar);
		menuClear = (TextView) mBottomBar.findViewById(R.id.menu_clear);
		menuOpen = (TextView) mBottomBar.findViewById(R.id.menu_open);

		menuClear.setText(getString(R.string.recentpage_delte_log) + "(0)");
		menuOpen.setText(R.string.recentpage_open_file_directory);
		menuOpen.setOnClickListener(this);
		menuClear.setOnClickListener(this);
	}

	/**
	 * Counts the selection of the current tab's adapter. Zero disables both actions, one enables
	 * both, and more than one enables only clear, because open acts on a single entry. Example: 3
	 * selected gives the label suffix "(3)" with open disabled. If tab_type is still null the
	 * count stays 0.
	 */
	public void updateBottombar() {
		menuClear.setText(getString(R.string.recentpage_delte_log) + "(0)");
		int mSelectCount = 0;
		if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
			mSelectCount = recentUploadAdapter.getSelectedSet().size();
		} else if (tab_type == TAB_TYPE.RECENT_VISIT) {
			mSelectCount = recentVisitAdapter.getSelectedSet().size();
		}
		if (mSelectCount == 0) {
			menuClear.setEnabled(false);
			menuOpen.setEnabled(false);
		} else if (mSelectCount == 1) {
			menuClear.setEnabled(true);
			menuOpen.setEnabled(true);
		} else if (mSelectCount > 1) {
			menuClear.setEnabled(true);
			menuOpen.setEnabled(false);
		}
		menuClear.setText(getString(R.string.recentpage_delte_log) + "("
				+ mSelectCount + ")");
	}

	private Button tabRecentVisit;
	private Button tabRecentUpload;
	private ListView lvRecentVisit;
	private ListView lvRecentUpload;
	private TextView mEmptyView;
	private View mEmptyLL;
	private RecentVisitAdapter recentVisitAdapter;
	private RecentUploadAdapter recentUploadAdapter;
	/**
	 * Both lists start empty and are replaced later by the loaded lists, which are passed to the
	 * adapters through refreshData.
	 */
	private List<RecentFileInfo> mRecentVisitFileInfos = null;
	private List<ClientInfo> mRecentUploadClientInfos = null;

	private void initView(View rootView) {
		tabRecentVisit = (Button) rootView.findViewById(R.id.recent_visit);
		tabRecentUpload = (Button) rootView.findViewById(R.id.recent_upload);
		lvRecentVisit = (ListView) rootView.findViewById(R.id.lv_recent_visit);
		lvRecentUpload = (ListView) rootView
				.findViewById(R.id.lv_recent_upload);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
		mEmptyLL = rootView.findViewById(R.id.empty_layout);
		mRecentUploadClientInfos = new ArrayList<ClientInfo>();
		recentUploadAdapter = new RecentUploadAdapter(mHomeActivity,
				mRecentUploadClientInfos,instance);
		lvRecentUpload.setAdapter(recentUploadAdapter);
		lvRecentUpload.setOnItemLongClickListener(this);
		lvRecentUpload.setOnItemClickListener(this);
		mRecentVisitFileInfos = new ArrayList<RecentFileInfo>();
		recentVisitAdapter = new RecentVisitAdapter(mHomeActivity,
				mRecentVisitFileInfos);
		lvRecentVisit.setAdapter(recentVisitAdapter);
		lvRecentVisit.setOnItemLongClickListener(this);
		lvRecentVisit.setOnItemClickListener(this);

		tabRecentVisit.setOnClickListener(this);
		tabRecentUpload.setOnClickListener(this);
	}

	/**
	 * On the first resume tab_type is null, so showTab picks the tab. Later resumes pass the
	 * current tab_type, which onSelectTab ignores because it is already set, so coming back does
	 * not reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (showTab == SHOW_RECENT_VISIT_TAB) {
			onSelectTab(tab_type == null ? TAB_TYPE.RECENT_VISIT : tab_type);
		} else {
			onSelectTab(tab_type == null ? TAB_TYPE.RECENT_UPLOAD : tab_type);			
		}
	}

	private static enum TAB_TYPE {
		RECENT_VISIT, RECENT_UPLOAD
	}

	/**
	 * Null until the first onSelectTab; the handler compares results against it so that data for a
	 * tab no longer shown is dropped.
	 */
	private TAB_TYPE tab_type = null;
	private Resources mResources;

	private void onSelectTab(TAB_TYPE type) {
		// Selecting the tab already shown does nothing, so it is neither reloaded nor re-styled.
		if (tab_type != type) {
			// Runs before tab_type is updated, so it ends edit mode on the tab being left.
			changeTabCancelEdit(type);

			tab_type = type;
			// Hidden until the new data decides whether the empty message applies.
			mEmptyLL.setVisibility(View.GONE);

			boolean isRecentVisit = type == TAB_TYPE.RECENT_VISIT;
			tabRecentVisit.setSelected(isRecentVisit);
			tabRecentUpload.setSelected(!isRecentVisit);
			lvRecentVisit.setVisibility(isRecentVisit ? View.VISIBLE
					: View.GONE);
			lvRecentUpload.setVisibility(!isRecentVisit ? View.VISIBLE
					: View.GONE);
			// The clear-all title action stays disabled until data for the new tab shows it is not
			// empty.
			if (mTitleManager != null)
				mTitleManager.setRightTextViewEnable(false);

            LogUtil.d(TAG, " onSelectTab isRecentVisit = " + isRecentVisit);
			if (isRecentVisit) {
				// Only the listener removal is guarded by the null check; prepareRecentVisitData
				// below runs on every switch to this tab, whatever the indentation suggests.
				if (mRequestSessionBase != null)
					LiveStorageApplication.getInstance().removeResponseListener(
							mRequestSessionBase);
					prepareRecentVisitData();
				tabRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mResources
								.getDimension(R.dimen.recent_selected_text_size));
				tabRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mResources
								.getDimension(R.dimen.recent_normal_text_size));
			} else {
					prepareRecentUploadData();
				tabRecentUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mResources
								.getDimension(R.dimen.recent_selected_text_size));
				tabRecentVisit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mResources
								.getDimension(R.dimen.recent_normal_text_size));
			}
		}
	}

	/**
	 * Ends edit mode on the current tab, sends the device-list request with this fragment as its
	 * listener, and keeps the request so its listener can be removed later. The reply arrives in
	 * onGetRecentBackupDeviceListSuccess or onRequestError.
	 */
	private void prepareRecentUploadData() {
		backpressCancelEdit(tab_type);
		GetRecentBackupDeviceListRequest backupDeviceListRequest = new GetRecentBackupDeviceListRequest(
				this);
		sendRequest(backupDeviceListRequest);
		LogUtil.d(TAG, "send -- GetRecentBackupDeviceListRequest");
		this.mRequestSessionBase = backupDeviceListRequest;
		showProgress(true);
	}

	/**
	 * Prevents overlapping visit loads. A new thread starts only when none exists or the last one
	 * has terminated; a call made while one is running is dropped, and the running load's result
	 * is used.
	 */
	private Thread mThreadGetFiles;

	private void prepareRecentVisitData() {
		LogUtil.d(TAG," prepareRecentVisitDataa  :  "
				 + (mThreadGetFiles == null ? " null " : mThreadGetFiles.getState()));

		if (mThreadGetFiles == null || mThreadGetFiles.getState() == Thread.State.TERMINATED) {
			mThreadGetFiles = new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG, " prepareRecentVisitData  -- select");
				// The DAO query runs off the main thread. A null result is posted as-is, and the
				// handler treats null like an empty list.
				List<RecentFileInfo> mRecentVisitList = RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext()).getAllRecentFile();
					LogUtil.d(TAG, " prepareRecentVisitData  -- select ok "
							+ (mRecentVisitList == null ? " null "
									: mRecentVisitList.size()));
				
					// The Handler was created by the thread that constructed the fragment and uses
					// that thread's Looper, so the list is applied to the views on that thread.
					Message msg = new Message();
					msg.what = GET_RECENT_VISIT_FILE_INFOS_OK;
					msg.obj = mRecentVisitList;
					mHandler.sendMessage(msg);
				}
			});
			mThreadGetFiles.start();
		}
	}

	protected static final int GET_RECENT_VISIT_FILE_INFOS_OK = 1;
	protected static final int GET_RECENT_UPLOAD_DEVICES_OK = 0;
	protected static final int CLEAR_RECENT_VISIT_FILE = 2;
	protected static final int CLEAR_RECENT_UPLOAD_CLIENT = 3;
	
	
	/**
	 * Runs on the Handler's Looper thread and is the only place loaded lists reach the adapters;
	 * it returns true in every case, so messages are not passed on.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECENT_UPLOAD_DEVICES_OK:
				LogUtil.d(TAG, "   handle -- +(tab_type == TAB_TYPE.RECENT_UPLOAD)");
				// Progress is hidden even when the user has since switched tabs, because it
				// belongs to the request that just finished.
				showProgress(false);
				if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
					boolean isNullData = false;
					// mRecentUploadClientInfos was already replaced in the success callback; here
					// it is only checked for emptiness and shown.
					if (CollectionUtils
							.isNullOrEmpty(mRecentUploadClientInfos)) {
						mEmptyLL.setVisibility(View.VISIBLE);
						mEmptyView.setText(R.string.recentpage_nodata_share);
						isNullData = true;
					}
					recentUploadAdapter.refreshData(mRecentUploadClientInfos);

					if (mTitleManager != null)
						mTitleManager.setRightTextViewEnable(!isNullData);
				}
				break;
			case GET_RECENT_VISIT_FILE_INFOS_OK:
				LogUtil.d(TAG, "   handle -- "
						+ (tab_type == TAB_TYPE.RECENT_VISIT));
				// A visit result that arrives after switching to the upload tab is discarded, and
				// the field keeps its older list.
				if (tab_type == TAB_TYPE.RECENT_VISIT) {
					mRecentVisitFileInfos = (List<RecentFileInfo>) msg.obj;
					updateRecentVisitUI();
				}
				break;
			// Both clear codes reload the affected tab after the worker thread has finished
			// deleting.
			case CLEAR_RECENT_VISIT_FILE:
				prepareRecentVisitData();
				break;
			case CLEAR_RECENT_UPLOAD_CLIENT:
				prepareRecentUploadData();
				break;
			default:
				break;
			}
			return true;
		}
	});

	protected void updateRecentVisitUI() {


		// Leaves edit mode on the current tab before the list behind the adapter is replaced.
		backpressCancelEdit(tab_type);

		showProgress(false);

		boolean isNullData = CollectionUtils.isNullOrEmpty(mRecentVisitFileInfos);
		if(isNullData) {
			mEmptyLL.setVisibility(View.VISIBLE);
			mEmptyView.setText(R.string.recentpage_nodata_visit);
		}
		recentVisitAdapter
		.refreshData(mRecentVisitFileInfos);
		if(mTitleManager != null)
			mTitleManager.setRightTextViewEnable(!isNullData);
	
	}

	private LiveStorageAlertDialog mConfirmDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recent_visit:
			onSelectTab(TAB_TYPE.RECENT_VISIT);
			break;
		case R.id.recent_upload:
			onSelectTab(TAB_TYPE.RECENT_UPLOAD);
			break;
		
		// The bottom-bar clear deletes only the selected entries (isClearAll false), unlike the
		// title action.
		case R.id.menu_clear:
			if (recentUploadAdapter != null
					&& tab_type == TAB_TYPE.RECENT_UPLOAD) {
				showConfirmDialog(TAB_TYPE.RECENT_UPLOAD, false);
			} else if (recentVisitAdapter != null
					&& tab_type == TAB_TYPE.RECENT_VISIT) {
					showConfirmDialog(TAB_TYPE.RECENT_VISIT, false);
			}
			break;
		// Reads the first selected entry. This relies on updateBottombar enabling open only when
		// exactly one entry is selected.
		case R.id.menu_open:
			if (tab_type == TAB_TYPE.RECENT_UPLOAD) {
				if (recentUploadAdapter == null) {
					break;
				}
				ClientInfo mClientInfo = recentUploadAdapter
						.getSelectedClientInfos().get(0);
				if (mClientInfo != null && mClientInfo.id != null
						&& mHomeActivity != null) {
					mHomeActivity.goMyBackMessageFragment(mClientInfo.id,
							mClientInfo, 3);
				}
			}else if(tab_type == TAB_TYPE.RECENT_VISIT){
				if (recentVisitAdapter == null) {
					break;
				}
				RecentFileInfo fileInfo = recentVisitAdapter.getSelectedRecentFileInfos().get(0);
				if(fileInfo!=null && fileInfo.filePath!=null){
					// The file browser opens at the folder that contains the visited file, not at
					// the file itself.
					File f = new File(fileInfo.filePath);
					AllFileActivity.startAllFileActivity(mActivity,f.getParent());
				}
			}

			// Leaves edit mode after opening, so the selection does not remain when the user
			// returns.
			backpressCancelEdit(tab_type);
			break;
		default:
			break;
		}
	}

	/**
	 * In edit mode a tap toggles that row's selection. The title checkbox is checked only when the
	 * selection is not empty and covers every row; for example, 4 rows with 4 selected gives
	 * checked, while 0 rows never does. Outside edit mode a tap opens the entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_recent_upload:
			if (recentUploadAdapter != null) {
				if(recentUploadAdapter.isEdit()){
					recentUploadAdapter.addOrRemoveSelected(position);
					updateBottombar();
					boolean isAllCheck = false;
					if(recentUploadAdapter.getSelectedSet().size()>0 && recentUploadAdapter.getCount() == recentUploadAdapter.getSelectedSet().size()){
						isAllCheck = true;
					}
					if(mTitleManager!=null){
						mTitleManager.setCheckBoxState(isAllCheck);
					}
				}else{
					ClientInfo mClientInfo = recentUploadAdapter
							.getItem(position);
					if (mClientInfo != null
							&& mClientInfo.id != null
							&& mHomeActivity != null) {
						mHomeActivity.goMyBackMessageFragment(mClientInfo.id,mClientInfo,3);
					}
				}
			}
			break;
		case R.id.lv_recent_visit:
			if(recentVisitAdapter!=null){
				if(recentVisitAdapter.isEdit()){
					recentVisitAdapter.addOrRemoveSelected(position);
					updateBottombar();
					boolean isAllCheck = false;
					if(recentVisitAdapter.getSelectedSet().size()>0 && recentVisitAdapter.getCount() == recentVisitAdapter.getSelectedSet().size()){
						isAllCheck = true;
					}
					if(mTitleManager!=null){
						mTitleManager.setCheckBoxState(isAllCheck);
					}
				}else{
					RecentFileInfo fileInfo = (RecentFileInfo) recentVisitAdapter.getItem(position);
					// A visited file is not opened directly; the server is first asked whether it
					// still exists.
					sendSpecifiedFileDetailedRequest(fileInfo);
				}
				
			}
			
		default:
			break;
		}

	}
	
	/**
	 * The record travels with the request so the callback can delete it or open it. A null record
	 * sends nothing.
	 */
	private void sendSpecifiedFileDetailedRequest(RecentFileInfo mRecentFileInfo){
		if(mRecentFileInfo!=null){
			GetSpecifiedFileDetailedRequest mGetSpecifiedFileDetailedRequest = new GetSpecifiedFileDetailedRequest(this);
			mGetSpecifiedFileDetailedRequest.mRecentFileInfo = mRecentFileInfo;
			mGetSpecifiedFileDetailedRequest.reqTargetPath = mRecentFileInfo.filePath;
			sendRequest(mGetSpecifiedFileDetailedRequest);
		}
	}

	@Override
	void initTitle() {
		mTitleManager.showRecentDeviceTitle(new TitleManager.TitleTextViewListener() {
			@Override
			public void onClicked(View v) {
				switch (v.getId()) {
				
				default:
					showConfirmDialog(tab_type, true);
					break;
				}
			}
		});
	}

	/**
	 * A new dialog is built on every call, so its type and clear-all flag always match the action
	 * that opened it.
	 */
	private void showConfirmDialog(final TAB_TYPE type,
			final boolean isClearAll) {
		mConfirmDialog = null;
		mConfirmDialog = createConfirmDialog(type, isClearAll);
		mConfirmDialog.show();
	}

	private LiveStorageAlertDialog createConfirmDialog(final TAB_TYPE type,
			final boolean isClearAll) {
		int titleId = R.string.dialog_deletelog_title;
		LiveStorageAlertDialog.Builder builder = new LiveStorageAlertDialog.Builder(
				getActivity());
		if(type == TAB_TYPE.RECENT_VISIT){
			if (isClearAll)
				titleId = R.string.dialog_clearvisit_title;
		}else{
			if (isClearAll)
				titleId = R.string.dialog_clearshare_title;
		}
		builder.setTitle(titleId);

		// Chooses one of four messages. Visit with clear-all uses clearvisit_message, visit with a
		// selection uses deletelog_message_visit, and upload uses the matching share variants.
		int messageId = type == TAB_TYPE.RECENT_VISIT ? (isClearAll ? R.string.dialog_clearvisit_message
				: R.string.dialog_deletelog_message_visit)
				: (isClearAll ? R.string.dialog_clearshare_message
						: R.string.dialog_deletelog_message_share);
		builder.setMessage(messageId);

		builder.setPositiveButton(isClearAll ? R.string.common_button_clear
				: R.string.common_button_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						doClearAction(type, isClearAll);
					}
				});

		builder.setNegativeButton(R.string.common_button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * Database deletes run on a worker thread, and the handler then reloads the tab. For the
	 * upload tab nothing is deleted here; only a reload of the device list is posted. The progress
	 * shown here is hidden by the reload path.
	 */
	protected void doClearAction(final TAB_TYPE type, final boolean isClearAll) {
		showProgress(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (type == TAB_TYPE.RECENT_VISIT) {
					if (isClearAll) {
					RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext())
							.deleteAll();
					} else {
						// Deletes only the entries selected in the adapter; the adapter is still
						// in edit mode at this point.
						if (recentVisitAdapter != null) {
							RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext())
									.deleteRecentFiles(
										recentVisitAdapter.getSelectedRecentFileInfos());
						}
					}
					mHandler.sendEmptyMessage(CLEAR_RECENT_VISIT_FILE);
				} else if (type == TAB_TYPE.RECENT_UPLOAD) {
					mHandler.sendEmptyMessage(CLEAR_RECENT_UPLOAD_CLIENT);
				}
			}
		}).start();
	}
	
	private FileViewInteractionHub mFileViewInteractionHub;

	/**
	 * Serves both request types sent by this fragment. Error codes other than -1 and -4 hide the
	 * progress without telling the user.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		LogUtil.d(TAG, " Request recent backup error ");
		
		
		showProgress(false);
		// -1: network interrupted, -4: request timed out
		if(request.errorCode == -1){
			Toast.makeText(mActivity,
					R.string.common_error_network_interrupt,
					Toast.LENGTH_SHORT).show();
        }else if(request.errorCode == -4){
        	ToastUtils.showTimeOutToast(mActivity);
        }
	}

	@Override
	public void onGetRecentBackupDeviceListSuccess(
			GetRecentBackupDeviceListRequest request) {
		showProgress(false);
		mRequestSessionBase = null;
		LogUtil.d(TAG, " -- back onGetRecentBackupDeviceListSuccess "); 
		// A repResult of 0 replaces the device list with the server's list. Any other result keeps
		// the previous list but still posts the message, so the handler updates the empty state
		// and the title.
		if (request != null && request.repResult == 0) {
			LogUtil.d(TAG, "  Request recent backup successs "); 
			mRecentUploadClientInfos = request.repRecentBackupClientInfoList;
			LogUtil.d(TAG,"ClientInfoList size : "+request.repRecentBackupClientInfoList.size()); 
			mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
		} else {

			showProgress(false);
			LogUtil.d(TAG, " Request recent backup failed "); 
				mHandler.sendEmptyMessage(GET_RECENT_UPLOAD_DEVICES_OK);
		}
	}

	private void sendGetRencentUpLoadFile(String clientid) {
	}

	/**
	 * Enters edit mode only if the adapter is not already in it. Returning true consumes the long
	 * press, so the item click listener does not also fire for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(parent.getId() == R.id.lv_recent_visit){
			if(!recentVisitAdapter.isEdit()){
				recentVisitAdapter.setEdit(true);
				mBottomBar.setVisibility(View.VISIBLE);
				updateBottombar();
				if(mTitleManager!=null){
					mTitleManager.showMutilTitle(this);
				}
			}
			
		}else if(parent.getId() == R.id.lv_recent_upload){
			if(!recentUploadAdapter.isEdit()){
				recentUploadAdapter.setEdit(true);
				updateBottombar();
				mBottomBar.setVisibility(View.VISIBLE);
				if(mTitleManager!=null){
					mTitleManager.showMutilTitle(this);
				}
			}
		}
		return true;
	}
	private TextView menuClear;
	private TextView menuOpen;
	private View mBottomBar;

	/**
	 * Receives the tab being switched to and ends edit mode on the other tab, restoring the title
	 * and hiding the bottom bar.
	 */
	private void changeTabCancelEdit(TAB_TYPE type){
		if(type == TAB_TYPE.RECENT_VISIT){
			if(recentUploadAdapter!=null && recentUploadAdapter.isEdit()){
				recentUploadAdapter.setEdit(false);
				mBottomBar.setVisibility(View.GONE);
				if(mTitleManager!=null){
					initTitle();
				}
			}
		}else if(type == TAB_TYPE.RECENT_UPLOAD){
			if(recentVisitAdapter!=null && recentVisitAdapter.isEdit()){
				recentVisitAdapter.setEdit(false);
				mBottomBar.setVisibility(View.GONE);
				if(mTitleManager!=null){
					initTitle();
				}
			}
		}
	}
	
	/**
	 * Returns true only when edit mode was actually ended, so onBackPressed can consume the back
	 * press instead of passing it on.
	 */
	private boolean backpressCancelEdit(TAB_TYPE type) {
		boolean isEdit = false;
		if (type == TAB_TYPE.RECENT_UPLOAD) {
			if (recentUploadAdapter != null && recentUploadAdapter.isEdit()) {
				isEdit = true;
				recentUploadAdapter.setEdit(false);
				mBottomBar.setVisibility(View.GONE);
				if (mTitleManager != null) {
					initTitle();
				}
			}
		} else if (type == TAB_TYPE.RECENT_VISIT) {
			if (recentVisitAdapter != null && recentVisitAdapter.isEdit()) {
				isEdit = true;
				recentVisitAdapter.setEdit(false);
				mBottomBar.setVisibility(View.GONE);
				if (mTitleManager != null) {
					initTitle();
				}
			}
		}
		return isEdit;
	}
	
	@Override
	public boolean onBackPressed() {
		// In edit mode, back only leaves edit mode; otherwise the base class handles it.
		return backpressCancelEdit(tab_type) ? 
				true : super.onBackPressed();
	}
	
	/**
	 * The title's select-all checkbox selects or clears every row of the current tab, and then the
	 * bottom-bar count is refreshed.
	 */
	@Override
	public void selectMutilCheckbox(boolean select) {
		if(tab_type == TAB_TYPE.RECENT_VISIT && recentVisitAdapter!=null){
			if(select)
				recentVisitAdapter.allSelect(true);
			else
				recentVisitAdapter.cancelAllSelect();
		}else if(tab_type == TAB_TYPE.RECENT_UPLOAD && recentUploadAdapter!=null){
			if(select)
				recentUploadAdapter.allSelect(true);
			else
				recentUploadAdapter.cancelAllSelect();
		}
		updateBottombar();
	}

	@Override
	public void exitMulti() {
		// Goes through onBackPressed so that leaving multi-select follows the same path as the
		// back key.
		onBackPressed();
	}

	/**
	 * Removes the pending request listener and any queued handler messages, so replies that are
	 * already queued do not touch this fragment's views after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		showProgress(false);
		
		LiveStorageServer server = LiveStorageServer.instance();
		if (server != null)
			server.removeResponseListener(mRequestSessionBase);
		mRequestSessionBase = null;
		
		mHandler.removeMessages(GET_RECENT_UPLOAD_DEVICES_OK);
		mHandler.removeMessages(GET_RECENT_VISIT_FILE_INFOS_OK);
		mHandler.removeMessages(CLEAR_RECENT_UPLOAD_CLIENT);
		mHandler.removeMessages(CLEAR_RECENT_VISIT_FILE);
		
		super.onDestroy();
	}
	/**
	 * A successful delete notification (fbkResult 0) reloads the device list, but only while the
	 * upload tab is shown.
	 */
	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		if (request != null) { 
			if(tab_type == TAB_TYPE.RECENT_UPLOAD && request.fbkResult == 0){
				prepareRecentUploadData();
			}
		}
	}
	
	/**
	 * repResult 1 means the file is gone: its record is deleted, the list is reloaded, and the
	 * user is told. repResult 0 opens the file with a one-element list. Other results do nothing.
	 */
	@Override
	public void onSpecifiedFileDetailedGeted(GetSpecifiedFileDetailedRequest request) {
		if (request.mRecentFileInfo != null) { 
			if(request.repResult == 1){
				List<RecentFileInfo> selectedClientInfos = new ArrayList<RecentFileInfo>();
				selectedClientInfos.add(request.mRecentFileInfo);
				RecentVisitFileDao.getInstance(mHomeActivity.getApplicationContext())
						.deleteRecentFiles(selectedClientInfos);
				prepareRecentVisitData();
				new LiveStorageAlertDialog.Builder(mActivity)
				.setMessage(R.string.select_file_not_exist)
				.setPositiveButton(R.string.common_button_confirm, null)
				.create().show();
			}else if(request.repResult == 0){
				if(request.repFileInfo!=null){

					ArrayList<FileInfo> mFileinfoList= new ArrayList<FileInfo>();
					mFileinfoList.add(request.repFileInfo);
					mFileViewInteractionHub.openFile(request.repFileInfo,
							mFileinfoList);
				}
			}
		}
	}
}
