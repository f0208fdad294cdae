package com.lenovo.livestorage.local;

import com.lenovo.livestorage.utils.Util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File helpers of the phone's file lists. The path, size, date and text helpers the lists share
 * with the box's lists (makePath, setText, formatDateString, convertStorage...) are those of
 * utils.Util; this adds reading a file's details into a LocalFileInfo and the name helpers.
 */
public class LocalUtil extends Util {

	/** The text after the last dot of a file name, or "" when there is none. */
	public static String getExtFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(dotPosition + 1);
		}
		return "";
	}

	/** A file name without its extension. */
	public static String getNameFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(0, dotPosition);
		}
		return filename;
	}

	/** A file or folder that exists and can be read. */
	public static boolean isNormalFile(String fullName) {
		File file = new File(fullName);
		return file.canRead() && (file.isFile() || file.isDirectory());
	}

	/** False for names starting with a dot and hidden files, unless the settings show them. */
	public static boolean shouldShowFile(String path) {
		return shouldShowFile(new File(path), LocalSettings.instance().getShowDotAndHiddenFiles());
	}

	private static boolean shouldShowFile(File file, boolean showHidden) {
		return showHidden || !(file.isHidden() || file.getName().startsWith("."));
	}

	/** The details of the file at a path, or null when there is no such file. */
	public static LocalFileInfo GetFileInfo(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		return GetFileInfo(file, null, LocalSettings.instance().getShowDotAndHiddenFiles());
	}

	/**
	 * The details of a file. A folder's Count is the number of its entries that the filter
	 * accepts and that are shown. Null for a hidden file when hidden files are not shown.
	 */
	public static LocalFileInfo GetFileInfo(File file, FilenameFilter filter, boolean showHidden) {
		if (!shouldShowFile(file, showHidden)) {
			return null;
		}
		LocalFileInfo info = new LocalFileInfo();
		info.filePath = file.getPath();
		info.fileName = file.getName();
		info.ModifiedDate = file.lastModified();
		info.IsDir = file.isDirectory();
		info.canRead = file.canRead();
		info.canWrite = file.canWrite();
		info.isHidden = file.isHidden();
		if (info.IsDir) {
			int count = 0;
			File[] children = file.listFiles(filter);
			if (children != null) {
				for (File child : children) {
					if (shouldShowFile(child, showHidden)) {
						count++;
					}
				}
			}
			info.Count = count;
		} else {
			info.fileSize = file.length();
		}
		return info;
	}
}
