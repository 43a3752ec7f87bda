/*
 * Stores the start, end and downloaded length of each download thread in the THREAD table, one row
 * per URL and thread id, and rebuilds DownloadThread objects from those rows. Each method opens a
 * new DBHelper and closes the database and helper in finally. Every caught exception, of any kind,
 * calls recreateThread, which drops and recreates only the THREAD table. A single failure
 * therefore loses the saved progress of all downloads while FILE rows stay.
 */
package com.dorlevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.dorlevo.task.DownloadThread;

import java.util.ArrayList;
import java.util.List;

public class DBThread {
	private static final String TABLE_NAME = DBConstant.ThreadTable.TABLE_NAME;
	/**********************************************************************************************
	 * Function: insert
	 * Description: 将一条视频下载信息插入thread数据库
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void insert(Context context, DownloadThread dt) {
		DBHelper dbHelper = new DBHelper(context);
		// getWritableDatabase may first create or upgrade the schema through DBHelper.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE URL = ? AND THREAD_ID = ?";
			// The thread id is bound as text because every column is VARCHAR(255).
			Cursor cursor = db.rawQuery(sql, new String[]{dt.getUrl(), String.valueOf(dt.getThreadId())});
			// Inserts only when no row has this URL and thread id, and an existing row is left as
			// it is, so progress changes must go through update.
			if (!cursor.moveToNext()) {
				ContentValues values = getContentValues(dt);
				db.insert(TABLE_NAME, null, values);             
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateThread(db);
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**********************************************************************************************
	 * Function: 
	 * Description: 创建ContentValues对象
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static ContentValues getContentValues(DownloadThread dt) {
		ContentValues values = new ContentValues();
		// Positions and download length are stored as text in their VARCHAR columns and parsed
		// back to int by getBean.
		values.put(DBConstant.ThreadTable.COLUMN_URL, dt.getUrl());
		values.put(DBConstant.ThreadTable.COLUMN_THREAD_ID, dt.getThreadId());
		values.put(DBConstant.ThreadTable.COLUMN_START_POSITION, dt.getStartPosition());
		values.put(DBConstant.ThreadTable.COLUMN_END_POSITION, dt.getEndPosition());
		values.put(DBConstant.ThreadTable.COLUMN_DOWNLOAD_LENGTH, dt.getDownloadLength());
		return values;
	}
	
	/**********************************************************************************************
	 * Function: getThreads
	 * Description: 按URL获取下载线程配置信息
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static List<DownloadThread> getThreads(Context context, String url, Handler handler) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<DownloadThread> threadsList = new ArrayList<DownloadThread>();
		try {
			// Returns the rows for one URL in no fixed order, and a URL without rows gives an
			// empty list.
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE URL = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{url});
			//循环获得
			while (cursor.moveToNext()) {
				// getBean returns null for a row whose numbers do not parse, and that null is
				// added to the list.
				DownloadThread dt = getBean(cursor, context, handler);
				threadsList.add(dt);	
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The list keeps any threads read before the failure and is returned after the table
			// is rebuilt.
			dbHelper.recreateThread(db);
		} finally {
			db.close();       //关闭数据库
			dbHelper.close();
		}
		
		return threadsList;
	}
	
	/**********************************************************************************************
	 * Function: getBean
	 * Description: 取下载配置信息
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static DownloadThread getBean(Cursor cursor, Context context, Handler handler) {
		DownloadThread dt = null;
		// Values are trimmed before the try, so a NULL column throws NullPointerException, which
		// getThreads catches by dropping the THREAD table.
		String threadId = cursor.getString(cursor.getColumnIndex(DBConstant.ThreadTable.COLUMN_THREAD_ID)).trim();		String url = cursor.getString(cursor.getColumnIndex(DBConstant.ThreadTable.COLUMN_URL)).trim();		String startPosition = cursor.getString(cursor.getColumnIndex(DBConstant.ThreadTable.COLUMN_START_POSITION)).trim();		String endPosition = cursor.getString(cursor.getColumnIndex(DBConstant.ThreadTable.COLUMN_END_POSITION)).trim();		String downloadLength = cursor.getString(cursor.getColumnIndex(DBConstant.ThreadTable.COLUMN_DOWNLOAD_LENGTH)).trim();		
		try {		
			// Only NumberFormatException is caught: a value such as "1024.0", or one past int
			// range, makes the row yield null.
			dt = new DownloadThread(context, handler, Integer.parseInt(threadId), url, Integer.parseInt(startPosition), Integer.parseInt(endPosition), Integer.parseInt(downloadLength));	
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dt;
	}
	
	/**********************************************************************************************
	 * Function: update
	 * Description: update thread msg to db
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void update(Context context, DownloadThread dt) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			ContentValues values = getContentValues(dt);
			// Writes all five columns of the row that matches the URL and thread id, and with no
			// match nothing is written.
			db.update(TABLE_NAME, values, "URL = ? AND THREAD_ID = ?", new String[]{dt.getUrl(), String.valueOf(dt.getThreadId())});
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateThread(db);
		} finally {
			db.close();
			dbHelper.close();
		}
	}
	/**********************************************************************************************
	 * Function: delete
	 * Description: 删除下载配置表里的信息
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void delete(Context context, DownloadThread dt) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			// Deletes only this thread's row, so other threads of the same URL keep theirs.
			db.delete(TABLE_NAME, "URL = ? AND THREAD_ID = ?", new String[]{dt.getUrl(), String.valueOf(dt.getThreadId())});
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateThread(db);
		} finally {
			db.close();
			dbHelper.close();
		}
	}
}
