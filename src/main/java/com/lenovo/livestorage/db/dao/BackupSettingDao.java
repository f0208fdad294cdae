/*
 * Stores per-server backup preferences in backup_setting, keyed by the UUID of the server the
 * application currently knows. disableFirstConfigBackup inserts the settings row for that server
 * and isFirstConfigBackup checks whether it exists. The flag setters and saveBackupTime only
 * update that row, so it must be inserted before any setting can change. Every public method reads
 * the current server id first and does nothing, or returns false or 0, when no server is known.
 * Flags are stored as 1 or 0 through the private setBoolean and getBoolean helpers.
 */
package com.lenovo.livestorage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;
import com.lenovo.livestorage.db.RecentFileOpenHelper;
import com.lenovo.livestorage.server.bean.ServerInfo;

public class BackupSettingDao {
	private static final String TAG = BackupSettingDao.class.getSimpleName();
	
	private RecentFileOpenHelper helper;
	private static final String TABLE_NAME = RecentFileOpenHelper.BACKUP_SETTING_TABLE_NAME;
	
	/**
	 * Lazily created singleton whose helper is built on the application context, so it is not tied
	 * to any single screen.
	 */
	private static BackupSettingDao backupSettingDao;
	
	private BackupSettingDao() {
		helper = new RecentFileOpenHelper(LiveStorageApplication.getInstance());
	}
	
	public static BackupSettingDao getInstance() {
		
		if(backupSettingDao == null) {
			backupSettingDao = new BackupSettingDao();
		}
		
		return backupSettingDao;
	}
	
	/**
	 * Returns null when the application has no ServerInfo yet; every caller treats that as no
	 * server and skips the database.
	 */
	private String getServerId() {
		String mServiceId = null;
		
		ServerInfo info = LiveStorageApplication.getInstance().getServerInfo();

		if(info != null) {
			mServiceId = info.serverUUID;
		}
		
		return mServiceId;
	}

	/**
	 * Inserts the default row for the current server: auto backup off, photo, music, video and
	 * document on, and last backup time 0. Each call inserts a new row, so two calls for one
	 * server leave two rows, and the readers below use whichever row the cursor returns first.
	 */
	public void disableFirstConfigBackup() {
		
		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			
			LogUtil.e(TAG, "disableFirstConfigBackup()...mServiceId = NULL");
			
		} else {
			
			LogUtil.d(TAG, "disableFirstConfigBackup()...mServiceId = " + mServiceId);
			
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();

				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID, mServiceId);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP, 0);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO, 1);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC, 1);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO, 1);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT, 1);
				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME, 0);
				
				// insert returns -1 on failure instead of throwing, so a failed insert shows up
				// only in this log line.
				long id = db.insert(TABLE_NAME, null, values);
				
				LogUtil.d(TAG, "disableFirstConfigBackup()...save id = " + id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
	}
	
	/**
	 * Returns true only when a server id is known and no row exists for it; a null server id
	 * returns false. Unlike the other readers, this method has no catch block, so a database error
	 * reaches the caller.
	 */
	public boolean isFirstConfigBackup() {
		
		boolean result = false;

		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			
			LogUtil.e(TAG, "isFirstConfigBackup()...mServiceId = NULL");
			
		} else {
			
			LogUtil.d(TAG, "isFirstConfigBackup()...mServiceId = " + mServiceId);
			
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			// Assume first configuration until the query finds a row for this server.
			result = true;
			
			try {
				
				db = helper.getReadableDatabase();
				
				cursor = db.query(TABLE_NAME, null, RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID 
						+ " = ? ", new String[] {mServiceId}, null, null, null);
				
				if(cursor.moveToNext()) {
					result = false;
				}
				
			} finally {
				if(cursor != null) {
					cursor.close();
				}
				
				// Closing here closes the helper's shared connection; the next getReadableDatabase
				// or getWritableDatabase call reopens it.
				if(db != null) {
					db.close();
				}
			}
		}
		
		return result;
	}
	
	public void setAutoBackup(boolean autoBackup) {
		setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP, autoBackup);
	}
	
	public boolean isAutoBackup() {
		return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_AUTO_BACKUP);
	}
	
	public boolean isAutoBackupPicture() {
		
		return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO);
		
	}
	
	public void setAutoBackupPicture(boolean isAuto) {
		
		setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_PHOTO, isAuto);
		
	}
	
	public boolean isAutoBackupMusic() {
		
		return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC);
		
	}
	
	public void setAutoBackupMusic(boolean isAuto) {
		
		setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_MUSIC, isAuto);
		
	}
	
	public boolean isAutoBackupVideo() {
		
		return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO);
		
	}
	
	public void setAutoBackupVideo(boolean isAuto) {
		
		setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_VIDEO, isAuto);
		
	}
	
	public boolean isAutoBackupDocument() {
		
		return getBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT);
		
	}
	
	public void setAutoBackupDocument(boolean isAuto) {
		
		setBoolean(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_DOCUMENT, isAuto);
		
	}
	
	/**
	 * Returns the stored time in milliseconds. 0 results from no server, no row, or the default
	 * written by disableFirstConfigBackup, and callers cannot tell these cases apart.
	 */
	public long getLastBackupTime() {
			
		LogUtil.d(TAG, "getLastBackupTime()...");
		
		long result = 0;
		
		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			LogUtil.e(TAG, "getLastBackupTime()...mServiceId = NULL");
		} else {
			LogUtil.d(TAG, "getLastBackupTime()...mServiceId = " + mServiceId);
			
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try {
				
				db = helper.getReadableDatabase();

				cursor = db.query(TABLE_NAME, new String[] {RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME}, RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID 
						+ " = ? ", new String[] {mServiceId}, null, null, null);
				
				if(cursor.moveToNext()) {
					
					// The column has TEXT affinity, so the stored value is text and getLong
					// converts it back, e.g. "123456" becomes 123456L.
					result = cursor.getLong(cursor.getColumnIndex(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME));
					
					LogUtil.d(TAG, "getLastBackupTime()...result = " + result);
				}
				
			} finally {
				if(cursor != null) {
					cursor.close();
				}
				
				if(db != null) {
					db.close();
				}
			}			
		}
		
		return result;
	}
	
	/**
	 * Records System.currentTimeMillis as the last backup time by updating the existing row. If
	 * disableFirstConfigBackup has not run for this server, zero rows match and nothing is stored.
	 */
	public void saveBackupTime() {
		
		long currentTime = System.currentTimeMillis();
		
		LogUtil.d(TAG, "saveBackupTime()... currentTime = " + currentTime);
		
		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			LogUtil.e(TAG, "saveBackupTime()...mServiceId = NULL");
		} else {
			LogUtil.d(TAG, "saveBackupTime()...mServiceId = " + mServiceId);
			
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();

				values.put(RecentFileOpenHelper.BackupSettingColums.COLUM_BACKUP_LASTTASKTIME, currentTime);
				
				// update returns the number of rows changed, 0 or more, and that count is what
				// gets logged.
				long id =  db.update(TABLE_NAME, values, RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID 
						+ " = ? ", new String[] {mServiceId});
				
				LogUtil.d(TAG, "saveBackupTime()...save id = " + id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * Writes true as 1 and false as 0 into the given column of the current server's row. With no
	 * row yet, the update matches nothing and the change is lost.
	 */
	private void setBoolean(String column, boolean autoBackup) {
		
		LogUtil.d(TAG, "setBoolean()...column = " + column + " autoBackup = " + autoBackup);
			
		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			LogUtil.e(TAG, "setBoolean()...mServiceId = NULL");
		} else {
			
			int value = autoBackup ? 1 : 0;
			
			LogUtil.d(TAG, "setBoolean()...mServiceId = " + mServiceId + " value = " + value);
			
			SQLiteDatabase db = null;
			
			try {
				
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				
				values.put(column, value);
				
				int nums = db.update(TABLE_NAME, values,
						RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID 
						+ " = ? ", new String[] {mServiceId});
				
				LogUtil.d(TAG, "setBoolean()...update nums = " + nums);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					db.close();
				}
			}
			
		}
		
	}
	
	/**
	 * Reads the column from the current server's row and maps any value above 0 to true. No
	 * server, no row, or a database error all yield false.
	 */
	private boolean getBoolean(String column) {
		
		LogUtil.d(TAG, "getBoolean()...column = " + column);
		
		boolean result = false;
		
		String mServiceId = getServerId();
		
		if(mServiceId == null) {
			LogUtil.e(TAG, "getBoolean()...mServiceId = NULL");
		} else {
			LogUtil.d(TAG, "getBoolean()...mServiceId = " + mServiceId);
			
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try {
				
				db = helper.getReadableDatabase();

				// Projecting only the requested column keeps getColumnIndex pointing at it; only
				// the column constants passed by the public getters reach this projection.
				cursor = db.query(TABLE_NAME, new String[] {column}, RecentFileOpenHelper.BackupSettingColums.COLUM_SERVER_ID 
						+ " = ? ", new String[] {mServiceId}, null, null, null);
				
				if(cursor.moveToNext()) {
					
					int isTrue = cursor.getInt(cursor.getColumnIndex(column));
					
					result = isTrue > 0 ? true : false;
					
					LogUtil.d(TAG, "getBoolean()...isTrue = " + isTrue);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) {
					cursor.close();
				}
				
				if(db != null) {
					db.close();
				}
			}			
		}
		
		return result;
	}
	
}
