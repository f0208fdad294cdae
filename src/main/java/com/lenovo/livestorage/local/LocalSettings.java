package com.lenovo.livestorage.local;

/**
 * Settings of the phone's file lists, one instance for the process: whether files whose name
 * starts with a dot and hidden files are listed (off at start).
 */
public class LocalSettings {
	private static LocalSettings sInstance;
	private boolean mShowDotAndHiddenFiles;

	public static synchronized LocalSettings instance() {
		if (sInstance == null) {
			sInstance = new LocalSettings();
		}
		return sInstance;
	}

	public boolean getShowDotAndHiddenFiles() {
		return mShowDotAndHiddenFiles;
	}

	public void setShowDotAndHiddenFiles(boolean show) {
		mShowDotAndHiddenFiles = show;
	}
}
