/*
 * Hosts a single MyDownLoadFragment in the main layout and lets it handle back presses before the
 * activity does. Other screens open it through the static starters, which pass a root directory
 * and a search flag as extras.
 */
package com.lenovo.livestorage.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.MyDownLoadFragment;

public class MyDownLoadActivity extends BaseActivity {
	
	//判断我的下载界面是否可以进行搜索操作
	public static final String IS_SEARCH_OPEARATION = "is_search";
	
	//我的下载界面不进行搜索操作
	public static final int CANNOT_SEARCH_OPEARATION = 0;
	
	//我的下载界面可以进行搜索操作
	public static final int CAN_SEARCH_OPEARATION = 1;
	
	/**
	 * Created once per activity instance in setFragment and returned by getFragment.
	 */
	private MyDownLoadFragment mMyDownLoadFragment;
	
	private static final String INSTANCESTATE_TAB = "tab";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setFragment();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	private void setFragment() {
		
		if (mMyDownLoadFragment == null) {
			mMyDownLoadFragment = new MyDownLoadFragment();
		}
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.message_fragment, mMyDownLoadFragment);
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the cost of losing it if the activity is then restored.
		transaction.commitAllowingStateLoss();
	}
	
	
	@Override
	public void onBackPressed() {
		// A true result means the fragment handled back itself, so the activity stays open.
		if (mMyDownLoadFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	public  Fragment getFragment(){
		return mMyDownLoadFragment;
	}

	/**
	 * 启动我的下载页面
	 * @param mContext Context
	 * @param rootDirectory 根目录
	 * @param isSearch 是否可以搜索
	 */
	public static void startMyDownLoadActivity(Context mContext, String rootDirectory,int isSearch) {
		
		// A null context or directory starts nothing.
		if (mContext != null && rootDirectory != null) {
			
			Intent intent = new Intent(mContext,MyDownLoadActivity.class);
			intent.putExtra("root_directory", rootDirectory);
			intent.putExtra(IS_SEARCH_OPEARATION, isSearch);
			mContext.startActivity(intent);
		}
	}
	
	public static void startMyDownLoadActivity(Context mContext) {

		// Passes an empty root directory with search allowed; LoginActivity uses this form.
		startMyDownLoadActivity(mContext, "",
				MyDownLoadActivity.CAN_SEARCH_OPEARATION);
	}

}
