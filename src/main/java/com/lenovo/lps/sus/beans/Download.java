/*
 * Manages the download of one update affair's package, from locating or fetching the file to
 * handing over a verified install file. start() prepares the folder and first looks for a reusable
 * final package or differential package. If it finds none, it either launches a DownloadThread
 * through startDownloadFile or, when the name or size is still unknown, launches a
 * GetFileInfoThread whose reply handlerRequestStartDownload consumes. The handler methods take
 * Message bundles for progress, thread completion and failures. Completion renames the temp file,
 * may rebuild the full package from a patch in preHandlerDownloadComplete, then posts
 * SUS_DOWNLOAD_COMPLETE_EVENT. The is*Flag fields form the shared state machine, and finish() ends
 * it for good.
 */
package com.lenovo.lps.sus.beans;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSPatchUtil;
import com.lenovo.lps.sus.affairhandler.DownloadThread;
import com.lenovo.lps.sus.affairhandler.GetFileInfoThread;
import com.lenovo.lps.sus.affairhandler.ReportThread;
import com.lenovo.lps.sus.affairhandler.SUSController;
import com.lenovo.lps.sus.affairhandler.SUSMSGHandler;
import com.lenovo.lps.sus.affairhandler.SUSUIController;
import com.lenovo.lps.sus.utils.MD5Util;
import com.lenovo.lps.sus.utils.SUSInnerConstant;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;

/**
 * One instance per update affair; fields are public and are read and written by the surrounding
 * SUS controller code as well as by the methods here.
 */
public class Download{
	//下载相关实例
	public long updateAffairId = -1;
	/**
	 * True from construction until finish(); most handlers return immediately once it is false, so
	 * a finished instance ignores late thread messages.
	 */
	public boolean isInitFlag = false;
	/**
	 * Set by handlerDownloadException before a retry so that start() proceeds even though
	 * isWorkingFlag is still true.
	 */
	public boolean isRetryDownloadFlag = false;
	/**
	 * Working and paused are exclusive: pause() moves working to paused and resume() moves it
	 * back; isWorking() treats either as active.
	 */
	public boolean isWorkingFlag = false;	
	public boolean isPauseFlag = false;		
	/**
	 * Set only by finish(); progress, completion and exception handlers check it so nothing is
	 * reported after the affair ends.
	 */
	public boolean isFinishFlag = false;
	
	public String susQueryPackageName = null; //版本信息查询时的PackageName
	public String susQueryChannel = null; //版本信息查询时的Channel
	public String susQueryVersionCode = null; //版本信息查询时的VersionCode
	public boolean bDownloadOnlyByNoSUSURLFlag = false; //bDownloadOnlyByNoSUSURL=0;1-仅供对接时用
	
	private DownloadThread myDownloadThread = null;			//下载线程
	private GetFileInfoThread myGetFileInfoThread = null;	//获取文件信息线程
	
	public boolean bDownloadPathByUserFlag = false;		//indicate whether the download path is set by user. it is false by default.
	public String downloadPath = null;		//dowload path
	public long availableSize = 0;			//可用空间大小
	/**
	 * Minimum free space to keep; passed to checkAvailableSpaceSize together with the file size.
	 */
	public long reservedSizeSize = SUSInnerConstant.SUSDOWNLOADMINUSERSPACESIZE;			//存储空间保留大小

	
	public String myRealPackageDownloadURL = null;	//实际安装包下载URL
	public String myRealDownloadFileName = null;		//实际安装包名		
	public long myRealDownloadFileSize = 0;			//实际下载包大小
	public String myRealDownloadFilMD5 = null;		//实际下载文件MD5

	/**
	 * Together with the extension and SUS suffix it builds the temp name; startDownloadFile may
	 * replace it with an unused name when a file of the same prefix already exists.
	 */
	public String myDownloadTempFilePrefixName = null; //临时文件名前缀,由实际安装包名的前缀组成
	public String myDownloadURLMD5 = null;			//通过URL生成的MD5，用来区分不同路径下同名文件版本；
	/**
	 * Built as ".SUS_<size>_<urlMD5>", so a partial file records both its expected size and its
	 * source URL; for example "app.apk" of 1024 bytes becomes "app.apk.SUS_1024_<md5>".
	 */
	public String myDownloadTempFileSUSExtName = null; //临时文件扩展名
	public String myDownloadTempFileExtName = null;	//实际安装包扩展名
	public String myDownloadTempFileName = null; 	//临时文件带有后缀名的文件名
	/**
	 * Path of the package handed on at completion; equals the downloaded name for full downloads,
	 * while in patch mode the downloaded file is the differential package and this is the rebuilt
	 * target.
	 */
	public String myFinalFileName = null;			//完成后的安装最终名称
		
	public String myDownloadAppKey = null;
	public String myDownloadFullPKGPackageName = null;	//下载安装包包名
	public String myDownloadFullPKGChannel = null;		//下载安装包渠道
	public String myDownloadFullPKGVerCode = null;		//下载程序版本号
	public String myDownloadFullPKGPackageId = null;		//下载程序Id
	
	public String myNewFullPKGMD5 = null;			//存储从服务器获取到的全量包MD5
	public long myInstallFileSize = 0;				//安装包大小		
	public String myDownloadDiffPKGPackageId = null; 	//下载差量包Id
	public boolean isPatchUpdateEnableFlag = false;		//标记差量升级是否激活
	public String myTOldTargetPKGPackageName = null;		//用来组合目标升级包
	/**
	 * Count of start() calls; the first call stamps downloadBeginTime, and SUS_DOWNLOADSTART is
	 * only sent from startDownloadFile when this is 1, so retries do not resend it.
	 */
	public String myOldTargetPKGMD5 = null;				//存储从服务器获取到的MD5，用来比较判断是否下载成功

	/**
	 * Underscore-joined byte counts from each failure, e.g. "1200_3400" after two failures, sent
	 * in the exception report once retries run out.
	 */
	private String downloadExeceptionInfo = null;			//记录异常个数下的异常现场
	private int mydownloadRetryNum = 0;						//下载重试次数
	/**
	 * Counts failures for the retry policy in handlerDownloadException and is passed to
	 * DownloadThread; it is also overwritten from the thread-finish message.
	 */
	public int mydownloadFailNum = 0;					//过程中的下载失败次
	public String mydownloadType = "CONTINUEDL";	//下载类型
	public long mydualtime = 0;							//下载时延
	public long mydownloadedfliesize = 0;				//下载文件大小
	public long mydownloaddatalength = 0;				//下载字节数(包括重复字节)
	public long mydownloaduuid = 0;						//手机端下载id
	public String mydownloadInfo = "";					//下载附加信息
	
	public boolean bShowDownloadPromptFlag = false;		//indicate whether show prompt window, false by default
	public boolean bShowDownloadProgressFlag = false;	//indicate whether show notification progress bar, false by default
	public int downloadProgressBarId = 0;				//downloadProgressBarId
	public Notification myNotification = null;			//通知栏
	public NotificationManager myNotificationManager = null;	//通知栏管理器

	
	private long downloadBeginTime = 0;						//下载开始时间
	/**
	 * Time of the last failure prompt; seeded with downloadBeginTime on the first failure so the
	 * first prompt waits 5 s from the start of the download.
	 */
	private long latestDownloadFailPromptTime = 0;			//最近的一次下载失败提示时间
	
	/**
	 * Allocates a notification id and manager up front and leaves the instance initialised but
	 * idle; downloadPath and the URL fields must be set before start().
	 */
	public Download(){
		this.downloadProgressBarId = SUSUtils.getNotificationId();
		this.myNotificationManager = SUSController.getNotificationManager();
		
		//Init Download Instance
		this.isInitFlag = true;
		this.isWorkingFlag = false;
		this.isPauseFlag = false;
		this.isFinishFlag = false;
	}
	
	/**
	 * Terminal transition: stops both worker threads, clears the progress notification if one was
	 * shown and drops notification references; since isInitFlag becomes false, start(), pause()
	 * and resume() have no effect afterwards.
	 */
	public void finish(){
		SUSLogger.logD("DL finish affairId="+this.updateAffairId);
		this.isInitFlag = false;
		this.isWorkingFlag = false;
		this.isPauseFlag = false;
		this.isFinishFlag = true;
		
		// exitThread() is called and the reference cleared so a later start() creates fresh
		// threads instead of reusing a stopped one.
		if (myGetFileInfoThread != null){
			myGetFileInfoThread.exitThread();
			myGetFileInfoThread = null;
		}

		if(null != myDownloadThread){
			myDownloadThread.exitThread();
			myDownloadThread = null;
		}
		
		//clear notification from statues bar
		if (bShowDownloadProgressFlag){
			clearNotification(downloadProgressBarId);
		}
		bShowDownloadProgressFlag = false;
		downloadProgressBarId = 0;
		myNotification = null;
		myNotificationManager = null;
	}

	/**
	 * Returns 0 when a working download was paused and -1 otherwise (not initialised, or already
	 * paused or idle); worker threads are stopped rather than suspended, so resume restarts
	 * through start().
	 */
	public long pause(){
		long result = -1;
		if (isInitFlag && isWorkingFlag){
			SUSLogger.logD("DL pause affairId="+this.updateAffairId);
			this.isWorkingFlag = false;
			this.isPauseFlag = true;
			
			if (myGetFileInfoThread != null){
				myGetFileInfoThread.exitThread();
				myGetFileInfoThread = null;
			}

			if(null != myDownloadThread){
				myDownloadThread.exitThread();
				myDownloadThread = null;
			}
			
			SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADPAUSE, myFinalFileName, null);
			result = 0;
		}

        return result;

	}

	/**
	 * Only acts on a paused download; because pause() cleared isWorkingFlag, start() passes its
	 * guard, and the flags flip back only if start() returned a non-negative result.
	 */
	public long resume(){
		long result = -1;
		if (isInitFlag && isPauseFlag){
			SUSLogger.logD("DL resume affairId="+this.updateAffairId);
			if (this.start() < 0){
				return result;
			}
			this.isPauseFlag = false;
			this.isWorkingFlag = true;
			
			SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADRESUME, myFinalFileName, null);
			result = 0;
		}

        return result;

	}

	/**
	 * Counts a paused download as still in progress, so callers see it as active until finish().
	 */
	public boolean isWorking(){
		boolean result = false;
		if (isInitFlag && (isWorkingFlag || isPauseFlag)){
			result = true;
		}

        return result;

	}
	
	/**
	 * Derives the temp file name, checks storage, guards against a concurrent download of the same
	 * file, resolves name clashes and launches DownloadThread. Returns updateAffairId when the
	 * thread starts and -1 otherwise. Missing URL, name or size yields -1 without any event, while
	 * the storage and concurrency failures also end the affair.
	 */
	private long startDownloadFile(){
		long result = -1;
		String msginfo = null;
		
		if (myRealPackageDownloadURL != null && myRealPackageDownloadURL.length() > 0
			&& myRealDownloadFileName != null && myRealDownloadFileName.length() > 0
			&& 0 < myRealDownloadFileSize){
			this.myDownloadTempFilePrefixName = Download.getFilePrefixName(myRealDownloadFileName);
			this.myDownloadTempFileExtName = Download.getFileExtName(myRealDownloadFileName);
			
			this.myDownloadURLMD5 = MD5Util.toMD5Str(myRealPackageDownloadURL);

			this.myDownloadTempFileSUSExtName = ".SUS_" + this.myRealDownloadFileSize+"_"+this.myDownloadURLMD5;

			// When the user chose the path, availableSize is expected to be supplied by the caller
			// and is not re-queried here.
			if (!bDownloadPathByUserFlag)
				this.availableSize = SUSUtils.getAvailableSpaceSize();
			boolean bStorageFlag = SUSUtils.checkAvailableSpaceSize(this.availableSize, this.myRealDownloadFileSize, this.reservedSizeSize);

			//delete the pre-downloaded files when availableSize is less than file size
			if (!bStorageFlag && !this.bDownloadPathByUserFlag) {
				try {
					SUSUtils.clearSUSDownloadFolder(this.downloadPath, this.myRealDownloadFileName);
				} catch (Exception e) {
				}
				this.availableSize = SUSUtils.getAvailableSpaceSize();
				bStorageFlag = SUSUtils.checkAvailableSpaceSize(this.availableSize, this.myRealDownloadFileSize, this.reservedSizeSize);
			}
			
			//StorageSpace is not enough, exit
			if (!bStorageFlag){
				if (bShowDownloadPromptFlag)
				{
					SUSUIController.showToastPromptionInfo("SUS_MSG_INSUFFICIENTSTORAGESPACE");
				}
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE, "insufficient storage space", null);
				SUSLogger.logD("INSUFFICIENTSTORAGESPACE");
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
				result = -1;
				
				return result;
			}

			//check whether the temp file exists before downloading, exit if it was modified within the last 5s
			File testSUSDownloadFile = new File( this.downloadPath+ "/" + this.myDownloadTempFilePrefixName+this.myDownloadTempFileExtName+this.myDownloadTempFileSUSExtName);
			// Only on a first attempt (fail count 0): a temp file touched within the last 5000 ms
			// is taken as being written by another affair, e.g. modified 2 s ago blocks this
			// download. Retries skip the check because the temp file is then most likely this
			// affair's own.
			if (0 == mydownloadFailNum && testSUSDownloadFile!=null && testSUSDownloadFile.isFile() && testSUSDownloadFile.exists()){
				long dtime = System.currentTimeMillis();
				long ltime = testSUSDownloadFile.lastModified();
				if (dtime < (ltime + 5000)){
					msginfo = "The file is downloading by other updateaffair";
					SUSLogger.logD(msginfo);
					SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADINGBYOTHERAFFAIR, msginfo, null);
					SUSMSGHandler.finishUpdateAffair(updateAffairId);
					result = -1;
					
					return result;
				}
			}
				
			// If a SUS temp file with this prefix exists, the name is kept so the partial download
			// can continue; otherwise a plain file with the same prefix forces a fresh unused
			// prefix.
			boolean bSUSTmpFlag = SUSUtils.hasSameSUSTempFileName(this.downloadPath, this.myDownloadTempFilePrefixName);
			if (!bSUSTmpFlag){
				boolean bNameFlag = SUSUtils.hasSameFileName(this.downloadPath, this.myDownloadTempFilePrefixName);
				if (bNameFlag){
					String sTmpFileName = SUSUtils.getUnUsedFileName(this.downloadPath, this.myDownloadTempFilePrefixName);
					this.myDownloadTempFilePrefixName = sTmpFileName;	
					// In patch mode the final name belongs to the rebuilt package and must not
					// follow the renamed differential file.
					if (!isPatchUpdateEnableFlag){
						this.myFinalFileName = sTmpFileName + this.myDownloadTempFileExtName;
					}
				}
			}
			// The real and temp names are rebuilt after a possible prefix change, so the temp file
			// always equals the real name plus the SUS suffix.
			this.myRealDownloadFileName = this.myDownloadTempFilePrefixName + this.myDownloadTempFileExtName;
			this.myDownloadTempFileName = this.myRealDownloadFileName + this.myDownloadTempFileSUSExtName;

			
			if (1 == mydownloadRetryNum){
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADSTART, myFinalFileName, null);
			}
			// Stamped once per instance so retries report under the same download id.
			if (0 == mydownloaduuid){
	        	mydownloaduuid = System.currentTimeMillis();
			}
			
	    	// The notification is only built here; it is first posted by
	    	// handlerDownloadProgressNotification.
	    	if (bShowDownloadProgressFlag){
	    		showDownLoadProgressAtNotification(SUSController.getContext(), SUSUtils.getStringByID(SUSController.getContext(),"SUS_DOWNLOAD_TITLE"), myFinalFileName);
	    	}
			myDownloadThread = new DownloadThread(updateAffairId, mydownloadFailNum, this.downloadPath, myRealPackageDownloadURL, myRealDownloadFileSize, myDownloadTempFileName);		
			myDownloadThread.start();
			this.isWorkingFlag = true;
			result = updateAffairId;
		}
		
        return result;
	}

	/**
	 * Entry point for both first attempts and retries. It returns updateAffairId when a download,
	 * file-info request or shortcut completion was started. It returns -1 when the guard fails, or
	 * when the folder cannot be created, in which case the affair is also finished. Otherwise the
	 * result is startDownloadFile's.
	 */
	public long start(){
		long result = -1;
		SUSLogger.logD("download start affairId="+this.updateAffairId);
		 
		if (isInitFlag && (!isWorkingFlag || isRetryDownloadFlag)){
			File downloadfolder = new File(this.downloadPath); 
			if (!downloadfolder.exists()) { 
				// mkdirs() may fail silently, so existence is checked again below instead of
				// relying on its return value.
				downloadfolder.mkdirs();
			}
			if (!downloadfolder.exists()) { 
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST, "The download folder does not exist.", null);
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
				SUSLogger.logD("The downLoad folder isn't exist.");
			}
			else{
				
				if (0 == mydownloadRetryNum){
					downloadBeginTime = System.currentTimeMillis();
				}
				mydownloadRetryNum++;

				//判断是否已经存在最终安装包
				if (myFinalFileName != null && myFinalFileName.length() > 0){
					File testFinalFile = new File( this.downloadPath+ "/" + myFinalFileName);
					if (!this.bDownloadOnlyByNoSUSURLFlag && testFinalFile!=null && testFinalFile.isFile() && testFinalFile.exists()){
						if(testFinalFile.length()==this.myInstallFileSize){	
							SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADSTART, myFinalFileName, null);
							sendDownloadComplete(updateAffairId, testFinalFile.toString());
							result = updateAffairId;
							
							return result;
						}else{
							testFinalFile.delete();
						}
					}
				}
				
				//判断是否已经存在下载的差量包，避免重复下载的网络流量
				if (isPatchUpdateEnableFlag && myRealDownloadFileName !=null && myRealDownloadFileName.length() > 0){
					File testFinalFile = new File( this.downloadPath+ "/" + myRealDownloadFileName);
					if (!this.bDownloadOnlyByNoSUSURLFlag && testFinalFile!=null && testFinalFile.isFile() && testFinalFile.exists()){
						if(testFinalFile.length()==this.myRealDownloadFileSize){	
							SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADSTART, myFinalFileName, null);
							handlerDownloadThreadFinish(null, testFinalFile.toString(), false);
							result = updateAffairId;
							
							return result;
						}else{
							testFinalFile.delete();
						}
					}
				}
				
				// Without a known URL, name or size, file info is requested first; its reply
				// arrives via handlerRequestStartDownload, which then calls startDownloadFile.
				if (myRealPackageDownloadURL != null && myRealPackageDownloadURL.length() > 0
					&& myRealDownloadFileName != null && myRealDownloadFileName.length() > 0
					&& 0 < myRealDownloadFileSize){
					result = startDownloadFile();
				}
				else{
					// Only one info thread is created; a retry while it is still alive just
					// returns the affair id.
					if (null == myGetFileInfoThread){
						myGetFileInfoThread = new GetFileInfoThread(updateAffairId, myRealPackageDownloadURL);		
						myGetFileInfoThread.start();
					}
					result = updateAffairId;
				}
			}
		}

		return result;

	}

	/**
	 * Returns the temp name including the SUS suffix, and null before startDownloadFile has run.
	 */
	public String getDownloadFileName(){

        return this.myDownloadTempFileName;

	}


	/*-----------------------------------------内部处理函数---------------------------------------*/
	public void clearNotification(int notificationId){
		if(null != myNotificationManager && bShowDownloadProgressFlag){
			myNotificationManager.cancel(notificationId);
		}
		this.myNotification = null;
	}

	/**
	 * Consumes the file-info reply: for a matching affair with a positive size and non-empty name,
	 * the reported name and size become both the download and final install values. An existing
	 * complete final file then short-circuits to completion. Bad parameters are reported and end
	 * the affair.
	 */
	public void handlerRequestStartDownload(Message msg) {
		if (msg == null){
			return;
		}
		long myUpdateAffairId = msg.getData().getLong("UpdateAffairId");
		long myFileSize = msg.getData().getLong("fileSize");
		String myFileName = msg.getData().getString("fileName");
		
		if (myUpdateAffairId == this.updateAffairId){
			if ((0 < myFileSize) && myFileName != null && myFileName.length() > 0){
				myRealDownloadFileName = myFileName;
				myFinalFileName = myFileName;
				myRealDownloadFileSize = myFileSize;
				myInstallFileSize = myFileSize;

				//判断是否已经存在最终安装包
				if (myFinalFileName != null && myFinalFileName.length() > 0){
					File testFinalFile = new File( this.downloadPath + "/" + myFinalFileName);
					if (testFinalFile!=null && testFinalFile.isFile() && testFinalFile.exists()){
						if(testFinalFile.length() == this.myInstallFileSize){		
							SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADSTART, myFinalFileName, null);
							sendDownloadComplete(updateAffairId, testFinalFile.toString());
							
							return;
						}else{
							testFinalFile.delete();
						}
					}
				}
				
				startDownloadFile();		
			}
			else{
				reportDownloadExceptionInfo("downloadfileparamerror");
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, null, null);
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
			}
		}
	}

	/**
	 * Clamps the reported sizes, e.g. fileSize 100 with downloadsize 150 becomes 100/100 and
	 * negatives become 0. It updates the notification bar when every display switch allows it. It
	 * then forwards progress to the caller whenever the rate is within 0..100, even if nothing is
	 * shown.
	 */
	public void handlerDownloadProgressNotification(Message msg) {
		if (!isInitFlag || !isWorkingFlag || isFinishFlag){
			return;
		}
		int myProgress = msg.getData().getInt("progress");
		Long fileSize = msg.getData().getLong("filesize");
		Long downloadSize = msg.getData().getLong("downloadsize");
		String downloadType = msg.getData().getString("downloadType");
		String downloadfileName = msg.getData().getString("filename");
		
		//check downloadSize and fileSize value
		if (fileSize < 0){
			fileSize = 0l;
		}
		if (downloadSize < 0){
			downloadSize = 0l;
		}
		if (downloadSize > fileSize){
			downloadSize = fileSize;
		}

		// All conditions must hold: progress display requested, silent update, global prompts and
		// notification progress not disabled, and a notification already built with a content view
		// and manager.
		if(bShowDownloadProgressFlag && !SUSSingletonSetting.getSilentUpdateEnableFlag() 
				&& !SUS.getAllPromptDisableFlag() && !SUSSingletonSetting.getNotificationProgressDisableFlag() 
						&& null != myNotification
						&& null != myNotification.contentView
						&& null != myNotificationManager){
			myNotification.contentView.setProgressBar(SUSUtils.getWidgetByID(SUSController.getContext(), "SUS_progress_bar"), 100, myProgress,false);
			myNotification.contentView.setTextViewText(SUSUtils.getWidgetByID(SUSController.getContext(), "SUS_progress_text"), myProgress+"%");
			myNotificationManager.notify(downloadProgressBarId, myNotification);
		}

		//feedback downloading progress and related parameters, no matter whether show notifications
		Bundle bundle = new Bundle();
		if(bundle!=null){
			bundle.putString("filename",downloadfileName);
			bundle.putInt("rate", myProgress);
			bundle.putLong("filesize", fileSize);
			bundle.putLong("downloadsize", downloadSize);
	        bundle.putString("downloadType",downloadType);
   
			//send notification progress to caller component by static function 
			if (myProgress >= 0 && myProgress <= 100 && fileSize >= 0 && downloadSize >= 0 && downloadSize <= fileSize){
				SUSLogger.logD("updateAffairId="+this.updateAffairId+"; bundle= " +bundle.toString());
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_DOWNLOADPROGRESS, "download progress", bundle);
			}
		}
	}

	/**
	 * Records the transfer statistics from msg, clears the progress notification and, unless
	 * finished, renames the temp file to its real name. A failed rename is reported as RenameError
	 * and ends the affair; otherwise preHandlerDownloadComplete continues. msg may be null, as
	 * when start() reuses an existing differential package.
	 */
	public void handlerDownloadThreadFinish(Message msg, String downloadfile, boolean bNeedRenameFlag) {
		
		SUSLogger.logD("handlerDownloadThreadFinish affairId="+this.updateAffairId);
		if (!isInitFlag){
			return;
		}

		if (null != msg && null != msg.getData()){
			mydownloadFailNum = msg.getData().getInt("downloadFailNum");	//重试次数
			mydualtime = msg.getData().getLong("dualtime");					//下载时延
			mydownloaddatalength = msg.getData().getLong("downloadsize");	//下载数据容量
			mydownloadType = msg.getData().getString("downloadType");   	//下载类型
			mydownloadedfliesize = msg.getData().getLong("downloadedfileSize");     //文件大小
		}
		
    	if (bShowDownloadProgressFlag && SUSSingletonSetting.isNotificationEnable()){
    		clearNotification(downloadProgressBarId);
    	}
	

		if (!this.isFinishFlag){
			File newFile = null;
			boolean renameFlag = false;
			//rename when is successful
	    	if (bNeedRenameFlag && downloadfile != null && downloadfile.length() > 0){
	    		File tempFile = new File(downloadfile);
	    		if (null != tempFile && tempFile.isFile() && tempFile.exists() && tempFile.getName() != null){
	        		// The name is stripped only when ".SUS_" is the last dot in it, e.g.
	        		// "app.apk.SUS_1024_ab12" becomes "app.apk"; an offset of 0 (name starting
	        		// with the suffix) is rejected.
	        		int offsetNo = tempFile.getName().lastIndexOf(".SUS_");
	        		if (offsetNo > 0 && offsetNo == tempFile.getName().lastIndexOf('.')){
	        			String newFileName =tempFile.getName().substring(0, offsetNo);
	        			if (newFileName != null){
		        			newFile = new File(tempFile.getParent() + "/" + newFileName);
		        			renameFlag = tempFile.renameTo(newFile);
		        			if (renameFlag){
		        				tempFile.delete();
		        				myRealDownloadFileName = newFile.getName();
		        			}
	        			}
	        		}
	    		}
	    	}
	    	
	    	// Only a rename that was requested and did not produce the new file is an error; with
	    	// bNeedRenameFlag false the file is used as is.
	    	if (bNeedRenameFlag && (!bNeedRenameFlag||!renameFlag || null == newFile))
	    	{
	    		reportDownloadExceptionInfo("RenameError");
	    		SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, null, null);
	    		SUSMSGHandler.finishUpdateAffair(updateAffairId);
	    	}
	    	else 
	    		preHandlerDownloadComplete();
		}
	}

	/**
	 * Retry policy: while fewer than 5 failures have been counted and the thread did not request
	 * exit, the count is increased and a retry event is sent. Otherwise the failure history is
	 * reported and the affair ends. msg.obj must be a Boolean exit flag, since it is unboxed
	 * directly.
	 */
	public void handlerDownloadException(Message msg) {
		SUSLogger.logD("handlerDownloadException affairId="+this.updateAffairId+"; mydownloadFailNum="+mydownloadFailNum);

		if (!isInitFlag || isFinishFlag){
			return;
		}

		boolean isExitFlag = (Boolean)msg.obj;
		long downloadByteSize = msg.getData().getLong("DownloadByteSize");
		
		if (mydownloadFailNum < 5 && !isExitFlag){
			mydownloadFailNum++;
			if (1 == mydownloadFailNum){
				this.downloadExeceptionInfo = String.valueOf(downloadByteSize);
			}else{
				this.downloadExeceptionInfo = this.downloadExeceptionInfo + "_" + String.valueOf(downloadByteSize);
			}
			
			// Failure prompts are rate limited: on the 1st failure if more than 5 s passed since
			// the download began, on the 3rd if more than 8 s since the last prompt, and on the
			// 5th if 8 s since the last prompt or, when none was shown, 6 s since the start.
			if (1 == mydownloadFailNum || 3 == mydownloadFailNum){
				int time = 5;
				if (1 == mydownloadFailNum){
					latestDownloadFailPromptTime = downloadBeginTime;
				}
				if (3 == mydownloadFailNum){
					time = 8;
				}
				if ((System.currentTimeMillis()-latestDownloadFailPromptTime)>(time*1000)){
					if (bShowDownloadPromptFlag){
						SUSUIController.showInfoPromptActivityAsDownloadFail(updateAffairId);
					}
					latestDownloadFailPromptTime = System.currentTimeMillis();
				}
			}
			else if (bShowDownloadPromptFlag && 5 == mydownloadFailNum){
				if ((latestDownloadFailPromptTime>0 && (System.currentTimeMillis()-latestDownloadFailPromptTime)>8000) ||
					(0 == latestDownloadFailPromptTime &&  (System.currentTimeMillis()-downloadBeginTime)>6000) ){
					SUSUIController.showInfoPromptActivityAsDownloadFail(updateAffairId);
				}
			}
			// Lets start() run again while isWorkingFlag is still set; the retry itself is driven
			// by the common handler event, not called here.
			isRetryDownloadFlag = true;
			//retry to download
			SUSMSGHandler.sendEvent(UpdateEvent.SUS_DOWNLOAD_COMMONHANDLER_EVENT, updateAffairId);
		}
		else{	
			if (bShowDownloadPromptFlag){
				SUSUIController.showToastPromptionInfo("SUS_MSG_UPDATE_EXCEPTION");
			}
			reportDownloadExceptionInfo("BeyondtheFailNum5limit_"+this.downloadExeceptionInfo);
			this.downloadExeceptionInfo = null;
			// When the thread asked to exit, no failure event is raised, but the affair is still
			// finished.
			if (!isExitFlag){
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, null, null);
			}
			SUSMSGHandler.finishUpdateAffair(updateAffairId);
		}
	
	}

	/**
	 * Without patch update the file at downloadPath/myFinalFileName is reported as complete. With
	 * patch update the old package path, the downloaded differential file and the target are
	 * passed to doXdeltaPatch. The target must then match myInstallFileSize and myNewFullPKGMD5
	 * and pass isValidAPK; mydownloadInfo collects tags describing each outcome for the reports.
	 */
	public void preHandlerDownloadComplete(){
		SUSLogger.logD("preHandlerDownloadComplete affairId="+this.updateAffairId);
		if (!isInitFlag){
			return;
		}

		mydownloadInfo="";
		String sFileStr = null;
		String pFileStr = null;
		String tFileStr = this.downloadPath + "/" + myFinalFileName;
		if (isPatchUpdateEnableFlag){
			long combinationbegintime = System.currentTimeMillis();
			sFileStr = SUSUtils.getPatchUpdateTargetPKGFile(SUSController.getContext(), this.myTOldTargetPKGPackageName);
			pFileStr = this.downloadPath + "/" + myRealDownloadFileName;
			SUSLogger.logD("sFileStr="+sFileStr+"; pFileStr="+pFileStr+"; tFileStr="+tFileStr);
			
			boolean isCombinationSuccessFlag = false;
			File sFile = null;
			File pFile = null;
			if (sFileStr != null && pFileStr != null){
				sFile = new File(sFileStr);
				pFile = new File(pFileStr);
			}
			// A stale target is removed first, so a leftover from an earlier run cannot pass the
			// size and MD5 checks.
			if (tFileStr != null){
				File tFile = new File(tFileStr);
				if (null != tFile && tFile.exists()){
					tFile.delete();
				}
			}
			
			if (null != sFile && sFile.exists() && null != pFile && pFile.exists()){
				int result = SUSPatchUtil.doXdeltaPatch(sFileStr,  pFileStr, tFileStr);
				long combinationendtime = System.currentTimeMillis();
				SUSLogger.logD("doXdeltaPatch result="+result);
				// A negative doXdeltaPatch result counts as failure; non-negative still needs the
				// size, MD5 and APK checks to succeed.
				if (result >= 0){
					File newCombinationFile = new File(tFileStr);
					if (null != newCombinationFile && newCombinationFile.exists()){
						long fileSize = newCombinationFile.length();
						String newCombinationFileMD5 = MD5Util.md5sum(tFileStr);
						if (fileSize == this.myInstallFileSize && 
							null != newCombinationFileMD5 && newCombinationFileMD5.equals(this.myNewFullPKGMD5)){
							if (SUSUtils.isValidAPK(tFileStr)){
								isCombinationSuccessFlag = true;
								mydownloadInfo = mydownloadInfo+"_isvalidAPK_";
								SUSLogger.logD("success! Flag="+isCombinationSuccessFlag+"; result="+result);
							}
							else{
								mydownloadInfo = mydownloadInfo+"_isInvalidAPK_";
								SUSLogger.logD("fail! Flag="+isCombinationSuccessFlag+"; result="+result);
							}
						}
						else{
							mydownloadInfo = mydownloadInfo+"_FileMD5Error_";
						}
						SUSLogger.logD("isValidAPK! fileSize="+fileSize+"; DLFilSize="+this.myRealDownloadFileSize+"; newCombinationFileMD5="+newCombinationFileMD5
								+"; NewFullPKGMD5="+this.myNewFullPKGMD5+"; isCombinationSuccessFlag="+isCombinationSuccessFlag+"; dualtime="+(combinationendtime-combinationbegintime));
						mydownloadInfo = mydownloadInfo+"success_dualtime="+(combinationendtime-combinationbegintime);
					}
				}
				else{
					mydownloadInfo = mydownloadInfo+"_deltaPatchfail_result="+result;
					SUSLogger.logD("Flag="+isCombinationSuccessFlag+"; result="+result);
				}
			}

			if (null == sFile || !sFile.exists()){
				mydownloadInfo = mydownloadInfo+"_sFilefail";
			}
			if (null == pFile || !pFile.exists()){
				mydownloadInfo = mydownloadInfo+"_pFilefail";
			}
		
			//delete differential package
			SUSUtils.deleteFile(pFileStr);
			
			//handle exception
			if (isCombinationSuccessFlag){
				sendDownloadComplete(updateAffairId, tFileStr);
			}
			else{
				// On failure the partial target is removed and the patch-fail flag is stored under
				// the query package, channel and version codes plus the new full version code.
				SUSUtils.deleteFile(tFileStr);
				SUSUtils.setPatchUpdateFailFlag(SUSController.getContext(), susQueryPackageName, susQueryChannel, susQueryVersionCode, myDownloadFullPKGVerCode, true);
					
				reportDownloadExceptionInfo("patchupdateerror_"+mydownloadInfo);
				if (bShowDownloadPromptFlag){
					SUSUIController.showToastPromptionInfo("SUS_MSG_UPDATE_EXCEPTION");
				}
				SUSMSGHandler.onUpdateNotificationByID(updateAffairId, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, null, null);
				SUSMSGHandler.finishUpdateAffair(updateAffairId);
			}
		}
		else{
			sendDownloadComplete(updateAffairId, tFileStr);
		}
	}
	
	/**
	 * Returns the name before the last dot, e.g. "a.b.apk" gives "a.b"; a name without a dot is
	 * returned whole and null stays null.
	 */
	public static String getFilePrefixName(final String fileName) {
		return fileName != null ? (fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName) : null;
	}

	/**
	 * Returns the extension including its dot, e.g. ".apk"; a name without a dot yields "" so
	 * prefix plus extension always rebuild the original name.
	 */
	public static String getFileExtName(final String fileName) {
		return fileName != null ? (fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "") : null;
	}

	/**
	 * Builds an ongoing, alert-once notification with a 0..100 progress bar at 0% and the apk name
	 * as title, falling back to the given title when the name is empty. It does not post it;
	 * handlerDownloadProgressNotification does that via notify.
	 */
	private void addDownLoadProgressAtNotification(final Context context,
			final String tickerText, final String title, final String apkname) {
		int downloadIcon = SUSUtils.getResID(context,"drawable","sus_downloadicon");
		// A resource id of 0 means the drawable was not found, so the platform download icon is
		// used instead.
		if ( downloadIcon == 0 ){
			downloadIcon = android.R.drawable.stat_sys_download;
		}
		myNotification = new Notification(downloadIcon, tickerText,System.currentTimeMillis());
		myNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;

		RemoteViews remoteviews = new RemoteViews(context.getPackageName(), SUSUtils.getResID(context, "layout", "sus_download_notification"));
		remoteviews.setProgressBar(SUSUtils.getWidgetByID(context, "SUS_progress_bar"), 100, 0, false);
		remoteviews.setTextViewText(SUSUtils.getWidgetByID(context, "SUS_progress_text"), "0%");

		if ( apkname != null &&  apkname.length() > 0 ){
			remoteviews.setTextViewText(SUSUtils.getWidgetByID(context,"SUS_title"), apkname);
		}
		else{
			remoteviews.setTextViewText(SUSUtils.getWidgetByID(context,"SUS_title"), title);
		}
		myNotification.contentView = remoteviews;

		Intent intent = new Intent();
		// The content intent wraps an empty Intent, so tapping the notification opens nothing
		// specific.
		myNotification.contentIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/***
	 * 显示下载状态条
	 */
	public void showDownLoadProgressAtNotification(final Context context,final String title, final String downloadFileName) {
		// Builds the notification only for an initialised, unfinished download with notifications
		// enabled and progress display requested.
		SUSLogger.logD("showDLPNotification affairId="+this.updateAffairId);
		if (!isInitFlag || isFinishFlag || !SUSSingletonSetting.isNotificationEnable() ||!bShowDownloadProgressFlag){
			return;
		}

		addDownLoadProgressAtNotification(context, "", title, downloadFileName);
	}

	/*****************************************************
	 * Send SUSDownloadCompleteEvent for checking 
	 * *************************************************/
	public void sendDownloadComplete(final long nUpdateAffairID, final String fileName) {
		// Posts SUS_DOWNLOAD_COMPLETE_EVENT with the file path in obj and the affair id in the
		// data bundle, unless the download is already finished or not initialised.
		if (!isInitFlag || isFinishFlag){
			return;
		}
		final Message msg = new Message();

		msg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_DOWNLOAD_COMPLETE_EVENT);
		msg.obj = fileName;
		msg.getData().putLong("UpdateAffairId", nUpdateAffairID);
		SUSMSGHandler.sendMessage(msg);
	}


	/*
	 * 下载完成信息上报
	 * */
	
	public void reportDownloadCompleteInfo(){
		//report download message, no matter whether download is successful or not
		if (0 < this.mydownloaddatalength){						
			String patchUpdateParam = "N";
			if (this.isPatchUpdateEnableFlag)
				patchUpdateParam = "Y";
			String myURL = SUSUtils.getDownloadCompleteURL(Device.myDevdeviceId, patchUpdateParam,
					this.myDownloadDiffPKGPackageId, this.myDownloadFullPKGPackageId, this.myDownloadFullPKGPackageName,
					this.myDownloadFullPKGVerCode, null, this.myDownloadFullPKGChannel, null,
					this.mydownloadType, String.valueOf(this.mydownloadedfliesize), String.valueOf(this.mydownloaduuid),
					this.myRealDownloadFileSize, this.mydualtime, this.mydownloadFailNum, mydownloaddatalength, Device.myDevIP, this.myRealPackageDownloadURL, this.mydownloadInfo);

			SUSLogger.logD("reportDownloadCompleteInfo myURL="+myURL);
			ReportThread mySUSReportDownloadCompleteThread = new ReportThread(myURL);
			if (mySUSReportDownloadCompleteThread != null){
				mySUSReportDownloadCompleteThread.start();
			}

		}
	}

	
	public void reportDownloadExceptionInfo(String errorInfo){
		//report download exception message when the network is active
		if (Device.isActiveNetwork(SUSController.getContext())){
			String patchUpdateParam = "N";
			if (this.isPatchUpdateEnableFlag)
				patchUpdateParam = "Y";
			String myURL = SUSUtils.getDownloadExceptionURL(Device.myDevdeviceId, patchUpdateParam,
					this.myDownloadDiffPKGPackageId, this.myDownloadFullPKGPackageId, this.myDownloadFullPKGPackageName,
					this.myDownloadFullPKGVerCode, null, this.myDownloadFullPKGChannel, null,
					this.mydownloadType, String.valueOf(this.mydownloadedfliesize), String.valueOf(this.mydownloaduuid),
					this.myRealDownloadFileSize, this.mydualtime, this.mydownloadFailNum, this.mydownloaddatalength, Device.myDevIP, myRealPackageDownloadURL, errorInfo);

			SUSLogger.logD("reportDownloadExceptionInfo myURL="+myURL);
			ReportThread mySUSReportDownloadExceptionThread = new ReportThread(myURL);
			if (mySUSReportDownloadExceptionThread != null){
				mySUSReportDownloadExceptionThread.start();
			}
		}
	}
	
}
