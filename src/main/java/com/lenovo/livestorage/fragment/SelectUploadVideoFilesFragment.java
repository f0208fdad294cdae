/*
 * Lets the user pick local videos to upload from two lists: every video FileLoader finds, and the
 * same videos minus those whose path matches an upload the load manager reports as complete.
 * mState decides which list is shown and which adapter answers select-all, the selection count and
 * the upload button, and switching tabs clears both selections. Checkbox changes in either adapter
 * reach one shared listener, which keeps the host activity's select-all box in step and refreshes
 * the button label. Pressing upload turns each chosen VideoInfo into a SelectUploadFileInfo and
 * passes the list to SelectUploadActivity.uploadFiles. init needs the views, so it runs from
 * onActivityCreated, which comes after onCreateView.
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
import com.lenovo.livestorage.adapter.UploadVideoAdapter;
import com.lenovo.livestorage.bean.LoadTaskInfo;
import com.lenovo.livestorage.bean.SelectUploadFileInfo;
import com.lenovo.livestorage.bean.VideoInfo;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.util.FileLoader;
import com.lenovo.livestorage.util.FormatUtil;
import com.lenovo.livestorage.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectUploadVideoFilesFragment extends Fragment implements SelectUploadActivity.OnCheckedAllChangeListener, View.OnClickListener {

	private static final String TAG = SelectUploadVideoFilesFragment.class.getSimpleName();
    
	
	private Button updateButton;
	private UploadVideoAdapter adapter;
	private MyCheckBoxChangedListener checkBoxChangedListener;
	private ListView listView; //所有视频列表
	
	private UploadVideoAdapter mAdapterNotUpload;
	private ListView mListViewNotUpload;
	private Button tabAll,tabNoUpload;
	/**
	 * ALL pairs with listView and adapter, NOTUPLOAD with mListViewNotUpload and
	 * mAdapterNotUpload; every method that reads or changes a selection branches on this.
	 */
	private enum State{ALL,NOTUPLOAD};
	private State mState = State.ALL;
	private LoadManager mLoadManager;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here; init later reads the completed-upload list from it to build the
		// not-uploaded list.
		mLoadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_select_music_files_fragment, container, false);
		
		tabAll = (Button) view.findViewById(R.id.upload_all);
		tabNoUpload = (Button) view.findViewById(R.id.upload_no);
		tabAll.setOnClickListener(this);
		tabNoUpload.setOnClickListener(this);

		adapter = new UploadVideoAdapter(getActivity());
		
		
		// A blank footer, passed as not selectable, adds handle_layout_height pixels of space
		// below the last row.
		View listFooter = new View(getActivity());
		listFooter.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
		listView = (ListView) view.findViewById(R.id.upload_music_files);
		listView.addFooterView(listFooter, null, false);
		listView.setAdapter(adapter); //listview show
		
		mAdapterNotUpload = new UploadVideoAdapter(getActivity());
		
		
		mListViewNotUpload = (ListView) view.findViewById(R.id.not_upload_music_files);
		// A second footer view is needed because one View can have only one parent, so the first
		// footer cannot be reused.
		View listFooter2= new View(getActivity());
		listFooter2.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
		mListViewNotUpload.addFooterView(listFooter2, null, false);
		mListViewNotUpload.setAdapter(mAdapterNotUpload);
		

		updateButton = (Button) view.findViewById(R.id.upload_music_files_button);
		
		//点击adapter 监听
		checkBoxChangedListener = new MyCheckBoxChangedListener() {
			@Override
			public void onCheckBoxChangerListener(boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = " + isChecked);
				// Unchecking any row always clears the activity's select-all; checking sets it
				// only when the visible list's adapter reports every row checked, e.g. checking
				// the last unchecked row of that list.
				if (!isChecked) {
					if (getActivity() instanceof SelectUploadActivity) {
						((SelectUploadActivity)getActivity()).clearCheckedAll(false);
					}
				} else { //当前列表是否全选
					if ((mState == State.ALL && adapter.isCheckedAll()) || (mState == State.NOTUPLOAD && mAdapterNotUpload.isCheckedAll())) {
						if (getActivity() instanceof SelectUploadActivity) {
							((SelectUploadActivity)getActivity()).clearCheckedAll(true);
						}
					}
				}
				updateButtonText();
			}
		};
		
		// Both adapters share this listener, which is why it tests mState to decide which
		// adapter's isCheckedAll counts.
		adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		mAdapterNotUpload.setOnCheckBoxChangedListener(checkBoxChangedListener);

		// Select-all callbacks (onCheckedChange) are registered only when the host is
		// SelectUploadActivity.
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity)getActivity();
			activity.setCheckedAllListener(this);
		}
		//上传文件 点击事件
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeat taps do nothing; it is re-enabled here when nothing
				// is selected or the host is not SelectUploadActivity, otherwise it stays off
				// until setUploadButtonEnabled or updateButtonText turns it back on.
				updateButton.setEnabled(false);
				// upload the selected video files of the current list

				List<VideoInfo> selectVideoInfo = adapter.getSelectVideoInfo();
				if(mState == State.NOTUPLOAD){
					selectVideoInfo = mAdapterNotUpload.getSelectVideoInfo();
				}
				
				int count = selectVideoInfo.size();
				if (count == 0) { //未选择时提示
					updateButton.setEnabled(true);
					ToastUtils.show(getActivity(), 
							R.string.uploadpage_toast_no_selectedfile, Toast.LENGTH_LONG);
				} else {
					List<SelectUploadFileInfo> uploadFiles = new ArrayList<SelectUploadFileInfo>();
					for (VideoInfo videoInfo : selectVideoInfo) {
						// The File supplies the last-modified time for FileInfo and the parent
						// directory for SelectUploadFileInfo.
						File file = new File(videoInfo.getFilePath());
						
						// Built from the video's name, size and duration, the app's client id, the
						// file's last-modified time, the current time and a path from
						// FormatUtil.getFileInfoPath; the remaining string arguments are empty.
						FileInfo fileInfo = new FileInfo(
								2, 
								videoInfo.getFileName(), 
								videoInfo.getFileSize(), 
								LiveStorageApplication.getInstance().getClientId(),
								file.lastModified(),
								System.currentTimeMillis(),
								"",
								"", 
								videoInfo.getDuration(), 
								"", 
								"", 
								FormatUtil.getFileInfoPath(videoInfo.getFilePath()));
						
						SelectUploadFileInfo selectUploadFileInfo 
							= new SelectUploadFileInfo(fileInfo, file.getParent(), videoInfo.getFilePath());
						uploadFiles.add(selectUploadFileInfo);
					}
					
					if (getActivity() instanceof SelectUploadActivity) {
						SelectUploadActivity activity = (SelectUploadActivity)getActivity();
						activity.uploadFiles(uploadFiles);
					} else {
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
		List<VideoInfo> videoInfos =  FileLoader.instance(getActivity().getApplicationContext()).getAllVideoInfos();
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity)getActivity();
			// Select-all is offered only when at least one video was found.
			activity.showCheckedAll(false);
			if (videoInfos == null || videoInfos.size() == 0) {
				activity.showCheckedAll(false);
			} else {
				activity.showCheckedAll(true);
			}
		}
		adapter.setVideo(videoInfos);
		adapter.notifyDataSetChanged();
		updateButtonText();
		
		
		List<LoadTaskInfo> mLoadedList =  mLoadManager.getUploadCompleteInfoList();
		//all除去已经到完成list=》未完成
		List<VideoInfo> videoInfo = new ArrayList<VideoInfo>();
		videoInfo.addAll(videoInfos);
		for(VideoInfo info : videoInfos){
			for(LoadTaskInfo taskInfo : mLoadedList){
				if(info.getFilePath().equals(taskInfo.getFilePath())){
					videoInfo.remove(info);
					break;
				}
			}
		}
		
		mAdapterNotUpload.setVideo(videoInfo);
		mAdapterNotUpload.notifyDataSetChanged();
		// Applies the current tab's visibility and clears both adapters' selections.
		checkState();
		
		
	}
	
	/**
	 * The label is the string resource followed by the count in brackets, e.g. 3 selected gives
	 * "...(3)"; a count of 0 disables the button.
	 */
	private void updateButtonText() {
		List<VideoInfo> selectVideoInfo = adapter.getSelectVideoInfo();
		if(mState == State.NOTUPLOAD){
			selectVideoInfo = mAdapterNotUpload.getSelectVideoInfo();
		}
		
		int count = selectVideoInfo.size();
		String uploadButtonText = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(uploadButtonText + "(" + count + ")");
		if (count == 0) { //button状态
			updateButton.setEnabled(false);
		} else {
			updateButton.setEnabled(true);
		}
	}

	@Override
	public void onCheckedChange(boolean isChecked) { //按全选按钮回调
		if(mState == State.ALL){
			adapter.setSelectedAll(isChecked);
		}else {
			mAdapterNotUpload.setSelectedAll(isChecked);
		}
	}
	@Override
	public void onDircetoryCheckListener(String path) {
		
	}
	
	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		// Guards against calls made before onCreateView has set the button.
		if (updateButton != null) {
			updateButton.setEnabled(isEnabled);
		}
	}
	
    /**
     * Adapters call this when a row's checkbox changes, passing its new state.
     */
    public interface MyCheckBoxChangedListener {
        void onCheckBoxChangerListener(boolean isChecked);
    }

	@Override
	public void onClick(View v) {
		// Only the two tab ids change mState; checkState runs for any click.
		switch(v.getId()){
		case R.id.upload_all:{
			setState(State.ALL);
		}
			break;
		
		case R.id.upload_no:{
			setState(State.NOTUPLOAD);
		}
			break;
		}
		checkState();
	}

	private void setState(State s){
		mState = s;
	}
	
	/**
	 * The active tab is marked selected and drawn at 15sp, the other at 14sp; both selections are
	 * cleared, so switching tabs always drops what was picked.
	 */
	private void checkState(){
		listView.setVisibility(mState == State.ALL? View.VISIBLE : View.GONE);
		mListViewNotUpload.setVisibility(mState != State.ALL? View.VISIBLE : View.GONE);
		tabAll.setSelected(mState == State.ALL);
		tabNoUpload.setSelected(mState != State.ALL);
		
		tabAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL? 15 : 14);
		tabNoUpload.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL? 14 : 15);
		
		adapter.setSelectedAll(false);
		mAdapterNotUpload.setSelectedAll(false);
	}
	
	
}
