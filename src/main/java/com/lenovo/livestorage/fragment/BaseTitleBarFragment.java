/*
 * Binds the shared TitleManager singleton to this fragment's view, registers the fragment as its
 * search and go-back listener, and calls the subclass's initTitle to fill in the title. Binding
 * runs in onActivityCreated; again in onStart when both HomeActivity user-leave flags are set and
 * the app was not restarted; and in onResume unless an earlier step already did it. The
 * hasIniteTitle flag carries that across: initTitleBar sets it, and onResume reads it and then
 * clears it.
 */
package com.lenovo.livestorage.fragment;

import android.os.Bundle;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.AllFileActivity;
import com.lenovo.livestorage.activity.FileEditorActivity;
import com.lenovo.livestorage.activity.HomeActivity;
import com.lenovo.livestorage.activity.MyDownLoadActivity;

public abstract class BaseTitleBarFragment extends BaseFragment implements TitleManager.GobackListener  ,TitleManager.SearchListener{

    private static final String TAG = BaseTitleBarFragment.class.getSimpleName();
    /**
     * True from initTitleBar until the next onResume, so a bind done in onActivityCreated or
     * onStart is not repeated in the same resume.
     */
    private boolean hasIniteTitle ;
	public TitleManager mTitleManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("HomeActivity",  "BaseTitleBarFragment onActivityCreated ");
		
		initTitleBar();
		
		LogUtil.d("HomeActivity", "BaseTitleBarFragment onCreate id=" + getId() + " class=" + this + " name="+this.getClass().getSimpleName()+ " context=" + getActivity());
	}


	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("HomeActivity", "baseTitleFragment onStart");
		if(mActivity instanceof HomeActivity){
			LogUtil.d("HomeActivity", "baseTitleFragment onStart " + ((HomeActivity)mActivity).isUserLeaver + "  touch = "+((HomeActivity)mActivity).isUserLeaverMine);
		}
		// Re-initialize the title bar when both user-leave flags are set and the application was not restarted
		if(mActivity instanceof HomeActivity && ((HomeActivity)mActivity).isUserLeaver && ((HomeActivity)mActivity).isUserLeaverMine
				&& (!LiveStorageApplication.getInstance().isReStartAppliction)){
			initTitleBar();
			LogUtil.d("HomeActivity", "BaseTitleBarFragment onResume id=" + getId() + " class=" + this + " name="+this.getClass().getSimpleName()+ " context=" + getActivity());
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("HomeActivity", "baseTitleFragment onResume ");
		if(!hasIniteTitle){
			initTitleBar();
		}
		// Cleared after every resume, so a later resume with no create or start step in between
		// binds the title bar again.
		hasIniteTitle = false;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Leaving multi-select on pause keeps the singleton from carrying that mode into whichever
		// fragment uses it next.
		if(TitleManager.getInstance().isMulti()){
			TitleManager.getInstance().exitMulti();
		}
	}

	
	private void initTitleBar() {
 
		hasIniteTitle = true;
		LogUtil.d("HomeActivity"," initTitleBar --");
		mTitleManager = TitleManager.getInstance();
		// Needs getView() to exist already, which is why the first bind happens in
		// onActivityCreated and not earlier.
		mTitleManager.initView(getView());
		mTitleManager.initSearchListener(this);
		mTitleManager.initGobackListener(this);
		initTitle();
		// The spinner is reset last, after the subclass has set its title.
		mTitleManager.resetSpinnerSelection();
	}

	@Override
	public void goBack() {
		LogUtil.d("HomeActivity", "BaseFragment onResume mActivity:"
				+ mActivity.getClass().getSimpleName());
		// Each known host type is cast separately to forward the back press; with any other host
		// goBack does nothing.
		if (mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).onBackPressed();
		} else if (mActivity instanceof FileEditorActivity) {
			((FileEditorActivity) mActivity).onBackPressed();
		}else if(mActivity instanceof AllFileActivity){
			((AllFileActivity) mActivity).onBackPressed();
		}else if (mActivity instanceof MyDownLoadActivity) {
			((MyDownLoadActivity)mActivity).onBackPressed();
		}

	}
	
	@Override
	public String initSearchTargetDir() {
		// Search starts at the root by default; subclasses may override it.
		return "ROOT";
	}

	@Override
	public String initSearchTitle() {
		return getString(R.string.common_title_allfiles);
	}
	
	abstract void initTitle();

}
