/*
 * Shows the transfer screen with four tabs: transfers in progress, all completed, completed
 * uploads and completed downloads. Each tab has its own ListView and adapter, and all of them read
 * from the shared LoadManager. onResume picks a tab through onSelectTab, which records
 * mSelectType, refreshes the empty-state view and title actions, and shows only the matching list.
 * Nearly every other method switches on mSelectType, so it must be set before clicks, dialogs or
 * handler messages arrive. Adapter callbacks, title callbacks and a Handler turn list changes into
 * adapter refreshes, and the upload and download tabs also have a long-press edit mode with
 * multi-select delete.
 */
package com.lenovo.livestorage.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.MyDownLoadActivity;
import com.lenovo.livestorage.adapter.TransferCompleteAdapter;
import com.lenovo.livestorage.adapter.TransmissionAdapter;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.NotifyTranferCompleteListUpdateListener;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Acts as the listener for its own tab buttons, list items, title bar menus and adapter callbacks,
 * so all of these events reach this one object.
 */
public class TransferListFragment extends BaseTitleBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, NotifyTranferCompleteListUpdateListener,
        TitleManager.TransferMenuListener, TitleManager.TitleMultiListener, TransferCompleteAdapter.OnCheckItemChangeListener {

	/**
	 * Message codes for mHandler: CLEAR_TRANSMISSION_FILE refreshes only if the in-progress tab is
	 * still shown, and CLEAR_TRANSFER_COMPLETE_FILE refreshes whichever completed-list adapter
	 * belongs to the current tab.
	 */
	protected static final int NOTIFY_TRANSFERLIST_UPDATE = 1;
	protected static final int CLEAR_TRANSMISSION_FILE = 2;
	protected static final int CLEAR_TRANSFER_COMPLETE_FILE = 3;

	private Button tabTransmission, tabtransferComplete, tabUpload, tabDownload;
	private ListView lvUpload, lvDownload;
	private TextView tvDelete;
	private ListView lvTransmission;
	private ListView lvTransferComplete;

	private TransmissionAdapter transmissionAdapter;
	private TransferCompleteAdapter transferCompleteAdapter;
	private TransferCompleteAdapter uploadAdapter;
	private TransferCompleteAdapter downloadAdapter;

	private View mEmptyLL;
	private TextView mEmptyView;
	private Button mBtnDownload;
	private ImageView mEmptyImageView;
	private LiveStorageAlertDialog mConfirmDialog;

	/**
	 * Tab numbers 0 to 3, which the switch statements in this class compare against literals
	 * through value(), so renumbering here changes which branch each tab takes.
	 */
	private enum TAB_TYPE {
		TRANSMISSION(0), TRANSFERCOMPLETE(1), UPLOADCOMPLETE(2), DOWNLOADCOMPLETE(3);
		private int value = 0;

		private TAB_TYPE(int value) {
			this.value = value;
		}

		/**
		 * Adds a numeric lookup next to the built-in name lookup; any number outside 0 to 3 falls
		 * back to TRANSMISSION instead of failing.
		 */
		public static TAB_TYPE valueOf(int value) {
			switch (value) {
			case 0:
				return TRANSMISSION;
			case 1:
				return TRANSFERCOMPLETE;
			case 2:
				return UPLOADCOMPLETE;
			case 3:
				return DOWNLOADCOMPLETE;
			default:
				break;
			}
			return TRANSMISSION;
		}

		public int value() {
			return this.value;
		}
	}

	/**
	 * Stays null until the first onSelectTab, which onResume always triggers; initTitle treats
	 * null as the in-progress tab.
	 */
	private TAB_TYPE mSelectType = null;

	/**
	 * Built with the looper of the thread that constructs the fragment, so messages posted from
	 * other threads end up refreshing adapters on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_TRANSFERLIST_UPDATE:
				transmissionAdapter.notifyUpdateData();
				break;
			case CLEAR_TRANSMISSION_FILE:
				// The clear may finish after the user has moved to another tab, and in that case
				// no refresh is needed.
				if (mSelectType == TAB_TYPE.TRANSMISSION) {
					transmissionAdapter.notifyUpdateData();
				}
				break;
			case CLEAR_TRANSFER_COMPLETE_FILE:
				// Tab 0 is skipped here because clearing transfers in progress is reported through
				// CLEAR_TRANSMISSION_FILE instead.
				switch (mSelectType.value()) {
				case 0:
					break;
				case 1:
					transferCompleteAdapter.notifyUpdateData();
					break;
				case 2:
					uploadAdapter.notifyUpdateData();
					break;
				case 3:
					downloadAdapter.notifyUpdateData();
					break;
				default:
					break;
				}
				break;
			}
			return true;
		}
	});

	private LoadManager loadManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_transferlist, null);
		// Fetched before initView because every adapter constructor receives this manager.
		loadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		tabTransmission = (Button) contentView.findViewById(R.id.transmission);
		tabtransferComplete = (Button) contentView.findViewById(R.id.transfer_complete);
		tabUpload = (Button) contentView.findViewById(R.id.upload_complete);
		tabDownload = (Button) contentView.findViewById(R.id.download_complete);

		lvTransmission = (ListView) contentView.findViewById(R.id.lv_transmission);
		lvTransferComplete = (ListView) contentView.findViewById(R.id.lv_transfer_complete);
		lvDownload = (ListView) contentView.findViewById(R.id.lv_download_complete);
		lvUpload = (ListView) contentView.findViewById(R.id.lv_upload_complete);

		mEmptyView = (TextView) contentView.findViewById(R.id.empty_view);
		mEmptyLL = contentView.findViewById(R.id.empty_layout);
		mEmptyImageView = (ImageView) contentView.findViewById(R.id.content_no_data_img);
		mBtnDownload = (Button) contentView.findViewById(R.id.btn_my_download);
		mBtnDownload.setOnClickListener(this);
		transmissionAdapter = new TransmissionAdapter(getActivity(), loadManager, this);
		transferCompleteAdapter = new TransferCompleteAdapter(getActivity(), loadManager, this);
		// The upload and download lists reuse TransferCompleteAdapter, told apart by the trailing
		// 1 or 2, and only these two report check-all changes back to this fragment.
		uploadAdapter = new TransferCompleteAdapter(getActivity(), loadManager, this, 1);
		uploadAdapter.setOnCheckAllListener(this);
		downloadAdapter = new TransferCompleteAdapter(getActivity(), loadManager, this, 2);
		downloadAdapter.setOnCheckAllListener(this);
		lvTransmission.setAdapter(transmissionAdapter);
		lvTransmission.setOnItemClickListener(this);
		lvTransferComplete.setAdapter(transferCompleteAdapter);
		lvTransferComplete.setOnItemClickListener(this);
		lvUpload.setAdapter(uploadAdapter);
		lvUpload.setOnItemClickListener(this);
		// Long-press is registered only on the upload and download lists, the two that support
		// edit mode.
		lvUpload.setOnItemLongClickListener(this);
		lvDownload.setAdapter(downloadAdapter);
		lvDownload.setOnItemClickListener(this);
		lvDownload.setOnItemLongClickListener(this);
		tabTransmission.setOnClickListener(this);
		tabtransferComplete.setOnClickListener(this);
		tabUpload.setOnClickListener(this);
		tabDownload.setOnClickListener(this);
		// The delete bar stays hidden until onItemLongClick enters edit mode.
		delectLayout = contentView.findViewById(R.id.delete_layout);
		tvDelete = (TextView) contentView.findViewById(R.id.tv_delete);
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete();
			}
		});
	}

	/**
	 * mSelectType is assigned first because setEmptyView switches on it.
	 */
	private void onSelectTab(TAB_TYPE tabType) {
		mSelectType = tabType;
		setEmptyView();
		tabTransmission.setSelected(false);
		tabtransferComplete.setSelected(false);
		tabDownload.setSelected(false);
		tabUpload.setSelected(false);

		// Every list and tab is reset first, then the switch below turns on only the selected one,
		// so exactly one list is visible afterwards.
		lvTransmission.setVisibility(View.GONE);
		lvTransferComplete.setVisibility(View.GONE);
		lvDownload.setVisibility(View.GONE);
		lvUpload.setVisibility(View.GONE);

		tabTransmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_normal_text_size));
		tabtransferComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_normal_text_size));
		tabUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_normal_text_size));
		tabDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_normal_text_size));

		switch (mSelectType.value()) {
		case 0:
			tabTransmission.setSelected(true);
			tabTransmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_selected_text_size));
			lvTransmission.setVisibility(View.VISIBLE);
			break;
		case 1:
			tabtransferComplete.setSelected(true);
			tabtransferComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_selected_text_size));
			lvTransferComplete.setVisibility(View.VISIBLE);
			break;
		case 2:
			tabUpload.setSelected(true);
			tabUpload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_selected_text_size));
			lvUpload.setVisibility(View.VISIBLE);
			break;

		case 3:
			tabDownload.setSelected(true);
			tabDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_selected_text_size));
			lvDownload.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Only the in-progress tab offers the cancel-all text action; the other tabs clear it.
		if (mTitleManager != null) {
			if (mSelectType.value == 0) {
				mTitleManager.setRightTextViewMessage(R.string.transferpage_cancel_all);
			} else {
				mTitleManager.setRightTextViewMessage(null);
			}
		}

	}

	/**
	 * Chooses the empty-state text and image for the current tab, judges emptiness from the
	 * matching LoadManager count, and toggles the empty layout and title actions. For example, on
	 * tab 3 with zero finished downloads it shows the empty layout and the my-download button and
	 * disables the title's right action.
	 */
	private void setEmptyView() {
		int mResId = 0;
		boolean mIsHasEmtpy = false;
		switch (mSelectType.value()) {
		case 0:
			mResId = R.string.transferpage_nodata_transfering;
			if (loadManager != null && loadManager.getLoadingInfoListCount() == 0) {
				mIsHasEmtpy = true;
				lvTransmission.setVisibility(View.GONE);
			}
			mEmptyImageView.setBackgroundResource(R.drawable.icon_nofile_transfer);
			mBtnDownload.setVisibility(View.GONE);
			break;
		case 1:
			mResId = R.string.transferpage_nodata_transfered;
			if (loadManager != null && loadManager.getLoadCompleteInfoListCount() == 0) {
				mIsHasEmtpy = true;
				lvTransferComplete.setVisibility(View.GONE);
			}
			mBtnDownload.setVisibility(View.GONE);
			mEmptyImageView.setBackgroundResource(R.drawable.icon_nofile_transfer);
			break;
		case 2:
			mResId = R.string.transferpage_nodata_upload;
			if (loadManager != null && loadManager.getUploadCompleteInfoListCount() == 0) {
				mIsHasEmtpy = true;
				lvUpload.setVisibility(View.GONE);
			}
			mEmptyImageView.setBackgroundResource(R.drawable.icon_nofile_uploaded);
			mBtnDownload.setVisibility(View.GONE);
			break;
		case 3:
			if (loadManager != null && loadManager.getDownloadCompleteInfoListCount() == 0) {
				mIsHasEmtpy = true;
				lvDownload.setVisibility(View.GONE);
			}
			mResId = R.string.transferpage_nodata_download;
			mEmptyImageView.setBackgroundResource(R.drawable.icon_nofile_downloaded);
			// Only the download tab offers the shortcut to the download screen, and only while its
			// list is empty, because the non-empty branch below hides the button again.
			mBtnDownload.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mEmptyView.setText(mResId);
		// Without a LoadManager nothing can be counted, so neither the empty layout nor any title
		// action is shown.
		if (loadManager != null) {
			if (mIsHasEmtpy) {
				mEmptyLL.setVisibility(View.VISIBLE);
				if (mTitleManager != null) {
					mTitleManager.setRightTextViewEnable(false);
					mTitleManager.setUpLoadButtonVisitble(false);
				}
			} else {
				mEmptyLL.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.GONE);
				if (mTitleManager != null) {
					mTitleManager.setRightTextViewEnable(true);
					// The upload button appears only on the in-progress tab, and only when that
					// tab has entries.
					if (mSelectType == TAB_TYPE.TRANSMISSION) {
						mTitleManager.setUpLoadButtonVisitble(true);
					} else {
						mTitleManager.setUpLoadButtonVisitble(false);
					}
				}
			}
		}else{
			mBtnDownload.setVisibility(View.GONE);
			mEmptyLL.setVisibility(View.GONE);
			if (mTitleManager != null) {
				mTitleManager.setRightTextViewEnable(false);
				mTitleManager.setUpLoadButtonVisitble(false);
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Leaves edit mode before handling the click, so switching tabs never carries the delete
		// bar or the multi-select title over to another list.
		backAndExitEditor();
		switch (view.getId()) {
		case R.id.transmission:
			onSelectTab(TAB_TYPE.TRANSMISSION);
			break;
		case R.id.transfer_complete:
			onSelectTab(TAB_TYPE.TRANSFERCOMPLETE);
			break;
		case R.id.upload_complete:
			onSelectTab(TAB_TYPE.UPLOADCOMPLETE);
			break;
		case R.id.download_complete:
			onSelectTab(TAB_TYPE.DOWNLOADCOMPLETE);
			break;
		case R.id.btn_my_download:
			MyDownLoadActivity.startMyDownLoadActivity(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_transfer_complete:

			break;
		default:
			break;
		}

	}

	/**
	 * A new dialog is built on each call, so its title, message and button text match the tab
	 * selected at that moment.
	 */
	private void showConfirmDialog() {
		mConfirmDialog = createConfirmDialog();
		mConfirmDialog.show();

	}

	private LiveStorageAlertDialog createConfirmDialog() {
		// Only tabs 0 and 1 have a message string; on tabs 2 and 3 the id stays 0.
		int mStrMessageId = 0;
		switch (mSelectType.value()) {
		case 0:
			mStrMessageId = R.string.dialog_cleartransfering_title;
			break;
		case 1:
			mStrMessageId = R.string.dialog_cleartransfered_title;
			break;
		default:
			break;
		}
		// Both the title and the positive button use confirm wording for the in-progress tab and
		// delete wording for the completed tabs.
		LiveStorageAlertDialog mDialog = new LiveStorageAlertDialog.Builder(getActivity()).setTitle(mSelectType == TAB_TYPE.TRANSMISSION ? R.string.dialog_cleartransfering_transfering
				: R.string.dialog_cleartransfered_transfered).setMessage(mStrMessageId).setPositiveButton(mSelectType == TAB_TYPE.TRANSMISSION ? R.string.common_button_confirm : R.string.common_button_delete,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						try {
							if (mSelectType == TAB_TYPE.TRANSMISSION) {
							}
							// Tab 0 returns right after posting CLEAR_TRANSMISSION_FILE, so the
							// completed-list refresh below is skipped. The other tabs fall through
							// to that refresh, and it is also posted when the removal throws
							// DbException.
							switch (mSelectType.value()) {
							case 0:
								loadManager.removeAllLoading();
								mHandler.sendEmptyMessage(CLEAR_TRANSMISSION_FILE);
								return;
							case 1:
								loadManager.removeAllLoadComplete();
								break;
							case 2:
								loadManager.removeAllUpload();
								break;
							case 3:
								loadManager.removeAllDownload();
								break;
							default:
								break;
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(CLEAR_TRANSFER_COMPLETE_FILE);
					}
				}).setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		return mDialog;
	}

	@Override
	void initTitle() {
		mTitleManager.showTransferListTitle(new TitleManager.TitleTextViewListener() {

			@Override
			public void onClicked(View view) {
				showConfirmDialog();
			}
		});
		// mSelectType is null before the first onResume, so the in-progress tab's cancel-all text
		// is assumed.
		if (mSelectType == null || mSelectType.value == 0) {
			mTitleManager.setRightTextViewMessage(R.string.transferpage_cancel_all);
		}
		mTitleManager.initTransferListMenu(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		transmissionAdapter.notifyDataSetChanged();
		// The first resume defaults to the in-progress tab. Later resumes reselect the stored tab
		// to rebuild empty-view and title state, which may have changed while paused.
		if (mSelectType == null) {
			onSelectTab(TAB_TYPE.TRANSMISSION);
		} else {
			onSelectTab(mSelectType);
		}
	}

	@Override
	public void onDestroy() {
		showProgress(false);
		// Dropping queued messages and adapter listeners keeps late refreshes from reaching the
		// adapters and views of a destroyed fragment.
		mHandler.removeMessages(CLEAR_TRANSMISSION_FILE);
		mHandler.removeMessages(CLEAR_TRANSFER_COMPLETE_FILE);
		mHandler.removeMessages(NOTIFY_TRANSFERLIST_UPDATE);
		if (transferCompleteAdapter != null) {
			transferCompleteAdapter.removeNotifyListUpdateListener();
		}
		if (transmissionAdapter != null) {
			transmissionAdapter.removeNotifyListUpdateListener();
		}

		if (uploadAdapter != null) {
			uploadAdapter.removeNotifyListUpdateListener();
		}
		if (downloadAdapter != null) {
			downloadAdapter.removeNotifyListUpdateListener();
		}
		super.onDestroy();
	}

	@Override
	public void onNotifyUpdateListener() {
		setEmptyView();

	}

	@Override
	public void onNotifyAddCompleteListListener() {
		if (transferCompleteAdapter != null)
			transferCompleteAdapter.notifyData();
		if (uploadAdapter != null)
			uploadAdapter.notifyData();
		if (downloadAdapter != null)
			downloadAdapter.notifyData();
		setEmptyView();
	}

	@Override
	public String[] initTransferMenu() {
		boolean mIsHasLoading = false;
		if (loadManager != null) {
			mIsHasLoading = loadManager.hasLonding();
		}
		return new String[] { mActivity.getString(mIsHasLoading ? R.string.transferpage_pause_all : R.string.transferpage_start_all) };
	}

	@Override
	public void onSelectedTransferMenuItem(int item) {
		if (loadManager != null) {
			boolean mIsHasLoading = loadManager.hasLonding();
			try {
				// Item 0 is the only entry. Starting requires a logged-in LoginService; otherwise
				// a network-interrupted toast is shown and nothing starts.
				if (item == 0) {
					if (mIsHasLoading) {
						loadManager.stopAllLoading();
					} else {
						if (LoginService.getInstance() != null && LoginService.getInstance().isLogined())
							loadManager.startAllLoading();
						else {
							ToastUtils.showLong(mActivity, R.string.common_error_network_interrupt);
						}
					}
					if (transmissionAdapter != null) {
						transmissionAdapter.notifyData();
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets other code ask for an in-progress list refresh; the work is posted to mHandler instead
	 * of being done on the caller's thread.
	 */
	public void notifyTransferListUpdate() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(NOTIFY_TRANSFERLIST_UPDATE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mSelectType.value()) {
		case 2:
			if (mTitleManager != null) {
				mTitleManager.showMutilTitle(this);
			}
			uploadAdapter.setEditor(true);
			delectLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (mTitleManager != null) {
				mTitleManager.showMutilTitle(this);
			}
			downloadAdapter.setEditor(true);
			delectLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void selectMutilCheckbox(boolean isChecked) {
		switch (mSelectType.value()) {
		case 2:
			uploadAdapter.selectAll(isChecked);
			break;
		case 3:
			downloadAdapter.selectAll(isChecked);
			break;
		default:
			break;
		}

	}

	@Override
	public void exitMulti() {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		return backAndExitEditor() ? true : super.onBackPressed();
	}

	@Override
	public void onCheckAll(boolean isCheckAll) {
		if (mTitleManager != null) {
			mTitleManager.setCheckBoxState(isCheckAll);
		}
	}

	private View delectLayout;

	/**
	 * Returns true only when it actually left an edit mode, which lets onBackPressed tell a
	 * consumed back press from a normal one.
	 */
	private boolean backAndExitEditor() {
		switch (mSelectType.value()) {
		case 2:
			if (uploadAdapter.isEditor()) {
				uploadAdapter.setEditor(false);
				if (mTitleManager != null) {
					initTitle();
				}
				delectLayout.setVisibility(View.GONE);
				return true;
			}
			// falls through: the download list is checked as well
		case 3:
			if (downloadAdapter.isEditor()) {
				downloadAdapter.setEditor(false);
				if (mTitleManager != null) {
					initTitle();
				}
				delectLayout.setVisibility(View.GONE);
				return true;

			}
			break;
		default:
			break;
		}
		return false;
	}

	private void delete() {
		LiveStorageAlertDialog liveStorageAlertDialog = createDeteleDialog();
		liveStorageAlertDialog.show();
	}

	@Override
	public void onChangeListener(List<LoadTaskInfo> list) {
		tvDelete.setEnabled(list.size() > 0);
	}

	/**
	 * The dialog's checkbox value is passed to the current adapter's delectSelect, and after
	 * deleting the fragment leaves edit mode.
	 */
	private LiveStorageAlertDialog createDeteleDialog() {
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.delete_confirm_dialog_view, null);
		final CheckBox cb = (CheckBox) mView.findViewById(R.id.select_delete_check_checkbox);
		LiveStorageAlertDialog mLiveStorageAlertDialog = new LiveStorageAlertDialog.Builder(mActivity).setTitle(R.string.dialog_select_rename_title).setView(mView).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNeutralButton(R.string.common_button_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (mSelectType.value()) {
				case 2:
					uploadAdapter.delectSelect(cb.isChecked());
					break;
				case 3:
					downloadAdapter.delectSelect(cb.isChecked());
					break;
				default:
					break;
				}
				backAndExitEditor();
			}
		}).create();
		return mLiveStorageAlertDialog;

	}

}
