/*
 * Lets the user pick local documents to upload from one of two lists, shown one at a time: every
 * document the loader returns, and only those whose path matches no completed upload task. The
 * host activity's select-all box calls onCheckedChange. Checkbox changes in either adapter come
 * back through one shared listener, which syncs the select-all box and the button label. mState
 * decides which list is visible and which adapter the button, label and select-all act on.
 * checkState must run after each state change, because it swaps visibility, restyles the tabs and
 * clears both selections. The upload button turns the chosen documents into upload entries and
 * hands them to the activity.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadDocumentAdapter;
import com.lenovo.livestorage.bean.DocumentInfo;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectUploadDocumentFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener,View.OnClickListener{
	private static final String TAG=SelectUploadDocumentFilesFragment.class.getSimpleName();
	
	/**
	 * Both adapters share this listener, so it reads mState to learn which list raised the change.
	 */
	private MyCheckBoxChangedListener checkBoxChangedListener;
	
	public interface MyCheckBoxChangedListener{
		void onCheckBoxChangerListener(boolean isChecked);
	}
	private UploadDocumentAdapter adapter;
	
	private ListView listView;
	
	private Button updateButton;
	
	private LoadManager mLoadManager;
	
	private UploadDocumentAdapter mAdapterNotUpload;
	
    private ListView mListViewNotUpload;
	
	private Button tabAll;
	private Button tabNoUpload;
	
    /**
     * ALL shows the full document list; NOTUPLOAD shows the list filtered against completed
     * uploads.
     */
    private enum State{ALL,NOTUPLOAD};
	
	private State mState=State.ALL;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads this manager's completed upload list, so it must be set before
		// onActivityCreated runs.
		mLoadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.upload_select_music_files_fragment, container, false);
		
		tabAll=(Button) view.findViewById(R.id.upload_all);
		tabNoUpload=(Button) view.findViewById(R.id.upload_no);	
		tabAll.setOnClickListener(this);
		tabNoUpload.setOnClickListener(this);
		
		adapter = new UploadDocumentAdapter(getActivity());
		// A blank footer of handle_layout_height pixels adds space below the last row. It is added
		// as not selectable, so taps on it do nothing.
		final View listFooter = new View(getActivity());
		listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
		listView = (ListView) view.findViewById(R.id.upload_music_files);
		listView.addFooterView(listFooter, null, false);
		listView.setAdapter(adapter);
		
	

		mAdapterNotUpload=new UploadDocumentAdapter(getActivity());
		
	    mListViewNotUpload=(ListView) view.findViewById(R.id.not_upload_music_files);
		View listFooter2 = new View(getActivity());
		listFooter2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
	    mListViewNotUpload.addFooterView(listFooter2, null, false);
		mListViewNotUpload.setAdapter(mAdapterNotUpload);
		
		updateButton = (Button) view.findViewById(R.id.upload_music_files_button);
		
		// Unchecking a row always clears the activity's select-all box. Checking a row sets the
		// box only when every row of the visible adapter is now checked.
		checkBoxChangedListener=new MyCheckBoxChangedListener() {
			@Override
			public void onCheckBoxChangerListener(boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = " + isChecked);
				if (!isChecked) {
					if (getActivity() instanceof SelectUploadActivity) {
						((SelectUploadActivity) getActivity()).clearCheckedAll(false);
					}
				} else {
					boolean allChecked=false;
					if (mState==State.ALL) {
					    allChecked =  adapter.isCheckedAll();
					}else{
						allChecked =  mAdapterNotUpload.isCheckedAll();

					}
					if (allChecked && getActivity() instanceof SelectUploadActivity) {
						((SelectUploadActivity) getActivity()).clearCheckedAll(true);
					}
				}
				updateButtonText();
			}
		};
		adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		mAdapterNotUpload.setOnCheckBoxChangedListener(checkBoxChangedListener);
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			// Registers this fragment so the activity's select-all box reaches onCheckedChange and
			// setUploadButtonEnabled.
			activity.setCheckedAllListener(SelectUploadDocumentFilesFragment.this);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// The button is disabled at once. It is re-enabled here only when nothing is
				// selected or the host is not a SelectUploadActivity; otherwise the activity must
				// re-enable it through setUploadButtonEnabled.
				updateButton.setEnabled(false);
				List<DocumentInfo> documentInfosSelect;
				if (mState==State.NOTUPLOAD) {
					documentInfosSelect = mAdapterNotUpload.getSelectDocumentInfo();
				}else{
					documentInfosSelect = adapter.getSelectDocumentInfo();
				}
				int count = documentInfosSelect.size();
				if (count == 0) {
					updateButton.setEnabled(true);
					ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
				} else {
					List<SelectUploadFileInfo> uploadFiles = new ArrayList<SelectUploadFileInfo>();
					for (DocumentInfo info : documentInfosSelect) {
						File file = new File(info.getFilePath());
						// Each entry gets type code 3, the file name, its modification time, the
						// client id and the current time. Duration is 0 and the text fields are
						// empty.
						FileInfo fileInfo = new FileInfo(3,file.getName(), info.getFileSize(),
								LiveStorageApplication.getInstance().getClientId(), file.lastModified(), System.currentTimeMillis(), "", "",
								0L, "", "",FormatUtil.getFileInfoPath(info.getFilePath()));
						// The parent directory and full path travel with the FileInfo to the
						// activity.
						SelectUploadFileInfo selectUploadFileInfo = new SelectUploadFileInfo(fileInfo, file.getParent(), info.getFilePath());
						uploadFiles.add(selectUploadFileInfo);
					}
					if(getActivity() instanceof SelectUploadActivity){
						SelectUploadActivity activity = (SelectUploadActivity) getActivity();
						activity.uploadFiles(uploadFiles);
					}else{
						updateButton.setEnabled(true);
					}
				}
				
			}
		});
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onActivityCreated()....");
		super.onActivityCreated(savedInstanceState);
		init();
	}
	private void init() {
		List<DocumentInfo> documentInfos = FileLoader.instance(getActivity().getApplicationContext()).getDocumentInfos();
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			// The box is hidden first and then shown again only when the loader returned at least
			// one document.
			activity.showCheckedAll(false);
			if (documentInfos == null || documentInfos.size()  == 0) {
			    activity.showCheckedAll(false);
			} else {
				activity.showCheckedAll(true);
			}
		}
		adapter.setDocument(documentInfos);		
		adapter.notifyDataSetChanged();
		updateButtonText();
		
	    // The not-uploaded list starts as a copy of every document. Each document whose path
	    // equals a completed task's path is dropped, and the inner break stops at the first match.
	    // Example: documents a, b, c with a completed task for b leave a, c.
	    List<LoadTaskInfo> loadCompleteInfoList= mLoadManager.getUploadCompleteInfoList();
	    List<DocumentInfo> docInfo=new ArrayList<DocumentInfo>();
	    docInfo.addAll(documentInfos);
	    for (DocumentInfo info : documentInfos) {
		    for (LoadTaskInfo taskInfo : loadCompleteInfoList) {
			    if(info.getFilePath().equals(taskInfo.getFilePath())){
				    docInfo.remove(info);
				    break;
			    }
		    }
		}
	    mAdapterNotUpload.setDocument(docInfo);
		mAdapterNotUpload.notifyDataSetChanged();
		// Applies the current mState to the views and clears any selection in both lists.
		checkState();
	}
	/**
	 * The label shows the selected count of the visible adapter, for example "...(2)". The button
	 * is enabled only when that count is above zero.
	 */
	private void updateButtonText() {
		List<DocumentInfo> documentInfosSelect;
		if (mState==State.NOTUPLOAD) {
			documentInfosSelect = mAdapterNotUpload.getSelectDocumentInfo();
		}else{
			documentInfosSelect = adapter.getSelectDocumentInfo();
		}
		int count = documentInfosSelect.size();
		String uploadButtonText = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(uploadButtonText + "(" + count + ")");
		if (count == 0) {
			updateButton.setEnabled(false);
		} else {
			updateButton.setEnabled(true);
		}
	}
	@Override
	public void onCheckedChange(boolean isChecked) {
		if (mState==State.ALL) {
			adapter.setSelectedAll(isChecked);
		}else{
			mAdapterNotUpload.setSelectedAll(isChecked);

		}
	}
	@Override
	public void onDircetoryCheckListener(String path) {
			
	}
	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		if (updateButton != null) {
			updateButton.setEnabled(isEnabled);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_all:			
			setState(State.ALL);
			break;
		case R.id.upload_no:
			setState(State.NOTUPLOAD);
			break;
		default:
			break;
		}
		// Runs for any id, so it reapplies the current state and clears both selections even on an
		// unknown click.
		checkState();
	}
	private void setState(State s){
		mState=s;
	}
	private void checkState() {
		listView.setVisibility(mState==State.ALL?View.VISIBLE:View.GONE);
		mListViewNotUpload.setVisibility(mState==State.ALL?View.GONE:View.VISIBLE);
		tabAll.setSelected(mState==State.ALL);
		tabNoUpload.setSelected(mState!=State.ALL);
		// The selected tab's text is set to 15sp and the other tab's to 14sp.
		tabAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState==State.ALL?15:14);
		tabNoUpload.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState==State.ALL?14:15);
		// Both lists are cleared on every switch, so no selection carries over from the hidden
		// list.
		adapter.setSelectedAll(false);
		mAdapterNotUpload.setSelectedAll(false);
	}
	
}
