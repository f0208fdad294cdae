package com.lenovo.livestorage.util;

import java.io.File;

/**
 * Paths of the box's files.
 */
public class FileHelper {

	/** The folder that holds filePath, e.g. "/a/b" for "/a/b/c.jpg". */
	public static String getParentFilePath(String filePath) {
		return new File(filePath).getParent();
	}
}
