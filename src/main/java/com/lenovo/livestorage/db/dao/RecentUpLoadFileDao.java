/*
 * Keeps the all_devices table in step with the list of clients sharing with the current server,
 * identified by the service UUID from NetUtils. insertAllShareDevice reconciles the stored client
 * ids with a fresh list, inserting new ids and deleting ones no longer present. sortClientInfo
 * filters a client list down to the ids stored for that server, and clearAllShareDevice removes
 * every stored id for it. Each method reads the service UUID anew rather than using the value
 * captured in the constructor.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.AllShareClientColums;
import com.lenovo.livestorage.server.bean.ClientInfo;
import com.lenovo.livestorage.server.bean.RecentUpLoadInfo;
import com.lenovo.livestorage.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentUpLoadFileDao {
	private static final String TAG = RecentUpLoadFileDao.class.getSimpleName();

	private static RecentUpLoadFileDao visitFileDao;
	private RecentFileOpenHelper helper;
	private String servicrUUID;
	private static final String TABLE_NAME = RecentFileOpenHelper.RECENT_UPLOAD_FILE_TABLE_NAME;
	private static final String UPLOAD_CLIENT_TABLE_NAME = RecentFileOpenHelper.RECENT_UPLOAD_CLIENT_TABLE_NAME;
	private static final String ALL_SHARE_DEVICE = RecentFileOpenHelper.ALL_SHARE_DEVICE;
	private List<RecentUpLoadInfo> recentUpLoadInfos;

	private RecentUpLoadFileDao(Context mContext) {
		helper = new RecentFileOpenHelper(mContext);
		servicrUUID = NetUtils.getServiceUUID();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static RecentUpLoadFileDao getInstance(Context mContext) {
		if (visitFileDao == null)
			visitFileDao = new RecentUpLoadFileDao(mContext);
		return visitFileDao;
	}

	/**
	 * 
	 * @param clientInfos
	 *            返回数据只返回上一次数据库中网络共享中的数据
	 */
	public List<ClientInfo> sortClientInfo(List<ClientInfo> clientInfos) {
		// Returns the input clients whose id is stored for this server, in the order the rows come
		// back, and drops the rest. Example: stored A, B and input B, C, A give A, B.
		String serverUUID = NetUtils.getServiceUUID();
		Cursor cursor = null;
		List<ClientInfo> clientInfos2 = new ArrayList<ClientInfo>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query(ALL_SHARE_DEVICE, null,
					AllShareClientColums.COLUME_SERVER_NAME + "=?",
					new String[] { serverUUID }, null, null, null);

			List<String> sqliteList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				// Index 1 is clientId, since the query selects all columns and _id comes first.
				String css = cursor.getString(1);

				sqliteList.add(css);
			}
			List<String> deleteList2 = new ArrayList<String>();
			for (String css : sqliteList) {

				boolean isCanAddClient = false;
				// Only the first input entry with a matching id is taken for each stored row.
				for (ClientInfo info : clientInfos) {
					if (css.equals(info.id)) {
						isCanAddClient = true;
						clientInfos2.add(info);
						break;
					}

				}
				if (!isCanAddClient) {
					deleteList2.add(css);
				}
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return clientInfos2;

	}

	/**
	 * 插入所有被分享的设备的数据 先查询， 再过滤
	 * 
	 * @param clientInfoss
	 */
	public void insertAllShareDevice(List<ClientInfo> clientInfoss) {
		// Example: stored A, B and input B, C. B is matched and removed from the working copy, A
		// is queued for deletion, C is inserted, and the final delete removes A for this server.
		String serverUUID = NetUtils.getServiceUUID();
		List<ClientInfo> clientInfos = new ArrayList<ClientInfo>();
		// Working on a copy keeps the caller's list intact while matched entries are removed
		// below.
		clientInfos.addAll(clientInfoss);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query(ALL_SHARE_DEVICE, null,
					AllShareClientColums.COLUME_SERVER_NAME + "=?",
					new String[] { serverUUID }, null, null, null);

			List<String> sqliteList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String css = cursor.getString(1);

				sqliteList.add(css);
			}
			List<String> deleteList = new ArrayList<String>();
			for (String css : sqliteList) {
				boolean isNeedDel = true;
				for (ClientInfo info : clientInfos) {
					if (css.equals(info.id)) {
						// The remove inside the for-each is followed at once by break, so the
						// iterator is never advanced after the change.
						clientInfos.remove(info);
						isNeedDel = false;
						break;
					}

				}
				if (isNeedDel) {
					deleteList.add(css);
				}
			}
			for (ClientInfo info : clientInfos) {
				ContentValues values = new ContentValues();
				values.put(AllShareClientColums.COLUM_CLIENT_ID, info.id);
				values.put(AllShareClientColums.COLUME_SERVER_NAME, serverUUID);
				db.insert(ALL_SHARE_DEVICE, null, values);
			}

			String where = getWhere(deleteList);
			// With nothing to delete the method returns here, after the inserts have already been
			// made.
			if (TextUtils.isEmpty(where)) {
				return;
			}
			where = where + " AND " + AllShareClientColums.COLUME_SERVER_NAME
					+ "=?";

			// client ids first, then the server id, matching the placeholders
			List<String> whereArgs = new ArrayList<String>(deleteList);
			whereArgs.add(serverUUID);
			db.delete(ALL_SHARE_DEVICE, where,
					whereArgs.toArray(new String[whereArgs.size()]));

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 清空所有的分享设备
	 */
	public void clearAllShareDevice() {
		// A SQLite error is swallowed, leaving the table unchanged.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(ALL_SHARE_DEVICE, AllShareClientColums.COLUME_SERVER_NAME
					+ "=?", new String[] { NetUtils.getServiceUUID() });
		} catch (SQLiteException s) {

		}
	}

	/**
	 * Builds one placeholder per id joined by or; for example, two ids give (clientId = ?  or
	 * clientId = ?  ). Deleting the last 3 characters strips the final "or " but keeps its leading
	 * spaces. Returns null for a null or empty list.
	 */
	private String getWhere(List<String> deleteList) {
		if (deleteList == null || deleteList.size() == 0) {
			return null;
		}

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("(");
		for (String str : deleteList) {
			sBuffer.append(AllShareClientColums.COLUM_CLIENT_ID + " = ?"
					+ "  or ");
		}
		sBuffer.delete(sBuffer.length() - 3, sBuffer.length());
		sBuffer.append(")");
		String where = sBuffer.toString();
		return where;
	}

}
