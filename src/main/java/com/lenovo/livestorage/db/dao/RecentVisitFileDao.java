/*
 * Stores and reads recent-file visit records in a local SQLite table, keeping each storage
 * service's rows apart by the service UUID from NetUtils.getServiceUUID(). One shared instance
 * wraps a RecentFileOpenHelper. Each synchronized method opens the database, runs one query or
 * change, and closes the cursor and database in finally, so calls on the same instance never
 * overlap. Writes match an existing row by service UUID and file URL column before updating or
 * inserting. Reads return the current service's rows, newest visit first. Deletes remove all of
 * that service's rows or only those whose file path is in a given list.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;

import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.bean.RecentFileInfo;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.db.RecentFileOpenHelper.RecentFileColums;
import com.lenovo.livestorage.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentVisitFileDao {

	/**
	 * Created on the first getInstance call and reused afterwards, so only the Context from that
	 * first call reaches the helper.
	 */
	private static RecentVisitFileDao visitFileDao;
	private static final String TABLE_NAME = RecentFileOpenHelper.RECENT_VISIT_TABLE_NAME;
	private static final String TAG = RecentVisitFileDao.class.getSimpleName();
	private RecentFileOpenHelper helper;
	/**
	 * Replaced by a new list on every getAllRecentFile call, and that same list object is what the
	 * call returns.
	 */
	private List<RecentFileInfo> fileInfos;
	private RecentVisitFileDao(Context mContext) {
		super();
		this.helper = new RecentFileOpenHelper(mContext);
	}

	public static RecentVisitFileDao getInstance(Context mContext){
		if(visitFileDao==null){
			visitFileDao = new RecentVisitFileDao(mContext);
		}
		return visitFileDao;
	}
	
	
	/**
	 * A null info returns false without opening the database, and an SQLiteException is logged and
	 * also yields false.
	 */
	public synchronized boolean insertOrUpdate(RecentFileInfo info){
		
		long effectedId = -1;
		if(info==null) return effectedId>0;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = helper.getWritableDatabase();
			String servicrUUID = NetUtils.getServiceUUID();
			ContentValues values = new ContentValues();

			final String filePath = info.filePath;
			String thumbnailPath = info.thumbnailUrl;
			values.put(RecentFileColums.COLUM_SERVICE_ID, servicrUUID);
			values.put(RecentFileColums.COLUM_FILE_URL, filePath);
			values.put(RecentFileColums.COLUM_FILE_TYPE, info.fileType);
			values.put(RecentFileColums.COLUM_CLIENT_ID, info.clientId);
			values.put(RecentFileColums.COLUM_FILE_NAME, info.fileName);
			values.put(RecentFileColums.COLUM_CREATE_TIME, info.createTime);
			values.put(RecentFileColums.COLUM_LAST_VISIT_TIME, info.lastVisitTime);
			values.put(RecentFileColums.COLUM_THUMBNAIL_URL, thumbnailPath);
			// The file path goes into both the URL and path columns, and the lookup below matches
			// on the URL column, so revisiting the same path under the same service updates its
			// row instead of adding a duplicate.
			values.put(RecentFileColums.COLUM_FILE_PATH, info.filePath);
			
			cursor = db.query(TABLE_NAME, new String[]{"_id"}, 
					RecentFileColums.COLUM_SERVICE_ID + " = ? and "
					+RecentFileColums.COLUM_FILE_URL + " = ? ", 
					new String[]{servicrUUID, filePath}, null,null,null);
			
			// Only the first matching row is updated, even if earlier data left more than one.
			if(cursor.moveToNext()){
				// 存在则更新
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				effectedId = db.update(TABLE_NAME, values, "_id = ? ", new String[]{id+""});
				LogUtil.d(TAG, info.fileUrl +" already exist , so update it ");
			}else{
				// 不存在则插入
				effectedId =  db.insert(TABLE_NAME, null, values);
				LogUtil.d(TAG, info.fileUrl +" is not exist , so insert it ");
			}
		} catch (SQLiteException e) {
			LogUtil.d(TAG, " RecentVisitFileDao insertOrUpdate "+e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		
		
		// update returns a row count and insert returns the new row id or -1, so both mean success
		// when above zero: row id 5 gives true, -1 gives false.
		return effectedId>0;
		
	}
	
	/**
	 *  获得 RecentFileInfo 
	 */
	public synchronized List<RecentFileInfo> getAllRecentFile(){
		// A fresh list each call keeps earlier results from piling up; if the lock exception hits
		// mid-loop, the rows read so far are still returned.
		fileInfos = new ArrayList<RecentFileInfo>();
		String servicrUUID = NetUtils.getServiceUUID();
		LogUtil.d(TAG, "servicrUUID : "+servicrUUID);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// A null column array selects every column, and rows come back sorted by last visit
			// time, newest first.
			cursor = db.query(TABLE_NAME, null, 
					RecentFileColums.COLUM_SERVICE_ID + " = ? ", 
					new String[]{servicrUUID}, null,null,
					RecentFileColums.COLUM_LAST_VISIT_TIME+" DESC");
			
			while(cursor.moveToNext()){
				int fileType = cursor.getInt(cursor.getColumnIndex(RecentFileColums.COLUM_FILE_TYPE));
				String fileName = cursor.getString(cursor.getColumnIndex(RecentFileColums.COLUM_FILE_NAME));
				String clientId = cursor.getString(cursor.getColumnIndex(RecentFileColums.COLUM_CLIENT_ID));
				long createTime = cursor.getLong(cursor.getColumnIndex(RecentFileColums.COLUM_CREATE_TIME));
				long lastVisitTime = cursor.getLong(cursor.getColumnIndex(RecentFileColums.COLUM_LAST_VISIT_TIME));
				String fileUrlPath = cursor.getString(cursor.getColumnIndex(RecentFileColums.COLUM_FILE_URL));
				// The URL column holds the stored file path, which NetUtils turns into the full
				// URL the RecentFileInfo carries.
				String fileUrl = NetUtils.getRecentFileInfoFileUrl(fileUrlPath);
				String thumbnailPath= cursor.getString(cursor.getColumnIndex(RecentFileColums.COLUM_THUMBNAIL_URL));
				String filePath = cursor.getString(cursor.getColumnIndex(RecentFileColums.COLUM_FILE_PATH));
				fileInfos.add(new RecentFileInfo(fileType, fileName, clientId, createTime, 
						lastVisitTime, fileUrl, thumbnailPath , filePath));
			}
		} catch (SQLiteDatabaseLockedException e) {
			// Only the locked-database case is caught here; any other SQLiteException leaves the
			// method after finally closes the cursor and database.
			LogUtil.e(TAG, " SQLiteDatabaseLockedException : "+e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return fileInfos;
	}
	
	
	/**
	 * 清除当前存储空间的所有最近访问记录
	 */
	public synchronized boolean deleteAll(){
		String servicrUUID = NetUtils.getServiceUUID();
		
		int delete = 0;
		
		SQLiteDatabase db  = null;
		try {
			db = helper.getWritableDatabase();
			// Exceptions are swallowed, and the result is true only when at least one row went, so
			// an already empty table also gives false.
			delete = db.delete(TABLE_NAME,
					RecentFileColums.COLUM_SERVICE_ID + " = ? ", 
					new String[]{servicrUUID});
			
		} catch (SQLiteException e) {
		}finally{
			if(db!=null){
				db.close();
			}
		}
		
		return delete > 0;
	}
	
	/**
	 * Builds "path IN (?,...,?) AND service =?" with one placeholder per list entry; for two
	 * entries the arguments are [path1, path2, uuid]. An empty list returns 0 without opening the
	 * database.
	 */
	public synchronized int deleteRecentFiles(List<RecentFileInfo> mRecentFileInfos){
		int delete = 0;
		SQLiteDatabase db  = null;
		StringBuffer selection = new StringBuffer();
		
		int i = mRecentFileInfos.size();
		String servicrUUID = NetUtils.getServiceUUID();
		
		// One slot per entry plus a final slot, index i, for the service UUID.
		String[] selectionArgs = new String[i+1];
		if(i>0){
			selection.append(RecentFileColums.COLUM_FILE_PATH +" IN (");
			
			for(int j = 0;j<mRecentFileInfos.size();j++){
				RecentFileInfo recentFileInfo = mRecentFileInfos.get(j);
				// The last entry closes the IN list and joins the service condition.
				if(j==i-1){
					selection.append("?) AND ");
				}else{
					selection.append("?,");
				}
				if(recentFileInfo!=null){
					selectionArgs[j] = recentFileInfo.filePath;
					LogUtil.d("glg", "recentUpLoadInfo.filePath : "+recentFileInfo.filePath);
				}else{
					// A null entry still binds an empty string, so the placeholder and argument
					// counts stay equal.
					selectionArgs[j] = "";
				}
				
			}
			
			selection.append(RecentFileColums.COLUM_SERVICE_ID +" =? ");
			selectionArgs[i] = servicrUUID;
			LogUtil.d("glg", "selection : "+selection.toString());
			
			for(int j=0;j<selectionArgs.length;j++){
				LogUtil.d("glg", "selectionArgs "+j+":"+selectionArgs[j]);
			}
			
			try {
				db = helper.getWritableDatabase();
				delete = db.delete(TABLE_NAME, selection.toString(), selectionArgs);
				
			} catch (SQLiteException e) {
				LogUtil.d(TAG, "deleteRecentFiles "+e.toString());
			}finally{
				if(db!=null){
					db.close();
				}
			}
			LogUtil.d("glg", "delete visit:"+delete);
		}
		// The number of deleted rows, or 0 when the list was empty or the delete threw.
		return delete;
	}
	
}
