/*
 * Installs a downloaded APK on a background thread in one of four ways chosen by installType, and
 * reports the outcome of silent attempts to SUSMSGHandler. Type 0 passes the file to
 * SUSUtils.installAppByIntent. Types 1 to 3 try a silent install by running pm install -r: types 1
 * and 3 first check the INSTALL_PACKAGES permission, type 2 adds a notification on failure, and
 * type 3 falls back to the intent. Only the silent types post SUS_SILENCEINSTALL_RESULT, with the
 * affair id as obj.
 */
package com.lenovo.lps.sus.affairhandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class InstallThread extends Thread {
	private long myUpdateAffairId = -1L;
	private Context myContext = null;
	private String myFilePath = null;
	private boolean isSilenceInstallFlag = false;
	private boolean mySilenceInstallSuccessFlag = false;
	private int myInstallType = 0;
	
	/**
	 * Runs pm install -r as a separate process and scans its standard output one read at a time.
	 * It returns true if any read contains a line that is just "success", in any case, with
	 * optional surrounding whitespace. Errors are swallowed and give false, and the finally block
	 * closes all three streams and destroys the process.
	 */
	public static boolean runShellCommand(String path) {
		SUSLogger.logD("pm install -r " + path);
		InputStream errorInput = null;
		Process suProcess = null;
		boolean rtnFlag = false;
		try {
			suProcess = Runtime.getRuntime().exec(
					"pm install -r " + path + "\n");
			errorInput = suProcess.getInputStream();
			byte buffer[] = new byte[256];
			int readBytes;
			while (true) {
				readBytes = errorInput.read(buffer);
				if (-1 == readBytes)
					break;
				String state = new String(buffer, 0, readBytes);

				if (Pattern.compile("(?im)^\\s*success\\s*$").matcher(state).find()) {
					SUSLogger.logD("OK! cmd=pm install -r " + path + "\n; state="
							+ state);
					rtnFlag = true;
				}
			}
		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			try {
				if (errorInput != null)
					errorInput.close();
			} catch (IOException e) {
			}
			if (suProcess != null) {
				try {
					suProcess.getErrorStream().close();
					suProcess.getOutputStream().close();
				} catch (IOException e) {
				}
				suProcess.destroy();
			}
		}
		return rtnFlag;
	}    

	public InstallThread(Context context,long updateAffairId, String filePath ,int installType) {
		myContext = context;
		myUpdateAffairId = updateAffairId;
		myFilePath = filePath;
		myInstallType = installType;
		SUSLogger.logD("InstallThread constructor,InstallType=" + myInstallType
				+"; filePath=" + myFilePath + "; affairId="+myUpdateAffairId);
	}
	
    /**
     * Files that SUSUtils.isValidAPK rejects return false without running the command.
     */
    public boolean silenceInstallPackage(String filePath){ 
    	if (!SUSUtils.isValidAPK(filePath)){
    		return false;
    	}
		return runShellCommand(filePath);
    }	

	@Override
	public void run() {
		SUSLogger.logD("run InstallThread affairId=" + myUpdateAffairId);
		switch (myInstallType) {
		case 0:
			SUSUtils.installAppByIntent(myContext,myFilePath);
			break;
		case 1:
			isSilenceInstallFlag = true;
			// Without the permission the result stays false, and type 1 still reports that
			// failure.
			if(myContext.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED){
				mySilenceInstallSuccessFlag = silenceInstallPackage(myFilePath);
			}
			break;
		case 2:
			isSilenceInstallFlag = true;
			mySilenceInstallSuccessFlag = silenceInstallPackage(myFilePath);
			if(!mySilenceInstallSuccessFlag){
				//静默安装失败。添加notification提示用户安装
				SUSUtils.addInstallNotification(myContext, myFilePath);
			}
			break;
		case 3:
			isSilenceInstallFlag = true;
			// Type 3 falls back to the intent both when the permission is missing and when the
			// silent install fails.
			if(myContext.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED){
				mySilenceInstallSuccessFlag = silenceInstallPackage(myFilePath);
			}
			if(!mySilenceInstallSuccessFlag){
				SUSUtils.installAppByIntent(myContext,myFilePath);
			}
			break;
		default:
			break;
		}
		
		// Type 0 and unknown types send no result message.
		if(isSilenceInstallFlag){
			//通知静默安装结果
			Message msg = new Message();
			msg.what = UpdateEvent.getEnumID(UpdateEvent.SUS_SILENCEINSTALL_RESULT);
			msg.obj = myUpdateAffairId;
			msg.getData().putBoolean("bSilenceInstallSuccessFlag", mySilenceInstallSuccessFlag);
			SUSMSGHandler.sendMessage(msg);
		}
	}

}
