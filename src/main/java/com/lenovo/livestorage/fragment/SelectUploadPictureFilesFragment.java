/*
 * Lets the user pick images for upload, from the list FileLoader returns for the parentName
 * argument, across two grids: all of those images, or only those whose path matches no record in
 * the LoadManager's completed-upload list. mState selects the visible GridView and its
 * UploadPictureDetailAdapter, which the checkbox listener, select-all, button label and upload
 * action all read. The cell width is computed from the screen before the adapters are built. init,
 * run from onActivityCreated, then loads both grids. The host SelectUploadActivity reaches this
 * fragment through onCheckedChange and receives the selection through uploadFiles.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.SelectUploadActivity;
import com.lenovo.livestorage.adapter.UploadPictureDetailAdapter;
import com.lenovo.livestorage.bean.ImageInfo;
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

public class SelectUploadPictureFilesFragment extends Fragment implements
		SelectUploadActivity.OnCheckedAllChangeListener, View.OnClickListener {

	private enum State {
		ALL, NOTUPLOAD
	}
	
	/**
	 * Argument key for parentName; when it is absent, parentName stays null and is passed to
	 * FileLoader that way.
	 */
	public static final String PARENTNAME = "parentName";

	private static final String TAG = SelectUploadPictureFilesFragment.class.getSimpleName();
	private UploadPictureDetailAdapter mAllUpploadFileAdapter;
	private UploadPictureDetailAdapter mNotUpploadFileAdapter;
	private MyCheckBoxChangedListener checkBoxChangedListener;
	private Button updateButton;
	private Button tabAll;
	private Button tabNoUpload;
	private GridView mAllGridView;
	private GridView mNotUploadGridView;
	private String parentName;
	private int imageViewWidth;
	private LoadManager mLoadManager;

	/**
	 * Starts on ALL and is changed only by setState from tab clicks.
	 */
	private State mState = State.ALL;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read in onCreate, so parentName is set before init uses it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(PARENTNAME)) {
				parentName = bundle.getString(PARENTNAME);
			}
		}
		
		mLoadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.upload_select_picture_files_fragment, container, false);

		tabAll = (Button) view.findViewById(R.id.upload_all);
		tabNoUpload = (Button) view.findViewById(R.id.upload_no);
		tabAll.setOnClickListener(this);
		tabNoUpload.setOnClickListener(this);

		// Must run before the adapters are created, because each takes imageViewWidth in its
		// constructor.
		initScreenSize();

		mAllUpploadFileAdapter = new UploadPictureDetailAdapter(getActivity(), imageViewWidth);
		mNotUpploadFileAdapter = new UploadPictureDetailAdapter(getActivity(), imageViewWidth);

		mAllGridView = (GridView) view.findViewById(R.id.upload_picture_files);
		mAllGridView.setAdapter(mAllUpploadFileAdapter);
		mNotUploadGridView = (GridView) view.findViewById(R.id.upload_picture_no);
		mNotUploadGridView.setAdapter(mNotUpploadFileAdapter);

		updateButton = (Button) view.findViewById(R.id.upload_picture_files_button);
		// Both adapters share this listener, and it always checks the current tab's adapter.
		// Unchecking an item clears the host's select-all box. Checking one sets that box only
		// when the visible adapter reports every item checked. The button label is refreshed
		// afterwards either way.
		checkBoxChangedListener = new MyCheckBoxChangedListener() {

			@Override
			public void onCheckBoxChangerListener(boolean isChecked) {
				LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = "
						+ isChecked);
				if (!isChecked) {
					// 全选变为不选，同时把全选按钮设置为false
					if (getActivity() instanceof SelectUploadActivity) {
						((SelectUploadActivity) getActivity())
								.clearCheckedAll(false);
					}
				} else {
					// 全选变为选择时，同时判断其他的子项有没有不被选择的，如果没有同样把全选按钮设置为true
					boolean allIsCheck = false;
					if (mState == State.ALL) {
						if (mAllUpploadFileAdapter.isCheckedAll()) {
							allIsCheck = true;
						}
					} else {
						if (mNotUpploadFileAdapter.isCheckedAll()) {
							allIsCheck = true;
						}
					}
					if ((allIsCheck)
							&& (getActivity() instanceof SelectUploadActivity)) {
						((SelectUploadActivity) getActivity())
								.clearCheckedAll(true);
					}
				}
				updateButtonText();
			}
		};

		mAllUpploadFileAdapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
		mNotUpploadFileAdapter.setOnCheckBoxChangedListener(checkBoxChangedListener);

		// Registering lets the activity's select-all box reach onCheckedChange; with any other
		// host, select-all never reaches this fragment.
		if (getActivity() instanceof SelectUploadActivity) {
			SelectUploadActivity activity = (SelectUploadActivity) getActivity();
			activity.setCheckedAllListener(this);
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is turned off before the work starts. It comes back on here only for
				// an empty selection or a host that is not a SelectUploadActivity; otherwise it
				// waits for setUploadButtonEnabled.
				updateButton.setEnabled(false);
				List<ImageInfo> list = mAllUpploadFileAdapter.getSelectImageInfo();
				if (mState == State.NOTUPLOAD) {
					list = mNotUpploadFileAdapter.getSelectImageInfo();
				}
				int nSelect = list.size();
				if (nSelect == 0) {
					updateButton.setEnabled(true);
					ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile,
							Toast.LENGTH_LONG);
				} else {
					List<SelectUploadFileInfo> fileInfoList = new ArrayList<SelectUploadFileInfo>();
					for (ImageInfo imageInfo : list) {
						File file = new File(imageInfo.getFilePath());
						LogUtil.d("TAG", "selected file is : " + imageInfo.getFilePath());
						// Images have no duration, album or artist, so 0 and empty strings fill
						// those slots. Name, size, client id, last-modified time, current time and
						// the FormatUtil path are filled as they are for audio.
						FileInfo fi = new FileInfo(0, imageInfo.getFileName(),
								imageInfo.getFileSize(), LiveStorageApplication.getInstance().getClientId(),
								file.lastModified(), System.currentTimeMillis(), "", "",
								0L, "", "", FormatUtil.getFileInfoPath(imageInfo.getFilePath()));
						SelectUploadFileInfo selectInfo = new SelectUploadFileInfo(fi,
								file.getParent(), imageInfo.getFilePath());
						fileInfoList.add(selectInfo);
					}
					if (getActivity() instanceof SelectUploadActivity){
						SelectUploadActivity activity = (SelectUploadActivity)getActivity();
						activity.uploadFiles(fileInfoList);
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
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * 宽高得动态测量
	 */
	private void init() {
		// Recomputes imageViewWidth, but the adapters keep the value they received in
		// onCreateView.
		initScreenSize();
		List<ImageInfo> list = FileLoader.instance(getActivity().getApplicationContext()).getImageInfos(parentName);
		// The host's select-all box is shown only when at least one image was found.
		if (getActivity() instanceof SelectUploadActivity) {
		    SelectUploadActivity activity = (SelectUploadActivity)getActivity();
			activity.showCheckedAll(false);
			if ((list == null) || (list.size() == 0)) {
				activity.showCheckedAll(false);
			} else {
			    activity.showCheckedAll(true);
			}
		}

		mAllUpploadFileAdapter.setImageInfo(list);
		mAllUpploadFileAdapter.notifyDataSetChanged();
		updateButtonText();

		// The not-uploaded grid gets a copy of the list minus each image whose path equals a
		// completed record's path. For example, images a, b, c with a record for c leave a, b. The
		// break stops at the first match per image.
		List<LoadTaskInfo> dbList =  mLoadManager.getUploadCompleteInfoList();
		List<ImageInfo> resultList = new ArrayList<ImageInfo>();
		resultList.addAll(list);
		for (ImageInfo imageInfo: list) {
		    for(LoadTaskInfo dbInfo: dbList) {
		        if (imageInfo.getFilePath().equals(dbInfo.getFilePath())) {
		            resultList.remove(imageInfo);
		            break;
		        }
		    }
		}
		mNotUpploadFileAdapter.setImageInfo(resultList);
		mNotUpploadFileAdapter.notifyDataSetChanged();
		checkState();
	}

	/**
	 * Splits the screen width into three columns after subtracting the spacing and the left margin
	 * twice each, using integer division. For example, a width of 1080 px with spacing 10 and
	 * margin 20 gives (1080 - 60) / 3 = 340 px per cell.
	 */
	private void initScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int height = metric.heightPixels; 
		int width = metric.widthPixels;   
		LogUtil.d(TAG, "height = "+height+";  width = "+width);
		int horizontalSpacing =  getActivity().getResources().getDimensionPixelOffset(R.dimen.upload_picture_file_gridview_horizontalspacing);
		int leftMargin =  getActivity().getResources().getDimensionPixelOffset(R.dimen.upload_picture_file_gridview_leftmargin);
		imageViewWidth = (width - (horizontalSpacing + leftMargin) * 2) / 3;
		LogUtil.d(TAG, "imageViewWidth = "+imageViewWidth+";  horizontalSpacing = "+horizontalSpacing+";  leftMargin = "+leftMargin);
	}

	/**
	 * The label reads the resource string plus the selected count of the visible grid, e.g. "(2)".
	 * The button is enabled only when that count is above zero.
	 */
	private void updateButtonText() {
		List<ImageInfo> list = mAllUpploadFileAdapter.getSelectImageInfo();
		if (mState == State.NOTUPLOAD) {
			list = mNotUpploadFileAdapter.getSelectImageInfo();
		}

		int nSelect = list.size();
		String buttonText = getActivity().getResources().getString(
				R.string.uploadpage_btn_upload_selectedfiles);
		updateButton.setText(buttonText + "(" + nSelect + ")");
		if (nSelect == 0) {
			updateButton.setEnabled(false);
		} else {
			updateButton.setEnabled(true);
		}
	}

	@Override
	public void onCheckedChange(boolean isChecked) {
		if (mState == State.ALL) {
			mAllUpploadFileAdapter.setSelectedAll(isChecked);
		} else {
			mNotUpploadFileAdapter.setSelectedAll(isChecked);
		}
	}

	@Override
	public void onDircetoryCheckListener(String path) {
	}

	@Override
	public void setUploadButtonEnabled(boolean isEnabled) {
		// Guards calls made before onCreateView has created the button.
		if (updateButton != null) {
			updateButton.setEnabled(isEnabled);
		}
	}

	// 定义接口，供UploadPictureDetailAdapter调用
	public interface MyCheckBoxChangedListener {
		// boolean isChecked是当前CheckBox的状态，供Activity更新全选选框使用。
		public void onCheckBoxChangerListener(boolean isChecked);
	}

	@Override
	public void onClick(View v) {
		// Tab buttons set mState. Other ids change nothing, but checkState still runs.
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

		checkState();
	}

	private void setState(State s) {
		mState = s;
	}

	/**
	 * Shows one grid and hides the other with GONE, then marks the matching tab and gives it 15sp
	 * text against 14sp.
	 */
	private void checkState() {
		mAllGridView.setVisibility(mState == State.ALL ? View.VISIBLE : View.GONE);
		mNotUploadGridView.setVisibility(mState != State.ALL ? View.VISIBLE : View.GONE);

		tabAll.setSelected(mState == State.ALL);
		tabNoUpload.setSelected(mState != State.ALL);

		float textSize = 15.0f;
		float textSize2 = 14.0f;
		tabAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL ? textSize : textSize2);
		tabNoUpload.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL ? textSize2 : textSize);

		// Clears the selection in both grids, so switching tabs always starts with nothing chosen.
		mNotUpploadFileAdapter.setSelectedAll(false);
		mAllUpploadFileAdapter.setSelectedAll(false);
	}

}
