/*
 * Common base for the app's fragments: onAttach caches the host activity, the application object
 * and a loading dialog, and the helpers then route requests and listener removal through that
 * application object. It also defines default callbacks for back press, backup changes, client
 * deletion, login, server events and data changes, which subclasses override; only login success
 * and server disconnect do anything here. The helpers depend on onAttach having run first, because
 * app, mActivity and the dialog are all set there.
 */
package com.lenovo.livestorage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.BaseActivity;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.notify.ClientBackupInfoChangeNotify;
import com.lenovo.livestorage.server.notify.DeleteClientnfoNotify;
import com.lenovo.livestorage.util.PrivateSpaceUtil;

public class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected PrivateSpaceUtil mPrivateSpaceUtil;

	private LiveStorageApplication app;
	private LiveStorageProgressDialog mProgressDialog;	

	public BaseFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.d("HomeActivity", "baseFragment onAttach");
		// Built before super.onAttach so showProgress has a dialog as soon as the fragment is
		// attached; touching outside the dialog does not close it.
		mProgressDialog = new LiveStorageProgressDialog(activity,false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.common_loading_data));
		
		app = (LiveStorageApplication) activity.getApplication();
		
		mActivity = activity;
		
		// Only BaseActivity hosts get a PrivateSpaceUtil; for any other host the field stays null.
		if(mActivity instanceof BaseActivity){
			mPrivateSpaceUtil = new PrivateSpaceUtil(mActivity);
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		LogUtil.d("BaseFragment", "BaseFragment onResume mActivity:"
				+ mActivity.getClass().getSimpleName() + ",getactivity : "
				+ getActivity().getClass().getSimpleName());
		super.onResume();
	}



	public void showProgress(boolean bShow) {
    	// Dismissing before every call means show(true) never shows the dialog twice, and
    	// show(false) just leaves it dismissed.
    	if (mProgressDialog != null) {	
    		mProgressDialog.dismiss();
    		if (bShow) {
    			mProgressDialog.show();
    			LogUtil.d("Dialog","show ");
    		} else {
    			LogUtil.d("Dialog","dismiss ");
    		}
		}
	}
	
	public void sendRequest(RequestBase request) {
		// The request is dropped without notice if onAttach has not yet set app.
		if (app != null) {
			app.sendRequest(request);
		}
	}

	public void removeResponseListener(RequestSessionBase requestSessionBase) {
		if (app != null) {
			app.removeResponseListener(requestSessionBase);
		}
	}

	public LiveStorageServer getServer() {
		return app.getLiveStorageServer();
	}


	/**
	 * Returns whether the fragment consumed the back press; the base never does, so the host
	 * handles it.
	 */
	public boolean onBackPressed(){
		//define for child
		return false;
	}
	
	public void onClientBackupInfoChange(ClientBackupInfoChangeNotify request) {
		//do nothing;
	}
	
	public void onDeleteClientInfo(DeleteClientnfoNotify request){
		//do nothing;
	}
	
	public void onLoginSuccess(){
		ClientInfo clientInfo = LiveStorageApplication.getInstance().getClientInfo();		
		// Only when the server reports the private space as opened (1) and a password is cached
		// does it hand that password to mPrivateSpaceUtil to sign in to the private space again.
		if(clientInfo.privateSpaceOpened == 1){
			String privateSpacePsd = LiveStorageApplication.getInstance().getPrivateSpacePsd();
			if(privateSpacePsd != null){
				mPrivateSpaceUtil.reConnectServerLoginPrivatePassword(privateSpacePsd);
			}
		}
	}
	public void onLoginFailed(){
		//do nothing;
	}
	
	public void onServerConnectedFailed(){
		//do nothing
	}

	public void onServerDisconnected() {
		// Skipped before the first onAttach, while mActivity is still null.
		if (mActivity != null) {
			Toast.makeText(mActivity,
					R.string.common_error_network_interrupt, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	public void onDataChange() {
		//do nothing;
		
	}	
}
