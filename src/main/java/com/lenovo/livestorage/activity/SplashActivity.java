/*
 * Acts as the launch screen: it starts LoginService in Splash mode with the first-launch flag,
 * then decides which screen comes next. On a first launch it opens the welcome screen after one
 * second. Otherwise it listens for LoginService device, connect and login broadcasts and also arms
 * a three-second timer. A login success opens home, the listed failure codes open login, and when
 * the timer expires while no login is in progress it also opens login. Each route finishes the
 * splash.
 */
package com.lenovo.livestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;

public class SplashActivity extends BaseActivity {
    private static final int ENTER_APP = 0;
    private static final int WAITING_DEVICES = 1;
    private static final long DELAY_MILLIS = 1000;
    private static final long WAITING_DELAY_MILLIS = 3000;
    /**
     * The receiver is registered only when this is not the first launch, so this flag keeps
     * onDestroy from unregistering a receiver that was never registered.
     */
    private boolean isRegisterReceiver = false;

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ENTER_APP:
                    loadWelcomeUI();
                    break;
                case WAITING_DEVICES:
                    // If the service is still logging in when three seconds pass, nothing happens
                    // here and the splash waits for a login broadcast.
                    if(null != LoginService.getInstance() && !LoginService.getInstance().isLogining()){
                        // The service's login timeout is cancelled before handing off to the login
                        // screen.
                        LoginService.getInstance().cancelLoginTimeOut();
                        loadLoginUI();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        boolean isFirst = SharedPreferUtils.isFirstLaunch(this);
        Intent intent = new Intent(this, LoginService.class);
        intent.putExtra("mode","Splash");
        intent.putExtra("firstLogin",isFirst);
        startService(intent);
        // Set before any navigation happens, so it is in place for whichever screen opens next.
        LiveStorageApplication.getInstance().setShowAnimation(true);
        if (isFirst) {
            mHandler.sendEmptyMessageDelayed(ENTER_APP, DELAY_MILLIS);
        } else {
            // On this path the timer and the receiver run at the same time, and whichever decides
            // first moves the user on.
            mHandler.sendEmptyMessageDelayed(WAITING_DEVICES, WAITING_DELAY_MILLIS);
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.lenovo.livestorage.n.LoginService.DEVICE");
            mIntentFilter.addAction("com.lenovo.livestorage.n.LoginService.CONNECT");
            mIntentFilter.addAction("com.lenovo.livestorage.n.LoginService.LOGIN");
            registerReceiver(loginReceiver, mIntentFilter);
            isRegisterReceiver = true;
        }
    }

    protected void loadLoginUI() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    protected void loadMainUI() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    protected void loadWelcomeUI() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle date = intent.getExtras();
            // Broadcasts without an int SERVICE_MESSAGE, or with a negative value, are ignored.
            if (null != date && date.containsKey("SERVICE_MESSAGE")) {
                int value = date.getInt("SERVICE_MESSAGE");
                if (value >= 0) {
                    LogUtil.d("TAG", "action = " + action + "--> value = " + value);
                    if ("com.lenovo.livestorage.n.LoginService.DEVICE".equals(action)) {
                        // Of the device messages, only value 3 leads anywhere, and it opens the
                        // login screen.
                        if (3 == value){
                            loadLoginUI();
                        }
                    }
                    if ("com.lenovo.livestorage.n.LoginService.CONNECT".equals(action)) {
                        if (value >= 21 && value <= 24) {//连接不成功
                            loadLoginUI();
                        }
                    }
                    if ("com.lenovo.livestorage.n.LoginService.LOGIN".equals(action)) {
                        if (33 == value) {//登录成功
                            // The pending timer is removed so it cannot also open the login screen
                            // after home has been started.
                            if(mHandler.hasMessages(WAITING_DEVICES)){
                                mHandler.removeMessages(WAITING_DEVICES);
                            }
                            loadMainUI();
                        } else if (value >= 34 && value <= 37) {//登录不成功
                            loadLoginUI();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending ENTER_APP or WAITING_DEVICES message so no screen is launched after
        // the splash is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (isRegisterReceiver) {
            unregisterReceiver(loginReceiver);
        }
    }
}
