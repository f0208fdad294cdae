/*
 * Runs one version query on a background thread and reports the result to SUSMSGHandler as a
 * query-response message. The constructor stores the affair id, action type and request URL, and
 * run() does the network work. run() sends a GET, and if the reply asks for a server domain change
 * it retries once against the rewritten URL. It then posts the final reply text, or null, together
 * with the action type and affair id.
 */
package com.lenovo.lps.sus.affairhandler;

import android.os.Message;

import com.lenovo.lps.sus.beans.UpdateEvent;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryThread extends Thread {
	private String myReqAppNewVersionURL = null;
	private long myUpdateAffairId = -1;
	private int myActionType = -1;

	public QueryThread(long updateAffairId, int actionType, String reqURL) {
		myUpdateAffairId = updateAffairId;
		myReqAppNewVersionURL = reqURL;
		myActionType = actionType;

		SUSLogger.logD("QueryThread constructor, affairId="
				+ myUpdateAffairId);
	}

	public void exitThread() {
	}

	// 耗时网络操作过程
	@Override
	public void run() {
		String newVersionInfoStr = null;

		// 查询新版本信息
		if (myReqAppNewVersionURL != null && myReqAppNewVersionURL.length() > 0) {
			// If the URL is null, empty or fails this check, no request is made, but the message
			// below is still sent with a null obj.
			if (SUSUtils.isValidSUSReqURL(myReqAppNewVersionURL)) {
				newVersionInfoStr = SUSUtils.requestGet(myReqAppNewVersionURL,
						true, 5000);

				// Switch ServerDN
				if (null != newVersionInfoStr
						&& newVersionInfoStr.contains("CHANGESERVERDN")
						&& newVersionInfoStr.contains("SUS-")) {
					// This drops the first four characters, the length of "SUS-", so a reply such
					// as "SUS-{...}" is parsed as "{...}". The contains() check does not confirm
					// that the prefix sits at the start.
					final String jsonStr = newVersionInfoStr
							.substring("SUS-".length());
					try {
						// getJSONObject and getString throw JSONException when a key is missing.
						// The empty catch then keeps the first reply as the result.
						final JSONObject jsonObj = new JSONObject(jsonStr)
								.getJSONObject("SUSRESINFO");
						String resultType = null;
						String newSUSServerDN = null;

						if (jsonObj != null) {
							resultType = jsonObj.getString("RES");
						}

						// Calling equals on the constant tolerates a null resultType.
						if ("CHANGESERVERDN".equals(resultType)) {
							newSUSServerDN = jsonObj.getString("NewDN");
							if (null != newSUSServerDN) {
								newSUSServerDN = newSUSServerDN.trim();
							}
						}

						// The switch happens only once and only when both the new domain and the
						// rewritten URL pass validation. The second reply replaces the first even
						// if it is null, and it is not checked for another switch.
						if (newSUSServerDN != null
								&& SUSUtils
										.isValidSUSServerDomainName(newSUSServerDN)) {
							final String newReqURL = SUSUtils
									.replaceServerDomainName(
											myReqAppNewVersionURL, newSUSServerDN);
							if (newReqURL != null
									&& SUSUtils.isValidSUSReqURL(newReqURL)) {
								SUSLogger.logD("Switch ServerDN newDN="
										+ newSUSServerDN);
								SUSUtils.setServerDomainName(newSUSServerDN);
								newVersionInfoStr = SUSUtils.requestGet(
										newReqURL, true, 5000);
							}
						}
					} catch (JSONException e) {
					}
				}

			}
		}

		// 通知SUSMSGHandler类，请求新版本信息完成
		Message msg = new Message();
		msg.obj = null;
		msg.getData().putInt("ActionType", myActionType);
		msg.getData().putLong("updateAffairId", myUpdateAffairId);
		msg.what = UpdateEvent
				.getEnumID(UpdateEvent.SUS_QUERY_RESPONE_EVENT);
		msg.obj = newVersionInfoStr;
		// The message is sent whether or not any reply arrived, so the handler always gets one
		// response per query.
		SUSMSGHandler.sendMessage(msg);

		// record the log information
		SUSLogger.logD("QueryThread respone affairId=" + myUpdateAffairId
				+ "; responeinfo=" + newVersionInfoStr);
	}
}
