/*
 * Declares analytics callbacks that take an event ID, with or without a map of string parameters.
 */
package com.lenovo.livestorage;

import java.util.HashMap;

// 统计事件接口
public interface ItatisticsEvent {

	public void onEvent(String eventID);

	public void onEvent(String eventID, HashMap<String, String> map);

	
}
