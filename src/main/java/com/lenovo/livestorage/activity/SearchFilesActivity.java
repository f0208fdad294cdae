/*
 * Searches the storage server for files matching a typed key, either within one category of file
 * type or under one directory, and lists the results. The launching intent comes from one of the
 * two getIntent overloads and fixes the mode and its target, a type number or a directory path.
 * initData reads that intent before initView builds the screen. The search button sends a paged
 * request through the application's LiveStorageServer. Each response callback feeds its page to
 * the adapter and, when a page comes back full, asks for the next one; onDestroy detaches the
 * listeners of any outstanding requests.
 */
package com.lenovo.livestorage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.SearchFilesAdapter;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.request.SearchServerFileOnCategoryRequest;
import com.lenovo.livestorage.server.request.SearchServerFileOnDirRequest;
import com.lenovo.livestorage.util.MediaUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFilesActivity extends BaseActivity implements View.OnClickListener, SearchServerFileOnCategoryRequest.SearchServerFileOnCategoryRequestListener, SearchServerFileOnDirRequest.SearchServerFileOnDirRequestListener, AdapterView.OnItemClickListener, TextWatcher {

    public static final String ALLFILE_TARGETDIR = "ROOT" ;

    private static final String TAG = "Search";
    /**
     * Extra key shared by both modes: it holds an int type in category mode and a String path in
     * directory mode, so initData reads the mode extra first and then picks getIntExtra or
     * getStringExtra.
     */
    private static final String INTENTKEY_SEARCHKEY = "searchkey";
    private static final String INTENTKEY_SEARCHMODE = "searchmode";
    private static final String INTENTKEY_SEARCHTITLE = "searchtitle";
    
    private ImageView mBackIV;
    private ImageView mGoSearchIV;
    private EditText mInputET;
    private ListView mListView;
    private View mSearchDeleteBtn;

    private LiveStorageServer mServer;
    /**
     * Set only in directory mode, just as searchType is set only in category mode; the other stays
     * at its default.
     */
    private String targetDir;
    private int searchType;
    private String searchTitle;

    private TextView mSearchHintTv;
    private String mStrSearch;
    private SearchFilesAdapter mFilesAdapter;

    private SearchServerFileOnCategoryRequest mSearchServerFileOnCategoryRequest;
    private SearchServerFileOnDirRequest mSearchServerFileOnDirRequest;


    /**
     * Page size for each request; a response with exactly this many entries is taken as a sign
     * that more remain and triggers a request for the next page.
     */
    private static final int SEARCH_EACH_PAGE_COUNT = 25;
    static final int SEARCH_MODE_CATEGORY = 0;// 按分类搜索
    static final int SEARCH_MODE_DIR = 1;// 按目录搜索
    /**
     * Stays at category mode when the intent has no mode extra.
     */
    private int mCurrentSearchMode = SEARCH_MODE_CATEGORY;//搜索模式

    /**
     * File type numbers sent as reqSearchType and compared with FileInfo.fileType;
     * SEARCH_TYPE_FOLDER is the one onItemClick checks to open a directory instead of playing
     * media.
     */
    public static final int SEARCH_TYPE_PHOTO = 0;
    public static final int SEARCH_TYPE_MUSIC = 1;
    public static final int SEARCH_TYPE_VIDEO = 2;
    public static final int SEARCH_TYPE_DOCUMENT = 3;
    public static final int SEARCH_TYPE_OTHER = 6;
    public static final int SEARCH_TYPE_FOLDER = 7;


    //按分类搜索
    public static Intent getIntent(Context context, int searchType,String searchTitle) {
        // Category-mode intent: the search key extra carries the int type, which initData reads
        // back with getIntExtra.
        Intent intent = new Intent(context, SearchFilesActivity.class);
        intent.putExtra(INTENTKEY_SEARCHMODE, SEARCH_MODE_CATEGORY);//按分类搜索
        intent.putExtra(INTENTKEY_SEARCHKEY, searchType);
        intent.putExtra(INTENTKEY_SEARCHTITLE, searchTitle);
        return intent;
    }

    /**
     * 按路径搜索
     */
    public static Intent getIntent(Context context, String targetDir, String searchTitle){
        // Directory-mode intent: the same key extra carries the path string, which initData reads
        // back with getStringExtra.
        Intent intent = new Intent(context, SearchFilesActivity.class);
        intent.putExtra(INTENTKEY_SEARCHMODE, SEARCH_MODE_DIR);//按目录搜索
        intent.putExtra(INTENTKEY_SEARCHKEY, targetDir);
        intent.putExtra(INTENTKEY_SEARCHTITLE, searchTitle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchfiles);
        // initData must run first, because initView formats the input hint from searchTitle, which
        // initData sets.
        initData();
        initView();
    }
    

    private void initView() {
        mStrSearch = getString(R.string.serchpage_hint_serch);
        mBackIV = (ImageView) findViewById(R.id.btn_search_back);
        mInputET = (EditText) findViewById(R.id.et_search_input);
        mGoSearchIV = (ImageView) findViewById(R.id.btn_search_go);
        mSearchDeleteBtn = findViewById(R.id.btn_search_delete);

        String searchHint = String.format(mStrSearch, searchTitle);
        LogUtil.d(TAG, " -- mStrSearch = "+mStrSearch+" searchHint=" + searchHint);
        mInputET.setHint(searchHint);

        mBackIV.setOnClickListener(this);
        mGoSearchIV.setOnClickListener(this);
        mSearchDeleteBtn.setOnClickListener(this);

        mInputET.addTextChangedListener(this);

        // list
        mListView = (ListView) findViewById(R.id.search_files_list);
        // Pauses image loading while the list scrolls or flings, through the image loader's
        // PauseOnScrollListener.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
        mListView.setOnItemClickListener(this);
        mFilesAdapter = new SearchFilesAdapter(this);
        mListView.setAdapter(mFilesAdapter);

        mSearchHintTv = (TextView) findViewById(R.id.search_files_hint);
    }



    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Any mode value other than the two constants leaves both searchType and targetDir
            // unset, and searchFiles then sends no request.
            mCurrentSearchMode = intent.getIntExtra(INTENTKEY_SEARCHMODE, mCurrentSearchMode);
            if(mCurrentSearchMode == SEARCH_MODE_CATEGORY){
                searchType = intent.getIntExtra(INTENTKEY_SEARCHKEY, 0);
            }else if(mCurrentSearchMode == SEARCH_MODE_DIR){
                targetDir = intent.getStringExtra(INTENTKEY_SEARCHKEY);
            }
            searchTitle = intent.getStringExtra(INTENTKEY_SEARCHTITLE);
        }
        LogUtil.d(TAG, "targetDir = " + targetDir + " searchType=" + searchType + " mCurrentSearchMode=" + mCurrentSearchMode +" searchTitle="+searchTitle);
        // The server connection comes from the application; if it is null, searchFiles logs and
        // returns without searching.
        mServer = ((LiveStorageApplication) getApplication()).getLiveStorageServer();
    }


    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
        case R.id.btn_search_back:
            this.finish();
            break;
        case R.id.btn_search_go:
            if (mInputET != null) {
                // Leading and trailing spaces are dropped, so a key made only of spaces counts as
                // empty.
                String key = mInputET.getText().toString().trim();
                LogUtil.d(TAG, "key = " + key);
                searchFiles(key);
            }
            break;
        case R.id.btn_search_delete:
            if(mInputET != null) {
                mInputET.setText("");
            }
            break;

        default:
            break;
        }
    }

    /**
     * Starts a fresh search from index 0: it calls clearRuquestListener on earlier request
     * objects, clears the adapter, sends the first page for the current mode and shows the
     * searching hint.
     */
    private void searchFiles(String key) {
        if(mServer == null) {
            LogUtil.d(TAG, " ==== error : mServer == null");
            return;
        }

        // This runs before the empty-key check, so pressing search with an empty box still
        // detaches earlier requests without starting a new one.
        if(mSearchServerFileOnCategoryRequest != null){
            mSearchServerFileOnCategoryRequest.clearRuquestListener();
        }
        if(mSearchServerFileOnDirRequest != null){
            mSearchServerFileOnDirRequest.clearRuquestListener();
        }

        if(TextUtils.isEmpty(key)) {
            return;
        }

        // Results of the previous key are cleared before the first page of the new one is
        // requested.
        if (mFilesAdapter != null) {
            mFilesAdapter.resetData();
        }

        if(mCurrentSearchMode == SEARCH_MODE_CATEGORY){
            searchFilesOnCate(key, 0);
        }else if(mCurrentSearchMode == SEARCH_MODE_DIR){
            searchFilesOnDir(key, 0);
        }
        showSearching();
    }

    /**
     * Builds one page request of the category search; startIndex is the zero-based offset of the
     * first entry wanted, so pages start at 0, 25, 50 and so on. The new request replaces the
     * field, which searchFiles and releaseRes later detach.
     */
    protected void searchFilesOnCate(String key, int startIndex) {
        if(mServer != null){
            mSearchServerFileOnCategoryRequest = new SearchServerFileOnCategoryRequest(this);
            mSearchServerFileOnCategoryRequest.reqSearchType = searchType;
            mSearchServerFileOnCategoryRequest.reqKey = key;
            mSearchServerFileOnCategoryRequest.reqClientId = "-1";
            mSearchServerFileOnCategoryRequest.reqStartIndex = startIndex;
            mSearchServerFileOnCategoryRequest.reqCount = SEARCH_EACH_PAGE_COUNT;
            mSearchServerFileOnCategoryRequest.reqSortMode = 1;
            LogUtil.d(TAG, "--- send mSearchServerFileOnCategoryRequest "+mSearchServerFileOnCategoryRequest);
            mServer.sendRequest(mSearchServerFileOnCategoryRequest);
        }
    }

    /**
     * Directory counterpart of searchFilesOnCate: the same paging fields, with targetDir in place
     * of the type number and a different reqSortMode value.
     */
    protected void searchFilesOnDir(String key, int startIndex) {
        if(mServer != null){
            mSearchServerFileOnDirRequest = new SearchServerFileOnDirRequest(this);
            mSearchServerFileOnDirRequest.reqTargetDir = targetDir;
            mSearchServerFileOnDirRequest.reqKey = key;
            mSearchServerFileOnDirRequest.reqClientId = "-1";
            mSearchServerFileOnDirRequest.reqStartIndex = startIndex;
            mSearchServerFileOnDirRequest.reqCount = SEARCH_EACH_PAGE_COUNT;
            mSearchServerFileOnDirRequest.reqSortMode = 0;
            LogUtil.d(TAG, "--- send mSearchServerFileOnDirRequest "+mSearchServerFileOnDirRequest);
            mServer.sendRequest(mSearchServerFileOnDirRequest);
        }
    }

    /**
     * Hides the list and shows the progress text until a response or an error arrives.
     */
    private void showSearching() {
        if(mListView != null && mSearchHintTv != null) {
            mListView.setVisibility(View.GONE);
            mSearchHintTv.setVisibility(View.VISIBLE);
            mSearchHintTv.setText(getString(R.string.serchpage_hint_serching));
        }
    }

    private void showSearchedNoData() {
        if(mListView != null && mSearchHintTv != null) {
            mListView.setVisibility(View.GONE);
            mSearchHintTv.setVisibility(View.VISIBLE);
            mSearchHintTv.setText(getString(R.string.serchpage_error_nomatch));
        }
    }

    /**
     * Unlike the other two state methods this one has no null checks, so it relies on initView
     * having run.
     */
    private void showSearchedHasData() {
        mListView.setVisibility(View.VISIBLE);
        mSearchHintTv.setVisibility(View.GONE);
    }

    /**
     * Any failure, for either request type, ends in the no-match state; only the two error codes
     * below also raise a toast, and other codes show nothing more.
     */
    @Override
    public void onRequestError(RequestBase request) {
        LogUtil.d(TAG, "--- back onRequestError "+((request != null) ? request.getClass().getSimpleName() : null));
        showSearchedNoData();

        if (request != null) {
            // -1: network interrupted, -4: timeout
            if (request.errorCode == -1) {
                Toast.makeText(this, R.string.common_error_network_interrupt, Toast.LENGTH_SHORT).show();
            }else{
                if (request.errorCode == -4){
                    ToastUtils.showTimeOutToast(this);
                }
            }
        }
    }

    /**
     * A repResult of 0 marks success; anything else, or a null request, shows no match. A full
     * page triggers the next request before this page goes to the adapter: with reqStartIndex 0,
     * reqCount 25 and 25 files, the next request starts at 25, while 24 files ends the chain.
     */
    @Override
    public void onServerFileSearched(SearchServerFileOnCategoryRequest request) {
        LogUtil.d(TAG, "--- back onServerFileSearched category");

        if (request != null && request.repResult == 0) {
            LogUtil.d(TAG, "------ back onServerFileSearched category request.repResult = " + request.repResult);
            List<FileInfo> fileInfoList = request.repFileInfoList;
            LogUtil.d(TAG," --  filesize = "+fileInfoList.size());

            if(fileInfoList.size() == SEARCH_EACH_PAGE_COUNT){
                //search next page data
                searchFilesOnCate(request.reqKey, request.reqStartIndex+request.reqCount);
            }

            doFilesSearched(fileInfoList);
        } else {
            showSearchedNoData();
        }
    }

    /**
     * Same paging chain as the category callback, for the directory search, feeding the same
     * adapter.
     */
    @Override
    public void onServerFileSearched(SearchServerFileOnDirRequest request) {
        LogUtil.d(TAG, "--- back onServerFileSearched dir");

        if (request != null && request.repResult == 0) {
            LogUtil.d(TAG, "------ back onServerFileSearched dir request.repResult = " + request.repResult);
            List<FileInfo> fileInfoList = request.repFileInfoList;
            LogUtil.d(TAG," --  filesize = "+fileInfoList.size());

            if(fileInfoList.size() == SEARCH_EACH_PAGE_COUNT){
                //search next page data
                searchFilesOnDir(request.reqKey, request.reqStartIndex+request.reqCount);
            }

            doFilesSearched(fileInfoList);
        } else {
            showSearchedNoData();
        }
    }

    /**
     * Chooses the visible state from the adapter's count after refreshData, not from the size of
     * this page.
     */
    protected void doFilesSearched(List<FileInfo> fileInfoList) {
        if (mFilesAdapter != null) {
            mFilesAdapter.refreshData(fileInfoList);
            LogUtil.d(TAG,"  -- getcount="+mFilesAdapter.getCount());
            int count = mFilesAdapter.getCount();
            if(count > 0) {
                showSearchedHasData();
            } else {
                showSearchedNoData();
            }
        }
    }

    /**
     * Folders (type SEARCH_TYPE_FOLDER) open in AllFileActivity at their path; any other entry is
     * passed alone, as a one-element list at index 0, to MediaUtils.playMedia with its file type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG,"onItemClick -- position="+position);
        FileInfo fileInfo = (FileInfo)parent.getItemAtPosition(position);
        if(fileInfo != null) {
            if(fileInfo.fileType == SEARCH_TYPE_FOLDER) {
                AllFileActivity.startAllFileActivity(this, fileInfo.filePath);
            }else {
                ArrayList<FileInfo> datas = new ArrayList<FileInfo>();
                datas.add(fileInfo);
                MediaUtils.playMedia(this, fileInfo.fileType, 0, datas);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the clear button only while the box holds text; INVISIBLE keeps its space in the
     * layout.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String string = mInputET.getText().toString();
        boolean empty = TextUtils.isEmpty(string);
        mSearchDeleteBtn.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Listeners are released before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        releaseRes();
        super.onDestroy();
    }

    /**
     * With a server, each pending request is removed from its response listeners; without one, the
     * request's own listener is cleared instead. The fields are nulled, so a second call finds
     * nothing to release.
     */
    protected void releaseRes(){
        if(mSearchServerFileOnCategoryRequest != null){
            if(mServer != null){
                mServer.removeResponseListener(mSearchServerFileOnCategoryRequest);
            }else{
                mSearchServerFileOnCategoryRequest.clearRuquestListener();
            }
            mSearchServerFileOnCategoryRequest = null;
        }
        if(mSearchServerFileOnDirRequest != null){
            if(mServer != null){
                mServer.removeResponseListener(mSearchServerFileOnDirRequest);
            }else{
                mSearchServerFileOnDirRequest.clearRuquestListener();
            }
            mSearchServerFileOnDirRequest = null;
        }
        // Nulling mServer afterwards makes any later searchFiles call return early.
        if(mServer != null){
            // action ids of the category and directory search responses
            mServer.removeResponseListener(SearchServerFileOnCategoryRequest.RequestId);
            mServer.removeResponseListener(SearchServerFileOnDirRequest.RequestId);
            mServer = null;
        }
    }
}
