/*
 * Searches the device's local file system under one directory for names matching a typed key, and
 * lists matches as they are found. The search button starts a SearchFileThread, which turns the
 * key into a regular expression and walks the directory tree depth-first through doSearchFile.
 * Each match is posted to listViewHandler, which appends it to mLocalFileInfoList on the UI
 * thread, and a final HANDLER_NO_DATA message picks the no-match or result state. The volatile
 * searching flag blocks a second search while one runs and lets onDestroy or an invalid pattern
 * stop the walk.
 */
package com.lenovo.livestorage.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.LocalSearchFileListAdapter;
import com.lenovo.livestorage.local.LocalFileCategoryHelper;
import com.lenovo.livestorage.local.LocalFileIconHelper;
import com.lenovo.livestorage.local.LocalFileInfo;
import com.lenovo.livestorage.local.LocalSettings;
import com.lenovo.livestorage.local.LocalUtil;
import com.lenovo.livestorage.utils.IntentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class SearchLocalFilesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
    private static final String TAG = "SearchLocalFilesActivity";

    private static final String INTENTKEY_SEARCHPATH = "searchpath";
    private static final String INTENTKEY_SEARCHTITLE = "searchtitle";
    
    private ImageView mBackIV;
    private ImageView mGoSearchIV;
    private EditText mInputET;
    private ListView mListView;
    private View mSearchDeleteBtn;

    private String targetDir;
    private String searchTitle;

    private TextView mSearchHintTv;

    private String mStrSearch;

    private LocalSearchFileListAdapter mFilesAdapter;
    private LocalFileIconHelper mFileIconHelper;
    private List<LocalFileInfo> mLocalFileInfoList;
    private LocalFileCategoryHelper mFileCagetoryHelper;
    /**
     * Set on the UI thread when a search starts; cleared by the final handler message, by
     * onDestroy or by a PatternSyntaxException. It is volatile so the worker thread sees the
     * change.
     */
    private volatile boolean searching = false ;
    static final int SEARCH_MODE_CATEGORY = 0;// 按分类搜索
    static final int SEARCH_MODE_DIR = 1;// 按目录搜索
    /**
     * Message codes for listViewHandler: one match to append, and the end of the walk.
     */
    public static final int HANDLER_LIST_ADPATER_CHANGED = 0 ;
    public static final int HANDLER_NO_DATA = 1 ;
    /**
     * Returns null when context is null; otherwise the intent carries the path and title extras
     * that initData reads.
     */
    public static Intent getIntent(Context context, String targetDir, String title)
    {
        Intent intent = null ;
        if(context != null)
        {
            intent = new Intent(context, SearchLocalFilesActivity.class);
            intent.putExtra(INTENTKEY_SEARCHTITLE, title);
            intent.putExtra(INTENTKEY_SEARCHPATH, targetDir);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchfiles);
        mFileIconHelper = new LocalFileIconHelper(this);
        mLocalFileInfoList = new ArrayList<LocalFileInfo>();
        mFileCagetoryHelper = new LocalFileCategoryHelper(this);
        // The list and helpers must exist before initView hands them to the adapter, and initView
        // needs searchTitle from initData; the handler is created before any click can start a
        // search.
        initData();
        initView();
        initViewHandler();
    }
    

    private void initView() {
        mStrSearch = getString(R.string.serchpage_hint_serch);
        mBackIV = (ImageView) findViewById(R.id.btn_search_back);
        mInputET = (EditText) findViewById(R.id.et_search_input);
        mGoSearchIV = (ImageView) findViewById(R.id.btn_search_go);
        mSearchDeleteBtn = findViewById(R.id.btn_search_delete);

        String searchHint = String.format(mStrSearch, searchTitle);
        mInputET.setHint(searchHint);

        mBackIV.setOnClickListener(this);
        mGoSearchIV.setOnClickListener(this);
        mSearchDeleteBtn.setOnClickListener(this);

        // list
        mListView = (ListView) findViewById(R.id.search_files_list);
        mListView.setOnItemClickListener(this);
        // The adapter receives mLocalFileInfoList itself, the same list the handler later appends
        // to and assigns back to objects.
        mFilesAdapter = new LocalSearchFileListAdapter(this, R.layout.file_browser_item,mLocalFileInfoList, mFileIconHelper);
        mListView.setAdapter(mFilesAdapter);

        mSearchHintTv = (TextView) findViewById(R.id.search_files_hint);
    }



    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            targetDir = intent.getStringExtra(INTENTKEY_SEARCHPATH);
            searchTitle = intent.getStringExtra(INTENTKEY_SEARCHTITLE);
        }
        LogUtil.d(TAG, "targetDir = " + targetDir + ",searchTitle="+searchTitle);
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
     * Ignores the click while a search is running or the key is empty; otherwise it clears old
     * results on the UI thread before the worker starts, so no earlier entries mix in.
     */
    private void searchFiles(String key)
    {
        if ((!searching) && (!TextUtils.isEmpty(key)))
        {
	        searching = true;
	        mLocalFileInfoList.clear();
	        mFilesAdapter.notifyDataSetChanged();
	        new Thread(new SearchFileThread(key)).start();
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing the flag makes the worker's loops stop at their next check; run still posts its
        // final message once the walk returns.
        searching = false;
        super.onDestroy();
    }

    private void showSearching() {
        mListView.setVisibility(View.GONE);
        mSearchHintTv.setVisibility(View.VISIBLE);
        mSearchHintTv.setText(getString(R.string.serchpage_hint_serching));
    }
    private void showSearchedNoData() 
    {
        mListView.setVisibility(View.GONE);
        mSearchHintTv.setVisibility(View.VISIBLE);
        mSearchHintTv.setText(getString(R.string.serchpage_error_nomatch));
    }

    private void showSearchedHasData() {
        mListView.setVisibility(View.VISIBLE);
        mSearchHintTv.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG,"onItemClick -- position="+position);
        
        LocalFileInfo fileInfo = (LocalFileInfo)(parent.getItemAtPosition(position));
        if(fileInfo != null) 
        {
            if(fileInfo.IsDir)
            {
                // Directories open in MyDownLoadActivity at their path instead of in a viewer.
                MyDownLoadActivity.startMyDownLoadActivity(this, fileInfo.filePath,0) ;
            }
            else
            {
                viewFile(fileInfo);
            }
        }
    }


    /**
     * Depth-first walk: each name is tested with String.matches, which must match the whole name,
     * and every subdirectory is searched whether or not its own name matched. Matches that pass
     * LocalUtil's checks and yield a non-null LocalFileInfo are sent one per message, so the list
     * fills while the walk continues.
     */
    private void doSearchFile(File mFile, String matchText)
    {
		File[] files = mFile.listFiles();
		// null comes back for non-directories and unreadable directories. Only this branch is
		// skipped; the rest of the search goes on.
		if (files == null)
		{
			LogUtil.d(TAG, "files == null");
			return;
		}
		int count = files.length;
		
		// Checking searching on each entry lets a cleared flag unwind every level of the
		// recursion.
		for (int i = 0; (i < count) && (searching);i++)
		{
			String name = files[i].getName();
			try
			{
				if (name.matches(matchText))
				{
	                String filepath = files[i].getAbsolutePath();
	                if ((LocalUtil.isNormalFile(filepath)) && (LocalUtil.shouldShowFile(filepath)))
	                {
                        LocalFileInfo mFileInfo = LocalUtil.GetFileInfo(files[i], mFileCagetoryHelper.getFilter(), LocalSettings.instance().getShowDotAndHiddenFiles());
                        if(mFileInfo != null)
                        {
                            LogUtil.d(TAG, "FILENAME : " + mFileInfo.fileName);
		                    // The handler was created on the UI thread in onCreate, so this
		                    // message is handled there, not on the worker.
		                    Message msg = new Message();
		                    msg.what = HANDLER_LIST_ADPATER_CHANGED ;
		                    msg.obj = mFileInfo ;
		                    listViewHandler.sendMessage(msg);
                        }
	                }
				}
			} catch (PatternSyntaxException e)
			{
				e.printStackTrace();
				searching = false;
			}
			if (files[i].isDirectory())
			{
				doSearchFile(files[i], matchText);
			}
		}
    }
    private android.os.Handler listViewHandler;
	private void initViewHandler()
	{
		listViewHandler = new android.os.Handler() 
		{
			@Override
	        public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
					// Appends one match and refreshes; assigning objects to the same list keeps
					// the adapter pointing at it.
					case HANDLER_LIST_ADPATER_CHANGED:
						if (mFilesAdapter != null)
						{
							LocalFileInfo mLocalFileInfo = (LocalFileInfo)msg.obj ;
							mLocalFileInfoList.add(mLocalFileInfo) ;
							mFilesAdapter.objects = mLocalFileInfoList ;
							mFilesAdapter.notifyDataSetChanged() ;
						}
						break ;
						
	                // End-of-walk message: an empty list shows the no-match text, otherwise the
	                // list is shown, and searching is cleared so a new search can start.
	                case HANDLER_NO_DATA:
				        if (mFilesAdapter != null) 
				        {
				        	if (mLocalFileInfoList.size() == 0)
				        	{
				        		mFilesAdapter.objects = mLocalFileInfoList;
				        		mFilesAdapter.notifyDataSetChanged();
				        		showSearchedNoData();
				        	}
				        	else
				        	{
				        		showSearchedHasData();
				        	}
				        	searching = false;
				        }
						break ;
						
	               default:
	                   break ;
				}  
			}
		};
	}
	
    /**
     * Runnable for the background walk; expr holds the raw key and is rewritten into a pattern in
     * run.
     */
    class SearchFileThread implements Runnable
    {
        private String expr ;
        public SearchFileThread(String expr)
        {
            this.expr = expr ;
        }
        
        @Override
        public void run()
        {
			File parentDir = new File(targetDir);
			// turn the key into a regular expression: plain text matches anywhere, '*' is a wildcard
			if (!expr.contains("*"))
			{
				// For example, key abc becomes .*abc.*, and a*.txt becomes a.*.txt, where the
				// remaining dot matches any character.
				expr = ".*" + expr + ".*";
			}
			else
			{
				expr = expr.replace("*", ".*");
			}
			doSearchFile(parentDir, expr);

			// Sent after the walk returns, whether it finished or was stopped by the flag, so the
			// handler can settle the screen state.
			listViewHandler.sendEmptyMessage(HANDLER_NO_DATA) ;
     	}
    }
    
    /**
     * Opens the file through IntentBuilder; when no activity can handle it, the failure is only
     * logged and the user sees no message.
     */
    private void viewFile(LocalFileInfo lFileInfo)
    {
        try
        {
            IntentBuilder.viewFile(this, lFileInfo.filePath);
        } catch (ActivityNotFoundException e)
        {
            LogUtil.e(TAG, "fail to view file: " + e.toString());
        }
    }
}
