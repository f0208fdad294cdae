package com.lenovo.livestorage.local;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates, renames and deletes files on the phone's storage for LocalFileViewInteractionHub.
 * Creating and renaming run at once; deleting runs on its own thread and ends with onFinish.
 */
public class LocalFileOperationHelper {

	public interface IOperationProgressListener {
		/** Called on the deleting thread when a delete has ended. */
		void onFinish();

		void onFileChanged(String path);
	}

	/** The files the running operation works on. */
	private final ArrayList<LocalFileInfo> mCurFileNameList = new ArrayList<LocalFileInfo>();
	private final IOperationProgressListener mOperationListener;

	public LocalFileOperationHelper(IOperationProgressListener listener) {
		mOperationListener = listener;
	}

	/** False when something already exists under that name or the folder can't be made. */
	public boolean CreateFolder(String path, String name) {
		File f = new File(LocalUtil.makePath(path, name));
		if (f.exists() || !f.mkdir()) {
			return false;
		}
		mOperationListener.onFileChanged(f.getPath());
		return true;
	}

	/** Renames in the same folder; false when the new name is taken or the rename fails. */
	public boolean Rename(LocalFileInfo f, String newName) {
		File file = new File(f.filePath);
		File newFile = new File(file.getParent(), newName);
		if (newFile.exists() || !file.renameTo(newFile)) {
			return false;
		}
		f.filePath = newFile.getPath();
		mOperationListener.onFileChanged(f.filePath);
		return true;
	}

	/** Deletes the files, folders with all they hold, on a new thread. */
	public boolean Delete(ArrayList<LocalFileInfo> files) {
		final ArrayList<LocalFileInfo> toDelete;
		synchronized (mCurFileNameList) {
			mCurFileNameList.clear();
			mCurFileNameList.addAll(files);
			toDelete = new ArrayList<LocalFileInfo>(mCurFileNameList);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (LocalFileInfo f : toDelete) {
					deleteFile(new File(f.filePath));
				}
				mOperationListener.onFinish();
			}
		}).start();
		return true;
	}

	private void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		if (file.delete()) {
			mOperationListener.onFileChanged(file.getPath());
		}
	}

	public boolean isFileSelected(String filePath) {
		synchronized (mCurFileNameList) {
			for (LocalFileInfo f : mCurFileNameList) {
				if (f.filePath.equalsIgnoreCase(filePath)) {
					return true;
				}
			}
		}
		return false;
	}

	public void clear() {
		synchronized (mCurFileNameList) {
			mCurFileNameList.clear();
		}
	}
}
