/*
 * Lists the client devices known to the storage server, with the server itself placed first, and
 * reacts to a row tap by opening the all-files tab or that client's page. onCreateView binds the
 * list and sends GetAllClientInfoRequest. Its success callback swaps in the returned list,
 * prepends an entry built from ServerInfo, then sends GetAllShareClientRequest to replace that
 * first slot. The fragment runs in HomeActivity or FileEditorActivity, and the flag set in
 * onAttach decides the title, the spinner entries and whether the paste/cancel bar shows. A
 * client-deleted notification re-sends the list request.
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
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.adapter.AllClientListAdapter;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.three.GetAllShareClientRequest;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.view.ActionBottomBar;

import java.util.ArrayList;
import java.util.List;

public class AllClientFragment extends BaseTitleBarFragment implements GetAllClientInfoRequest.GetAllClientInfoRequestListener, TitleManager.TitleMenuListener, TitleManager.SpinnerItemSelectedListener {
	private final static int ACTION_PASTE_TAG = 5;
	private final static int ACTION_CANCEL_TAG = 6;
	public static final String BACKUP_NAME_KEY = "BACKUP_NAME";
	private ListView mListView;	
	private AllClientListAdapter mAllClientListAdapter;
	private GetAllClientInfoRequest mGetAllClientInfoRequest;
	/**
	 * This is only the adapter's starting list; once a reply arrives, the adapter holds the
	 * request's list instead.
	 */
	private List<ClientInfo> repClientsInfo = new ArrayList<ClientInfo>();
	private Activity mActivity;
	private boolean isFirst = true;
	private boolean isEditorActivity = false;
	
	/**
	 * Runs before onCreateView, so mActivity and isEditorActivity are ready for initBottomBar and
	 * the title setup.
	 */
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		if (mActivity instanceof FileEditorActivity) {
			isEditorActivity = true;
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_all_client, null);
		
		mListView = (ListView) v.findViewById(R.id.all_client_list);
		initBottomBar(v);

		mAllClientListAdapter = new AllClientListAdapter(getActivity(), repClientsInfo);
		mListView.setAdapter(mAllClientListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row's icon carries its ClientInfo as a tag; rows with no tag or no id are
				// ignored.
				ImageView img = (ImageView) view.findViewById(R.id.iv_music_item_group_icon);
				ClientInfo clientInfo = (ClientInfo)img.getTag();
				if (clientInfo == null) {
					LogUtil.d("AllClientFragment", "clientInfo == null");
				} else {
					LogUtil.d("AllClientFragment", "clientid = " + clientInfo.id);
				}
				
				if (clientInfo != null && clientInfo.id != null && mActivity != null) {
					ServerInfo serverInfo = LiveStorageApplication
							.getInstance().getServerInfo();
					// The server's own row, matched by UUID, switches the host to the all-files
					// tab; any other client goes to the host's goMyBackMessageFragment with mode
					// 1.
					if (serverInfo != null && clientInfo.id.equals(serverInfo.serverUUID)) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).setChecked(R.id.all_files);
						} else if (mActivity instanceof FileEditorActivity) {
							((FileEditorActivity) mActivity).setChecked(R.id.all_files);
						}
					} else {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).goMyBackMessageFragment(clientInfo.id, clientInfo, 1);
						} else if (mActivity instanceof FileEditorActivity) {
							((FileEditorActivity) mActivity).goMyBackMessageFragment(clientInfo.id, clientInfo, 1);
						}
					}
				}
			}
		});

		mGetAllClientInfoRequest = new GetAllClientInfoRequest(this);
		// The progress indicator stays up until onGetAllClientInfoSuccess or onRequestError hides
		// it.
		showProgress(true);
		sendRequest(mGetAllClientInfoRequest);
		LogUtil.d("glg", "AllClientFragment");
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isEditorActivity) {
			// Spinner entries must line up with onSelectedSpinnerItem; here index 0 means back.
			mTitleManager.showLeftSpinner(new String[]{mActivity.getString(R.string.all_share_devicess)});
		} else {
			boolean isCopy = true;
			if (mActivity != null && mActivity instanceof FileEditorActivity) {
				// Host type 0 picks the paste title and any other value the move title; index 0
				// then opens the editor fragment, and index 1 leads back.
				int type = ((FileEditorActivity) mActivity).type;
				if (type == 0) {
					isCopy = true;
				} else {
					isCopy = false;
				}
			}
			mTitleManager.showLeftSpinner(new String[]{mActivity.getString(
					isCopy ? R.string.pastepage_title_chooseposition : R.string.movepage_title_chooseposition ),
					mActivity.getString(R.string.all_share_devicess)});
		}
	}


	@Override
	public void onRequestError(RequestBase request) {
		showProgress(false);
		// Only -1 and -4 get a toast; other error codes just hide the progress.
		if (request.errorCode == -1) {
			ToastUtils.showShort(mActivity, R.string.common_error_network_interrupt);
		} else if (request.errorCode == -4) {
			ToastUtils.showTimeOutToast(mActivity);
		}
	}

	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
		showProgress(false);
		if (request.repResult == 0) {
			// The adapter now shares the request's list object, so the server entry added below
			// goes into that same list.
			mAllClientListAdapter.repClientsInfo = request.repClientsInfo;
			if (mAllClientListAdapter.repClientsInfo != null) {
				ServerInfo serverInfo = LiveStorageApplication
						.getInstance().getServerInfo();
				if (serverInfo != null) {
					// the server device itself is listed first
					ClientInfo clientInfo = new ClientInfo();
					clientInfo.id = serverInfo.serverUUID;
					clientInfo.clientType = 0;
					clientInfo.clientName = serverInfo.serviceName;
					clientInfo.clientAutoBackupDir = serverInfo.serverAutoBackupDir;
					clientInfo.clientExpBackupDir = serverInfo.serverExpBackupDir;
					clientInfo.clientFileTotal = 0;
					clientInfo.clientUpdateTime = 0L;
					clientInfo.privateSpaceAttached = new String[0];
					clientInfo.privateSpaceOpened = 0;
					clientInfo.privagteFileCount = 0;
					mAllClientListAdapter.repClientsInfo.add(0, clientInfo);
					
					GetAllShareClientRequest mGetAllShareClientRequest = new GetAllShareClientRequest(new GetAllShareClientRequest.onGetAllShareClientListener() {
						
						@Override
						public void onRequestError(RequestBase request) {
						}
						
						@Override
						public void onGetAllShareClient(GetAllShareClientRequest reqObj) {
							if (reqObj.reqResult == 0) {
								if (reqObj.reqClientInfo != null) {
									// Replaces slot 0, the placeholder, with the returned entry;
									// errors from this request are ignored, which leaves the
									// placeholder in place.
									if (mAllClientListAdapter.repClientsInfo != null && mAllClientListAdapter.repClientsInfo.size() > 0) {
										mAllClientListAdapter.repClientsInfo.remove(0);
										mAllClientListAdapter.repClientsInfo.add(0, reqObj.reqClientInfo);
										mAllClientListAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					});
					sendRequest(mGetAllShareClientRequest);
				}
				for(ClientInfo mClientInfo : mAllClientListAdapter.repClientsInfo) {
					if (mClientInfo != null) {
						LogUtil.d("MyBackupFragment", mClientInfo.toString());
					}
				}
				// Runs even without ServerInfo, so the list still shows the clients on their own.
				mAllClientListAdapter.notifyDataSetChanged();
			} else {
				LogUtil.d("AllClientFragment", "repClientsInfo == null");
			}
		} else {
			LogUtil.d("AllClientFragment", "fail");
		}
	}

	@Override
	void initTitle() {
		if (!isEditorActivity) {
			mTitleManager.showOtherContentTitle(this, this);
			mTitleManager.showLeftSpinner(new String[]{mActivity.getString(R.string.all_share_devicess)});
			mTitleManager.initSearchListener(new TitleManager.SearchListener() {
	
				@Override
				public String initSearchTargetDir() {
					ServerInfo serverInfo = LiveStorageApplication.getInstance().getServerInfo();
					// Search targets the server's auto-backup directory, or null when no server
					// info is known.
					return serverInfo != null ? serverInfo.serverAutoBackupDir : null;
				}
	
				@Override
				public String initSearchTitle() {
					return mActivity.getString(R.string.all_share_devicess);
				}
	
			});
			mTitleManager.onlyShowSearchButton();
		} else {
			mTitleManager.showEditorTitle(this, this);
			mTitleManager.showLeftSpinner(new String[]{mActivity.getString(R.string.all_share_devicess)});
			mTitleManager.setUpLoadButtonVisitble(false);
		}
	}

	@Override
	public boolean onBackPressed() {
		// With a host activity, back selects the home tab and counts as handled; without one, the
		// base fragment decides.
		boolean flag = false;
		if (mActivity != null) {
			if (mActivity instanceof HomeActivity) {
				((HomeActivity) mActivity).setChecked(R.id.home);
			} else if (mActivity instanceof FileEditorActivity) {
				((FileEditorActivity) mActivity).setChecked(R.id.home);
			}
			flag = true;
		} else {
			flag = super.onBackPressed();
		}
		return flag;
	}

	@Override
	public void onSelectedMenuItem(int position) {
		// Menu picks from initMenu only show their position in a toast.
		Toast.makeText(getActivity(), "audio position = " + position, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String[] initMenu() {
		return new String[] {"CreateTime", "UploadTime", "Devices"};
	}

	@Override
	public int initContentTitle() {
		return 6;
	}

	@Override
	public void onSelectedSpinnerItem(int position) {
		if (isEditorActivity) {
			if (mActivity != null && mActivity instanceof FileEditorActivity) {
				if (position == 0) {
					((FileEditorActivity) mActivity).goFileEditorFragment();
				} else if (position == 1) {
					onBackPressed();
				}
			}
		} else {
			if (position == 0) {
				onBackPressed();
			}
		}
		
	}
	
	private void initBottomBar(View v) {
		// Runs only in the editor host: both bar items show how many files the editor holds, e.g.
		// three files give "(3)"; only the cancel item is acted on here, and it finishes the host
		// activity.
		int count = 0;
		if (mActivity != null && mActivity instanceof FileEditorActivity) {
			ArrayList<FileInfo> mFileInfos = ((FileEditorActivity) mActivity).mFileInfos;
			if (mFileInfos != null) {
				count = mFileInfos.size();
			}
			ActionBottomBar mBottomBar = (ActionBottomBar) v.findViewById(R.id.bottomBar);
			mBottomBar.addItem(ACTION_PASTE_TAG, "(" + count + ")", mActivity.getString(R.string.common_button_paste), true, 2);
			mBottomBar.addItem(ACTION_CANCEL_TAG, "(" + count + ")", mActivity.getString(R.string.common_button_cancel), true, 2);
			mBottomBar.setEnableItems(ACTION_CANCEL_TAG);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.setOnItemClickListener(new ActionBottomBar.OnItemClickListener() {

				@Override
				public void OnItemClick(Integer tag, View v) {
					switch (tag) {
					case ACTION_CANCEL_TAG:
						if (mActivity != null) {
							mActivity.finish();
						}
						break;

					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void onDeleteClientInfo(DeleteClientnfoNotify request) {
		// Reuses the same request object to reload the list, but only when fbkResult is 0.
		if (request != null && mGetAllClientInfoRequest != null) {
			if (request.fbkResult == 0) {
				showProgress(true);
				sendRequest(mGetAllClientInfoRequest);
			}
		}
	}
}
