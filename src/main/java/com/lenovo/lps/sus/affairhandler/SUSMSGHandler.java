/*
 * Keeps a static registry of update affairs, keyed by a string derived from each affair's numeric
 * ID, and routes Android Handler messages to those affairs or to their download objects.
 * updateAffairControllerInit must run first: it stores the Context and creates the Handler whose
 * handleMessage forwards to handleSUSMessage. Until then, sendEvent and sendMessage drop messages
 * and handleSUSMessage ignores everything. startUpdateAffair admits an affair subject to
 * single-instance and concurrency limits, and the finish methods call finish on affairs and remove
 * them from the map. User update-action settings are cached in a UserSettings object and mirrored
 * to the "SUS_SETTINGS" shared preferences.
 */
package com.lenovo.lps.sus.affairhandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.beans.Download;
import com.lenovo.lps.sus.beans.SUSSingletonSetting;
import com.lenovo.lps.sus.beans.UpdateAffair;
import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.beans.UserSettings;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All state and methods are static, and the private constructor prevents instances, so every
 * caller shares one registry and one Handler.
 */
public final class SUSMSGHandler {
	/**
	 * Set by updateAffairControllerInit; while null, handleSUSMessage ignores every message and
	 * settings are neither read from nor written to preferences.
	 */
	private static Context myContext = null;
	/**
	 * Stays null until updateAffairControllerInit succeeds; the send methods silently drop
	 * messages while it is null.
	 */
	private static Handler myMSGHandler = null;
	/**
	 * Keys come from SUSUtils.getUpdateAffairKey(id). The map's size is compared with
	 * SUSController.getUpdateAffairConMaxNum() to cap how many affairs run at once.
	 */
	private static Map<String, UpdateAffair> updateAffairsMap = new HashMap<String, UpdateAffair>();
	/**
	 * Created lazily by getUserUpdateActionType or setUserSettingsType; until then
	 * getForbidVersionCode reports 0.
	 */
	private static UserSettings mySUSSettings = null;
	private SUSMSGHandler() {
	}

	/**
	 * Returns true at the first affair with bSignalInstanceModeFlag set. It is used to refuse a
	 * second single-instance affair and by isVersionUpdateStarted.
	 */
	public static boolean hasSingleInstanceAffair() {
		if (updateAffairsMap != null) {
			UpdateAffair tempUpdateAffair = null;
			for (Iterator<String> updateAffairsIterator = updateAffairsMap
					.keySet().iterator(); updateAffairsIterator != null
					&& updateAffairsIterator.hasNext();) {
				String key = updateAffairsIterator.next();
				tempUpdateAffair = updateAffairsMap.get(key);
				if (tempUpdateAffair != null
						&& tempUpdateAffair.bSignalInstanceModeFlag) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finishes and removes only the first single-instance affair found; startUpdateAffair refuses
	 * a second one, so at most one is expected in the map.
	 */
	public static void finishAllSingleInstanceAffair() {
		SUSLogger.logD("SUSMSGHandler finishAllSingleInstanceAffair entry");
		if (updateAffairsMap != null) {
			UpdateAffair tempUpdateAffair = null;
			String singleInstanceAffairKey = null;
			for (Iterator<String> updateAffairsIterator = updateAffairsMap
					.keySet().iterator(); updateAffairsIterator != null
					&& updateAffairsIterator.hasNext();) {
				String key = updateAffairsIterator.next();
				tempUpdateAffair = updateAffairsMap.get(key);
				if (tempUpdateAffair != null
						&& tempUpdateAffair.bSignalInstanceModeFlag) {
					// The key is remembered and removed after the loop, because removing during
					// keySet iteration would throw ConcurrentModificationException on the next
					// call to next.
					singleInstanceAffairKey = key;
					tempUpdateAffair.finish();
					break;
				}
			}
			if (singleInstanceAffairKey != null) {
				updateAffairsMap.remove(singleInstanceAffairKey);
			}
		} else {
			updateAffairsMap = new HashMap<String, UpdateAffair>();
		}
	}

	/**
	 * Every affair is finished inside the loop and the map is cleared afterwards, so the iterator
	 * is never invalidated.
	 */
	public static void finishAllAffair() {
		SUSLogger.logD("SUSMSGHandler finishAllAffair entry");
		if (updateAffairsMap != null) {
			Iterator<String> updateAffairsIterator = updateAffairsMap.keySet()
					.iterator();
			UpdateAffair tempUpdateAffair = null;
			String key = null;
			while (updateAffairsIterator != null
					&& updateAffairsIterator.hasNext()) {
				key = updateAffairsIterator.next();
				tempUpdateAffair = updateAffairsMap.get(key);
				if (tempUpdateAffair != null) {
					tempUpdateAffair.finish();
				}
			}
			updateAffairsMap.clear();
		} else {
			updateAffairsMap = new HashMap<String, UpdateAffair>();
		}
	}

	/**
	 * An unknown ID is a no-op. Used by the cancel event and when startDownload gets -1 from the
	 * affair.
	 */
	public static void finishUpdateAffair(long updateAffairID) {
		String key = SUSUtils.getUpdateAffairKey(updateAffairID);
		UpdateAffair myUpdateAffair = updateAffairsMap.get(key);
		if (myUpdateAffair != null) {
			myUpdateAffair.finish();
			updateAffairsMap.remove(key);
		}
	}

	public static int getForbidVersionCode() {
		if (mySUSSettings == null) {
			return 0;
		} else {
			return mySUSSettings.getForbidVersionCode();
		}
	}

	public static Handler getMSGHandler() {
		return myMSGHandler;
	}

	public static UpdateAffair getUpdateAffairByID(long updateAffairID) {
		return updateAffairsMap.get(SUSUtils.getUpdateAffairKey(updateAffairID));
	}

	/**
	 * Reads the ID under "UpdateAffairId" in the message Bundle, a different spelling from the
	 * "updateAffairId" key read for SUS_QUERY_RESPONE_EVENT. Returns null when no affair matches,
	 * so download handlers skip unknown IDs.
	 */
	public static Download getUpdateAffairDownloadObejctByID(Message msg) {
		long updateAffairID = msg.getData().getLong("UpdateAffairId");
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		return (myUpdateAffair != null) ? myUpdateAffair.downloadInfo : null;
	}

	/**
	 * Notifies only through the affair's own listener; nothing happens if the affair is gone or
	 * has no listener.
	 */
	public static void onUpdateNotificationByID(long updateAffairID,
			EventType type, String paramStr, Object paramObject) {
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null && myUpdateAffair.mySUSListener != null) {
			onUpdateNotificationByListener(updateAffairID,
					myUpdateAffair.mySUSListener, type, paramStr, paramObject);
		}
	}

	/**
	 * Notifications are suppressed while SUSController.getSDKDisableByUserFlag() is true. The
	 * affair ID is passed as the last listener argument.
	 */
	public static void onUpdateNotificationByListener(long updateAffairID,
			SUSListener susListener, EventType type, String paramStr,
			Object paramObject) {
		if (susListener != null
				&& !SUSController.getSDKDisableByUserFlag()) {
			SUSLogger.logD("SUS Listener updateAffairID=" + updateAffairID
					+ "; EventType=" + type + "; paramStr=" + paramStr
					+ "; paramObject=" + paramObject);
			susListener.onUpdateNotification(type, paramStr, paramObject,
					updateAffairID);
		}
	}

	/**
	 * Reloads action type and forbidden version code from preferences whenever a Context is known,
	 * so stored values overwrite in-memory ones. Without a Context it returns the cached value.
	 * The null check below always passes because the settings object was just ensured.
	 */
	public static int getUserUpdateActionType() {
		int userUpdateActionType = 0;
		if (mySUSSettings == null) {
			mySUSSettings = new UserSettings();
		}
		if (mySUSSettings != null) {
			// refresh the stored user settings from shared preferences
			if (myContext != null) {
				SharedPreferences settingsInfo = myContext
						.getSharedPreferences("SUS_SETTINGS", 0);
				// Missing keys default to 0 for both the action type and the version code.
				int updateActionType = settingsInfo.getInt("SUS_UPDATEACTIONTYPE",
						0);
				int versionCode = settingsInfo.getInt("SUS_NEWVERSIONCODE",0);
				mySUSSettings.setUserUpdateActionType(updateActionType);
				mySUSSettings.setForbidVersionCode(versionCode);
			}
			userUpdateActionType = mySUSSettings.getUserUpdateActionTypeValue();
		}
		return userUpdateActionType;
	}

	public static void handlerDownloadComplete(Message msg) {
		long updateAffairID = msg.getData().getLong("UpdateAffairId");
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null) {
			myUpdateAffair.handlerDownloadComplete(msg);
		}
	}

	public static void handlerRequestStartDownload(Message msg) {
		Download myDownload = getUpdateAffairDownloadObejctByID(msg);
		if (myDownload != null) {
			myDownload.handlerRequestStartDownload(msg);
		}
	}
	public static void handlerDownloadException(Message msg) {
		Download myDownload = getUpdateAffairDownloadObejctByID(msg);
		if (myDownload != null) {
			myDownload.handlerDownloadException(msg);
		}
	}

	public static void handlerDownloadProgressNotification(Message msg) {
		Download myDownload = getUpdateAffairDownloadObejctByID(msg);
		if (myDownload != null) {
			myDownload.handlerDownloadProgressNotification(msg);
		}
	}

	/**
	 * msg.obj must hold a String here; any other type throws ClassCastException.
	 */
	public static void handlerDownloadThreadFinish(Message msg) {
		Download myDownload = getUpdateAffairDownloadObejctByID(msg);
		if (myDownload != null) {
			myDownload.handlerDownloadThreadFinish(msg, (String) msg.obj, true);
		}
	}

	/**
	 * Reports through the global SUSSingletonSetting listener with the "testSUSServerId" value as
	 * the ID, so it needs no registered affair.
	 */
	public static void handlerTestServerRespone(Message msg) {
		long testSUSServerId = msg.getData().getLong("testSUSServerId");
		String responeInfo = (String) msg.obj;
		onUpdateNotificationByListener(testSUSServerId,
				SUSSingletonSetting.mySUSListener,
				EventType.SUS_TESTSERVER_RESP, responeInfo, null);
	}

	public static void handlerInstall(Message msg) {
		long updateAffairID = msg.getData().getLong("UpdateAffairId");
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null) {
			myUpdateAffair.handlerInstall();
		}
	}

	public static void handlerQueryResponeInfo(int actionType,
			long updateAffairID, String responeStr) {
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null) {
			myUpdateAffair.handlerResponeInfo(responeStr);
		}
	}

	/**
	 * Does nothing unless the affair has prompt info. getUserUpdateActionType is called for its
	 * side effect of refreshing settings from preferences, so the activity shows the stored action
	 * type. When user settings are globally disabled, the affair's flag is cleared and stays false
	 * for that affair.
	 */
	public static void handlerUpdatePrompt(long updateAffairID) {
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null && myUpdateAffair.updatePromptInfo != null) {
			getUserUpdateActionType();
			if (mySUSSettings != null) {
				if (!SUSUtils.isUserSettingsEnableFlag()) {
					myUpdateAffair.bShowUserSettingsEnableFlag = false;
				}
				SUSUIController.showUpdateInfoActivity(
						myUpdateAffair.updatePromptInfo,
						mySUSSettings.getUserUpdateActionTypeValue(),
						myUpdateAffair.bShowUserSettingsEnableFlag);
			}
		}
	}

	/**
	 * Ignores null messages and every message before init has supplied a Context. msg.what is
	 * mapped to an UpdateEvent. Several cases cast msg.obj to Long, so senders of those events
	 * must put the affair ID boxed as a Long in obj.
	 */
	public static void handleSUSMessage(Message msg) {
		Object obj = null;
		if (msg != null && myContext != null) {
			UpdateEvent myUpdateEvent = UpdateEvent.getEnumItem(msg.what);
			obj = msg.obj;
			SUSLogger.logD("SUS Message Event=" + myUpdateEvent + "; obj="
					+ obj);
			switch (myUpdateEvent) {

			// ///////////////////////////////////Update Events///////////////////////////////////
			case SUS_UPDATE_PROMPT_EVENT:// recieved a updatePromptEvent, need
											// handle it and show the
											// updateInfoActivity;
				handlerUpdatePrompt(((Long) obj).longValue());
				break;
			case SUS_INSTALLAPK_EVENT:
				handlerInstall(msg);
				break;
			case SUS_QUERY_RESPONE_EVENT:
				if (msg.getData() != null) {
					handlerQueryResponeInfo(
							msg.getData().getInt("ActionType"), msg.getData()
									.getLong("updateAffairId"), (String) obj);
				}
				break;
			case SUS_USER_CHANGESETTINGS_EVENT:
				// do change userSettings;
				int responeVersionCode = (Integer) obj;
				int settingType = Integer.valueOf(msg.arg1);
				setUserSettingsType(settingType,responeVersionCode);
				break;
			case SUS_DOWNLOAD_EXCEPTION_EVENT:
				handlerDownloadException(msg);
				break;
			// After notifying the listener, the download is queued as a new message carrying the
			// same Long ID, so it starts on a later pass through the Handler rather than inside
			// this call.
			case SUS_UPDATE_USERACTION_CONFIRM_EVENT:
				SUSLogger.logD("USERACTION_CONFIRM");
				onUpdateNotificationByID(((Long) obj).longValue(),
						EventType.SUS_UPDATEPROMPT_USER_CONFIRM,
						"user click the confirm button!", null);
				sendEvent(UpdateEvent.SUS_DOWNLOAD_COMMONHANDLER_EVENT,
						msg.obj);
				break;
			case SUS_UPDATE_USERACTION_CANCEL_EVENT:
				SUSLogger.logD("USERACTION_CANCEL");
				onUpdateNotificationByID(((Long) obj).longValue(),
						EventType.SUS_UPDATEPROMPT_USER_CANCEL,
						"user click the cancel button!", null);
				// Cancelling ends the affair and removes it, freeing its slot for the concurrency
				// limit.
				finishUpdateAffair(((Long) obj).longValue());
				break;
			// ///////////////////////////////////Install Events///////////////////////////////////
			case SUS_NOTIFICATION_INSTALL_EVENT:
				String installAPKFileName = (String) obj;
				SUSUtils.addInstallNotification(myContext,
						installAPKFileName);
				break;

			// ///////////////////////////////////Download Events///////////////////////////////////
			case SUS_DOWNLOAD_REQUESTSTART_EVENT:
				handlerRequestStartDownload(msg);
				break;
			case SUS_DOWNLOAD_COMPLETE_EVENT:
				handlerDownloadComplete(msg);
				break;
			case SUS_DOWNLOAD_COMMONHANDLER_EVENT:
				startDownload(((Long) obj).longValue());
				break;
			case SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS:
				handlerDownloadProgressNotification(msg);
				break;
			case SUS_DOWNLOADTHREAD_FINISH:
				handlerDownloadThreadFinish(msg);
				break;
			// The Bundle flag chooses between the finish and fail events; the ID is passed both as
			// the affair ID and as paramObject.
			case SUS_SILENCEINSTALL_RESULT:
				boolean mySilenceInstallSuccessFlag = msg.getData().getBoolean(
						"bSilenceInstallSuccessFlag");
				if (mySilenceInstallSuccessFlag) {
					onUpdateNotificationByID(((Long) obj).longValue(),
							EventType.SUS_SILENCEINSTALL_FINISH, "SUCCESS",
							((Long) obj).longValue());
				} else {
					onUpdateNotificationByID(((Long) obj).longValue(),
							EventType.SUS_SILENCEINSTALL_FAIL, "FAIL",
							((Long) obj).longValue());
				}
				break;
			case SUS_TESTSERVER_RESP:
				handlerTestServerRespone(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * True when a single-instance affair exists or the map has reached the concurrency maximum.
	 * Example: with a maximum of 2 and two affairs registered, the result is true and a toast
	 * appears if the flag asks for it.
	 */
	public static boolean isVersionUpdateStarted(
			boolean bShowUpdatePendingToastPromptFlag) {
		boolean resultFlag = false;
		// (1) check single instance affair flag
		if (SUSMSGHandler.hasSingleInstanceAffair()) {
			resultFlag = true;
		}
		// (2) check the maximum number of concurrent affairs
		if (!resultFlag) {
			if (SUSMSGHandler.updateAffairsMap != null) {
				if (SUSMSGHandler.updateAffairsMap.size() >= SUSController
						.getUpdateAffairConMaxNum()) {
					resultFlag = true;
				}
			}
		}
		if (resultFlag && bShowUpdatePendingToastPromptFlag) {
			SUSUIController.showToastUpdatePending();
		}
		return resultFlag;
	}
	/**
	 * A null map is replaced with an empty one as a side effect, and 0 is reported.
	 */
	public static int getUpdateAffairsNum() {
		int affairsnum = 0;
		if (updateAffairsMap != null) {
			affairsnum = updateAffairsMap.size();
		} else {
			updateAffairsMap = new HashMap<String, UpdateAffair>();
		}
		SUSLogger.logD("UpdateAffairsNum=" + affairsnum);
		return affairsnum;
	}
	/**
	 * Builds a message whose what comes from UpdateEvent.getEnumID and whose obj is the given
	 * object. Delivery is asynchronous through the Handler's queue; the message is dropped if init
	 * has not run or eventType is null.
	 */
	public static void sendEvent(UpdateEvent eventType, Object object) {
		Message msg = new Message();
		if (myMSGHandler != null && eventType != null && msg != null) {
			msg.what = UpdateEvent.getEnumID(eventType);
			msg.obj = object;
			myMSGHandler.sendMessage(msg);
		}
	}

	public static void sendMessage(Message msg) {
		if (msg != null && myMSGHandler != null) {
			myMSGHandler.sendMessage(msg);
		}
	}

	/**
	 * Does nothing, not even in memory, without a Context. The stored action type is the value
	 * read back from UserSettings rather than the raw argument. commit writes synchronously.
	 */
	public static void setUserSettingsType(int type,int versioncode) {
		
		if (myContext != null) {
			if (mySUSSettings == null) {
				mySUSSettings = new UserSettings();
			}
			mySUSSettings.setUserUpdateActionType(type);
			mySUSSettings.setForbidVersionCode(versioncode);
			SharedPreferences settingsInfo = myContext.getSharedPreferences(
					"SUS_SETTINGS", 0);
			SharedPreferences.Editor settingsInfoEditor = settingsInfo.edit();
			settingsInfoEditor.putInt("SUS_UPDATEACTIONTYPE",mySUSSettings.getUserUpdateActionTypeValue());
			settingsInfoEditor.putInt("SUS_NEWVERSIONCODE", versioncode);			
			settingsInfoEditor.commit();
		}
	}

	public static void startDownload(long updateAffairID) {
		UpdateAffair myUpdateAffair = getUpdateAffairByID(updateAffairID);
		if (myUpdateAffair != null) {
			// A result of -1 from handlerDownload ends the affair and removes it from the
			// registry.
			if (-1 == myUpdateAffair.handlerDownload()) {
				finishUpdateAffair(updateAffairID);
			}
		}
	}

	/**
	 * Checks run in order: already working, single-instance conflict, capacity, then duplicate or
	 * null key. The first three notify the listener with SUS_WARNING_PENDING; a duplicate key
	 * returns -1 silently. Example: with a maximum of 3 and three registered, the call reports
	 * "MutilInstanceAffair pengding!" and returns -1.
	 */
	public static long startUpdateAffair(UpdateAffair updateAffair) {
		if (updateAffair != null && updateAffairsMap != null) {
			// (1) affair already running
			if (updateAffair.isWorkingFlag) {
				onUpdateNotificationByListener(updateAffair.updateAffairId,
						updateAffair.mySUSListener,
						EventType.SUS_WARNING_PENDING,
						"updateAffair pengding!", null);
			}
			// (2) another single instance affair is pending
			else if (updateAffair.bSignalInstanceModeFlag
					&& hasSingleInstanceAffair()) 
			{				
				onUpdateNotificationByListener(updateAffair.updateAffairId,
						updateAffair.mySUSListener,
						EventType.SUS_WARNING_PENDING,
						"SingleInstanceAffair pengding!", null);
			}
			// (3) too many concurrent affairs
			else if (updateAffairsMap.size() >= SUSController
					.getUpdateAffairConMaxNum()) {
				onUpdateNotificationByListener(updateAffair.updateAffairId,
						updateAffair.mySUSListener,
						EventType.SUS_WARNING_PENDING,
						"MutilInstanceAffair pengding!", null);
			} else {
				String key = SUSUtils
						.getUpdateAffairKey(updateAffair.updateAffairId);
				// (4) register and start the affair
				if (key != null && !updateAffairsMap.containsKey(key)) {
					// Registered before start so that anything start triggers can already find the
					// affair by ID; the result of start is returned as is.
					updateAffairsMap.put(key, updateAffair);					
					return updateAffair.start();
				}
			}
		}
		return -1;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper and throws a RuntimeException
	 * on a thread without one. That exception is caught, the Handler stays null and the method
	 * returns false. The Context is stored even when this fails, and each call replaces the
	 * previous Handler.
	 */
	public static boolean updateAffairControllerInit(Context context) {
		boolean result = false;
		myContext = context;
		try {
			myMSGHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					SUSMSGHandler.handleSUSMessage(msg);
				}
			};
		} catch (RuntimeException e) {
			myMSGHandler = null;
		} catch (Exception e) {
			myMSGHandler = null;
		}
		if (myMSGHandler != null) {
			result = true;
		}
		return result;
	}
}
