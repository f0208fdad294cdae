/*
 * Runs as a started Android service that finds media servers on the Wi-Fi network through a
 * UPnP/DLNA search, logs in to one of them over a socket, and reports each stage to the UI as a
 * broadcast on one of four actions carrying an int under SERVICE_MESSAGE. Search results arrive
 * through onDeviceChange, are filtered, and can start an automatic login. beginToConnectService
 * then drives a fixed chain of callbacks: socket connect, server version check, init,
 * authentication, password login and fetching all client info, with each success callback sending
 * the next request. Shared state is the isLogining phase (0 idle, 1 socket connecting, 2
 * handshaking), hasLogined, the remembered device and password, and the needReLogin/loginCount
 * retry pair. A Handler carries the scan timeout, login timeout, delayed success notice and
 * reconnect wait, while a connectivity receiver stops or restarts search and reconnection as Wi-Fi
 * comes and goes.
 */
package com.lenovo.livestorage.login;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.load.BackupManager;
import com.lenovo.livestorage.load.LoadManager;
import com.lenovo.livestorage.load.LoadService;
import com.lenovo.livestorage.music.MusicServiceManager;
import com.lenovo.livestorage.porxy.AllShareProxy;
import com.lenovo.livestorage.porxy.IDeviceChangeListener;
import com.lenovo.livestorage.porxy.upnp.DMSDeviceBrocastFactory;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.notify.ClientChangeNotify;
import com.lenovo.livestorage.server.notify.HeartBeatNotify;
import com.lenovo.livestorage.server.notify.NewClientLoginNotify;
import com.lenovo.livestorage.server.notify.ServerConfigChangeNotify;
import com.lenovo.livestorage.server.request.GetAllClientInfoRequest;
import com.lenovo.livestorage.server.request.GetClientInfoByIdsRequest;
import com.lenovo.livestorage.server.request.GetServerVersionRequest;
import com.lenovo.livestorage.server.request.InitRequest;
import com.lenovo.livestorage.server.request.LoginServerRequest;
import com.lenovo.livestorage.server.request.SubmitCurrentClientInfoRequest;
import com.lenovo.livestorage.server.request.three.SubmitAuthenticationRequest;
import com.lenovo.livestorage.unreadfile.UnreadFileService;
import com.lenovo.livestorage.util.AESEncode;
import com.lenovo.livestorage.util.CollectionUtils;
import com.lenovo.livestorage.util.MD5Utils;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.livestorage.util.ToastUtils;
import com.lenovo.livestorage.utils.ClientInfosHelper;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import org.cybergarage.upnp.Device;

public class LoginService extends Service implements
		IDeviceChangeListener,
		LoginServerRequest.LoginServerRequestListener,
		LiveStorageServer.LiveStorageServerListener, 
		InitRequest.InitRequestListener,
		SubmitCurrentClientInfoRequest.SubmitCurrentClientInfoRequestListener,
		LiveStorageServer.LiveStorageNotifyListener,
		HeartBeatNotify.HeartBeatNotifyListener,
		ServerConfigChangeNotify.ServerConfigChangeListener,GetClientInfoByIdsRequest.GetClientInfoByIdsRequestListener,SubmitAuthenticationRequest.onSubmitAuthenticationListener,
		GetAllClientInfoRequest.GetAllClientInfoRequestListener,NewClientLoginNotify.NewClientLoginListener,GetServerVersionRequest.GetServerVersionRequestListener,
		ClientChangeNotify.onClientChangeListener {
	/**
	 * Log tags: TAG for the login flow and TAG_NOTIFY for heartbeat and server-notification
	 * traffic.
	 */
	private static final String TAG = "LOGIN";
	private static final String TAG_NOTIFY = "login_notify";
	/**
	 * Broadcast actions that split the UI messages into device, socket-connection, login and
	 * server-notification channels; each broadcast carries one of the MSG_ codes below under
	 * ACTION_VALUE_KEY.
	 */
	public static final String ACTION_DEVICE = "com.lenovo.livestorage.n.LoginService.DEVICE";
	public static final String ACTION_CONNECT = "com.lenovo.livestorage.n.LoginService.CONNECT";
	public static final String ACTION_LOGIN = "com.lenovo.livestorage.n.LoginService.LOGIN";
	public static final String ACTION_NOTIFY = "com.lenovo.livestorage.n.LoginService.NOTIFY";
	
	public static final String ACTION_VALUE_KEY = "SERVICE_MESSAGE";
	/**
	 * Private codes for mHandler, each paired with its delay; they share numbers with the public
	 * broadcast codes but never mix with them, because one set goes to the Handler and the other
	 * into broadcast extras.
	 */
	private static final int MSG_SCAN_DEVICES_TIME_OUT = 0;
	private static final long SCAN_DEVICES_TIME_OUT_MILLIS = 10000;
	private static final int MSG_CONNECT_SERVICE_TIME_OUT = 1;
	private static final long CONNECT_SERVICE_TIME_OUT_MILLIS = 5000;
	private static final int MSG_CONNECT_SERVICE_HASLOGIN = 2;
	private static final long CONNECT_SERVICE_HASLOGIN_MILLIS = 1000;
	private static final int MSG_RELOGIN_WAITING = 3;
	private static final long RELOGIN_WAITING_TIME = 10000;

	/**
	 * Codes sent on ACTION_DEVICE by setContentAreaType, one per ContentAreaType state.
	 */
	public static final int MSG_DEVICE_SCANNING = 1;
	public static final int MSG_DEVICE_CHANGEED = 2;
	public static final int MSG_DEVICE_NO_DEVICE = 3;
	public static final int MSG_DEVICE_NO_WIFI = 4;

	/**
	 * Codes sent on ACTION_CONNECT; MSG_CONNECT_VERSION_LOWCLIENT also travels on this action even
	 * though its value sits apart from this group.
	 */
	public static final int MSG_CONNECT_SUCCESS = 17;
	public static final int MSG_RELOGIN_BEGIN = 16;
	public static final int MSG_CONNECT_DISCONNCT = 20;
	public static final int MSG_CONNECT_ERROR = 21;
	public static final int MSG_CONNECT_INIT_SUCCESS = 18;
	public static final int MSG_CONNECT_SUBMIT_SUCCESS = 19;
	public static final int MSG_CONNECT_REQUEST_ERROR = 22;
	public static final int MSG_CONNECT_INIT_FAILED = 23;
	public static final int MSG_CONNECT_SUBMIT_FAILED = 24;
	public static final int MSG_CONNECT_VERSION_LOWSERVER = 25;
	
	/**
	 * Codes sent on ACTION_LOGIN.
	 */
	public static final int MSG_LOGIN_SUCCESS = 33;
	public static final int MSG_LOGIN_WRONG_PSWORD = 34;
	public static final int MSG_LOGIN_FAILED = 35;
	public static final int MSG_LOGIN_ERROR = 36;
	public static final int MSG_LOGIN_TIMEOUT = 37;
	public static final int MSG_RELOGIN_ERROR = 38;
	
	/**
	 * Codes sent on ACTION_NOTIFY after login, when the server pushes new server or client info.
	 */
	public static final int MSG_SERVERINFO_CHANGE = 49;
	public static final int MSG_CLIENTINFO_CHANGE = 50;
	public static final int MSG_CONNECT_VERSION_LOWCLIENT = 32;
	
	
	private AllShareProxy mAllShareProxy;
	private DMSDeviceBrocastFactory mBrocastFactory;

	/**
	 * Filtered device list from the last search; it is null again after onDestroy, so callers of
	 * getSearchedDevices must allow for that.
	 */
	private List<Device> searchedDevices;
	/**
	 * Last state passed to setContentAreaType; the Wi-Fi receiver and onServerDisconnected read it
	 * to tell whether Wi-Fi was lost.
	 */
	private ContentAreaType currentContentAreaType;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not running.
	 */
	private static LoginService loginService;
	
	/**
	 * True only from the end of onGetAllClientInfoSuccess until the next socket disconnect.
	 */
	private boolean hasLogined = false;
	/**
	 * Login phase: 0 idle, 1 set by beginToConnectService while the socket connects, 2 set once
	 * the server version is accepted and the handshake runs; every failure path sets it back to 0.
	 */
	private int isLogining = 0;

	/**
	 * Set by onStartCommand or setNeedLogin to ask for one automatic login once devices are found;
	 * it is cleared when a connect starts or when either timeout fires.
	 */
	private boolean needTryLogin = false;
	/**
	 * Device of the current or last login attempt, reused for reconnects and for saving the
	 * last-login UUID.
	 */
	private Device hasLoginedDevice = null;
	/**
	 * True while an automatic reconnect cycle runs; manual connects, a wrong password and a
	 * finished login clear it.
	 */
	private boolean needReLogin = false;
	/**
	 * Counts connect attempts within a reconnect cycle. A disconnect resets it to 1 and each
	 * beginToConnectService call adds one while needReLogin holds, so the first retry runs with 2.
	 */
	private int loginCount = 1;
	
	/**
	 * Plain password of the current attempt, kept so reconnects and login() can reuse it.
	 */
	private String mPassword;
	private String loginToken;
	private boolean isTest = false;
	/**
	 * Set when the server protocol version does not match, so the disconnect that follows does not
	 * start a reconnect.
	 */
	private boolean needUpdateClient = false;
	
	/**
	 * What the device area of the UI should show; each value maps to one ACTION_DEVICE broadcast
	 * code.
	 */
	public enum ContentAreaType {
		LOADING_DEVICES,
		LIST_DEVICES,
		NO_DEVICES,
		NO_WIFI;
	};
	

	public static LoginService getInstance() {
		return loginService;
	}

	/**
	 * True while a scan timeout is pending; while it is set, an empty search result does not
	 * switch the UI to NO_DEVICES, so the spinner stays until the ten-second timeout.
	 */
	private boolean isWaitingTimeOut;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Runs the delayed internal messages on the looper of the thread that constructs the service,
	 * so timeouts and retries run there in order with the other callbacks.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_DEVICES_TIME_OUT:
				// The search found no server within ten seconds, so the pending automatic login is
				// dropped as well.
				isWaitingTimeOut = false;
				needTryLogin = false;
				setContentAreaType(ContentAreaType.NO_DEVICES);
				break;
			case MSG_CONNECT_SERVICE_TIME_OUT:
				// Five seconds passed without a finished login, so the attempt is reset to idle
				// and its response listeners are removed and the socket dropped.
				isLogining = 0;
				needTryLogin = false;
				sendLoginReceiver(MSG_LOGIN_TIMEOUT);
				clearAllLoginRequest();
				break;
			case MSG_CONNECT_SERVICE_HASLOGIN:
				LogUtil.d(TAG, "service onStartCommand()...hasLogined = true send MSG_LOGIN_SUCCESS");
				sendLoginReceiver(MSG_LOGIN_SUCCESS);
				break;
			case MSG_RELOGIN_WAITING://掉线后，需要等待十秒钟再去重新连接
				LogUtil.d(TAG, "service handleMessage()...begin to reLogin");
				// Retries with the remembered device and password as a non-manual connect, so
				// needReLogin stays set and loginCount grows.
				beginToConnectService(hasLoginedDevice, mPassword, false);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "service onCreate()...");
		loginService = this;
		searchedDevices = new ArrayList<Device>();
		mAllShareProxy = AllShareProxy.getInstance(getApplicationContext());
		mBrocastFactory = new DMSDeviceBrocastFactory(this);
		IntentFilter connectionChange = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
		registerReceiver(wifiStatusReceiver, connectionChange);  
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "service onStartCommand()...");
		// Both the "mode" and "firstLogin" extras must be present for any auto-login handling;
		// otherwise, or when firstLogin is true, the service only restarts the search.
		if (null != intent) {
			if (intent.hasExtra("mode")
					&& intent.hasExtra("firstLogin")) {
				boolean isFirstLogin = intent.getBooleanExtra(
						"firstLogin", false);
				if (!isFirstLogin) {
					// Already logged in: only the delayed success broadcast is posted, and
					// returning here keeps the current search state and connection untouched.
					if (hasLogined) {
						LogUtil.d(TAG, "service onStartCommand()...hasLogined = true");
						//延迟一秒发送消息，保证其它页面收到消息
						mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SERVICE_HASLOGIN, CONNECT_SERVICE_HASLOGIN_MILLIS);
						return super.onStartCommand(intent, flags, startId);
					} else {
						LogUtil.d(TAG, "service onStartCommand()...needTryLogin");
						// 非第一次登录时自动登录
						needTryLogin = true;
						// 连接服务器超时处理
						mHandler.sendEmptyMessageDelayed(
								MSG_CONNECT_SERVICE_TIME_OUT,
								CONNECT_SERVICE_TIME_OUT_MILLIS);
					}
				}
			}
		}

		// Reached on every start that is not already logged in; restarting the search is what
		// feeds onDeviceChange and so the automatic login.
		startDLNAService();
		return super.onStartCommand(intent, flags, startId);
	}
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        LogUtil.d(TAG_NOTIFY, "service onDestory()...");
		LogUtil.d(TAG, "service onDestory()...");
		// Each resource taken in onCreate or during login is released here; clearing all Handler
		// messages stops a pending timeout or retry from running on the destroyed service.
		unregisterReceiver(wifiStatusReceiver);
		mHandler.removeCallbacksAndMessages(null);
		stopDLNAService();
		LiveStorageServer server = LiveStorageApplication.getInstance()
				.getLiveStorageServer();
		if (server != null) {
			server.disconnect();
		}
		searchedDevices = null;
		loginService = null;
	}

	@Override
	public void onDeviceChange(boolean isSelDeviceChange) {
		// Called by the broadcast factory when the search's device list changes.
		this.doDeviceChange(true);
	}

	private void doDeviceChange(boolean isSendHandler) {
		// Replaces the list with the proxy's current one and then prunes it in place through
		// filterList.
		searchedDevices = mAllShareProxy.getDMSDeviceList();
		filterList();// 过滤非liveStorage设备
		LogUtil.d(TAG, "onDeviceChange()...");
		for(Device device: searchedDevices){
			LogUtil.d("DEVICE", "device = " + device.getName() + " BackupPath : " +
			                 device.getBackupPath() + " need pwd : " + device.getNeedPwd());
		}
		// An empty list shows NO_DEVICES only after the scan timeout has already fired; a
		// non-empty list shows the devices and may start the automatic login if one is wanted, no
		// login exists and none is running.
		if (CollectionUtils.isNullOrEmpty(searchedDevices)) {
			if (!isWaitingTimeOut) {
				setContentAreaType(ContentAreaType.NO_DEVICES);
			}
		} else {
			setContentAreaType(ContentAreaType.LIST_DEVICES);
			if (needTryLogin && !hasLogined && isLogining == 0) {
				doLogin();
			}
		}
	}
	
	
	/**
	 * 连接服务器错误
	 */
	@Override
	public void onServerConnectedError() {
		LogUtil.d(TAG, "onServerConnectedError... needReLogin = " + needReLogin + " loginCount = " + loginCount);
		// The socket connect failed: report it and let reLogin decide whether a delayed retry
		// follows.
		isLogining = 0;
		sendConnectReceiver(MSG_CONNECT_ERROR);
		reLogin();
	}

	/**
	 * 连接socket server 成功
	 */
	@Override
	public void onServerConnected(LiveStorageServer server) {
		LogUtil.d(TAG, "onServerConnected...");
		// Reset for each new connection; only a version mismatch found by the following request
		// sets it again.
		needUpdateClient = false;
		//发送获取服务器协议
		GetServerVersionRequest getServerVersionRequest = new GetServerVersionRequest(this);
		LiveStorageApplication.getInstance().sendRequest(getServerVersionRequest);
	}
	@Override
	public void onServerDisconnected(LiveStorageServer server) {
		LogUtil.d(TAG, "onServerDisconnected... isLogining = " + isLogining + " hasLogined = " + hasLogined);		
		 // 停止下载任务和备份任务
        LoadManager downloadManager = LoadService.getDownloadManager(getApplicationContext());
        if(downloadManager != null){   
            LogUtil.d(TAG, "downloadManager != null");
            try {
                downloadManager.stopAllLoading();
                LogUtil.d(TAG, "downloadManager deal");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        LoadService.endLoadManager();
        
        //暂停备份
        BackupManager backupManager = LoadService.getBackupManager(getApplicationContext());
        if(backupManager != null){
            LogUtil.d(TAG, "backupManager != null");
            backupManager.stopAllLoading();
            LogUtil.d(TAG, "backupManager deal");
        }
        LoadService.endBackupManager();
        
        // 断开后关闭音乐服务
        MusicServiceManager musicServiceManager = 
                MusicServiceManager.getInstence(getApplicationContext());
        musicServiceManager.disconnectService();
        musicServiceManager.finishActivity();
        
		// Server notifications are wanted only while logged in; onGetAllClientInfoSuccess adds
		// this listener again on the next login.
		server.removeServerNotifyListener(this);
		hasLogined = false;
		if (!needUpdateClient) {// 升级客户端，连接直接断开，不用重连
			// A device remembered with the phase idle means an established login dropped: the UI
			// is told and a reconnect cycle starts at once with loginCount 1, unless Wi-Fi is
			// gone, in which case the Wi-Fi receiver restarts it later.
			if (hasLoginedDevice != null && isLogining == 0) {
				sendConnectReceiver(MSG_CONNECT_DISCONNCT);
				hasLogined = false;
				if (!isTest && currentContentAreaType != ContentAreaType.NO_WIFI) {
					needReLogin = true;
					loginCount = 1;
					sendConnectReceiver(MSG_RELOGIN_BEGIN);
					beginToConnectService(hasLoginedDevice, mPassword, false);
				}
			} else if (isLogining != 1) {
				if (isLogining == 2) {// 2 连接中---成功连接socket服务器以后
					sendConnectReceiver(MSG_CONNECT_DISCONNCT);
					isLogining = 0;
					LogUtil.d(TAG, "onServerDisconnected()... isLogining = 2 needReLogin = " + needReLogin + " loginCount = " + loginCount);
					reLogin();
				}
			}
		}
	}
	
	

	@Override
	public void onRequestError(RequestBase request) {
		// A GetClientInfoByIdsRequest failure is only logged, because it is a background refresh
		// after login and must not tear the connection down.
		if(request != null){
			LogUtil.d(TAG, "onRequestError()...request = " + request.errorCode + " " + request.errorString);
		}
		if(request instanceof GetClientInfoByIdsRequest){
			LogUtil.d(TAG, "GetClientInfoByIdsRequest...");
		}else{
			// Error code -4 is the request timeout case and shows a timeout toast before the usual
			// handling.
			if(request != null && request.errorCode == -4){
				// 请求超时，提示连接超时
				ToastUtils.showTimeOutToast(getApplicationContext());
			}
			// Handshake requests report on ACTION_CONNECT and the later login requests on
			// ACTION_LOGIN; each resets the phase to idle.
			if (request instanceof InitRequest) {
				LogUtil.d(TAG, "onInitRequestError...");
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_REQUEST_ERROR);
			}else if (request instanceof SubmitCurrentClientInfoRequest) {
				LogUtil.d(TAG, "SubmitCurrentClientInfoRequestError...");
				isLogining = 0;
				sendConnectReceiver(MSG_CONNECT_REQUEST_ERROR);
			} else if (request instanceof LoginServerRequest) {
				LogUtil.d(TAG, "LoginServerRequestError...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			} else if(request instanceof GetAllClientInfoRequest){
				LogUtil.d(TAG, "GetAllClientInfoRequestErrot...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			}else if(request instanceof GetServerVersionRequest){
				LogUtil.d(TAG, "GetServerVersionRequest...");
				isLogining = 0;
				sendLoginReceiver(MSG_LOGIN_ERROR);
			}
			LogUtil.d(TAG, "LoginServerRequestError... needReLogin = " + needReLogin + " loginCount = " + loginCount);
			// Every error that reaches this branch, including a null request, drops the socket and
			// may schedule a retry.
			reLogin();
		}
	}
	// 获取服务器版本号
	@Override
	public void onServerVersionGeted(GetServerVersionRequest request) {
		LogUtil.d(TAG, " onServerVersionGeted  request : " + request.repResult);
		if (request.repResult == 0) {
			int protocolVersionCode = request.repProtocolVersionCode;
			String softwareVersionName = request.repSoftwareVersionName;
			LogUtil.d(TAG, " onServerVersionGeted  protocolVersionCode : "
					+ protocolVersionCode + " softwareVersionName : "
					+ softwareVersionName + " ; Client SERVER_PROTOCOL_MAX_VERSIONCODE=3");
			// Only protocol version 3 is accepted; for example 4 means the client is too old and 2
			// means the server is too old, and both stop the login without a reconnect.
			if (protocolVersionCode >= 3
					&& protocolVersionCode <= 3) {
				// Phase 2 marks the socket as up; from here a disconnect goes through the
				// handshake branch of onServerDisconnected.
				isLogining = 2;
				sendConnectReceiver(MSG_CONNECT_SUCCESS);
				LogUtil.d(TAG, "send  mInitRequest");
				InitRequest mInitRequest = new InitRequest(this);
				mInitRequest.reqConnectToken = "LiveStorageAndroidClient";
				LiveStorageApplication.getInstance().sendRequest(mInitRequest);
			} else if (protocolVersionCode > 3){//服务器版本高,客户端低
				isLogining = 0;
				needUpdateClient = true;
				sendConnectReceiver(MSG_CONNECT_VERSION_LOWCLIENT);
			} else {
				isLogining = 0;
				needUpdateClient = true;
				sendConnectReceiver(MSG_CONNECT_VERSION_LOWSERVER);
			}
		} else if (request.repResult == 1) {
			sendConnectReceiver(MSG_CONNECT_INIT_FAILED);
			isLogining = 0;
			LogUtil.d(TAG, "onServerVersionGeted()... error : " + request.repResult + " : " +
			                request.errorString + " needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onInitSuccess(InitRequest request) {
		LogUtil.d(TAG, "  back onInitSuccess()...repResult = " + request.repResult);
		if (request.repResult == 0) {
			sendConnectReceiver(MSG_CONNECT_INIT_SUCCESS);
			LogUtil.d(TAG, "send  SubmitCurrentClientInfoRequest");
			SubmitAuthenticationRequest r = new SubmitAuthenticationRequest(this);
			// A fresh random UUID is hashed with SHA-256 on each init, so every connection gets a
			// new authentication value; it is stored in the shared static AES_DYNAMIC_KEY before
			// the request is sent.
			r.reqAuthentication = MD5Utils.SHA256Encrypt(getUUID());
			AESEncode.AES_DYNAMIC_KEY = r.reqAuthentication;
			LiveStorageApplication.getInstance().sendRequest(r);
		} else {
			sendConnectReceiver(MSG_CONNECT_INIT_FAILED);
			isLogining = 0;
			LogUtil.d(TAG, "onInitSuccess()... needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onSubmitCurrentClientInfoSuccess(
			SubmitCurrentClientInfoRequest request) {
		LogUtil.d(TAG, "  back onSubmitCurrentClientInfoSuccess...repResult = " + request.repResult);
		// Stores the returned client info when present and then sends the password login, the same
		// next step onSubmitAuthentication takes.
		if (request.repResult == 0) {
			ClientInfo repClientInfo = request.repClientInfo;
			if (repClientInfo != null) {
				LogUtil.d(TAG, "onSubmitCurrentClientInfoSuccess...repClientInfo = " + repClientInfo);
				LiveStorageApplication.getInstance().setClientInfo(repClientInfo);
			} else {
				LogUtil.e(TAG, "onSubmitCurrentClientInfoSuccess...repClientInfo = null");
			}
			sendConnectReceiver(MSG_CONNECT_SUBMIT_SUCCESS);
			login();
		} else {
			isLogining = 0;
			sendConnectReceiver(MSG_CONNECT_SUBMIT_FAILED);
			LogUtil.d(TAG, "onSubmitCurrentClientInfoSuccess()... needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}

	@Override
	public void onLoginServerSuccess(LoginServerRequest request) {
		LogUtil.d(TAG, "  back onLoginServerSuccess...repResult = " + request.repResult);
		if (request.repResult == 0) {
			LogUtil.d(TAG, "onLoginServerSuccess...repLoginStatus = " + request.repLoginStatus);
			// Login status 0 stores the token and session and asks for all client info; login only
			// counts as complete once that reply arrives in onGetAllClientInfoSuccess.
			if (request.repLoginStatus == 0) {
				LogUtil.d(TAG, "onLoginServerSuccess()... token and session received");
				LiveStorageApplication.getInstance().setLoadToken(request.repToken);
				LiveStorageApplication.getInstance().setLoginedSession(request.repSession);
				GetAllClientInfoRequest getAllClientInfoRequest = new GetAllClientInfoRequest(this);
				LiveStorageApplication.getInstance().sendRequest(getAllClientInfoRequest);
				LiveStorageApplication.getInstance().setServerInfo(request.reqServerInfo);
				LiveStorageApplication.getInstance().setClientInfo(request.reqClientInfo);
			} else if (request.repLoginStatus == 1) {
				sendLoginReceiver(MSG_LOGIN_WRONG_PSWORD);
				LogUtil.d(TAG, "onLoginServerSuccess()... needReLogin = " + needReLogin + " loginCount = " + loginCount);
				if (needReLogin) {
					needReLogin = false;
					LiveStorageServer server = LiveStorageApplication.getInstance().getLiveStorageServer();
					if (server != null) {
						server.disconnect();
					}
					isLogining = 0;
				}

			}
		} else if (request.repResult == 1) {
			sendLoginReceiver(MSG_LOGIN_FAILED);
			LogUtil.d(TAG, "onLoginServerSuccess()... needReLogin = " + needReLogin + " loginCount = " + loginCount);
			reLogin();
		}
	}


	@Override
	public void onGetAllClientInfoSuccess(GetAllClientInfoRequest request) {
	    LogUtil.d(TAG, "onGetAllClientInfoSuccess -- request.repResult=" + request.repResult);
	    // Serves both the last login step and later refreshes sent by onServerConfigChanged;
	    // hasLogined tells the two apart so the login steps run once.
	    isLogining = 0;
	    if (request.repResult == 0) {
	        LogUtil.d(TAG, "onGetAllClientInfoSuccess -- request.repClientsInfo=" + request.repClientsInfo);
	        ClientInfosHelper clientInfosHelper=ClientInfosHelper.getInstance();
	        clientInfosHelper.setClientsInfo(request.repClientsInfo);
	        if (!hasLogined) {
	            if (mHandler.hasMessages(MSG_CONNECT_SERVICE_TIME_OUT)) {
	                // The login finished in time, so the five-second timeout must not fire
	                // afterwards.
	                mHandler.removeMessages(MSG_CONNECT_SERVICE_TIME_OUT);
	            }
	            hasLogined = true;
	            // Saving the device's server UUID is what lets doLogin pick this device on a later
	            // automatic login.
	            SharedPreferUtils.saveLastLoginDevice(
	                    LiveStorageApplication.getInstance(), hasLoginedDevice
	                    .getLenovoServerUUID());
	            sendLoginReceiver(MSG_LOGIN_SUCCESS);
	            // The device is selected before the search stops, so the selection is made while
	            // the search is still active.
	            setDMSSelectedDevice(hasLoginedDevice);// 选择之后，stopDLNA也可以选中
	            stopDLNAService();// 登录成功就关闭search
	            needReLogin = false;
	            // 登陆成功以后注册服务器回调事件
	            LiveStorageServer server = LiveStorageApplication
	                    .getInstance().getLiveStorageServer();
	            if (server != null) {
	                server.addServerNotifyListener(this);
	                LogUtil.d(TAG_NOTIFY, "login success -- startHeartBeat");
	            }
	            startService(new Intent(this,UnreadFileService.class));
	        }
	    } else if (request.repResult == 1) {
	        // A failed refresh after login is ignored; only a failure during login reports and
	        // retries.
	        if(!hasLogined){
	            sendLoginReceiver(MSG_LOGIN_FAILED);
	            LogUtil.d(TAG, "onGetAllClientInfoSuccess()... needReLogin = " + needReLogin + " loginCount = " + loginCount);
	            reLogin();
	        }
	    }
	}

	private long lastTime = 0;

	@Override
	public void onHeartBeatNotified(HeartBeatNotify request) {
		LogUtil.d(TAG_NOTIFY, "onHeartBeated ----- sequenceId="+(request!=null?request.getSequenceId():" request == null")+"  time= " + (System.currentTimeMillis()-lastTime));
		// Each heartbeat is answered; lastTime only feeds the interval in the log, which shows a
		// time since the epoch on the first beat.
		request.sendFeedback();
		lastTime = System.currentTimeMillis();
	}
	
	@Override
	public void onNewClientLogin(NewClientLoginNotify request) {
		LogUtil.d(TAG_NOTIFY, "onNewClientLogin --- "+request.ntfClientInfo);
		//数据插入数据库．用于传输列表界面获取剩余空间
		ClientInfosHelper helper=ClientInfosHelper.getInstance();
		// Stores the new client so the transfer list can read its remaining space.
		helper.insertOrUpdateClientInfo(request.ntfClientInfo);
	}
	
	@Override
	public void onServerConfigChanged(ServerConfigChangeNotify request) {
		LogUtil.d(TAG, "onServerConfigChanged()...");
		if (request != null) {
		    //更新剩余空间                            
		    GetAllClientInfoRequest getAllClientInfoRequest = 
		        new GetAllClientInfoRequest(this);
		    // A config change can alter free space, so all clients are fetched again and then this
		    // client is fetched by id.
		    LiveStorageApplication.getInstance().sendRequest(getAllClientInfoRequest);
			ServerInfo serverInfo = request.ntfServerInfo;
			if (serverInfo == null) {
				LogUtil.d(TAG, "onServerConfigChanged()...serverInfo == null");
			} else {
				LogUtil.d(TAG, "onServerConfigChanged()...serverInfo = " + serverInfo.toString());
			}
			LiveStorageApplication.getInstance().setServerInfo(serverInfo);
			sendServerReceiver(MSG_SERVERINFO_CHANGE);

			// 更新剩余空间
			GetClientInfoByIdsRequest getClientInfoRequest = new GetClientInfoByIdsRequest(
					this);
			List<String> ids = new ArrayList<String>();
			// Build.SERIAL is the id used when the application has no client id yet, matching the
			// serial number login() sends.
			String clientId = android.os.Build.SERIAL;
			if(LiveStorageApplication.getInstance().getClientId() != null){
				clientId = LiveStorageApplication.getInstance().getClientId();
			} 
			ids.add(clientId);
			getClientInfoRequest.reqClientIds = ids;
			LogUtil.d(TAG, "ClientId = " + clientId);
			LiveStorageApplication.getInstance().sendRequest(getClientInfoRequest);
			startService(new Intent(this,UnreadFileService.class));
		}
	}

	@Override
	public void onGetClientInfoByIdsSuccess(GetClientInfoByIdsRequest request) {
		LogUtil.d(TAG, "onGetClientInfoByIdsSuccess... repResult = " + request.repResult);
		if (request.repResult == 0) {
			List<ClientInfo> clientInfos = request.repClientInfos;
			if(clientInfos != null && clientInfos.size() > 0){
				// Only one id was requested, so only the first entry is used.
				ClientInfo clientInfo = clientInfos.get(0);
				if(clientInfo != null){
					LogUtil.e(TAG,"onGetClientInfoByIdsSuccess... clientInfo = "+clientInfo);
					LiveStorageApplication.getInstance().setClientInfo(clientInfo);	
					sendServerReceiver(MSG_CLIENTINFO_CHANGE);
				} else {
					LogUtil.e(TAG,"onGetClientInfoByIdsSuccess...clientInfo = null");
				}
			} else {
				LogUtil.e(TAG, "onGetClientInfoByIdsSuccess...repClientInfos = null");
			}
		}
	}
	
	
	/**
	 * @Description：startDLNA服务
	 */
	public void startDLNAService() {
		if (isWifiState(LiveStorageApplication.getInstance())) {
			// Any running search is ended first so the search starts fresh with an empty list and
			// a new ten-second scan timeout.
			mAllShareProxy.exitSearch();
			isLogining = 0;
			if (searchedDevices != null) {
				searchedDevices.clear();
			}
			mBrocastFactory.registerListener(this);
			mAllShareProxy.startSearch();
			setContentAreaType(ContentAreaType.LOADING_DEVICES);
		} else {
			// Without Wi-Fi no search runs and any login phase is reset.
			mAllShareProxy.exitSearch();
			isLogining = 0;
			setContentAreaType(ContentAreaType.NO_WIFI);
		}
	}

	/**
	 * @Description：disconnect DLNA服务
	 */
	public void stopDLNAService() {
		mAllShareProxy.exitSearch();
		mBrocastFactory.unRegisterListener();
	}

	/**
	 * @Description：check if wifi is connected.
	 */
	private boolean isWifiState(Context context) {
		boolean isWifiConnected = false ;
		if (context != null) {
			ConnectivityManager mConnectivityManager = 
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				boolean available = mNetworkInfo.isAvailable();
				if (available) {
				   int type = mNetworkInfo.getType();
				   // Only an available active network of Wi-Fi type counts, so a phone on mobile
				   // data is treated as having no Wi-Fi.
				   if (ConnectivityManager.TYPE_WIFI == type) {
					   isWifiConnected = true;
				   }
				}
			}
		}
		return isWifiConnected;
	}

	/**
	 * @Description：把非servier设备删除和重复UUID的设备
	 */
	private void filterList() {
		// Keeps only devices that report as our server and only the first device per server UUID;
		// for example [A(u1), B(other), C(u1), D(u2)] becomes [A, D]. Removing through the
		// iterator keeps the loop valid while the list shrinks.
		ListIterator<Device> it = searchedDevices.listIterator();
		List<String> uuidList = new ArrayList<String>();
		String myUUID;
		while (it.hasNext()) {
			Device newNews = it.next();
			if (newNews.isOurServer()) {
				myUUID = newNews.getLenovoServerUUID();
				if (!uuidList.contains(myUUID)) {
					uuidList.add(myUUID);
				} else {
					it.remove();
				}
			} else {
				it.remove();
			}

		}
	}

	/**
	 * Returns the live list, not a copy, and null after onDestroy.
	 */
	public List<Device> getSearchedDevices() {
		return searchedDevices;
	}

	public ContentAreaType getContentAreaType() {
		return currentContentAreaType;
	}

	/**
	 *@Description：设置选定的设备
	 *@param: device
	 *@return：void
	 */
	private void setDMSSelectedDevice(Device device) {
		// A null device is ignored so the proxy's current selection stays.
		if (device != null) {
			mAllShareProxy.setDMSSelectedDevice(device);
		}
	}

	/**
	 * @Description：更新content area 的状态
	 * @param contentAreaType
	 * @return：void
	 */
	private void setContentAreaType(ContentAreaType contentAreaType) {
		// The Throwable only adds a stack trace to the log, showing which path changed the state.
		LogUtil.d(TAG, "set content area status : " + contentAreaType.name(), new Throwable());
		currentContentAreaType = contentAreaType;
		// LOADING arms the ten-second scan timeout and LIST cancels it, which is how
		// isWaitingTimeOut stays in step with the pending message.
		if (contentAreaType == ContentAreaType.LOADING_DEVICES) {
			isWaitingTimeOut = true;
			mHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICES_TIME_OUT,
					SCAN_DEVICES_TIME_OUT_MILLIS);
			sendDeviceReceiver(MSG_DEVICE_SCANNING);
			LogUtil.d(TAG," 发送搜索超时消息  ");
		}
		if (contentAreaType == ContentAreaType.LIST_DEVICES) {
			isWaitingTimeOut = false;
			sendDeviceReceiver(MSG_DEVICE_CHANGEED);
            if (mHandler.hasMessages(MSG_SCAN_DEVICES_TIME_OUT)) {
                mHandler.removeMessages(MSG_SCAN_DEVICES_TIME_OUT);
                LogUtil.d(TAG," 移除搜索超时消息  ");
            }
		}
		if (contentAreaType == ContentAreaType.NO_DEVICES) {
			sendDeviceReceiver(MSG_DEVICE_NO_DEVICE);
		}
		if (contentAreaType == ContentAreaType.NO_WIFI) {
			sendDeviceReceiver(MSG_DEVICE_NO_WIFI);
		}
	}

	/**
	 * @Description：进行自动登录操作
	 * @return：void
	 */
	private void doLogin() {
		// Auto-login needs a saved last-login UUID, a matching device in the current list and,
		// when that device wants a password, a stored password for it; if any is missing the
		// service stays idle and waits for the user.
		String lastLoginDeviceUUID = SharedPreferUtils
				.getLastLoginDevice(getApplicationContext());
		if (lastLoginDeviceUUID == null || lastLoginDeviceUUID.isEmpty()) {
			isLogining = 0;
			return;
		}
		for (Device mDevice : searchedDevices) {
			if (lastLoginDeviceUUID.equals(mDevice.getLenovoServerUUID())) {
				hasLoginedDevice = mDevice;
				break;
			}
		}

		if (hasLoginedDevice == null) {
			isLogining = 0;
			return;
		}

		String pwd = "";
		if (hasLoginedDevice.getNeedPwd()) {
			pwd = SharedPreferUtils.getLoginPassword(getApplicationContext(),
					lastLoginDeviceUUID);
			if (pwd == null || "".equals(pwd)) {
				isLogining = 0;
				return;// 返回，不进行自动连接
			}
		}
		beginToConnectService(hasLoginedDevice, pwd, false);

	}

	/**
	 * @Description：选定设备进行登录
	 * @param mDevice
	 * @param pwd
	 * @return：void
	 */
	public void beginToConnectService(Device mDevice, String pwd, boolean isManually) {
		LogUtil.d(TAG, "beginToConnectService device = " + (mDevice==null?"" : mDevice.toString())
					+ "; isManually = " + isManually, new Throwable());
		// Only one pending retry may exist, so a connect started by any path cancels the scheduled
		// one.
		if (mHandler.hasMessages(MSG_RELOGIN_WAITING)) {
			mHandler.removeMessages(MSG_RELOGIN_WAITING);
			LogUtil.d(TAG," 移除断开重连消息  ");
		}
		if (isManually) { // 手动连接，取消自动重连
			needReLogin = false;
		}
		// Counts this attempt in the reconnect cycle; a manual connect has already cleared
		// needReLogin and so is not counted.
		if (needReLogin) {
			loginCount++;
		}
		LogUtil.d(TAG, "set isLogining from " + isLogining + " to 1");
		isLogining = 1;
		hasLoginedDevice = mDevice;
		mPassword = pwd;
		connectToService(mDevice);
	}
	
	

	/**
	 * @Description：连接service
	 * @param device
	 * @return：void
	 */
	private void connectToService(Device device) {
		// A null device, such as when a reconnect starts before any device was chosen, stops here
		// before any socket call.
		if(device == null){
			LogUtil.e(TAG, " connectToService device == null");
			return;
		}
		LogUtil.e(TAG, "执行登录操作 : serverName is " + device.getName());
		// Cleared so further device-list updates do not start a second automatic login.
		needTryLogin = false;
		String host = device.getLenovoSocketIp();
		int port = device.getLenovoSocketPort();
		LiveStorageServer server = LiveStorageApplication.getInstance()
				.getLiveStorageServer();
		LiveStorageServer mLiveStorageServer = server;
		if (mLiveStorageServer != null) {
			// Any previous connection is dropped before the new connect, and the result arrives
			// through onServerConnected or onServerConnectedError.
			mLiveStorageServer.disconnect();
			mLiveStorageServer.addServerListener(this);
			LogUtil.d(TAG, "host = " + host + " port = " + port);
			mLiveStorageServer.connectToServer(host, port);
		}else {
			isLogining = 0;
		}
	}

	/**
	 * @Description：请求登陆
	 * @return：void
	 */
	private void login() {
		LoginServerRequest mLoginServerRequest = new LoginServerRequest(this);
		// A null or empty password is sent as the SHA-256 of an empty string, so servers without a
		// password still receive a pin.
		String pinCode = TextUtils.isEmpty(mPassword) ? "" : mPassword;
		pinCode = MD5Utils.SHA256Encrypt(pinCode);
		LogUtil.d(TAG, "pinCode set");
		mLoginServerRequest.reqPinCode = pinCode;
		mLoginServerRequest.reqClientType = 1;
		mLoginServerRequest.reqClientName = android.os.Build.MODEL;
		mLoginServerRequest.reqClientSerialno = android.os.Build.SERIAL;
		LogUtil.d(TAG, "send  LoginServerRequest");
		LiveStorageApplication.getInstance().sendRequest(mLoginServerRequest);
	}

	/**
	 * 断开连接与自动重连机制 needReLogin需要初始化
	 */
	private void reLogin() {
		LiveStorageServer server = LiveStorageApplication.getInstance()
				.getLiveStorageServer();
		if (server != null) {
			server.disconnect();
		}
		// Retries only inside a reconnect cycle: a count of zero or less ends the cycle with
		// MSG_RELOGIN_ERROR, otherwise the next attempt runs after ten seconds through
		// MSG_RELOGIN_WAITING.
		if (needReLogin) {
			if (loginCount <= 0) {
				sendConnectReceiver(MSG_RELOGIN_ERROR);
				needReLogin = false;
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_RELOGIN_WAITING, RELOGIN_WAITING_TIME);
			}
		}
	}

	/**
	 * @Description：取消登录超时处理
	 * @return：void
	 */
	public void cancelLoginTimeOut() {
		LogUtil.d(TAG, "enter cancelLoginTimeout: hasLogined = " + hasLogined +"; hasLoginedDevice = " + hasLoginedDevice);
		// Removes the login timeout and any scheduled retry, and forgets the device unless a login
		// is active.
		if (mHandler.hasMessages(MSG_CONNECT_SERVICE_TIME_OUT)) {
			mHandler.removeMessages(MSG_CONNECT_SERVICE_TIME_OUT);
		}
		// 取消断开重连一起处理，保证cancelLogin一次调用所有不同情况处理完全
		canelReLogin();
	}

	/**
	 * @Description：写取消断开重连
	 * @return：void
	 */
	private void canelReLogin() {
		if (mHandler.hasMessages(MSG_RELOGIN_WAITING)) {
			mHandler.removeMessages(MSG_RELOGIN_WAITING);
		}
        if (!hasLogined) {
            hasLoginedDevice = null;
        }
	}
	 
	/**
	 * @Description：当登录界面退出时候，清空请求
	 * @return：void
	 */
	public void clearAllLoginRequest() {
		LogUtil.d(TAG, "LoginService.clearAllLoginRequest()...");
		// Removes the response listeners of the init, client-info and login requests and the
		// connection listener, so late replies from this attempt no longer reach the service, then
		// drops the socket.
		LiveStorageApplication.getInstance().getLiveStorageServer()
				.removeResponseListener(InitRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer()
				.removeResponseListener(SubmitCurrentClientInfoRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer()
				.removeResponseListener(LoginServerRequest.RequestId);
		LiveStorageApplication.getInstance().getLiveStorageServer()
				.removeServerListener(this);
		LiveStorageApplication.getInstance().getLiveStorageServer().disconnect();
		isLogining = 0;
	}

	/**
	 * @Description：发送设备相关的广播
	 */
	private void sendDeviceReceiver(int msg) {
		sendReceiver(ACTION_DEVICE, msg);
	}

	/**
	 * @Description：发送socket连接相关的广播
	 * @param msg
	 */
	private void sendConnectReceiver(int msg) {
		sendReceiver(ACTION_CONNECT, msg);
	}

	/**
	 * @Description：发送登录相关的广播
	 * @param msg
	 */
	private void sendLoginReceiver(int msg) {
		sendReceiver(ACTION_LOGIN, msg);
	}
	/**
	 * @Description：发送服务器相关的广播
	 * @param msg
	 */
	private void sendServerReceiver(int msg) {
		sendReceiver(ACTION_NOTIFY, msg);
	}
 
	/**
	 * @Description：发送广播 
	 * @param action
	 * @param value
	 * @return：void
	 */
	private void sendReceiver(String action, int value) {
		// The action names the channel and the int extra names the event, so receivers filter by
		// action and switch on the value.
		Intent intent = new Intent(action);
		intent.putExtra(ACTION_VALUE_KEY,
				value);
		sendBroadcast(intent);
	}

	/**
	 * @Description：设置自动登录标志
	 * @param needTryLogin
	 */
	public void setNeedLogin(boolean needTryLogin) {
		this.needTryLogin = needTryLogin;
	}

	/**
	 * @Description：获取当前是否连接服务器
	 * @return
	 */
	public boolean isLogined() {
		return hasLogined;
	}

	/**
	 * @Description：获取当前正在登录服务器
	 * @return
	 */
	public boolean isLogining() {
		// True in both phase 1 and phase 2.
		return isLogining > 0;
	}

	public Device getHasLoginedDevice() {
		return hasLoginedDevice;
	}

	/**
	 * 手动连接
	 */
	public void reConnect() {
		// A manual connect to the remembered device; it clears needReLogin, so a failure is
		// reported without automatic retries.
		beginToConnectService(hasLoginedDevice, mPassword, true);
	}

	/**
	 * 判断服务是否在运行
	 * @return
	 */
	public static boolean isServiceRunning(Context context) {
		// Scans the running services for this class's name to tell whether the service is up.
		ActivityManager activityManager = (ActivityManager)context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}
		boolean isRunning = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(
					LoginService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;

	}

	private BroadcastReceiver wifiStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isWifiState(context)) {
				LogUtil.d(TAG, "WiFi connect OK. " + "Old content area status = " + currentContentAreaType
						+ "; isLogining = " + isLogining);
				// Acts only when Wi-Fi comes back after NO_WIFI and no login is running: it
				// restarts the search and, if not logged in, starts a reconnect cycle to the
				// remembered device.
				if (currentContentAreaType == ContentAreaType.NO_WIFI) {
					if (isLogining == 0) {
						startDLNAService();
						if (!isTest && !hasLogined) {
							needReLogin = true;
							loginCount = 1;
							sendConnectReceiver(MSG_RELOGIN_BEGIN);
							beginToConnectService(hasLoginedDevice, mPassword, false);
						}
					}
				}
			} else {
				LogUtil.d(TAG, "WiFi disconnected. " + "Old content area status = " + currentContentAreaType);
				// On loss, the search stops and the UI switches to NO_WIFI once; repeated
				// connectivity broadcasts without Wi-Fi change nothing further.
				if (currentContentAreaType != ContentAreaType.NO_WIFI) {
					stopDLNAService();
					setContentAreaType(ContentAreaType.NO_WIFI);
				}
			}
		}
	};
	
	 /**
     * 通过相关硬件信息以及android系统信息,取得一个独一无二的ID
     * @return
     */
    private String getUniqueUUID(){
        final TelephonyManager tm =
               (TelephonyManager) getBaseContext().getSystemService(
                                Context.TELEPHONY_SERVICE);
        //设备的标示符，终端设备其客户服务的唯一性
        //GSM网络和蜂窝网络下是IMEI, CDMA网络下是MEID或ESN
        final String tmDevice = "" + tm.getDeviceId();
        //sim卡的唯一ID，是由15位数字组成，以区分全球任何一个sim卡。
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + android.provider.Settings.Secure.getString(
                                getContentResolver(),Settings.Secure.ANDROID_ID);

        // Builds a name-based value from hash codes: the Android ID hash fills the high half and
        // the device id and SIM serial hashes fill the low half; a missing value is hashed as the
        // text "null".
        UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
    }
	private String getUUID(){
		// A new random UUID on each call, so each init gets a different authentication value.
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();
		return uniqueId;
	}

	@Override
	public void onSubmitAuthentication(SubmitAuthenticationRequest req) {
	// Result 0 moves on to the password login; any other result drops the socket and may schedule
	// a retry.
	if(req.reqResult == 0){
			login();
		}else {
			reLogin();
		}
	}
	@Override
	public void onClientChange(ClientChangeNotify notify) {
		// State 1 is a new client and state 2 an update; both change the stored client info only
		// when the notified id equals this client's own id.
		if(notify.ntfState==1){//新增客户端
			if(notify.ntfClientInfo!=null && TextUtils.equals(LiveStorageApplication.getInstance().getClientId(), notify.ntfClientInfo.id)){
				LiveStorageApplication.getInstance().setClientInfo(notify.ntfClientInfo);
				sendServerReceiver(MSG_CLIENTINFO_CHANGE);
			}
		}else if(notify.ntfState==2){//更新客户端
			if(notify.ntfClientInfo!=null){
				if(LiveStorageApplication.getInstance().getClientId().equals(notify.ntfClientInfo.id)){
					LiveStorageApplication.getInstance().setClientInfo(notify.ntfClientInfo);
					sendServerReceiver(MSG_CLIENTINFO_CHANGE);
				}
			}
		}
	}

}
