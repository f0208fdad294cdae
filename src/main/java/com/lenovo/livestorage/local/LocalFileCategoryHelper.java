package com.lenovo.livestorage.local;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;

/**
 * The category of files the phone's file lists show. At first every file is shown; a custom
 * category keeps folders and only the files with one of the given extensions (compared ignoring
 * case), so an empty list of extensions shows folders only.
 */
public class LocalFileCategoryHelper {
	private HashSet<String> mCustomExtensions;

	private final FilenameFilter mFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			if (mCustomExtensions == null || new File(dir, name).isDirectory()) {
				return true;
			}
			return mCustomExtensions.contains(LocalUtil.getExtFromFilename(name).toLowerCase(Locale.ROOT));
		}
	};

	public LocalFileCategoryHelper(Context context) {
	}

	public void setCustomCategory(String[] exts) {
		mCustomExtensions = new HashSet<String>();
		for (String ext : exts) {
			mCustomExtensions.add(ext.toLowerCase(Locale.ROOT));
		}
	}

	public FilenameFilter getFilter() {
		return mFilter;
	}
}
