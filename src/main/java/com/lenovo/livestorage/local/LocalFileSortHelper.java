/*
 * Builds the file-list comparators for four sort orders, keeping directories and plain files in
 * separate groups. Every comparator extends FileComparator, whose compare first decides
 * directory-versus-file order from mFileFirst and only calls the order-specific doCompare when
 * both entries are of the same kind. The constructor maps each SortMethod to its comparator, and
 * getComparator returns the one for the current mSort. mFileFirst is read on every compare, so
 * setFileFirst also changes comparators that were handed out earlier.
 */
package com.lenovo.livestorage.local;

import java.util.Comparator;
import java.util.HashMap;

public class LocalFileSortHelper {
	public enum SortMethod {
		name, size, date, type,
	}

	private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();

	private boolean mFileFirst;

	private Comparator cmpName = new FileComparator() {
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			return object1.fileName.compareToIgnoreCase(object2.fileName);
		}
	};

	private Comparator cmpSize = new FileComparator() {
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			// Subtracts object1 from object2, so bigger entries sort first: sizes 10 and 30 give
			// 20, which becomes 1, placing the 30 entry ahead.
			return longToCompareInt(object2.fileSize - object1.fileSize);
		}
	};

	private Comparator cmpDate = new FileComparator() {
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			return longToCompareInt(object2.ModifiedDate - object1.ModifiedDate);
		}
	};

	private Comparator cmpType = new FileComparator() {
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			// Extensions are compared case-insensitively, and only a tie falls back to the name
			// part, so "b.jpg" sorts before "a.png".
			int result = LocalUtil.getExtFromFilename(object1.fileName).compareToIgnoreCase(
					LocalUtil.getExtFromFilename(object2.fileName));
			if (result == 0) {
				result = LocalUtil.getNameFromFilename(object1.fileName).compareToIgnoreCase(
						LocalUtil.getNameFromFilename(object2.fileName));
			}
			return result;
		}
	};

	private SortMethod mSort = SortMethod.name;

	public LocalFileSortHelper() {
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

	private abstract class FileComparator implements Comparator<LocalFileInfo> {
		public int compare(LocalFileInfo object1, LocalFileInfo object2) {
			if (object1.IsDir == object2.IsDir) {
				return doCompare(object1, object2);
			}
			if (mFileFirst) {
				// With mFileFirst true a directory compares greater and lands after files; with
				// the default false, directories come first.
				return object1.IsDir ? 1 : -1;
			} else {
				return object1.IsDir ? -1 : 1;
			}
		}

		protected abstract int doCompare(LocalFileInfo object1, LocalFileInfo object2);
	}

	public void setFileFirst(boolean f) {
		mFileFirst = f;
	}

	public Comparator getComparator() {
		return mComparatorList.get(mSort);
	}

	/**
	 * Reduces the long difference to its sign instead of narrowing it to int, which would drop the
	 * high bits.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

}
