/*
 * Decides how update status reaches the user, either as a toast or as the prompt activity, and
 * reports the same events to SUSMSGHandler. Every user-visible path first checks the flags in
 * SUSSingletonSetting and stays silent if any of them suppresses prompts. Each method then
 * notifies through SUSMSGHandler, either by looking up the listener from the affair id or by
 * passing the given listener. The update-info methods use the context stored by susUICtrlInit,
 * which must be called before them. Toasts use SUSController.getContext() instead.
 */
package com.lenovo.lps.sus.affairhandler;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.beans.UpdatePrompt;
import com.lenovo.lps.sus.control.SUSPromptActivity;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.net.URLEncoder;

public final class SUSUIController {

	/**
	 * Context used only by the update-info activity methods; it is separate from the SUSController
	 * context that toasts use.
	 */
	private static Context myContext = null;
	
	private SUSUIController() {
	}

	/**
	 * Opens the prompt activity in its failure mode (the first argument is true) unless a prompt
	 * is already showing or the settings suppress it.
	 */
	public static void showInfoPromptActivityAsDownloadFail(long updateAffairId) {
		// Returning here keeps a second prompt from opening over one that is already showing.
		if (SUSUtils.getPromptDialogShowFlag()) {            
			return;
		}
		// All four conditions must hold: prompting is needed, the customer has not disabled the
		// error prompt, prompts are not all disabled, and silent update is off.
		if ((SUSSingletonSetting.getNeedPromptFlag()) && 
		    (!SUSSingletonSetting.getSDKRetry2ErrorInfoPromptDisableFlagByCustomer()) &&
		    (!SUSSingletonSetting.getAllPromptDisableFlag()) &&
		    (!SUSSingletonSetting.getSilentUpdateEnableFlag())) {
			// Any existing prompt is closed before a new one is opened, so at most one is shown.
			SUSUtils.dismissInfoPromptActivity();
			SUSUtils.showInfoPromptActivity(true, updateAffairId);
		}
	}

	/**
	 * Shows the prompt in its non-failure mode only when bShowPromptFlag is set, but always sends
	 * SUS_WARNING_PENDING to the listener.
	 */
	public static void showInfoPromptActivityAsUpdatePengding(long updateAffairId,
			SUSListener susListener, boolean isGetSUSListenerByUpdateAffairFlag, boolean bShowPromptFlag) {
		String msg = "Update pengding!";
		SUSLogger.logD(msg);
		if (bShowPromptFlag) {
			// The branch is empty, so an already-showing prompt blocks a new one, but the
			// notification below is still sent.
			if (SUSUtils.getPromptDialogShowFlag()) {            	
            } else if ((SUSSingletonSetting.getNeedPromptFlag()) && 
        		       (!SUSSingletonSetting.getSDKRetry2ErrorInfoPromptDisableFlagByCustomer()) &&
        		       (!SUSSingletonSetting.getAllPromptDisableFlag()) &&
        		       (!SUSSingletonSetting.getSilentUpdateEnableFlag())) {
				SUSUtils.dismissInfoPromptActivity();
        		SUSUtils.showInfoPromptActivity(false, updateAffairId);
            }
		}
		// The flag only chooses how the listener is found; the event type and message are the same
		// either way.
		if (isGetSUSListenerByUpdateAffairFlag) {
			SUSMSGHandler.onUpdateNotificationByID(updateAffairId,
					EventType.SUS_WARNING_PENDING, msg, null);
		} else {
			SUSMSGHandler.onUpdateNotificationByListener(updateAffairId,
					susListener, EventType.SUS_WARNING_PENDING, msg, null);
		}		
	}
	
	/**
	 * Only logs and toasts, without notifying any listener.
	 */
	public static void showToastUpdatePending() {
		String msg = "Update pengding!";
		SUSLogger.logD(msg);
		showToastPromptionInfo("SUS_MSG_WARNING_PENDING");
	}
    
    /**
     * The toast depends on bShowPromptFlag, while the SUS_FAIL_NETWORKUNAVAILABLE notification is
     * always sent.
     */
    public static void showToastnetworkUnavailable(long updateAffairId,
	    SUSListener susListener, boolean isGetSUSListenerByUpdateAffairFlag, boolean bShowPromptFlag) {
	String msg = "Network unavailable!";

	SUSLogger.logD(msg);
	if (bShowPromptFlag) {
	    showToastPromptionInfo("SUS_MSG_FAIL_NETWORKUNAVAILABLE");
	}

	if (isGetSUSListenerByUpdateAffairFlag) {
	    SUSMSGHandler.onUpdateNotificationByID(updateAffairId,
		    EventType.SUS_FAIL_NETWORKUNAVAILABLE, msg, null);
	} else {
	    SUSMSGHandler.onUpdateNotificationByListener(updateAffairId,
		    susListener, EventType.SUS_FAIL_NETWORKUNAVAILABLE, msg, null);
	}
    }    

    /**
     * Follows the same pattern as the network case, using the WLAN resource and
     * SUS_FAIL_NOWLANCONNECTED.
     */
    public static void showToastOnlyWLANPromption(long updateAffairId,
	    SUSListener susListener, boolean isGetSUSListenerByUpdateAffairFlag, boolean bShowPromptFlag) {
	String msg = "Please open the WLAN!";

	SUSLogger.logD(msg);
	if (bShowPromptFlag) {
	    showToastPromptionInfo("SUS_MSG_FAIL_NOWLANCONNECTED");
	}

	if (isGetSUSListenerByUpdateAffairFlag) {
	    SUSMSGHandler.onUpdateNotificationByID(updateAffairId,
		    EventType.SUS_FAIL_NOWLANCONNECTED, msg, null);
	} else {
	    SUSMSGHandler.onUpdateNotificationByListener(updateAffairId,
		    susListener, EventType.SUS_FAIL_NOWLANCONNECTED, msg, null);
	}
    }

	/**
	 * promptionInfo is a resource name that is resolved through SUSUtils.getStringByID; it is not
	 * display text.
	 */
	public static void showToastPromptionInfo(String promptionInfo) {
		Context context = SUSController.getContext();
		// Any single flag suppresses the toast. This check uses the toast-specific customer flag
		// instead of the error-prompt flag used by the prompt activity.
		if ((!SUSSingletonSetting.getNeedPromptFlag()) || 
			  (SUSSingletonSetting.getToastPromptDisableFlagByCustomer()) ||
			  (SUSSingletonSetting.getAllPromptDisableFlag()) ||
			  (SUSSingletonSetting.getSilentUpdateEnableFlag())) {
			return;
		}
		if ((context != null) && (promptionInfo != null))
		{
			String message = SUSUtils.getStringByID(context, promptionInfo);
			// If the lookup returns null or an empty string, nothing is shown.
			if ((message != null) && (message.length() > 0)) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}	

	/**
	 * Does nothing when susUICtrlInit has not set a context or updatePromptInfo is null.
	 */
	public static void showUpdateInfoActivity(
			UpdatePrompt updatePromptInfo, int userSettingsTypeValue, boolean showUserSettingsEnable) {
		if ((myContext != null) && (updatePromptInfo != null)) {
			String verDescribeInfo = updatePromptInfo.myVerDescribe;
		    // The version text defaults to the version code and is replaced by a non-empty name;
		    // for example, code 25 with name "2.1" gives "2.1".
		    String newVerInfo = String.valueOf(updatePromptInfo.myNewVerCode);
			String newVerName = updatePromptInfo.myNewVerName;			
			if ((newVerName != null) && (newVerName.length() > 0)) {
				newVerInfo = newVerName;
			}
			// to notify request user to update the new version
			String message =  SUSUtils.getStringByID(myContext, "SUS_UPDATEVERPROMPT_VERNAME") + newVerInfo + "\n" +
							  SUSUtils.getStringByID(myContext, "SUS_UPDATEVERPROMPT_VERSIZE") + 
							  SUSUtils.getFileSizeDescribe(Long.valueOf(updatePromptInfo.myRealDownloadPackageSize).longValue()) + "\n" + 
							  SUSUtils.getStringByID(myContext, "SUS_UPDATESIZEPROMPT_WLAN");
			// A description of exactly "No" is treated as no description at all.
			if ((verDescribeInfo != null) && ("No".equals(verDescribeInfo))) {
			    verDescribeInfo = null;
			}
			if ((verDescribeInfo != null) && (verDescribeInfo.length() > 0)) {
			    String updatedesctitle = SUSUtils.getStringByID(myContext, "SUS_UPDATEDESC");
			    if ((updatedesctitle != null) && (updatedesctitle.length() > 0)) {
				// The title and description are joined with a newline and URL-encoded together; if
				// the title lookup is empty, the description is passed on unencoded.
				verDescribeInfo = URLEncoder.encode(updatedesctitle + "\n" + verDescribeInfo);
			    }
			}
			showUpdateInfoByTranslucentActivity(updatePromptInfo.myUpdateAffairId, userSettingsTypeValue, message, Integer.valueOf(updatePromptInfo.myNewVerCode),
					                            verDescribeInfo, showUserSettingsEnable);
		}
	}

	public static void showUpdateInfoByTranslucentActivity(
			  long updateAffairId, int userSettingsTypeValue, String message, int newVerCode, String vderDescribeInfo, boolean showUserSettingsEnable) {
		Intent i = new Intent();
		i.setClass(myContext, SUSPromptActivity.class);
		
		i.putExtra("actiontype", "UPDATEPROMPT");
		i.putExtra("versioninfo", message);
		i.putExtra("showUserSettingsEnable", showUserSettingsEnable);
		i.putExtra("UpdateAffairId", updateAffairId);
		i.putExtra("usersettings", userSettingsTypeValue);
		i.putExtra("newversioncode", newVerCode);
		
		// UPDATE_DESC is added only when a non-empty description remains.
		if ((vderDescribeInfo != null) && (vderDescribeInfo.length() > 0)) {
		    i.putExtra("UPDATE_DESC", vderDescribeInfo);
		}			
		
        // NEW_TASK is required because the stored context may not be an Activity, and starting an
        // activity from a non-activity context needs this flag.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(i);			
	}	
	
	/**
	 * Each call replaces the stored context, including with null.
	 */
	public static void susUICtrlInit(Context context) {
		myContext = context;
	}	
}
