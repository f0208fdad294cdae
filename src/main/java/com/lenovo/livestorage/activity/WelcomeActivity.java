/*
 * Shows the welcome screen and records that the first launch is over; when the user's first
 * data-collection consent applies in a Chinese locale, it saves the consent and starts the
 * analytics tracker, and next() then opens the login screen.
 */
package com.lenovo.livestorage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		SharedPreferUtils.disableFirstLaunch(getApplicationContext());
		loadFirstAgreeDataAcquisition();
	}

	private void loadFirstAgreeDataAcquisition() {
		if (SharedPreferUtils.isFirstAgreeDateAcquisition(this) && isZhCN()) { // 首次同意数据采集且为中文环境时开启统计
			SharedPreferUtils.setDateAcquisition(this, true);
			AnalyticsTracker.getInstance().smartInitialize(getApplicationContext());
		}
	}

	/**
	 * 进入登录页面
	 * @param v
	 */
	public void next(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so Back from login does not
		// return here.
		finish();
	}

}
