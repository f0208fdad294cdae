package com.lenovo.livestorage.local;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** The activities the phone's file screens have registered, by name, one registry for the process. */
public class ActivitiesManager {
	private static ActivitiesManager sInstance;
	private final HashMap<String, WeakReference<Activity>> mActivities = new HashMap<String, WeakReference<Activity>>();

	public static synchronized ActivitiesManager getInstance() {
		if (sInstance == null) {
			sInstance = new ActivitiesManager();
		}
		return sInstance;
	}

	/** Registering under a name again replaces the earlier activity. */
	public void registerActivity(String name, Activity activity) {
		mActivities.put(name, new WeakReference<Activity>(activity));
	}
}
