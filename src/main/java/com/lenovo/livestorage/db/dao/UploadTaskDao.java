package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.bean.LocalTaskInfo;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.UploadTaskColums;

/**
 * The phone's upload tasks (one row per batch of files picked for upload) in the upload_task table
 * of recent.db: the task's type and the user's choice for name clashes (selectCover).
 */
public class UploadTaskDao {

	private static final String TABLE_NAME = RecentFileOpenHelper.UPLOAD_TASK_TABLE_NAME;
	private static UploadTaskDao uploadTaskDao;
	private RecentFileOpenHelper helper;

	private UploadTaskDao() {
		helper = new RecentFileOpenHelper(LiveStorageApplication.getInstance());
	}

	public static synchronized UploadTaskDao getInstance() {
		if (uploadTaskDao == null) {
			uploadTaskDao = new UploadTaskDao();
		}
		return uploadTaskDao;
	}

	/** Stores a new task of the type and returns it with its row id. */
	public synchronized LocalTaskInfo createUploadTask(int taskType) {
		ContentValues values = new ContentValues();
		values.put(UploadTaskColums.COLUM_TASK_TYPE, taskType);
		values.put(UploadTaskColums.COLUM_SELECTCOVER, LocalTaskInfo.CHOOSE_TYPE_NOTCHOOSE);
		long id = helper.getWritableDatabase().insert(TABLE_NAME, null, values);
		if (id < 0) {
			return null;
		}
		LocalTaskInfo info = new LocalTaskInfo();
		info.setId(id);
		info.setTaskType(taskType);
		info.setSelectCover(LocalTaskInfo.CHOOSE_TYPE_NOTCHOOSE);
		return info;
	}

	/** The stored task, or null when there is none with this id. */
	public synchronized LocalTaskInfo getLocalTaskInfoById(long id) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			LocalTaskInfo info = new LocalTaskInfo();
			info.setId(id);
			info.setTaskType(cursor.getInt(cursor.getColumnIndexOrThrow(UploadTaskColums.COLUM_TASK_TYPE)));
			info.setSelectCover(cursor.getInt(cursor.getColumnIndexOrThrow(UploadTaskColums.COLUM_SELECTCOVER)));
			return info;
		} finally {
			cursor.close();
		}
	}

	public synchronized void updataSelectCover(LocalTaskInfo info) {
		ContentValues values = new ContentValues();
		values.put(UploadTaskColums.COLUM_SELECTCOVER, info.getSelectCover());
		helper.getWritableDatabase().update(TABLE_NAME, values, "_id=?",
				new String[] { String.valueOf(info.getId()) });
	}
}
