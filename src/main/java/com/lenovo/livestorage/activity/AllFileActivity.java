/*
 * Hosts one AllFilesFragment in the main layout and asks it to refresh whenever the
 * picture-scene-change broadcast arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy. Back presses go to the fragment first, and the activity closes only when the
 * fragment does not consume them.
 */
package com.lenovo.livestorage.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.AllFilesFragment;

/**
 * 所有文件Activity
 */
public class AllFileActivity extends BaseActivity{

    public static final String TAG = "AllFileActivity";
    private AllFilesFragment mAllFilesFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Registered before setFragment. The receiver dereferences mAllFilesFragment, which
        // setFragment assigns immediately afterwards on the same thread.
        registerReceiver(mReceiver, new IntentFilter("action.picture.scene.has.change"));
        setFragment();
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAllFilesFragment.refresh();
		}};

    private void setFragment() {
    	if (mAllFilesFragment == null) {
    		mAllFilesFragment = new AllFilesFragment();
    	}
    	final FragmentManager fm = getFragmentManager();
    	final FragmentTransaction fragmentTransaction = fm.beginTransaction();
    	fragmentTransaction.replace(R.id.message_fragment, mAllFilesFragment);
    	// commitAllowingStateLoss lets the replace go through even if the activity's state has
    	// already been saved.
    	fragmentTransaction.commitAllowingStateLoss();
    }
    
    @Override
    public void onBackPressed() {
    	// The fragment returns true when it consumed the back press, for example by moving up a
    	// directory.
    	if (mAllFilesFragment != null && !mAllFilesFragment.onBackPressed())
    		super.onBackPressed();
    }
    
    /**
     * Does nothing when either argument is null. The path travels under the "root_directory"
     * extra.
     */
    public static void startAllFileActivity(Context mContext, String parentPath) {
    	if (mContext != null && parentPath != null) {
            Intent intent = new Intent(mContext, AllFileActivity.class);
            intent.putExtra("root_directory", parentPath);
            mContext.startActivity(intent);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    }
}
