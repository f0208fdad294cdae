/*
 * Defines the local SQLite database file and the table and column names that the DAO classes use,
 * and builds the schema when the database is first opened. onCreate creates five tables: recent
 * visits, backup settings, upload tasks, shared devices and an unread-file list. onUpgrade only
 * re-runs the two IF NOT EXISTS creators. The nested column classes hold the names that both the
 * CREATE statements and the DAO queries must agree on. Renaming a constant changes the schema only
 * for a database file created afterwards, because existing files keep their old columns.
 */
package com.lenovo.livestorage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentFileOpenHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "recent.db";
	public static String RECENT_VISIT_TABLE_NAME = "recent_visit_file";
	public static String RECENT_UPLOAD_FILE_TABLE_NAME = "recent_upload_file";
	public static String RECENT_UPLOAD_CLIENT_TABLE_NAME = "recent_upload_client";
	public static String ALL_SHARE_DEVICE = "all_devices";
	public static String BACKUP_SETTING_TABLE_NAME = "backup_setting";
	public static String UPLOAD_TASK_TABLE_NAME = "upload_task";
	public static String UNREAD_FILE_LIST="unread_list";
	
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it above the version stored in an
	 * existing database file makes the framework call onUpgrade on the next open.
	 */
	public static int VERSION = 1;

	public RecentFileOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	/**
	 * Column names for unread_list; createUnread spells these names literally in its SQL instead
	 * of using the constants, so the two must be kept in step by hand.
	 */
	public static class UnreadFileColums{
		public final static String PARENT_PATH="parent_path";
		public final static String FILE_ID = "file_id";
		public final static String CLINET_ID= "client_id";
		public final static String SERVICE_ID="service_id";
		public final static String FILE_NAME="filename";
		public final static String FILE_PATH="filePath";
		public final static String FILE_TYPE="fileType";
		
	}
	/**
	 * Columns of recent_visit_file; every one is declared varchar(20), which SQLite treats as TEXT
	 * affinity without enforcing the length.
	 */
	public static class RecentFileColums {
		public static String COLUM_SERVICE_ID = "serviceId";
		public static String COLUM_FILE_URL = "fileUrl";
		public static String COLUM_FILE_TYPE = "fileType";
		public static String COLUM_CLIENT_ID = "clientId";
		public static String COLUM_FILE_NAME = "fileName";
		public static String COLUM_CREATE_TIME = "createTime";
		public static String COLUM_LAST_VISIT_TIME = "lastVisitTime";
		public static String COLUM_THUMBNAIL_URL = "thumbnailUrl";
		public static String COLUM_FILE_PATH = "filePath";
	}

	/**
	 * Columns of all_devices: a client id paired with the server UUID it is stored under;
	 * RecentUpLoadFileDao reads clientId by position 1, right after _id, so column order here
	 * matters.
	 */
	public static class AllShareClientColums {
		public static String COLUM_CLIENT_ID = "clientId";
		public static String COLUME_SERVER_NAME = "server_id";
	}

	/**
	 * Columns of backup_setting; the flag columns are declared varchar(5), but BackupSettingDao
	 * writes 0 or 1 into them and reads them back with getInt, relying on SQLite's type
	 * conversion.
	 */
	public static class BackupSettingColums {
		public static String COLUM_SERVER_ID = "serverId";
		public static String COLUM_AUTO_BACKUP = "autoBackup";

		public static String COLUM_BACKUP_PHOTO = "backupPhoto";
		public static String COLUM_BACKUP_MUSIC = "backupMusic";
		public static String COLUM_BACKUP_VIDEO = "backupVideo";
		public static String COLUM_BACKUP_DOCUMENT = "backupDocument";

		public static String COLUM_BACKUP_LASTTASKTIME = "backupOverTime";
		
	}
	
	public static class UploadTaskColums{
		public static String COLUM_TASK_TYPE = "taskType";
		public static String COLUM_SELECTCOVER = "selectCover";
		
	}

	/**
	 * Runs only when the database file does not yet exist. The first three statements use plain
	 * CREATE TABLE, which would fail on an existing table, while the two helper calls use IF NOT
	 * EXISTS.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table" + " " + RECENT_VISIT_TABLE_NAME + " " + "("
				+ "_id integer primary key autoincrement , "
				+ RecentFileColums.COLUM_SERVICE_ID + " varchar(20),"
				+ RecentFileColums.COLUM_FILE_URL + " varchar(20),"
				+ RecentFileColums.COLUM_FILE_TYPE + " varchar(20), "
				+ RecentFileColums.COLUM_CLIENT_ID + " varchar(20), "
				+ RecentFileColums.COLUM_FILE_NAME + " varchar(20),"
				+ RecentFileColums.COLUM_CREATE_TIME + " varchar(20), "
				+ RecentFileColums.COLUM_LAST_VISIT_TIME + " varchar(20),"
				+ RecentFileColums.COLUM_THUMBNAIL_URL + " varchar(20) ,"
				+ RecentFileColums.COLUM_FILE_PATH + " varchar(20))";
		db.execSQL(sql);

		String createBackupSettingTable = "create table" + " "
				+ BACKUP_SETTING_TABLE_NAME + " " + "("
				+ "_id integer primary key autoincrement , "
				+ BackupSettingColums.COLUM_SERVER_ID + " varchar(50),"
				+ BackupSettingColums.COLUM_AUTO_BACKUP + " varchar(5),"
				+ BackupSettingColums.COLUM_BACKUP_PHOTO + " varchar(5),"
				+ BackupSettingColums.COLUM_BACKUP_MUSIC + " varchar(5), "
				+ BackupSettingColums.COLUM_BACKUP_VIDEO + " varchar(5), "
				+ BackupSettingColums.COLUM_BACKUP_DOCUMENT + " varchar(5),"
				+ BackupSettingColums.COLUM_BACKUP_LASTTASKTIME
				+ " varchar(20))";

		db.execSQL(createBackupSettingTable);

		// Both columns default to 0, so a row inserted without them reads back as zero.
		String createUploadTaskTable ="create table"+" "
				+ UPLOAD_TASK_TABLE_NAME +" "+"("
						+"_id integer primary key autoincrement , "
						+UploadTaskColums.COLUM_TASK_TYPE+" INTEGER DEFAULT 0,"
						+UploadTaskColums.COLUM_SELECTCOVER+" INTEGER DEFAULT 0)";
		db.execSQL(createUploadTaskTable);
	
		createAllDevice(db);
		
		createUnread(db);

	}
	/**
	 * Shared by onCreate and onUpgrade; IF NOT EXISTS lets it run again on an existing database
	 * without dropping unread rows.
	 */
	private void createUnread(SQLiteDatabase db){
		String create_sql="CREATE TABLE IF NOT EXISTS "+UNREAD_FILE_LIST+"(_id integer primary key autoincrement ,file_id INTEGER,client_id TEXT,filename TEXT,filePath TEXT,fileType INTEGER,parent_path TEXT,service_id TEXT);";
		db.execSQL(create_sql);
	}
	private void createAllDevice(SQLiteDatabase db){
		String createAllShareDevice = "CREATE TABLE IF NOT EXISTS "
				+ ALL_SHARE_DEVICE + " (" + "_id integer primary key autoincrement , "
				+ AllShareClientColums.COLUM_CLIENT_ID + " TEXT,"
				+ AllShareClientColums.COLUME_SERVER_NAME + " TEXT)";
        db.execSQL(createAllShareDevice);
	}

	/**
	 * Whatever oldVersion and newVersion are, an upgrade only adds all_devices and unread_list
	 * when they are missing, leaving the other tables and their data untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			createAllDevice(db);
			createUnread(db);
	}

}
