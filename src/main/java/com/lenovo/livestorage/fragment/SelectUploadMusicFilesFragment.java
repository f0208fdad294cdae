/*
 * Lets the user pick local audio files for upload from two tabs on one screen: every audio file
 * FileLoader returns, or only those whose path matches no record in the LoadManager's
 * completed-upload list. Each tab has its own ListView and UploadMusicAdapter. mState decides
 * which one is shown, and the checkbox listener, select-all, button label and upload action all
 * read that one. The host SelectUploadActivity drives select-all through onCheckedChange and
 * receives the chosen files through uploadFiles. Views are built in onCreateView and filled by
 * init from onActivityCreated, so init relies on the adapters already existing.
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
import com.lenovo.livestorage.adapter.UploadMusicAdapter;
import com.lenovo.livestorage.bean.AudioInfo;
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

public class SelectUploadMusicFilesFragment extends Fragment implements
        SelectUploadActivity.OnCheckedAllChangeListener, View.OnClickListener {

    private static final String TAG = "SELECT";
    private ListView listView;
    private UploadMusicAdapter adapter;
    private MyCheckBoxChangedListener checkBoxChangedListener ;
    private Button updateButton;
    private LoadManager mLoadManager;
    private Button tabAll;
    private Button tabNoUpload;
    private ListView mListViewNotUpload;
    private UploadMusicAdapter mAdapterNotUpload;
    /**
     * ALL lists every audio file; NOTUPLOAD lists those whose path matched no completed-upload
     * record.
     */
    private enum State {ALL, NOTUPLOAD};
    /**
     * Starts on ALL and is changed only by setState from tab clicks; every adapter read in this
     * class branches on it.
     */
    private State mState = State.ALL;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because init, which runs later from onActivityCreated, reads the
        // completed-upload list from it.
        mLoadManager = LoadService.getDownloadManager(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView()...");
        View view = inflater.inflate(R.layout.upload_select_music_files_fragment, container, false);
        
        tabAll = (Button) view.findViewById(R.id.upload_all);
        tabNoUpload = (Button) view.findViewById(R.id.upload_no);
        tabAll.setOnClickListener(this);
        tabNoUpload.setOnClickListener(this);
        
        adapter = new UploadMusicAdapter(getActivity());
        // A blank footer as tall as handle_layout_height pads the end of the list. Passing false
        // as isSelectable keeps taps on it from counting as item clicks.
        View listFooter = new View(getActivity());   
        listFooter.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 
                getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));   
        listView = (ListView) view.findViewById(R.id.upload_music_files);
        listView.addFooterView(listFooter, null, false);
        listView.setAdapter(adapter);
        
        mAdapterNotUpload = new UploadMusicAdapter(getActivity());
        mListViewNotUpload = (ListView) view.findViewById(R.id.not_upload_music_files);
        View footer = new View(getActivity());   
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 
                getActivity().getResources().getDimensionPixelSize(R.dimen.handle_layout_height)));
        mListViewNotUpload.addFooterView(footer, null, false);
        mListViewNotUpload.setAdapter(mAdapterNotUpload);
        
        updateButton = (Button) view.findViewById(R.id.upload_music_files_button);
        // Both adapters share this listener, and it always consults the adapter of the current
        // tab. Unchecking any item clears the host's select-all box. Checking one sets that box
        // only when the visible adapter reports every item checked. In both cases the button label
        // is refreshed afterwards.
        checkBoxChangedListener = new MyCheckBoxChangedListener() {
            @Override
            public void onCheckBoxChangerListener(boolean isChecked) {
                LogUtil.d(TAG, "onCheckBoxChangerListener()... isChecked = " + isChecked);
                if(!isChecked){
                    //全选变为不选，同时把全选按钮设置为false
                    if(getActivity() instanceof SelectUploadActivity){
                        ((SelectUploadActivity)getActivity()).clearCheckedAll(false);
                    }
                }else{
                    //全选变为选择时，同时判断其他的子项有没有不被选择的，如果没有同样把全选按钮设置为true
                    boolean allIsCheck = false;
                    if(mState == State.ALL){
                        if(adapter.isCheckedAll()){
                            allIsCheck = true;
                        }
                    }else{
                        if(mAdapterNotUpload.isCheckedAll()){
                            allIsCheck = true;
                        }
                    }
                    if((allIsCheck)&&(getActivity() instanceof SelectUploadActivity)){
                        ((SelectUploadActivity)getActivity()).clearCheckedAll(true);
                    }
                }
                updateButtonText();
            }
        };
        adapter.setOnCheckBoxChangedListener(checkBoxChangedListener);
        mAdapterNotUpload.setOnCheckBoxChangedListener(checkBoxChangedListener);

        // Registering lets the activity's select-all box reach onCheckedChange here; with any
        // other host, select-all never reaches this fragment.
        if (getActivity() instanceof SelectUploadActivity) {
            SelectUploadActivity activity = (SelectUploadActivity)getActivity();
            activity.setCheckedAllListener(this);
        }

        updateButton.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                // The button is turned off before the work starts, so repeated taps find it
                // disabled. It is turned back on here only when nothing is selected or the host is
                // not a SelectUploadActivity. Otherwise it stays off until setUploadButtonEnabled
                // is called.
                updateButton.setEnabled(false);
                List<AudioInfo> list = adapter.getSelectAudioInfo();
                if (mState == State.NOTUPLOAD) {
                    list = mAdapterNotUpload.getSelectAudioInfo();
                }
                int nSelect = list.size();
                if ( nSelect == 0) {
                    updateButton.setEnabled(true);
                    ToastUtils.show(getActivity(), R.string.uploadpage_toast_no_selectedfile,
                            Toast.LENGTH_LONG);
                } else {
                    List<SelectUploadFileInfo> fileInfoList = new ArrayList<SelectUploadFileInfo>();
                    for(AudioInfo audio: list) {
                        // Each selected AudioInfo becomes a FileInfo carrying its name, size,
                        // client id, the file's last-modified time, the current time, and the
                        // duration, album and artist. It also carries a path built by FormatUtil,
                        // and is wrapped with the parent directory and the full local path.
                        File file = new File(audio.getFilePath());
                        FileInfo fi = new FileInfo(1, audio.getFileName(),
                                audio.getFileSize(), LiveStorageApplication.getInstance().getClientId(),
                                file.lastModified(), System.currentTimeMillis(), "", "",
                                audio.getDuration(), audio.getAlbum(), audio.getArtist(),
                                FormatUtil.getFileInfoPath(audio.getFilePath()));
                        SelectUploadFileInfo selectInfo = new SelectUploadFileInfo(fi,
                                file.getParent(), audio.getFilePath());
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
        LogUtil.d(TAG, "onActivityCreated()....");
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * The host's select-all box is shown only when FileLoader returns at least one audio file. The
     * ALL adapter gets that full list.
     */
    private void init() {
        List<AudioInfo> list = FileLoader.instance(getActivity().getApplicationContext()).getAudioInfos();
        
        if(getActivity() instanceof SelectUploadActivity){
            SelectUploadActivity activity = (SelectUploadActivity)getActivity();
            activity.showCheckedAll(false);
            if((list == null)||(list.size() == 0)){
                activity.showCheckedAll(false);
            }else{
                activity.showCheckedAll(true);
            }
        }
        adapter.setAudios(list);
        adapter.notifyDataSetChanged();
        updateButtonText();
        
        // The NOTUPLOAD list starts as a copy, then drops each entry whose path equals some
        // completed record's path. For example, files a, b, c with one record for b's path leave
        // a, c. The break ends the inner scan at the first match, so duplicate records for one
        // path do not trigger extra removals.
        List<LoadTaskInfo> dbList =  mLoadManager.getUploadCompleteInfoList();
        List<AudioInfo> resultList = new ArrayList<AudioInfo>();
        resultList.addAll(list);
        for (AudioInfo audioInfo : list) {
            for(LoadTaskInfo dbInfo: dbList) {
                if (audioInfo.getFilePath().equals(dbInfo.getFilePath())) {
                    resultList.remove(audioInfo);
                    break;
                }
            }
        }
        mAdapterNotUpload.setAudios(resultList);
        mAdapterNotUpload.notifyDataSetChanged();
        // Shows the current tab's list and clears any selection in both adapters.
        checkState();
    }

    /**
     * The label shows how many items are selected in the visible tab; three selected gives the
     * resource string followed by "(3)". The button is enabled only while that count is above
     * zero.
     */
    private void updateButtonText(){
        List<AudioInfo> list = adapter.getSelectAudioInfo();
        if (mState == State.NOTUPLOAD) {
            list = mAdapterNotUpload.getSelectAudioInfo();
        }
        int nSelect = list.size();
        String buttonText = getActivity().getResources().getString(R.string.uploadpage_btn_upload_selectedfiles);
        updateButton.setText(buttonText+"("+nSelect+")");
        if(nSelect == 0){
            updateButton.setEnabled(false);
        }else{
            updateButton.setEnabled(true);
        }
    }

    /**
     * Called by the host when its select-all box changes; only the visible tab's adapter is
     * selected or cleared.
     */
    @Override
    public void onCheckedChange(boolean isChecked) {
        if (mState == State.ALL) {
            adapter.setSelectedAll(isChecked);
        } else {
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
    
    //定义接口，供UploadMusicAdapter调用
    public interface MyCheckBoxChangedListener{
        //boolean isChecked是当前CheckBox的状态，供Activity更新全选选框使用。
        public void onCheckBoxChangerListener(boolean isChecked);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons switch mState. Any other id leaves it unchanged, but checkState still runs
        // and clears both selections.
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
     * Shows the current tab's list and hides the other with GONE, so the hidden one takes no
     * space. The matching tab button is marked selected, with 15sp text against 14sp for the
     * other.
     */
    private void checkState() {
        listView.setVisibility(mState == State.ALL ? View.VISIBLE : View.GONE);
        mListViewNotUpload.setVisibility(mState != State.ALL ? View.VISIBLE : View.GONE);

        tabAll.setSelected(mState == State.ALL);
        tabNoUpload.setSelected(mState != State.ALL);

        float textSize = 15.0f;
        float textSize2 = 14.0f;
        tabAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL ? textSize : textSize2);
        tabNoUpload.setTextSize(TypedValue.COMPLEX_UNIT_SP, mState == State.ALL ? textSize2 : textSize);

        // Both adapters are cleared, so a selection made on one tab never carries over to the
        // other.
        adapter.setSelectedAll(false);
        mAdapterNotUpload.setSelectedAll(false);
    }
}
