/*
 * Drives the device-selection and login screen. It starts or attaches to the login service, then
 * switches between five display modes as broadcasts from that service report scanning, found
 * devices, no devices, no Wi-Fi, connection failures and login results. Tapping a listed device
 * selects it and connects, using a saved password, a password dialog, or an empty password when
 * none is needed. The showMode field, set by every show...View method, decides what the shared
 * next button does and whether a device-list broadcast may replace an error view. A successful
 * login opens the backup screen when backup is configured for the first time, and the home screen
 * otherwise, then finishes this activity.
 */
package com.lenovo.livestorage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.adapter.DeviceAdapter;
import com.lenovo.livestorage.db.dao.BackupSettingDao;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;
import com.lenovo.livestorage.login.LoginService;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.TypefaceUtils;
import com.lenovo.livestorage.view.DeviceListItem;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Activity应用类，支持连接指定的设备
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LOGINACTIVITY";

	private TextView titleView, openWifi, errorTitle;
	private ImageView titleRefresh;
	private Button next;

	/**
	 * Display modes written to showMode by the show...View methods. onClick and the receiver
	 * branch on them, and onResume redraws only the device-list mode.
	 */
	private static final int SHOWMODE_SCANNING = 1;
	private static final int SHOWMODE_DEVICE_LIST = 2;
	private static final int SHOWMODE_NODEVICE = 3;
	private static final int SHOWMODE_DISCONNECT = 4;
	private static final int SHOWMODE_NOWIFI = 5;

	/**
	 * Starts at 0, which matches no mode, until initData or a broadcast picks a view. While it is
	 * 0, a tap on next only disables the button.
	 */
	private int showMode;
	private ListView mDeviceList;
	private DeviceAdapter mDeviceAdapter;
	/**
	 * Can be null. onCreate and each incoming broadcast call getInstance() again while it is.
	 */
	private LoginService service;
	/**
	 * The device being connected to. refreshDLNAService clears it; a list tap fills it, and
	 * createDialog falls back to the service's logged-in device when it is empty.
	 */
	private Device mSelectedDevice;
	private LayoutInflater mInflater;
	private LiveStorageAlertDialog mLoginDialog;
	LiveStorageAlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The service is started only when not already running. getInstance() is read right after
		// this, so the null case is logged here and retried in the receiver.
		if (!LoginService.isServiceRunning(getApplicationContext())) {
			LogUtil.d(TAG, "activity onCreate()...service not running and begin to start service");
			Intent intent = new Intent(this, LoginService.class);
			startService(intent);
		}
		if (service == null) {
			service = LoginService.getInstance();
		}
		if (service != null) {
			service.setNeedLogin(false);
		}
		if (service == null) {
			LogUtil.d(TAG, "activity onCreate()...get service is null");
		}

		// Listens for the service's three actions: device discovery state, connection failures and
		// login results. Each one carries an int under SERVICE_MESSAGE.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.livestorage.n.LoginService.DEVICE");
		filter.addAction("com.lenovo.livestorage.n.LoginService.CONNECT");
		filter.addAction("com.lenovo.livestorage.n.LoginService.LOGIN");
		// On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from
		// reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
		// Views must exist before initData, because every show...View method it calls touches
		// them.
		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// mProgressDialog comes from BaseActivity. Dismissing it while a login is in progress
		// clears all pending login requests, so closing the spinner abandons the attempt.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (service != null && service.isLogining() == true) {
					service.clearAllLoginRequest();
				}

			}
		});
		// Reloads the list from the service so it shows the service's current devices on return.
		if (showMode == SHOWMODE_DEVICE_LIST) {
			showDeviceListView();
		}
	}

	private void initView() {

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		titleView = (TextView) findViewById(R.id.login_title_text);
		titleRefresh = (ImageView) findViewById(R.id.login_title_refresh);
		titleRefresh.setOnClickListener(this);
		next = (Button) findViewById(R.id.login_button_next);
		next.setOnClickListener(this);

		openWifi = (TextView) findViewById(R.id.login_info_nowifi_button);
		openWifi.setOnClickListener(this);

		errorTitle = (TextView) findViewById(R.id.login_info_error_title);
		// The adapter starts empty; showDeviceListView fills it, and mListener turns an item tap
		// into a connect.
		mDeviceAdapter = new DeviceAdapter(this, new ArrayList<Device>(), mListener);
		mDeviceList = (ListView) findViewById(R.id.login_info_devicelist_list);
		mDeviceList.setAdapter(mDeviceAdapter);

	}

	/**
	 * 初始化 页面逻辑，登陆数据
	 * 
	 */
	private void initData() {
		LogUtil.d(TAG, "activity initData()...");
		// Without a service the scanning view stays up until a DEVICE broadcast arrives.
		if (service == null) {
			LogUtil.d(TAG, "activity initData()...service == null");
			showSacningView();

		} else {

			LogUtil.d(TAG, "activity initData()...service != null");
			// Mirrors the service's current content state, so a newly opened activity matches a
			// discovery already under way. A type not listed here leaves showMode at 0.
			LoginService.ContentAreaType type = service.getContentAreaType();
			switch (type) {
			case LOADING_DEVICES: {
				showSacningView();
				break;
			}
			case LIST_DEVICES: {
				showDeviceListView();
				break;
			}
			case NO_DEVICES:
				showNoDeviceView();
				break;
			case NO_WIFI:
				showNoWifiView();
				break;
			default:
				break;
			}

		}

	}

	private void showSacningView() {
		LogUtil.d(TAG, "activity showSacningView()...");
		showMode = SHOWMODE_SCANNING;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, true);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, false);
		// Next stays visible but disabled while scanning, so a tap cannot start another scan.
		next.setVisibility(View.VISIBLE);
		next.setText(R.string.common_button_next);
		next.setEnabled(false);
		titleRefresh.setVisibility(View.GONE);
	}

	private void showDeviceListView() {
		LogUtil.d(TAG, "activity showDeviceListView()...");
		showMode = SHOWMODE_DEVICE_LIST;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, true);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, false);

		// Starts as an empty list so that a null service falls through to the refresh branch.
		List<Device> devices = new ArrayList<Device>();
		if (service != null) {
			devices = service.getSearchedDevices();
		}

		// With devices, next becomes a refresh button. With a null or empty list, discovery is
		// restarted instead, and the list layout keeps the adapter's previous data.
		if (devices != null && devices.size() != 0) {
			mDeviceAdapter.refreshData(devices);
			next.setVisibility(View.VISIBLE);
			next.setText(R.string.common_button_refresh);
			next.setEnabled(true);
			titleRefresh.setVisibility(View.GONE);
		} else {
			LogUtil.d(TAG, "activity showDeviceListView()...getDeviceList == null");

			refreshDLNAService();
		}
	}

	private void showNoDeviceView() {
		LogUtil.d(TAG, "activity showNoDeviceView()...");
		showMode = SHOWMODE_NODEVICE;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, true);
		showView(R.id.login_info_nowifi, false);
		errorTitle.setText(R.string.selectpage_cannot_find_server);
		next.setVisibility(View.VISIBLE);
		next.setEnabled(true);
		next.setText(R.string.common_button_refresh);
		TextView tv = (TextView) findViewById(R.id.selectpage_error_hint_1);
		tv.setText(R.string.selectpage_error_hint_1);

		showView(R.id.selectpage_error_hint_2, true);
		// Only when isZhCN() holds, hint 3 is rebuilt from two strings as HTML, and
		// LinkMovementMethod makes any links in it tappable.
		if (isZhCN()) {
			TextView tx = (TextView) findViewById(R.id.selectpage_error_hint_3);
			String hintThree = getResources().getString(R.string.selectpage_error_hint_3);
			hintThree += getResources().getString(R.string.selectpage_error_hint_5);
			tx.setText(Html.fromHtml(hintThree));
			tx.setMovementMethod(LinkMovementMethod.getInstance());
		}
		showView(R.id.selectpage_error_hint_3, true);
		showView(R.id.selectpage_error_hint_4, true);
		showView(R.id.selectpage_error_hint_5, false);

		// A stored last-login device turns next into the downloads entry and shows the refresh
		// icon and hint 5; onClick then opens MyDownLoadActivity in this mode. Null and empty both
		// count as no device.
		String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext());
		if (hasLoginDevice != null && !"".equals(hasLoginDevice)) {
			titleRefresh.setVisibility(View.VISIBLE);
			next.setText(R.string.nodevpage_mydownload);
			showView(R.id.selectpage_error_hint_5, true);
		} else {
			titleRefresh.setVisibility(View.GONE);
			next.setText(R.string.common_button_refresh);
			showView(R.id.selectpage_error_hint_5, false);
		}

	}

	private void showNoWifiView() {
		LogUtil.d(TAG, "activity showNoWifiView()...");
		showMode = SHOWMODE_NOWIFI;
		titleView.setText(R.string.dialog_toast_title);
		// The title area is hidden in this mode, unlike every other view.
		showView(R.id.login_title_dispaly, false);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, false);
		showView(R.id.login_info_nowifi, true);
		titleRefresh.setVisibility(View.GONE);

		// Without a stored device the next button is removed, not just disabled.
		String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext());

		if (hasLoginDevice != null && !"".equals(hasLoginDevice)) {
			next.setVisibility(View.VISIBLE);
			next.setEnabled(true);
			next.setText(R.string.nodevpage_mydownload);
		} else {
			next.setVisibility(View.GONE);
		}
	}

	/**
	 * The reason codes match the inline comment. Reason 0 comes from CONNECT values 20–24 and
	 * LOGIN values 35–36, reason 1 from 25, and reason 2 from 32; any other value leaves the
	 * previous error text in place.
	 */
	private void showDisConnectView(int disconintReason) {
		LogUtil.d(TAG, "activity showDisConnectView(" + disconintReason + ")...");
		showMode = SHOWMODE_DISCONNECT;
		titleView.setText(R.string.selectpage_title);
		showView(R.id.login_title_dispaly, true);
		showView(R.id.login_info_scanning, false);
		showView(R.id.login_info_devicelist, false);
		showView(R.id.login_info_error, true);
		showView(R.id.login_info_nowifi, false);
		next.setVisibility(View.VISIBLE);
		next.setText(R.string.common_button_refresh);
		next.setEnabled(true);
		titleRefresh.setVisibility(View.GONE);
		// tv starts as hint 1, which reasons 1 and 2 overwrite with version text. Reason 0 reuses
		// tv for hint 3 and then restores hint 1's default text.
		TextView tv = (TextView) findViewById(R.id.selectpage_error_hint_1);
		showView(R.id.selectpage_error_hint_5, false);
		if (disconintReason == 0) {// 0-连接服务器失败，1-服务器版本过低，2-客户端版本过低
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, true);
			tv = (TextView) findViewById(R.id.selectpage_error_hint_3);
			tv.setText(R.string.selectpage_error_hint_3);
			showView(R.id.selectpage_error_hint_3, true);
			showView(R.id.selectpage_error_hint_4, true);
			tv = (TextView) findViewById(R.id.selectpage_error_hint_1);
			tv.setText(R.string.selectpage_error_hint_1);
		} else if (disconintReason == 1) {// 服务器版本过低
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, false);
			showView(R.id.selectpage_error_hint_3, false);
			showView(R.id.selectpage_error_hint_4, false);
			// A fixed version string is inserted into the low-server-version message.
			String hint = String.format(getString(R.string.selectpage_login_version_lowserver),
					"v1.2");
			tv.setText(hint);
		} else if (disconintReason == 2) {// 客户端版本过低
			errorTitle.setText(R.string.selectpage_login_server_error);
			showView(R.id.selectpage_error_hint_2, false);
			showView(R.id.selectpage_error_hint_3, false);
			showView(R.id.selectpage_error_hint_4, false);
			tv.setText(R.string.selectpage_login_version_lowclient);

		}

	}

	/**
	 * Hidden views use GONE rather than INVISIBLE, so they give up their layout space.
	 */
	private void showView(int id, boolean visibility) {
		View view = findViewById(id);
		if (visibility) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_title_refresh:
			refreshDLNAService();
			break;
		case R.id.login_button_next: {
			// Disabled first to block double taps. It is re-enabled after opening downloads, or
			// later when a show...View method redraws the screen.
			next.setEnabled(false);
			// In list and disconnect modes, next acts as refresh: it clears the selection and
			// restarts discovery.
			if (showMode == SHOWMODE_DISCONNECT || showMode == SHOWMODE_DEVICE_LIST) {
				refreshDLNAService();
				break;
			}else if (showMode == SHOWMODE_NODEVICE) {
				String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext());
				if (hasLoginDevice != null && !"".equals(hasLoginDevice)) {
					MyDownLoadActivity.startMyDownLoadActivity(this);

					next.setEnabled(true);
				} else {
					refreshDLNAService();
				}
			}else if (showMode == SHOWMODE_NOWIFI) {
				String hasLoginDevice = SharedPreferUtils.getLastLoginDevice(getApplicationContext());
				if (!TextUtils.isEmpty(hasLoginDevice)) {
					MyDownLoadActivity.startMyDownLoadActivity(this);
					next.setEnabled(true);
				}
			} 
			break;
		}
		case R.id.login_info_nowifi_button: {
			// Opens the system Wi-Fi settings screen.
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, "LoginActivity.onBackPressed()...");
		// Leaving while the progress dialog is showing drops pending login requests before the
		// activity goes.
		if (mProgressDialog != null && mProgressDialog.isShowing() && service != null) {
			service.clearAllLoginRequest();
		}
		super.onBackPressed();
	}

	/**
	 * restart dlna service
	 */
	private void refreshDLNAService() {
		if (service != null) {
			// Clearing the selection means a later password dialog falls back to the service's
			// logged-in device.
			mSelectedDevice = null;
			service.startDLNAService();
		}
	}

	/**
	 * connect to the selected server
	 */
	private void connetToServer() {
		// Next is re-enabled so the screen is not left with a dead button.
		if (mSelectedDevice == null) {
			LogUtil.e(TAG, "selected Device is null");
			next.setEnabled(true);
		} else if (mSelectedDevice.getNeedPwd()) {
			String psWord = SharedPreferUtils.getLoginPassword(getApplicationContext(),
					mSelectedDevice.getLenovoServerUUID());
			if (psWord != null && !"".equals(psWord)) {
				if (service != null) {
					showProgress(true);
					service.beginToConnectService(mSelectedDevice, psWord, true);
					next.setEnabled(true);
				}
			} else {
				showLoginAlertDialog(false);
			}
		} else {
			if (service != null) {
				showProgress(true);
				// A device without a password connects with an empty one. The outcome is handled
				// in loginReceiver through CONNECT or LOGIN broadcasts.
				service.beginToConnectService(mSelectedDevice, "", true);
				next.setEnabled(true);
			}
		}
	}

	/**
	 * show login password alert dialog
	 */
	private void showLoginAlertDialog(boolean isOldPWDError) {
		// createDialog returns null when no device can be found; nothing is shown then, and next
		// keeps its state.
		mLoginDialog = createDialog(isOldPWDError);
		if (mLoginDialog != null) {
			mLoginDialog.show();
			// Any dismissal, including cancel and confirm, re-enables next.
			mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LogUtil.d("TAG", "dialog.onDismiss()...");
					next.setEnabled(true);
				}
			});
		}
	}

	/**
	 * create a login alert dialog, isOldPWDError decides whether the wrong password hint is shown
	 */
	private LiveStorageAlertDialog createDialog(boolean isOldPWDError) {
		// With no selection, falls back to the service's logged-in device, and returns null if
		// that is also missing.
		if (mSelectedDevice == null) {
			if (service == null) {
				return null;
			}

			mSelectedDevice = service.getHasLoginedDevice();

			if (mSelectedDevice == null) {
				return null;
			}
		}

		View mView = mInflater.inflate(R.layout.login_dialog_view, null);
		final EditText mPassword = (EditText) mView.findViewById(R.id.input_pwd);
		final CheckBox mCbRememberPwd = (CheckBox) mView.findViewById(R.id.cb_remember_pwd);
		TypefaceUtils.initLenovoTypeface(mCbRememberPwd);
		TextView wrongPs = (TextView) mView.findViewById(R.id.wrong_psword);
		if (isOldPWDError) {
			wrongPs.setVisibility(View.VISIBLE);
		} else {
			wrongPs.setVisibility(View.INVISIBLE);
		}

		// A stored password pre-fills the field and pre-checks remember; a missing or empty one
		// leaves both unset.
		String pwd = SharedPreferUtils.getLoginPassword(getApplicationContext(),
				mSelectedDevice.getLenovoServerUUID());
		boolean isRememberPwd = !TextUtils.isEmpty(pwd);
		mCbRememberPwd.setChecked(isRememberPwd);
		if (isRememberPwd) {
			mPassword.setText(pwd);
		}

		LiveStorageAlertDialog dialog = null;
		LiveStorageAlertDialog.Builder builder = new LiveStorageAlertDialog.Builder(this);
		dialog = builder.setView(mView).setTitle(R.string.dialog_password_title)
				.setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; the dismiss listener then re-enables next.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A checked box saves the typed text under the device UUID; otherwise
						// displayLoginPassword is called for that UUID. Either way the connect
						// uses the typed text, even if it is empty.
						String storeValue = mPassword.getText().toString();
						if (mCbRememberPwd.isChecked()) {
							SharedPreferUtils.setLoginPassword(getApplicationContext(),
									mSelectedDevice.getLenovoServerUUID(), storeValue);

						} else {
							SharedPreferUtils.displayLoginPassword(getApplicationContext(),
									mSelectedDevice.getLenovoServerUUID());
						}
						showProgress(true);
						if (service != null) {
							service.beginToConnectService(mSelectedDevice, storeValue, true);
						}
					}
				}).create();
		return dialog;
	}

	/**
	 * Passed to the adapter in initView. A tap on an item selects its device and connects at once.
	 */
	private DeviceListItem.OnClickDevicesItemListener mListener = new DeviceListItem.OnClickDevicesItemListener() {

		@Override
		public void onClickItem(DeviceListItem item) {
			if (item != null) {
				LogUtil.d(TAG, "onClickItem()...item is " + item.getDevice().getName());
				mSelectedDevice = item.getDevice();
				connetToServer();
			}
		}
	};

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getInstance is retried on every broadcast, covering an onCreate that found no
			// instance.
			if (service == null) {
				service = LoginService.getInstance();
			}
			String action = intent.getAction();
			Bundle data = intent.getExtras();
			// Broadcasts without SERVICE_MESSAGE, or with a negative value, are ignored.
			if (data != null && data.containsKey("SERVICE_MESSAGE")) {
				int value = data.getInt("SERVICE_MESSAGE");
				if (value >= 0) {
					LogUtil.d(TAG, "action = " + action + "--> value = " + value);
					if ("com.lenovo.livestorage.n.LoginService.DEVICE".equals(action)) {
						// DEVICE values 1 to 4 map to the scanning, list, no-device and no-Wi-Fi
						// views.
						switch (value) {
						case 1:
							showSacningView();
							break;
						case 2:
							// A list update does not replace a connection error, so the error
							// stays until the user refreshes.
							if (showMode != SHOWMODE_DISCONNECT) {
								showDeviceListView();
							}
							break;
						case 3:
							showNoDeviceView();
							break;
						case 4:
							showNoWifiView();
							break;
						default:
							break;
						}

					} else if ("com.lenovo.livestorage.n.LoginService.CONNECT".equals(action)) {
						// Each failure swaps in the disconnect view and closes the spinner;
						// CONNECT values outside these cases are ignored. For example, value 22
						// falls in 20–24 and gives reason 0.
						if (value >= 20 && value <= 24) {// 连接服务器失败
							showDisConnectView(0);
							showProgress(false);
						} else if (value == 32) {// 客户端版本过低
							showDisConnectView(2);
							showProgress(false);
						} else if (value == 25) {// 服务器版本过低
							showDisConnectView(1);
							showProgress(false);
						}

					} else if ("com.lenovo.livestorage.n.LoginService.LOGIN".equals(action)) {
						if (value == 33) {// 登录成功

							showProgress(false);
							// 首次配置备份时进入备份界面，否则进入主界面
							if (BackupSettingDao.getInstance().isFirstConfigBackup()) {
								BackupSettingDao.getInstance().disableFirstConfigBackup();
								goBackupActivity();
							}else{
								goHomeActivity();
							}
						} else if (value == 34) {// 密码错误
							// A wrong password closes the spinner and reopens the dialog with the
							// error line visible.
							showProgress(false);
							showLoginAlertDialog(true);
						} else if (value >= 35 && value <= 36) {
							showDisConnectView(0);
							showProgress(false);
						}

					}
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate and stops discovery. This also runs after a
		// successful login, because both exits below finish the activity.
		unregisterReceiver(loginReceiver);
		if (service != null) {
			service.stopDLNAService();
		}

	}

	private void goHomeActivity() {
		Intent mIntent = new Intent(LoginActivity.this, HomeActivity.class);
		startActivity(mIntent);
		// finish() removes login from the back stack, so back from the next screen does not return
		// here.
		finish();
	}

	private void goBackupActivity(){
		Intent intent = new Intent(this,BackupActivity.class);
		intent.putExtra("start", 1);
		startActivity(intent);
		finish();
	}

}
