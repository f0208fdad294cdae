/*
 * Common base for the app's screens. In onCreate it sends the user to the splash screen when the
 * application holds no server info, unless the screen is one of the listed entry screens. It also
 * locks every screen but video playback to portrait, prepares a shared loading dialog and
 * registers a receiver for three login-service actions. The receiver turns each action and its
 * integer "SERVICE_MESSAGE" extra into a call to one of the empty protected hooks, which
 * subclasses override to react to login, connection and info-change events. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lenovo.livestorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageProgressDialog;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;

import java.util.Locale;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it is null until
     * onCreate runs.
     */
    private ServerStatusReceiver receiver;
    private LiveStorageApplication app;

    protected LiveStorageProgressDialog mProgressDialog;
    /**
     * Cached status bar height in pixels, where 0 means "not measured yet".
     */
    private int mStatusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 1000) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This check runs before super.onCreate. finish() only marks the activity as finishing, so
        // the rest of onCreate still runs, including the receiver registration that onDestroy
        // balances; subclasses must test isFinishing() themselves.
        if (LiveStorageApplication.getInstance().getServerInfo() == null) {
            if (!(this instanceof SplashActivity) && !(this instanceof WelcomeActivity) &&
                    !(this instanceof LoginActivity) && !(this instanceof DataAcquistionActivity) &&
                    !(this instanceof MyDownLoadActivity)) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
        }
        super.onCreate(savedInstanceState);
        if (!(this instanceof VideoPlayActivity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // One dialog per activity, shared by subclasses through showProgress; a touch outside it
        // does not cancel it.
        mProgressDialog = new LiveStorageProgressDialog(this, false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.common_loading_data));
        app = (LiveStorageApplication) getApplication();
        LiveStorageApplication.onCatchError(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.livestorage.n.LoginService.CONNECT");
        intentFilter.addAction("com.lenovo.livestorage.n.LoginService.LOGIN");
        intentFilter.addAction("com.lenovo.livestorage.n.LoginService.NOTIFY");
        receiver = new ServerStatusReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Measures the top of the visible display frame once and caches it: if the frame top is 72 px,
     * every later call returns 72. A result of 0 is not cached, so a call made before layout is
     * measured again next time. Below the version threshold it returns 0, the same threshold
     * onCreate uses for the translucent status flag.
     */
    public int getLayoutTopHeight() {
        if (Build.VERSION.SDK_INT < 1000) {
            return 0;
        }
        if (mStatusBarHeight == 0) {
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            mStatusBarHeight = outRect.top;
        }
        LogUtil.d(TAG, "getStatusBarHeight = " + mStatusBarHeight);
        return mStatusBarHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveStorageApplication.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveStorageApplication.onResume(this);
    }

    /**
     * Always dismisses first, so showProgress(true) on a showing dialog re-shows it and
     * showProgress(false) only hides it.
     */
    public void showProgress(boolean bShow) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (bShow) {
                mProgressDialog.show();
            }
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Reads the application again instead of using the field set in onCreate; the request is
     * dropped when getApplication() returns null.
     */
    public void sendRequest(RequestBase request) {
        LiveStorageApplication app = (LiveStorageApplication) getApplication();
        if (app != null) {
            app.sendRequest(request);
        }
    }

    /**
     * Depends on the app field assigned in onCreate, so a call before onCreate throws
     * NullPointerException.
     */
    public LiveStorageServer getServer() {
        return app.getLiveStorageServer();
    }

    /**
     * Hooks called from ServerStatusReceiver on the main thread; each one does nothing unless a
     * subclass overrides it.
     */
    protected void onLoginSuccess() {

    }

    protected void onLoginFailed() {

    }

    protected void onServerConnectedFailed() {
    }

    protected void onServerDisconnected() {
    }

    protected void onServerInfoChange() {
    }

    protected void onClientInfoChange() {

    }

    class ServerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            // A missing extra yields -1. For LOGIN, any value but 33, including -1, counts as a
            // failure; for CONNECT and NOTIFY, values outside the listed ones are ignored.
            int flag = intent.getIntExtra("SERVICE_MESSAGE", -1);
            LogUtil.d(TAG, "onReceive --- action=" + intent.getAction() + " flag =" + flag);
            if ("com.lenovo.livestorage.n.LoginService.LOGIN".equals(intent.getAction())) {
                if (33 == flag) {
                    onLoginSuccess();
                } else {
                    onLoginFailed();
                }
            } else if ("com.lenovo.livestorage.n.LoginService.CONNECT".equals(intent.getAction())) {
                if (20 == flag) {
                    onServerDisconnected();
                } else if (21 == flag || 23 == flag || 38 == flag || 24 == flag) {
                    onServerConnectedFailed();
                }
            } else if ("com.lenovo.livestorage.n.LoginService.NOTIFY".equals(intent.getAction())) {
                if (50 == flag) {
                    onClientInfoChange();
                } else if (49 == flag) {
                    onServerInfoChange();
                }
            }
        }
    }

    /**
     * Returns true only when the language ends with "zh" and the country is exactly "CN": zh/CN
     * gives true, while zh/TW and en/CN give false.
     */
    public boolean isZhCN() {

        Configuration configuration = this.getResources().getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        LogUtil.d("configuration", "language=" + language + " ;country=" + country);

        if (language.endsWith("zh")) {
            if (country.equals("CN")) {

                return true;
            } else {

                return false;
            }
        } else {

            return false;
        }
    }
}
