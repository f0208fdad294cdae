/*
 * Process-wide application object that holds state shared by the activities: the current server
 * and client info, login session, load token, private-space password, file list, UPnP control
 * point and animation flags. onCreate publishes the instance for getInstance, takes the
 * LiveStorageServer singleton and initialises the image loader. It starts the analytics tracker
 * only when the data-acquisition preference is on. sendRequest and removeResponseListener forward
 * to that server and do nothing while it is null. setServerInfo clears the stored private-space
 * password whenever the server UUID differs from the one seen before.
 */
package com.lenovo.livestorage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.server.LiveStorageServer;
import com.lenovo.livestorage.server.RequestBase;
import com.lenovo.livestorage.server.RequestSessionBase;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.FileInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.util.DisplayImageOptionsFactory;
import com.lenovo.livestorage.util.LogFactory;
import com.lenovo.livestorage.util.SharedPreferUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.util.CommonLog;

public class LiveStorageApplication extends Application implements ItatisticsEvent {

	private static final String TAG = "LiveStorageApplication";
	private static final CommonLog log = LogFactory.createLog();
	private ArrayList<FileInfo> mFileInfoList;
	private ClientInfo mClientInfo = null;
	private static LiveStorageApplication mAllShareApplication;
	private LiveStorageServer mLiveStorageServer;
	private ServerInfo serverInfo;
	/**
	 * Session and token start as empty strings rather than null, so callers reading them before
	 * login get "".
	 */
	private String loginedSession = "";
	private String loadToken = "";
	private boolean showAnimation = true;
	private boolean showBackupDetailAnim = false;
	private boolean showBackupSizeAnim = false;
	private String mPrivateSpacePsd;
	/**
	 * Holds the UUID from the last setServerInfo call. Starting as "" means the first real UUID
	 * counts as a change and clears the password.
	 */
	private String mNextServerId= "";
	/**
	 * Set to true by onTrimMemory and never reset in this class; other code reads it directly.
	 */
	public boolean isReStartAppliction =false;

	/**
	 * Returns null until onCreate has run, because the static field is only assigned there.
	 */
	public static LiveStorageApplication getInstance() {
		return mAllShareApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Analytics is initialised only if the user allowed data acquisition, so the tracker stays
		// uninitialised otherwise.
		if(SharedPreferUtils.isDateAcquisition(this)){
			AnalyticsTracker.getInstance().smartInitialize(this);
		}
		
		LogUtil.d(TAG, "onCreate----");
		mLiveStorageServer = LiveStorageServer.instance();
		// Assigned after the server singleton is fetched, so anything reached through getInstance
		// already sees a non-null server.
		mAllShareApplication = this;
		initImageLoader();
		
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		LogUtil.d(TAG, "onTrimMemory----");
		isReStartAppliction = true;
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = DisplayImageOptionsFactory.getImageLoaderConfiguration(this);
		ImageLoader.getInstance().init(config);
	}

	private ControlPoint mControlPoint;

	public void setControlPoint(ControlPoint controlPoint) {
		mControlPoint = controlPoint;
	}

	public ControlPoint getControlPoint() {
		return mControlPoint;
	}

	@Override
	public void onEvent(String eventID) {
		// Only logs the ID; nothing is forwarded to the analytics tracker.
		log.e("eventID = " + eventID);
	}

	@Override
	public void onEvent(String eventID, HashMap<String, String> map) {
		// The parameter map is ignored; only the event ID is logged.
		log.e("eventID = " + eventID);
	}
	
	public static void onPause(Activity context) {
		AnalyticsTracker.getInstance().trackPause(context);
	}

	  public static void onResume(Activity context) {
		  AnalyticsTracker.getInstance().trackResume(context);    
	  }
	  
	  public static void onCatchError(Context context) {
	  }
	
	public void sendRequest(RequestBase request) {
		if (mLiveStorageServer != null) {
			mLiveStorageServer.sendRequest(request);
		}
	}

	public void removeResponseListener(RequestSessionBase requestSessionBase) {
		if (mLiveStorageServer != null) {
			mLiveStorageServer.removeResponseListener(requestSessionBase);
		}
	}
	
	public LiveStorageServer getLiveStorageServer(){
		return mLiveStorageServer;
	}
	

	public void setFileInfoList(ArrayList<FileInfo> list) {
		mFileInfoList = list;
	}

	public ArrayList<FileInfo> getFileInfoList() {
		return mFileInfoList;
	}

	public void exitApp(){
	}

	public String getClientId() {
		// Returns null when no client info has been set yet, instead of failing.
		return mClientInfo == null ? null : mClientInfo.id;
	}

	public ClientInfo getClientInfo() {
		return mClientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		mClientInfo = clientInfo;
	}

	public ServerInfo getServerInfo() {
		LogUtil.d(TAG, "getServerInfo() application = " + this + " serverInfo = " + serverInfo);
		return serverInfo;
	}
	
	
	public void setServerInfo(ServerInfo mserverInfo) {
		LogUtil.d("gang", "serverInfo serverUUID"+ (mserverInfo!= null?mserverInfo.serverUUID:"serverInfo == null") +", mNextServerId = "+mNextServerId);
		String newServerId = mserverInfo != null ? mserverInfo.serverUUID : null;
		// Example: the stored ID "A" and a new server "B" clear the password and store "B". A
		// second call with "A" while "A" is stored keeps the password.
		if(mNextServerId!= null && !mNextServerId.equals(newServerId)){
			setPrivateSpacePsd(null);
			mNextServerId = newServerId;
		}else
			mNextServerId = newServerId;
		this.serverInfo = mserverInfo;
	}

	public String getLoginedSession() {
		return loginedSession;
	}

	public void setLoginedSession(String loginedSession) {
		this.loginedSession = loginedSession;
	}

	public String getLoadToken() {
		return loadToken;
	}

	public void setLoadToken(String loadToken) {
		this.loadToken = loadToken;
	}
	
	public void setShowAnimation(boolean boo){
		this.showAnimation = boo;
		// Turning animation on also turns on both backup animations. Turning it off leaves those
		// two flags unchanged.
		if(boo){
			setShowBackupDetailAnim(boo);
			setShowBackupSizeAnim(boo);
		}
	}
	
	public boolean isShowAnimation(){
		return showAnimation;
	}
	
	public void setShowBackupDetailAnim(boolean boo){
		this.showBackupDetailAnim = boo;
	}
	
	public boolean isShowBackupDetailAnim(){
		return showBackupDetailAnim;
	}
	
	public void setShowBackupSizeAnim(boolean boo){
		this.showBackupSizeAnim = boo;
	}
	
	public boolean isShowBackupSizeAnim(){
		return showBackupSizeAnim;
	}
	
	@Override
	public void onTerminate() {
		LogUtil.d(TAG, "onTerminate()...");
		super.onTerminate();
	}
	
	@Override
	protected void finalize() throws Throwable {
		LogUtil.d(TAG, "finalize()...");
		super.finalize();
	}
	
	@Override
	public void onLowMemory() {
		LogUtil.d(TAG, "onLowMemory()...");
		super.onLowMemory();
	}

	public void setPrivateSpacePsd(String mPrivateSpacePassword) {
		this.mPrivateSpacePsd = mPrivateSpacePassword;
		
	}

	public String getPrivateSpacePsd() {
		return mPrivateSpacePsd;
	}
}
