/*
 * Holds the database name and version and, as public inner classes, the table definitions that
 * DBHelper reads by reflection. TABLE_NAME and COLUMN_PRIMARY_KEY set the table, and each other
 * field whose name starts with COLUMN becomes a VARCHAR(255) column.
 */
package com.dorlevo.database;

public class DBConstant {
	/**
	 * Raising this makes DBHelper.onUpgrade drop and recreate every table, which loses all stored
	 * rows.
	 */
	public static final int         DB_VERSION      = 2;
	public static final String      DB_NAME         = "download.db";                

	
	public class ThreadTable {
		public static final String	TABLE_NAME	= "THREAD";
		/**
		 * DBThread keeps one row per pair of URL and THREAD_ID values.
		 */
		public static final String	COLUMN_PRIMARY_KEY		="ID";		public static final String   COLUMN_THREAD_ID        ="THREAD_ID";		public static final String   COLUMN_URL        ="URL";		public static final String   COLUMN_START_POSITION        ="START_POSITION";		public static final String   COLUMN_END_POSITION        ="END_POSITION";
		public static final String   COLUMN_DOWNLOAD_LENGTH        ="DOWNLOAD_LENGTH";
	}	
	public class FileTable {
		public static final String	TABLE_NAME	= "FILE";
		public static final String	COLUMN_PRIMARY_KEY		="ID";		public static final String   COLUMN_URL        ="URL";		public static final String   COLUMN_PATH        ="PATH";		public static final String   COLUMN_FILENAME        ="FILENAME";		public static final String   COLUMN_TEMP_PATH        ="TEMP_PATH";		public static final String   COLUMN_FILE_LENGTH        ="FILE_LENGTH";		public static final String   COLUMN_PIC_PATH        ="PIC_PATH";		public static final String   COLUMN_VIDEO_NAME        ="VIDEO_NAME"; 	}	
}
