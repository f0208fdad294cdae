package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.UnreadFileColums;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.ServerInfo;
import com.lenovo.livestorage.server.bean.UnreadFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files the box reported as new and the user has not opened yet, in the unread_list table of
 * recent.db, kept per server (service_id is the UUID of the server logged in to).
 */
public class UnreadFileDao {

	private static final String TABLE_NAME = RecentFileOpenHelper.UNREAD_FILE_LIST;
	private static UnreadFileDao unreadFileDao;
	private RecentFileOpenHelper helper;

	public UnreadFileDao(Context context) {
		helper = new RecentFileOpenHelper(context);
	}

	public static synchronized UnreadFileDao getInstance(Context context) {
		if (unreadFileDao == null) {
			unreadFileDao = new UnreadFileDao(context.getApplicationContext());
		}
		return unreadFileDao;
	}

	private static String getServiceId() {
		LiveStorageApplication application = LiveStorageApplication.getInstance();
		ServerInfo serverInfo = application == null ? null : application.getServerInfo();
		return serverInfo == null || serverInfo.serverUUID == null ? "" : serverInfo.serverUUID;
	}

	/** Adds the files; a file already listed for its client and path is listed once. */
	public synchronized void setUnreadInfo(List<UnreadFileInfo> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		String serviceId = getServiceId();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (UnreadFileInfo info : list) {
				db.delete(TABLE_NAME, UnreadFileColums.SERVICE_ID + "=? and " + UnreadFileColums.CLINET_ID + "=? and "
						+ UnreadFileColums.FILE_PATH + "=?", new String[] { serviceId, info.clientId, info.filePath });
				ContentValues values = new ContentValues();
				values.put(UnreadFileColums.FILE_ID, info.id);
				values.put(UnreadFileColums.CLINET_ID, info.clientId);
				values.put(UnreadFileColums.FILE_NAME, info.fileName);
				values.put(UnreadFileColums.FILE_PATH, info.filePath);
				values.put(UnreadFileColums.FILE_TYPE, info.fileType);
				values.put(UnreadFileColums.PARENT_PATH, info.parentPath);
				values.put(UnreadFileColums.SERVICE_ID, serviceId);
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void removeUnreadInfo(UnreadFileInfo info) {
		helper.getWritableDatabase().delete(TABLE_NAME, UnreadFileColums.SERVICE_ID + "=? and "
				+ UnreadFileColums.CLINET_ID + "=? and " + UnreadFileColums.FILE_PATH + "=?",
				new String[] { getServiceId(), info.clientId, info.filePath });
	}

	public synchronized List<UnreadFileInfo> getUnreadFileByType(int fileType) {
		return query(UnreadFileColums.SERVICE_ID + "=? and " + UnreadFileColums.FILE_TYPE + "=?",
				new String[] { getServiceId(), String.valueOf(fileType) });
	}

	public synchronized void clearUnreadType(int fileType) {
		helper.getWritableDatabase().delete(TABLE_NAME, UnreadFileColums.SERVICE_ID + "=? and "
				+ UnreadFileColums.FILE_TYPE + "=?", new String[] { getServiceId(), String.valueOf(fileType) });
	}

	/** The unread files directly in the folder parentPath. */
	public synchronized List<UnreadFileInfo> getFileListByParentPath(String parentPath) {
		return query(UnreadFileColums.SERVICE_ID + "=? and " + UnreadFileColums.PARENT_PATH + "=?",
				new String[] { getServiceId(), parentPath });
	}

	public synchronized List<UnreadFileInfo> getFileListByParentPath(String parentPath, ClientInfo clientInfo) {
		return query(UnreadFileColums.SERVICE_ID + "=? and " + UnreadFileColums.CLINET_ID + "=? and "
				+ UnreadFileColums.PARENT_PATH + "=?", new String[] { getServiceId(), clientInfo.id, parentPath });
	}

	public synchronized void deleteFilebyParentPath(String parentPath) {
		helper.getWritableDatabase().delete(TABLE_NAME, UnreadFileColums.SERVICE_ID + "=? and "
				+ UnreadFileColums.PARENT_PATH + "=?", new String[] { getServiceId(), parentPath });
	}

	/** @return the number of rows deleted */
	public synchronized int deleteFileByParentPath(String parentPath, ClientInfo clientInfo) {
		return helper.getWritableDatabase().delete(TABLE_NAME, UnreadFileColums.SERVICE_ID + "=? and "
				+ UnreadFileColums.CLINET_ID + "=? and " + UnreadFileColums.PARENT_PATH + "=?",
				new String[] { getServiceId(), clientInfo.id, parentPath });
	}

	/**
	 * The number of unread files of the client (any client for null, as the all-files list asks)
	 * in the folder dir and the folders below it.
	 */
	public synchronized int getCountByDir(String dir, ClientInfo clientInfo) {
		String clientId = clientInfo == null ? "" : clientInfo.id;
		Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) from " + TABLE_NAME + " where "
				+ UnreadFileColums.SERVICE_ID + "=? and (?='' or " + UnreadFileColums.CLINET_ID + "=?) and ("
				+ UnreadFileColums.PARENT_PATH + "=? or substr(" + UnreadFileColums.PARENT_PATH + ", 1, ?)=?)",
				new String[] { getServiceId(), clientId, clientId, dir, String.valueOf(dir.length() + 1), dir + "/" });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The number of unread files of each client (client id to count) on the current server. */
	public synchronized Map<String, Integer> getCountByClient() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("select " + UnreadFileColums.CLINET_ID + ", count(*) from "
				+ TABLE_NAME + " where " + UnreadFileColums.SERVICE_ID + "=? group by " + UnreadFileColums.CLINET_ID,
				new String[] { getServiceId() });
		try {
			while (cursor.moveToNext()) {
				counts.put(cursor.getString(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return counts;
	}

	private List<UnreadFileInfo> query(String selection, String[] selectionArgs) {
		List<UnreadFileInfo> list = new ArrayList<UnreadFileInfo>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				UnreadFileInfo info = new UnreadFileInfo();
				info.id = cursor.getInt(cursor.getColumnIndexOrThrow(UnreadFileColums.FILE_ID));
				info.clientId = cursor.getString(cursor.getColumnIndexOrThrow(UnreadFileColums.CLINET_ID));
				info.filePath = cursor.getString(cursor.getColumnIndexOrThrow(UnreadFileColums.FILE_PATH));
				info.fileName = cursor.getString(cursor.getColumnIndexOrThrow(UnreadFileColums.FILE_NAME));
				info.fileType = cursor.getInt(cursor.getColumnIndexOrThrow(UnreadFileColums.FILE_TYPE));
				info.parentPath = cursor.getString(cursor.getColumnIndexOrThrow(UnreadFileColums.PARENT_PATH));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
