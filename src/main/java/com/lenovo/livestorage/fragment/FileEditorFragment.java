/*
 * Shows a destination picker inside FileEditorActivity: a list of backup locations with per-type
 * file counts, and a bottom bar with paste and cancel buttons labeled with how many files the
 * activity holds. onCreateView builds the list, sends a file-count request and wires item clicks,
 * and the response later fills in the adapter's counts. Tapping an item switches the activity's
 * checked section. The private-space entry first opens the space or asks for its password, and
 * onLoginPrivateSpaceOK then completes the switch.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.adapter.MyBackupListAdapter;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.request.three.GetNativeFileTypeFileCountRequest;
import com.lenovo.livestorage.util.PrivateSpaceUtil;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.util.ArrayList;

public class FileEditorFragment extends BaseTitleBarFragment implements PrivateSpaceUtil.LoginPrivateSpaceListener,GetNativeFileTypeFileCountRequest.GetNativeFileTypeFileCountRequestListener{
	private MyBackupListAdapter myBackupListAdapter;
	private static final int ACTION_PASTE_TAG = 5;
	private static final int ACTION_CANCEL_TAG = 6;
	private ListView mListView;
	private FileEditorActivity mMainActivity;

	/**
	 * Shadows the inherited field of the same name; item clicks use this instance, which
	 * onCreateView creates from the FileEditorActivity.
	 */
	private PrivateSpaceUtil mPrivateSpaceUtil;

	public static final int ALL_FILE_BACKUP_TYPE = 0;
	public static final int MY_BACKUP_TYPE = 1;
	public static final int PRIVATE_SPACE_TYPE = 2;
	public static final String BACKUP_NAME_KEY = "BACKUP_NAME";

	public int repcountLists[];
	
	public int[] newBackupNumArray = new int[] { 0, 0, 0, 0, 0, 0, 0 };
	public int[] fileNumArray = new int[] { 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if another activity hosts this fragment.
		mMainActivity = (FileEditorActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_backup_fragment, container, false);
		mListView = (ListView) v.findViewById(R.id.backup_list);
		mPrivateSpaceUtil = new PrivateSpaceUtil(mMainActivity);
		initBottomBar(v);

		// The adapter starts with null data; the counts arrive later through
		// onGetNativeFileTypeFileCountSuccess.
		myBackupListAdapter = new MyBackupListAdapter(getActivity(), null, null);
		mListView.setAdapter(myBackupListAdapter);
		startGetNativeFileTypeDataRequest();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ImageView img = (ImageView) view
						.findViewById(R.id.backup_item_img);
				// Each row's image tag holds its kind; tags 0, 1 and 2 equal the three *_TYPE
				// constants, and unboxing throws if a row has no tag.
				int tag = (Integer) img.getTag();

				if (mMainActivity != null) {
					if (tag == 0) {
						mMainActivity.setChecked(R.id.all_client);
					} else if (tag == 1) {
						mMainActivity.setChecked(R.id.backup);
					} else if (tag == 2) {
						ClientInfo clientInfo = LiveStorageApplication
								.getInstance().getClientInfo();
						int privateSpaceOpened = clientInfo.privateSpaceOpened;
						// An opened value of 0 starts opening the space. A value of 1 with no
						// cached password asks for one and continues in onLoginPrivateSpaceOK; 1
						// with a cached password switches straight away. Any other value does
						// nothing.
						if (privateSpaceOpened == 0) {
							mPrivateSpaceUtil.openPrivateSpace();
						} else if (privateSpaceOpened == 1) {
							String privateSpacePsd = LiveStorageApplication
									.getInstance().getPrivateSpacePsd();
							if (privateSpacePsd == null) {
								mPrivateSpaceUtil
										.setmLoginPrivateSpaceListener(FileEditorFragment.this);
								mPrivateSpaceUtil.inputPassword();
							} else {
								mMainActivity.setChecked(R.id.menu_private_space);
							}
						}
					}

				}

			}
		});

		return v;
	}

	@Override
	void initTitle() {
		mTitleManager.showEditorTitle(new TitleManager.TitleMenuListener() {

			@Override
			public void onSelectedMenuItem(int position) {
				Toast.makeText(getActivity(), "audio position = " + position,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public String[] initMenu() {
				return new String[] { "CreateTime", "UploadTime", "Devices" };
			}

			@Override
			public int initContentTitle() {
				if (mActivity != null
						&& mActivity instanceof FileEditorActivity) {
					// Title code is 10 when the activity's type is 0, otherwise 11; it is 6 when
					// the host is not a FileEditorActivity.
					return ((FileEditorActivity) mActivity).type == 0 ? 10
							: 11;
				}
				return 6;
			}
		}, new TitleManager.SpinnerItemSelectedListener() {

			@Override
			public void onSelectedSpinnerItem(int position) {

			}
		});
		mTitleManager.setUpLoadButtonVisitble(false);

	}

	private void startGetNativeFileTypeDataRequest() {
		LogUtil.d("FileEditorFragment", "startGetNativeFileTypeDataRequest");
		GetNativeFileTypeFileCountRequest mGetNativeFileTypeFileCountRequest = new GetNativeFileTypeFileCountRequest(
				this);
		// Asks for reqFileType 0; this fragment is the listener for the reply.
		mGetNativeFileTypeFileCountRequest.reqFileType = 0;
		sendRequest(mGetNativeFileTypeFileCountRequest);
	}

	private void initBottomBar(View v) {
		// count stays 0 when the host has no file list, so both buttons then read (0).
		int count = 0;
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			ArrayList<FileInfo> mFileInfos = ((FileEditorActivity) mActivity).mFileInfos;
			if (mFileInfos != null) {
				count = mFileInfos.size();
			}

		}
		ActionBottomBar mBottomBar = (ActionBottomBar) v
				.findViewById(R.id.bottomBar);
		mBottomBar.addItem(ACTION_PASTE_TAG, "(" + count + ")",
				getString(R.string.common_button_paste), true,
				2);
		mBottomBar.addItem(ACTION_CANCEL_TAG, "(" + count + ")",
				getString(R.string.common_button_cancel), true,
				2);
		mBottomBar.setEnableItems(ACTION_CANCEL_TAG);
		mBottomBar.setVisibility(View.VISIBLE);

		mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {

			@Override
			public void OnItemClick(Integer tag, View v) {
				// Only cancel is handled, and it finishes the host activity; the paste tag matches
				// no case and does nothing here.
				switch (tag) {
				case ACTION_CANCEL_TAG:// cancel
					if (mActivity != null) {
						mActivity.finish();
					}
					break;
				}

			}
		});
	}

	@Override
	public void onLoginPrivateSpaceOK() {
		mMainActivity.setChecked(R.id.menu_private_space);
	}

	@Override
	public void onLoginPrivateSpaceFail() {

	}

	@Override
	public void onRequestError(RequestBase request) {
	}
	
	@Override
	public void onGetNativeFileTypeFileCountSuccess(
			GetNativeFileTypeFileCountRequest request) {
		if (request.repResult == 0) {
			repcountLists = request.repcountList;
			// Counts are applied only when the result is 0 and exactly three come back; otherwise
			// the adapter keeps what it had. The adapter then holds this same array, not a copy.
			if (repcountLists != null && repcountLists.length == 3) {
				myBackupListAdapter.fileNumArray = repcountLists;
				myBackupListAdapter.notifyDataSetChanged();
			}

			LogUtil.d("FileEditorFragment", "GetNativeFileTypeDataRequest ok");
		} else {
			LogUtil.d("FileEditorFragment", "GetNativeFileTypeDataRequest fail");
		}

	}

}
