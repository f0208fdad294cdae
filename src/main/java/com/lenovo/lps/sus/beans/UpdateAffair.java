/*
 * Builds and runs one update transaction for an app (query, download, install) from an SUSParams
 * object, with all steps reported by id through SUSMSGHandler. The constructor turns the startup
 * type into an action type (1 full update, 2 query only, 3 download by URL, 4 download from an
 * earlier query result, 5 install). It creates only the Query, Download or Install helper that
 * type needs, and sets isInitFlag only when isErrorFlag ends up false. start dispatches on the
 * action type. handlerResponeInfo and handlerDownloadComplete either move the transaction to its
 * next event or call SUSMSGHandler.finishUpdateAffair. finish releases the helpers, notifies the
 * listener and resets the id and flags.
 */
package com.lenovo.lps.sus.beans;

import android.content.Context;
import android.os.Message;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSPatchUtil;
import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.affairhandler.SUSUIController;
import com.lenovo.lps.sus.utils.SUSInnerConstant;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;
import com.lenovo.lps.sus.utils.UpdateAffairUtils;

/*
 * 启动的一个更新事务。
 * 
 * 每次更新都属于一个整体的事件，我们叫做一个更新事务。比如第一次是查询就算是一个更新事务的话，那么就包含如下的事件或事务。
 * 查询更新，下载，安装。所以更新就是一个事件的集合。
 * 
 */
public class UpdateAffair {
	
	//监听更新事务的回调接口
	public SUSListener mySUSListener = null;
	
	//更新事务的ID
	public long updateAffairId = -1;
	
	//更新事务的启动方式
	public UpdateAffairStartupType startupType = null;
	
	//是否显示用户设置,该值只对startupType名字是BYPACKAGENAME_USERSETTINGS等start up type有意义
	public boolean bShowUserSettingsEnableFlag = false;
	
	//是否显示更新过程中的提示窗口
	public boolean bShowDownloadPromptFlag = false;
	
	//实例模式标志，由SUSParams传入
	public boolean bSignalInstanceModeFlag = true;
	
	//查询的类
	public Query queryInfo = null;
	
	//安装的类
	public Install installInfo = null;
	
	//提示窗口内容
	public UpdatePrompt updatePromptInfo = null;
	
	//下载的类
	public Download downloadInfo = null;
	
	//用来记录查询后的各种信息。包括是否有更新，新的版本更信息等。
	public QueryResultExt queryResponeResult = null;
	
	//当准备好所有的参数后,isInitFlag为true，表示对象更新事务已经OK，并且没有进行任何工作。
	public boolean isInitFlag = false;
	
	//是否正在执行事务，true表示正在执行事务
	public boolean isWorkingFlag = false;
	
	//是否暂停事务，true表示暂停
	public boolean isPauseFlag = false;
	
	//更新事务是否出错，true表示出错。
	public boolean isErrorFlag = true;
	
	//指示该更新事务的action类型 ，1表示是全更新，2表示是查询，3表示下载，4表示差量或全量包下载，5表示安装
	public int updateAffairActionType = 0;
	
	//下载路径及空间设置
	public boolean bDownloadPathByUserFlag = false;
	/**
	 * Directory where downloads are stored; chosen once in the constructor and copied into every
	 * Download this object builds.
	 */
	public String downloadPath = null;
	/**
	 * Free space in bytes, either reported by SUSUtils.getAvailableSpaceSize() or given by the
	 * caller; handed to each Download along with the path.
	 */
	public long availableSize = 0;
	/**
	 * Space to keep free; the internal default when the path is generated, the caller's value
	 * otherwise.
	 */
	public long reservedSizeSize = 0;
	
	//是否能进行差量更新的标志,true表示能进行差量更新
	public boolean isPatchUpdateEnableFlag = false;
	//用户是否允许差量更新
	public boolean isPatchUpdateUserEnableFlag = false;
	//之前差量更新是否失败过，true表示不再进行差量更新
	public boolean isDisablePatchUpdateFromSHAREPREFERENCESFlag = false;
	//是否初始化成功
	public boolean isDevAllowPatchUpdateFlag = false;
	//最后patch的URL
	public String patchUpdateURL = "";
	
	//根据SUSParams中的启动类型，初始化查询、下载或安装模块
	public UpdateAffair(SUSListener mySUSListener,SUSParams susParams) {
		
		//记录实例模式标志
		bSignalInstanceModeFlag = susParams.myBSignalInstanceModeFlag;
		
		// The caller's path is used only when a path is given and its size is positive. For
		// example, a path with myAvailableSize 0 falls back to the generated storage path and the
		// device's free space.
		if((susParams.myDownloadPath == null) || (0 >= susParams.myAvailableSize)) {
			bDownloadPathByUserFlag = false;
			
			// SUSController.getContext() must already return a context when the transaction is
			// built, here and in applyPatchUpdate.
			downloadPath = SUSUtils.generateStoragePath(SUSController.getContext());
			availableSize = SUSUtils.getAvailableSpaceSize();//自动更新的时候，最小空间使用默认的
			// In this branch the caller's reserved size is ignored and the internal constant is
			// used.
			reservedSizeSize = SUSInnerConstant.SUSDOWNLOADMINUSERSPACESIZE;
		} else {
			bDownloadPathByUserFlag = true;
			downloadPath = susParams.myDownloadPath;
			availableSize = susParams.myAvailableSize;
			reservedSizeSize = susParams.myReservedSizeSize;
		}
		
		this.mySUSListener = mySUSListener;
		// Every later notification and posted message is keyed by this caller-supplied id; finish
		// sets it back to -1.
		this.updateAffairId = susParams.myUpdateAffairID;//为该UpdateAffair分配updateAffairId
		// The transaction starts as failed. Each switch case clears the flag only after filling
		// its helper, so an unrecognised startup type leaves isInitFlag false and start returns
		// -1.
		this.isErrorFlag = true;
		
		//设置UpdateAffair的启动类型
		this.startupType = susParams.myUpdateAffairStartupType;
		SUSLogger.logD("UpdateAffair constructor,startupType=" + startupType + "; affairId=" + updateAffairId);
		
		// Controls the toasts shown in the later handlers and is copied into each Download's
		// prompt flag.
		bShowDownloadPromptFlag = susParams.myBShowPromptFlag;
		
		
		//根据不同的启动模式做不同的初始化
		switch (startupType) {
			// Both package-name modes query for the running app itself, using the values in
			// AppParams. Action type 1 means query, then download, then install.
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS:
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS:
			{
				updateAffairActionType = 1;
				
				// Only these two types set this flag. Of them, only the USERSETTINGS type checks
				// the forbidden version in handlerResponeInfo.
				bShowUserSettingsEnableFlag = true;
				
				//初始化查询模块
				queryInfo = new Query(updateAffairId, updateAffairActionType);
				
				if (queryInfo != null) {
					//填写查询参数
					queryInfo.queryPackageName = AppParams.packageName;
					queryInfo.queryVersionCode = AppParams.versionCode;
					// Only this case fills queryTargetPKGMD5. handlerResponeInfo later copies it
					// into the Download as the old package's MD5.
					queryInfo.queryTargetPKGMD5 = AppParams.appFileMD5;
					queryInfo.queryChannel = AppParams.appChannel;
					// 0 makes the query look up the app by package name; the app-key case below
					// sets 1.
					queryInfo.queryModeByPackageNameorAppkey = 0;
					//默认不允许进行延迟查询
					queryInfo.isAllowQueryDelayFlag = false;
					
					// applyPatchUpdate must run before the URL is built, because it sets
					// patchUpdateURL, which generateReqNewVersionInfoURL receives.
					isPatchUpdateEnableFlag = applyPatchUpdate(SUSController.getContext(),queryInfo.queryPackageName, queryInfo.queryChannel, queryInfo.queryVersionCode);
					
					//根据参数填写url
					queryInfo.generateReqNewVersionInfoURL(startupType, isPatchUpdateEnableFlag,patchUpdateURL);
					
					isErrorFlag = false;
				}
			}
			break;
			// Same full-update flow, but the package, version and channel come from the caller,
			// user settings are not shown and no target MD5 is set.
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS:
			{
				updateAffairActionType = 1;
				bShowUserSettingsEnableFlag = false;
				
				queryInfo = new Query(updateAffairId, updateAffairActionType);
				
				if (queryInfo != null) {
					
					//填写查询参数
					queryInfo.queryPackageName = susParams.myPackageName;
					queryInfo.queryVersionCode = susParams.myVersionCode;
					queryInfo.queryChannel = susParams.myChannelKey;
					queryInfo.queryModeByPackageNameorAppkey = 0;
					//默认不允许进行延迟查询
					queryInfo.isAllowQueryDelayFlag = false;
					
					isPatchUpdateEnableFlag = applyPatchUpdate(SUSController.getContext(),queryInfo.queryPackageName, queryInfo.queryChannel, queryInfo.queryVersionCode);
					
					//根据参数填写url
					queryInfo.generateReqNewVersionInfoURL(startupType, isPatchUpdateEnableFlag,patchUpdateURL);
					
					isErrorFlag = false;
					
				}
			}
			break;
			//根据appkey查询，不进行差量更新的检查
			case SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS:
			{
				// This case never calls applyPatchUpdate, so isPatchUpdateEnableFlag and
				// patchUpdateURL keep their initial values when the URL is built.
				updateAffairActionType = 1;
				bShowUserSettingsEnableFlag = false;
				
				queryInfo = new Query(updateAffairId, updateAffairActionType);
				
				if (queryInfo != null) {
					//填写查询参数
					queryInfo.queryAppKey = susParams.myAppKey;
					queryInfo.queryVersionCode = susParams.myVersionCode;
					queryInfo.queryChannel = susParams.myChannelKey;
					
					//使用appkey进行查询
					queryInfo.queryModeByPackageNameorAppkey = 1;
					
					//默认不允许进行延迟查询
					queryInfo.isAllowQueryDelayFlag = false;
					
					//填写完整的Query请求URL
					queryInfo.generateReqNewVersionInfoURL(startupType, isPatchUpdateEnableFlag,patchUpdateURL);
					
					//Query构造成功，设置UpdateAffair错误标志为false
					isErrorFlag = false;
				}
			}
			break;
			
			//自定义的查询行为，只是检测更新的情况，不会进行更新的操作
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER:
			{
				// Action type 2 only queries. handlerResponeInfo reports the result to the
				// listener and never builds a Download. Only this case lets the caller allow a
				// delayed query.
				updateAffairActionType = 2;
				
				queryInfo = new Query(updateAffairId, updateAffairActionType);
				
				if (queryInfo != null) {
					//填写查询参数
					queryInfo.queryPackageName = susParams.myPackageName;
					queryInfo.queryVersionCode = susParams.myVersionCode;
					queryInfo.queryChannel = susParams.myChannelKey;
					queryInfo.isAllowQueryDelayFlag = susParams.myBAllowDelayFlag;
					queryInfo.queryModeByPackageNameorAppkey = 0;
					
					isPatchUpdateEnableFlag = applyPatchUpdate(SUSController.getContext(),queryInfo.queryPackageName, queryInfo.queryChannel, queryInfo.queryVersionCode);
					
					//根据参数填写url
					queryInfo.generateReqNewVersionInfoURL(startupType, isPatchUpdateEnableFlag,patchUpdateURL);
					
					isErrorFlag = false;
				}
			}
			break;
			
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL:
			{
				// This case needs a QueryResultExt from an earlier query in myDownloadObject;
				// without one, isErrorFlag stays true and the transaction cannot start.
				if(null != susParams.myDownloadObject) {
				
					// Action type 4 downloads straight from the earlier query result, with no new
					// query.
					updateAffairActionType = 4;
					
					downloadInfo = new Download();
					
					isErrorFlag = true;
					
					if (downloadInfo != null && null != susParams.myDownloadObject) {
						// Download progress stays off for this type; the prompt flag is cleared
						// and then overwritten with the transaction's own flag.
						downloadInfo.bShowDownloadPromptFlag = false;
						downloadInfo.bShowDownloadProgressFlag = false;
						
						downloadInfo.bShowDownloadPromptFlag = bShowDownloadPromptFlag;
						downloadInfo.updateAffairId = this.updateAffairId;
						downloadInfo.bDownloadPathByUserFlag = bDownloadPathByUserFlag;
						downloadInfo.downloadPath = downloadPath;
						downloadInfo.availableSize = availableSize;
						downloadInfo.reservedSizeSize = reservedSizeSize;
						
						QueryResultExt queryResultParamObject = (QueryResultExt)susParams.myDownloadObject;
						
						downloadInfo.susQueryPackageName = queryResultParamObject.queryPackageName;
						downloadInfo.susQueryChannel = queryResultParamObject.queryChannel;
						downloadInfo.susQueryVersionCode = queryResultParamObject.queryVersionCode;
						
						downloadInfo.myDownloadFullPKGPackageName = queryResultParamObject.packageName;
						downloadInfo.myDownloadFullPKGChannel = queryResultParamObject.channelKey;
						downloadInfo.myDownloadFullPKGPackageId = queryResultParamObject.newFullPKGID;
						
						// For a patch, the downloaded file is the patch, but the final file name
						// and install size are those of the full package. For example, a 2 MB
						// patch for a 30 MB package sets myRealDownloadFileSize to 2 MB and
						// myInstallFileSize to 30 MB.
						if(queryResultParamObject.bPatchUpdateEnableFlag){
							
							downloadInfo.isPatchUpdateEnableFlag = true;
							
							downloadInfo.myDownloadDiffPKGPackageId = queryResultParamObject.newPatchPKGID;
							
							downloadInfo.myInstallFileSize = queryResultParamObject.newFullPKGSize;
							
							downloadInfo.myFinalFileName = queryResultParamObject.newFullPKGFileName;
							
							downloadInfo.myRealDownloadFileName = queryResultParamObject.newPatchPKGFileName;
							downloadInfo.myRealPackageDownloadURL = queryResultParamObject.newPatchPKGDownloadURL;
							downloadInfo.myRealDownloadFileSize = queryResultParamObject.newPatchPKGSize;
							downloadInfo.myTOldTargetPKGPackageName = queryResultParamObject.queryPackageName;
							downloadInfo.myOldTargetPKGMD5 = queryResultParamObject.patchUpdateTargetPKGMD5;//实际是oldMD5
							downloadInfo.myNewFullPKGMD5 = queryResultParamObject.newFullPKGMD5;
						}
						else {
							// Without a patch, the downloaded file is the final file, so both
							// names and both sizes come from the full package.
							downloadInfo.isPatchUpdateEnableFlag = false;
							
							downloadInfo.myInstallFileSize = queryResultParamObject.newFullPKGSize;
							
							downloadInfo.myFinalFileName = queryResultParamObject.newFullPKGFileName;
							
							downloadInfo.myRealDownloadFileName = queryResultParamObject.newFullPKGFileName;
							downloadInfo.myRealPackageDownloadURL = queryResultParamObject.newFullPKGDownloadURL;
							downloadInfo.myRealDownloadFileSize = queryResultParamObject.newFullPKGSize;
						}
						
						isErrorFlag = false;
					}
				}
			}
			break;
			// Action type 3 downloads from a URL, file name and size given by the caller. The two
			// startup types differ only in bDownloadOnlyByNoSUSURLFlag.
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYURL:
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYNOSUSURL:
			{
				updateAffairActionType = 3;
				
				downloadInfo = new Download();
				
				if (downloadInfo != null) 
				{
					//bDownloadOnlyByNoSUSURLFlag
					if(UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYNOSUSURL == startupType)
					{
						downloadInfo.bDownloadOnlyByNoSUSURLFlag = true;
					}
					else {
						downloadInfo.bDownloadOnlyByNoSUSURLFlag = false;
					}
					
					// No query was made, so the Download carries no query identity.
					downloadInfo.susQueryPackageName = null;
					downloadInfo.susQueryChannel = null;
					downloadInfo.susQueryVersionCode = null;
					
					downloadInfo.bShowDownloadPromptFlag = false;
					downloadInfo.bShowDownloadProgressFlag = false;
					
					downloadInfo.bShowDownloadPromptFlag = bShowDownloadPromptFlag;
					downloadInfo.updateAffairId = this.updateAffairId;
					
					downloadInfo.myRealPackageDownloadURL = susParams.myPackageDownloadURL;
					downloadInfo.myRealDownloadFileName = susParams.myRealDownloadFileName;
					downloadInfo.myRealDownloadFileSize = susParams.myRealDownloadFileSize;
					
					// There is no patch here, so the final name and the install size equal the
					// downloaded file's name and size.
					downloadInfo.myFinalFileName = downloadInfo.myRealDownloadFileName;
					
					downloadInfo.myDownloadFullPKGPackageName = susParams.myDownloadPKGPackageName;
					downloadInfo.myDownloadFullPKGChannel = susParams.myDownloadPKGChannel;
					
					downloadInfo.myDownloadFullPKGPackageId = susParams.myDownloadPackageId;
					downloadInfo.myInstallFileSize = downloadInfo.myRealDownloadFileSize;
					
					downloadInfo.bDownloadPathByUserFlag = bDownloadPathByUserFlag;
					downloadInfo.downloadPath = downloadPath;
					downloadInfo.availableSize = availableSize;
					downloadInfo.reservedSizeSize = reservedSizeSize;
					
					isErrorFlag = false;
				}
			}
			break;
			case SUS_UPDATEAFFAIR_TYPE_INSTALLAPP:
			{
				// Action type 5 installs a file that is already present, using the install type
				// the caller chose.
				updateAffairActionType = 5;
				
				installInfo = new Install();
				
				if (null != installInfo) 
				{
					installInfo.updateAffairId = this.updateAffairId;
					installInfo.installFileName = susParams.myInstallFile;
					installInfo.installType = susParams.myInstallType;
					
					isErrorFlag = false;
				}
			}
			break;
			// Any other startup type leaves every helper null and isErrorFlag true.
			default:
			{
				
			}
			break;
		}//switch (startupType) end
		
		//如果更新事务没有问题
		if (false == isErrorFlag) 
		{
			// Reached only when a case cleared isErrorFlag; start requires this flag.
			isInitFlag = true;
			isWorkingFlag = false;
			isPauseFlag = false;
		}
	}//end of UpdateAffair construct
	
	
	/**
	 * Decides whether a patch can be requested, stores the result in isPatchUpdateEnableFlag and
	 * returns it. A patch is refused when the user setting is off, when
	 * AppParams.isPatchUpdateFromXMLFlag is exactly Boolean.FALSE (null does not refuse), when an
	 * earlier failure is recorded, or when packageName is null. Otherwise
	 * SUSPatchUtil.patchUpdateInit decides. During the constructor the failure flag still has its
	 * initial false, because only handlerResponeInfo sets it.
	 */
	public boolean applyPatchUpdate(Context context,String packageName,String channel,int verCode) {
		String version = String.valueOf(verCode);
		
		this.isPatchUpdateUserEnableFlag = SUSUtils.isPatchUpdateUserEnableFlag();
		
		// Reset first so that a refused result never keeps a URL from an earlier call.
		this.patchUpdateURL = "";
		
		if (false == isPatchUpdateUserEnableFlag 
				|| true == Boolean.FALSE.equals(AppParams.isPatchUpdateFromXMLFlag)
				|| true == this.isDisablePatchUpdateFromSHAREPREFERENCESFlag
				|| null == packageName) {
			
			isPatchUpdateEnableFlag = false;
		} else {
			// The version code is passed as text, e.g. 42 becomes "42". getPatchUpdateInfo is read
			// only after a successful init.
			isDevAllowPatchUpdateFlag = SUSPatchUtil.patchUpdateInit(context, packageName, channel, version);
			if(isDevAllowPatchUpdateFlag){
				patchUpdateURL = SUSPatchUtil.getPatchUpdateInfo();
				
				isPatchUpdateEnableFlag = true;
			} else {
				isPatchUpdateEnableFlag = false;
			}
			
		}
		
		return isPatchUpdateEnableFlag;
	}
	
	/**
	 * Each helper's own finish runs before its reference is dropped. The listener notification
	 * must come before mySUSListener and updateAffairId are cleared, because both are its
	 * arguments. A full update (type 1) sends SUS_FINISH; every other type sends
	 * SUS_FINISH_UPDATEAFFAIR.
	 */
	public void finish() 
	{
		SUSLogger.logD("UpdateAffair finish affairId=" + updateAffairId);
		
		//查询对象处理
		if(null != queryInfo) {
			queryInfo.finish();
			queryInfo = null;
		}
		
		//querResponce处理
		if (null != queryResponeResult) {
			queryResponeResult = null;
		}
		

		//提示信息
		if(null != updatePromptInfo) {
			updatePromptInfo = null;
		}
		
		//下载对象
		if (null != downloadInfo) {
			downloadInfo.finish();
			downloadInfo = null;
		}
		
		
		if(null != installInfo) {
			installInfo.finish();
			installInfo = null;
		}
		
		if(1 == updateAffairActionType) {
			SUSMSGHandler.onUpdateNotificationByListener(updateAffairId, mySUSListener, EventType.SUS_FINISH, "Finish", null);
		} else {
			SUSMSGHandler.onUpdateNotificationByListener(updateAffairId, mySUSListener, EventType.SUS_FINISH_UPDATEAFFAIR, "FinishAffair", null);
		}
		
		mySUSListener = null;
		updateAffairId = -1;
		isWorkingFlag = false;
		// Although isErrorFlag is cleared, isInitFlag is also cleared, so a later start still
		// returns -1 and the object cannot be restarted.
		isErrorFlag = false;
		isInitFlag = false;
		updateAffairActionType = 0;
	}
	
	
	/**
	 * Returns whatever Download.start returns, or -1 when no Download exists yet.
	 */
	public long handlerDownload() {
		long ret = -1;
		
		if(null != downloadInfo) {
			ret = downloadInfo.start();
		}
		
		return ret;
	}
	
	/**
	 * msg.obj is cast to String and passed on as the completion notification's text, so senders
	 * must put a String there.
	 */
	public void handlerDownloadComplete(Message msg) {
		if(bShowDownloadPromptFlag) {
			SUSUIController.showToastPromptionInfo("SUS_MSG_DOWNLOADCOMPLETE");
		}
		
		SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADCOMPLETE, (String)msg.obj,null);
		
		if (null != downloadInfo) {
			downloadInfo.reportDownloadCompleteInfo();
		}
		
		//如果是全更新，并且下载成功了，就应该启动安装
		if(null != downloadInfo && 1 == updateAffairActionType) {
			installInfo = new Install();
			
			if(null != installInfo) {
				
				installInfo.installType = SUSSingletonSetting.getInstallType();
				
				installInfo.updateAffairId = this.updateAffairId;
				installInfo.installFileName = downloadInfo.downloadPath + "/" + downloadInfo.myFinalFileName;
			}
			
			//启动安装的消息
			Message newmsg = new Message();
			newmsg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_INSTALLAPK_EVENT);
			newmsg.getData().putLong("UpdateAffairId", updateAffairId);
			SUSMSGHandler.sendMessage(newmsg);
		} else {

			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		}
	}
	
	/**
	 * Does nothing until an Install exists, from the constructor (type 5) or from
	 * handlerDownloadComplete.
	 */
	public void handlerInstall() {
		if (null != installInfo) {
			installInfo.start();
		}
	}
	
	
	//查询结果的处理
	public void handlerResponeInfo(final String responeStr) {
		
		//表明返回的结果没有问题
		if( null != responeStr && responeStr.length() > 0 
				&& responeStr.startsWith("SUS-"))
		{
			// Only a non-empty response starting with "SUS-" is parsed. Anything else, or a parsed
			// result with an unhandled resultType, falls through to the failure handling at the
			// end. The version code is saved as text, e.g. 42 becomes "42"; all four values stay
			// null if there is no Query.
			String queryPackageName_bak = null;
			String queryChannel_bak = null;
			String queryVersionCode_bak = null;
			String queryAppkey_bak = null;
			
			//保存原始的查询信息，后续解析和下载需要使用
			if (null != queryInfo) 
			{
				queryPackageName_bak = queryInfo.queryPackageName;
				queryChannel_bak = queryInfo.queryChannel;
				queryVersionCode_bak = String.valueOf(queryInfo.queryVersionCode); 
				queryAppkey_bak = queryInfo.queryAppKey;
			}
			
			   // The parser gets the patch decision made when the request was sent; the result may
			   // be null, and every branch below checks for that.
			   queryResponeResult = UpdateAffairUtils.parseAppNewVersionInfo(isPatchUpdateEnableFlag,queryPackageName_bak,queryAppkey_bak,queryChannel_bak, queryVersionCode_bak, responeStr);
				/**
				 * 如果允许增量更新，但是返回结果中是不允许，那么这里会进行降级处理，即isPatchUpdateEnableFlag
				 * 设置为false
				 */
			   if (null != queryResponeResult && (false == queryResponeResult.isServerAllowPatchUpdateFlag)) {
				   isPatchUpdateEnableFlag = false;
			   }
			   //检查之前增量升级有没有失败过
			    if(queryResponeResult != null){
			    	// Looks up a recorded patch failure for this package, channel, old version and
			    	// new version; a recorded failure forces a full-package download below.
			    	isDisablePatchUpdateFromSHAREPREFERENCESFlag = SUSUtils.getPatchUpdateFailFlag(SUSController.getContext(), queryResponeResult.queryPackageName, queryResponeResult.queryChannel, queryResponeResult.queryVersionCode, queryResponeResult.newVerCode);
			    	SUSLogger.logD("isDisablePatchUpdateFromSHAREPREFERENCESFlag="+ isDisablePatchUpdateFromSHAREPREFERENCESFlag
			    			+"; channel="+queryChannel_bak+"; oldVerCode="+queryVersionCode_bak+"; newvercode="+queryResponeResult.newVerCode);
			    	if(true == isDisablePatchUpdateFromSHAREPREFERENCESFlag) {
					   isPatchUpdateEnableFlag = false;
				   }
			    }
		
			/*
			 * 检测到了更新....
			 * 
			 * 	UpdateAffairActionType为1是针对监测更新版本，接下来会执行一个更新的操作。
			 * 
			 */
			
			if (null != queryInfo && null != queryResponeResult  
					&& "SUCCESS".equals(queryResponeResult.resultType) && 1 == updateAffairActionType) 
			{
				//判断是否存在用户强制不更新到某个版本的情况
				if( UpdateAffairStartupType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS == startupType )
				{
					//如果用户用户设置更新行为，根据情况来，看看是否需要更新，对不需要更新的版本进行过滤
					int myUpdateActionType = SUSMSGHandler.getUserUpdateActionType();
					// Integer.valueOf throws NumberFormatException if newVerCode is not numeric.
					// For example, with a forbidden version of 120 and user action type 1: a
					// server version of 118 ends the transaction quietly while user settings are
					// enabled, and 121 resets the settings with setUserSettingsType(0,0) and the
					// update goes ahead.
					int responseNewVersionCode = Integer.valueOf(queryResponeResult.newVerCode);
					
					if( 1 == myUpdateActionType && responseNewVersionCode <= SUSMSGHandler.getForbidVersionCode() 
							&&  SUSUtils.isUserSettingsEnableFlag() ) 
					{
						SUSMSGHandler.finishUpdateAffair(updateAffairId);
						return;
					}
					//新版本高于被忽略的版本，重置用户设置
					else if(1 == myUpdateActionType && responseNewVersionCode > SUSMSGHandler.getForbidVersionCode() ) 
					{
						SUSMSGHandler.setUserSettingsType(0,0);
					}
				}//用户设置结束。
				
				
				// The prompt content is built from the final patch decision, so it matches what
				// the Download will fetch.
				updatePromptInfo = UpdateAffairUtils.getUpdatePromptInfo(updateAffairId,isPatchUpdateEnableFlag,queryInfo,queryResponeResult);
				
				// A new Download replaces any earlier one; the query identity saved before parsing
				// is copied into it.
				downloadInfo = new Download();
				
				//重新设置下载类的参数
				downloadInfo.susQueryPackageName = queryPackageName_bak;
				downloadInfo.susQueryChannel = queryChannel_bak;
				downloadInfo.susQueryVersionCode = queryVersionCode_bak;
				
				downloadInfo.bShowDownloadPromptFlag = bShowDownloadPromptFlag;
				
				//如果是全更新了，就显示下载的提示信息。
				if (1 == updateAffairActionType) {
					downloadInfo.bShowDownloadProgressFlag = true;
				} else {
					downloadInfo.bShowDownloadProgressFlag = false;
				}
				
				downloadInfo.updateAffairId = this.updateAffairId;
				
				downloadInfo.bDownloadPathByUserFlag = bDownloadPathByUserFlag;
				downloadInfo.downloadPath = downloadPath;
				downloadInfo.availableSize = availableSize;
				downloadInfo.reservedSizeSize = reservedSizeSize;
				
				downloadInfo.myDownloadFullPKGPackageName = queryInfo.queryPackageName;
				downloadInfo.myDownloadAppKey = queryInfo.queryAppKey;
				downloadInfo.myDownloadFullPKGChannel = queryInfo.queryChannel;
				// Only this path sets the new version code on the Download.
				downloadInfo.myDownloadFullPKGVerCode = queryResponeResult.newVerCode;
				
				// By this point the flag combines the decision made at request time, the server's
				// permission and any recorded earlier failure.
				if(isPatchUpdateEnableFlag){
					
					downloadInfo.myRealPackageDownloadURL = queryResponeResult.newPatchPKGDownloadURL;
					
					downloadInfo.myFinalFileName = queryResponeResult.newFullPKGFileName;
					downloadInfo.myRealDownloadFileName = queryResponeResult.newPatchPKGFileName;
					downloadInfo.myRealDownloadFileSize = queryResponeResult.newPatchPKGSize;
					downloadInfo.myDownloadFullPKGPackageId = queryResponeResult.newFullPKGID;
					downloadInfo.myDownloadDiffPKGPackageId = queryResponeResult.newPatchPKGID;
					downloadInfo.myNewFullPKGMD5 = queryResponeResult.newFullPKGMD5;
					//当前增量下载下来安装的时候，仍然需要知道全包的大小
					downloadInfo.myInstallFileSize = queryResponeResult.newFullPKGSize;
				    downloadInfo.isPatchUpdateEnableFlag = true;
				    
				    //增量更新
				    downloadInfo.myTOldTargetPKGPackageName = queryInfo.queryPackageName;
				    downloadInfo.myOldTargetPKGMD5 = queryInfo.queryTargetPKGMD5;
				  //全量更新   
				} else {
					downloadInfo.myRealPackageDownloadURL = queryResponeResult.newFullPKGDownloadURL;
					downloadInfo.myFinalFileName = queryResponeResult.newFullPKGFileName;
					downloadInfo.myRealDownloadFileName = queryResponeResult.newFullPKGFileName;
					downloadInfo.myRealDownloadFileSize = queryResponeResult.newFullPKGSize;
					downloadInfo.myDownloadFullPKGPackageId = queryResponeResult.newFullPKGID;
					downloadInfo.myNewFullPKGMD5 = queryResponeResult.newFullPKGMD5;
					//此处安装文件大小与本次下载文件大小一致
					downloadInfo.myInstallFileSize = queryResponeResult.newFullPKGSize;
					
				    downloadInfo.isPatchUpdateEnableFlag = false;
				    
				    // Both branches record the installed package's name and MD5 on the Download.
				    downloadInfo.myTOldTargetPKGPackageName = queryInfo.queryPackageName;
			        downloadInfo.myOldTargetPKGMD5 = queryInfo.queryTargetPKGMD5;
				}
				
				//检查当前操作是否为静默升级，根据不同的情况传递不同的事件。
				if(SUSSingletonSetting.getSilentUpdateEnableFlag()) {
					SUSLogger.logD("SilentInstall sendEvent SUS_UPDATEPROMPT_USER_CONFIRM");
					
					SUSMSGHandler.sendEvent(UpdateEvent.SUS_UPDATE_USERACTION_CONFIRM_EVENT, updateAffairId);
				} else {
					
					if(null != updatePromptInfo) {
			
						SUSMSGHandler.sendEvent(UpdateEvent.SUS_UPDATE_PROMPT_EVENT, updateAffairId);
					}
				}
				// The method returns without finishing, so the transaction stays alive for the
				// prompt or confirm event and the later download events.
				return;
			} 
			else if (null != queryResponeResult && "SUCCESS".equals(queryResponeResult.resultType)
					&& 2 == updateAffairActionType) {
				
				// On a successful query-only transaction, the listener gets a JSON summary and the
				// clone() of the parsed result with SUS_QUERY_RESP, and the transaction then ends.
				SUSLogger.logD("SUCCESS");
				
				String updatenableVersionInfoJSONStr = UpdateAffairUtils.generateUpdatenableVersionInfoByJSON(queryResponeResult);
			
				QueryResultExt newQueryResultExt = (QueryResultExt)queryResponeResult.clone();
				
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_QUERY_RESP, updatenableVersionInfoJSONStr,newQueryResultExt);
				
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
				return;
			}
			else if(null != queryResponeResult && "LATESTVERSION".equals(queryResponeResult.resultType))
			{	
				// A full update only shows a toast, when prompts are enabled. A query-only
				// transaction sends the listener generated JSON and the object parsed from it.
				// Either way the transaction ends.
				SUSLogger.logD("LATESTVERSION");
				
				if(1 == updateAffairActionType) {
					if (bShowDownloadPromptFlag) {
						SUSUIController.showToastPromptionInfo("SUS_MSG_LATESTVERSION");
					}
				} else {
					String responeInfo = SUSUtils.generateLatestVersionByJSON();
					
					SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_QUERY_RESP, responeInfo,UpdateAffairUtils.getQueryResultExtObjectByStr(responeInfo));
				}
				
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
				return;
				
			} else if (null != queryResponeResult && "NOTFOUND".equals(queryResponeResult.resultType)) {
				
				// NOTFOUND follows the same split as LATESTVERSION, with its own toast and JSON.
				SUSLogger.logD("NOTFOUND");
				
				if (1 == updateAffairActionType) {
					if (bShowDownloadPromptFlag) {
						SUSUIController.showToastPromptionInfo("SUS_MSG_NOTFOUND");
					}
				} else {
					String responeInfo = SUSUtils.generateNotfoundByJSON();
					
					SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_QUERY_RESP, responeInfo,UpdateAffairUtils.getQueryResultExtObjectByStr(responeInfo));
				}
				
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
				return;
			}
		}
		
		//查询失败，区分网络不可用与查询异常两种情况
		if (SUSController.getCheckNetworkMode() == 1) {
			SUSLogger.logD("networkUnavailable");
			if (bShowDownloadPromptFlag) {
				SUSUIController.showToastnetworkUnavailable(updateAffairId, null, true, true);
			}
			
			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		} else {
			SUSLogger.logD("query exception");
			if (bShowDownloadPromptFlag) {
				SUSUIController.showToastPromptionInfo("SUS_MSG_UPDATE_EXCEPTION");
			}
			
			String responeInfo = SUSUtils.generateExceptionByJSON();
			
			SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_QUERY_RESP, responeInfo,UpdateAffairUtils.getQueryResultExtObjectByStr(responeInfo));
			
			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		}
	}
	
	public long getUpdateAffairId() {
		return updateAffairId;
	}
	
	
/**
 * Returns -1 unless the transaction is initialised and error free. A working or paused transaction
 * gets SUS_WARNING_PENDING and -1. Types 1 and 2 start the Query, 5 the Install, 3 and 4 the
 * Download. Only a result other than -1 marks the transaction as working, and that state is what
 * pause and resume act on.
 */
public long start() {
		
		long ret = -1;
		
		if((false == isInitFlag) || (true == isErrorFlag)) {
			return ret;
		}
		
		if(isWorkingFlag || isPauseFlag) {
			SUSMSGHandler.onUpdateNotificationByListener(updateAffairId, mySUSListener, EventType.SUS_WARNING_PENDING, "the updateAffair pengding!",null);
			return ret;
		} 
		
		
		/*
		 *  ret==-1表示启动失败，所以只要为-1就不做任何操作，下面的语句即使执行了也没有啥事情。
		 * 	如果ret!=-1,那么真正的启动更新事务
		 * 
		 */
		
		switch (updateAffairActionType) {
			//查询
			case 1:
			case 2:
			{
				if(null != queryInfo) {
					ret = queryInfo.start();
				}
			}
			break;
			//安装
			case 5: 
			{
				if(null != installInfo) {
					ret = installInfo.start();
				}
			}
			break;
			case 3: 
			{
				if(null != downloadInfo) {
					ret = downloadInfo.start();
				}
			}
			break;
			case 4: 
			{
				if(null != downloadInfo) {
					ret = downloadInfo.start();
				}
			}
			break;	
			default:
				break;
		}
		
		if(-1 != ret) {
			isWorkingFlag = true;
			isPauseFlag = false;
		}
		
		return ret;
	}
	
	
	//暂停操作
	public long pause() {
		// Only a download can be paused. Types 1 and 2 have a Download only after a successful
		// query response. Type 5, or a missing Download, returns -1 and leaves the flags
		// unchanged.
		long ret = -1;
		
		//只为下载提供pause的能力
		switch (updateAffairActionType) {
		case 1:
		case 2:
		{
			if(null != downloadInfo) {
				ret = downloadInfo.pause();
				
				if(-1 != ret) {
					isPauseFlag = true;
					isWorkingFlag = false;
				}
			}
		}
		break;	
		case 3: 
		{
			if(null != downloadInfo) {
				ret = downloadInfo.pause();
				
				if(-1 != ret) {
					isPauseFlag = true;
					isWorkingFlag = false;
				}
			}
		}
		break;
		case 4:
		{
			if(null != downloadInfo) {
				ret = downloadInfo.pause();
				
				if(-1 != ret) {
					isPauseFlag = true;
					isWorkingFlag = false;
				}
			}
		}
		break;
		default:
			break;
		}
		
		return ret;
	}
	
	//恢复下载
		public long resume() {
			// Mirrors pause: on success the transaction goes back to working and is no longer
			// paused; otherwise it returns -1 and the flags are left as they were.
			long ret = -1;
			
			switch (updateAffairActionType) {
			case 1:
			case 2:
			{
				if(null != downloadInfo) {
					ret = downloadInfo.resume();

					if(-1 != ret) {
						isPauseFlag = false;
						isWorkingFlag = true;
					}
				}
			}
			break;	
			case 3: 
			{
				if(null != downloadInfo) {
					ret = downloadInfo.resume();

					if(-1 != ret) {
						isPauseFlag = false;
						isWorkingFlag = true;
					}
				}
				
			}
			break;
			case 4: 
			{
				if(null != downloadInfo) {
					ret = downloadInfo.resume();

					if(-1 != ret) {
						isPauseFlag = false;
						isWorkingFlag = true;
					}
				}
				
			}
			break;
			default:
				break;
			}
			
			return ret;
		}
}
