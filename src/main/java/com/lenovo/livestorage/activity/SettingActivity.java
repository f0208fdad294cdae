/*
 * Hosts every settings screen in one activity by swapping a fragment into the setting_main
 * container and recording which screen is shown in showTab. onCreate sets up the title bar and
 * shows the main settings fragment. The public show and goto methods each change showTab, the
 * title text and the fragment together. The title back arrow and the system back key follow one
 * rule: about or share return to main, agreement returns to about, and main closes the activity.
 * Two methods leave for the login or backup activities instead.
 */
package com.lenovo.livestorage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.fragment.SettingAboutFragment;
import com.lenovo.livestorage.fragment.SettingAgreementFragment;
import com.lenovo.livestorage.fragment.SettingFragment;
import com.lenovo.livestorage.fragment.SettingShareFragment;
import com.lenovo.livestorage.login.LoginService;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private ImageView back;
	private TextView mBackTitle;
	private static final int SHOW_TAB_MAIN=1;
	private static final int SHOW_TAB_ABOUT=2;
	private static final int SHOW_TAB_SHARE=3;
    private static final int SHOW_TAB_AGREEMENT=4;
	/**
	 * The only navigation state; onClick and onBackPressed read it to choose where back leads, so
	 * each method that swaps the fragment also sets it.
	 */
	private int showTab = SHOW_TAB_MAIN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept only for building the intent in gotoBackup.
		mContext=getApplicationContext();
		setContentView(R.layout.activity_setting);
		// initView must run before showMain, because showMain writes to mBackTitle, which initView
		// looks up.
		initView();
		showMain();
	}
	private void initView(){
		mBackTitle=(TextView) findViewById(R.id.common_title);
		mBackTitle.setText(R.string.common_title_settings);
		back =(ImageView) findViewById(R.id.common_back_btn);
		back.setImageResource(R.drawable.btn_title_back);
		back.setOnClickListener(this);
        // The title bar layout is shared, so the controls this screen does not use are hidden.
        findViewById(R.id.title_spinner).setVisibility(View.GONE);
        findViewById(R.id.title_search_btn).setVisibility(View.GONE);
        findViewById(R.id.title_upload_btn).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_log).setVisibility(View.GONE);
        findViewById(R.id.cb_title_file_select).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			// Same decision as onBackPressed, so the arrow and the hardware key behave alike.
			if(showTab ==  SHOW_TAB_ABOUT || showTab ==  SHOW_TAB_SHARE){
				showMain();
			}else if(showTab ==  SHOW_TAB_AGREEMENT){
                gotoAbout();
            }else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		if(showTab ==  SHOW_TAB_ABOUT || showTab ==  SHOW_TAB_SHARE){
			showMain();
		}else if(showTab ==  SHOW_TAB_AGREEMENT){
            gotoAbout();
        }else{
			// Only on the main screen does back fall through to the default and close the
			// activity.
			super.onBackPressed();
		}
	}
	
	public void showMain(){
		this.showTab = SHOW_TAB_MAIN;
		mBackTitle.setText(R.string.common_title_settings);
		SettingFragment mSettingFragment = new SettingFragment();
		// replace keeps a single settings fragment in the container, and no back stack entry is
		// added, because back is handled through showTab.
		getFragmentManager().beginTransaction().replace(R.id.setting_main, mSettingFragment).commit();
	}
	
	public void gotoSwichPC(){
		LoginService service = LoginService.getInstance();
        if(null != service){
        	// The DLNA service is started before the login screen opens, and this activity
        	// finishes so back from login does not return here.
        	service.startDLNAService();
        }
		Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void gotoBackup(){
        Intent intent = new Intent(mContext,BackupActivity.class);
        // BackupActivity receives start = 2 and keeps this activity on the stack, unlike
        // gotoSwichPC.
        intent.putExtra("start",2);
        startActivity(intent);
	}
	
	public void gotoAbout(){
		this.showTab = SHOW_TAB_ABOUT;
		mBackTitle.setText(R.string.settingspage_about);
		SettingAboutFragment mSettingAboutFragment = new SettingAboutFragment();
		getFragmentManager().beginTransaction().replace(R.id.setting_main, mSettingAboutFragment).commit();
	}
	
	public void gotoShare(){
		this.showTab = SHOW_TAB_SHARE;
		mBackTitle.setText(R.string.settingspage_app_share);
		SettingShareFragment mSettingShareFragment = new SettingShareFragment();
		getFragmentManager().beginTransaction().replace(R.id.setting_main, mSettingShareFragment).commit();
	}

    /**
     * Agreement is one level below about, which is why back from this screen calls gotoAbout
     * rather than showMain.
     */
    public void gotoAgreement(){
        this.showTab = SHOW_TAB_AGREEMENT;
        mBackTitle.setText(R.string.settingspage_about_usage_terms);
        SettingAgreementFragment fragment = new SettingAgreementFragment();
        getFragmentManager().beginTransaction().replace(R.id.setting_main, fragment).commit();
    }
}
