package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.local.LocalUtil;
import com.lenovo.livestorage.server.bean.FileInfo;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders a listing of the box's files by the sort method the user picks. Folders (type 7) come
 * before files, whatever the method.
 */
public class FileSortHelper {
	public enum SortMethod {
		name, size, date, type,
	}

	private HashMap<SortMethod, Comparator<FileInfo>> mComparatorList = new HashMap<SortMethod, Comparator<FileInfo>>();

	private SortMethod mSort = SortMethod.name;

	private Comparator<FileInfo> cmpName = new FileComparator() {
		@Override
		protected int doCompare(FileInfo object1, FileInfo object2) {
			return object1.fileName.compareToIgnoreCase(object2.fileName);
		}
	};

	private Comparator<FileInfo> cmpSize = new FileComparator() {
		@Override
		protected int doCompare(FileInfo object1, FileInfo object2) {
			return Long.compare(object2.size, object1.size);
		}
	};

	private Comparator<FileInfo> cmpDate = new FileComparator() {
		@Override
		protected int doCompare(FileInfo object1, FileInfo object2) {
			return Long.compare(object2.uploadTime, object1.uploadTime);
		}
	};

	private Comparator<FileInfo> cmpType = new FileComparator() {
		@Override
		protected int doCompare(FileInfo object1, FileInfo object2) {
			int result = LocalUtil.getExtFromFilename(object1.fileName).compareToIgnoreCase(
					LocalUtil.getExtFromFilename(object2.fileName));
			return result != 0 ? result : object1.fileName.compareToIgnoreCase(object2.fileName);
		}
	};

	public FileSortHelper() {
		mComparatorList.put(SortMethod.name, cmpName);
		mComparatorList.put(SortMethod.size, cmpSize);
		mComparatorList.put(SortMethod.date, cmpDate);
		mComparatorList.put(SortMethod.type, cmpType);
	}

	public void setSortMethog(SortMethod s) {
		mSort = s;
	}

	public SortMethod getSortMethod() {
		return mSort;
	}

	public Comparator<FileInfo> getComparator() {
		return mComparatorList.get(mSort);
	}

	private abstract class FileComparator implements Comparator<FileInfo> {
		public int compare(FileInfo object1, FileInfo object2) {
			boolean dir1 = object1.fileType == FileInfo.FOLDER_TYPE;
			boolean dir2 = object2.fileType == FileInfo.FOLDER_TYPE;
			if (dir1 == dir2) {
				return doCompare(object1, object2);
			}
			return dir1 ? -1 : 1;
		}

		protected abstract int doCompare(FileInfo object1, FileInfo object2);
	}
}
