/*
 * Stores download-file records in the FILE table, one row per URL, and turns rows back into
 * DownloadFile objects. Each method opens its own DBHelper, does one operation, and closes the
 * database and helper in finally, so no connection is shared between calls. Insert, update and
 * delete match rows on URL, while selectItem looks a row up by its ID. In the three writing
 * methods, locked or full database errors are only logged. Any other failure there, and any
 * failure at all in getFiles and selectItem, calls recreateFile, which leaves the FILE table
 * empty.
 */
package com.dorlevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;

import com.dorlevo.task.DownloadFile;

import java.util.ArrayList;
import java.util.List;

public class DBFile {
	private static final String TABLE_NAME = DBConstant.FileTable.TABLE_NAME;
	/**********************************************************************************************
	 * Function: insert 
	 * Description: insert file msg to file db
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void insert(Context context, DownloadFile df) {
		// A fresh helper is made per call, and getWritableDatabase creates the tables on first use
		// through DBHelper.onCreate or rebuilds them through onUpgrade after a version change.
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE URL = ?";
			cursor = db.rawQuery(sql, new String[]{df.getUrl()});
			//判断是否存在数据
			if (cursor.moveToNext()) {
				ContentValues values = getContentValues(df);
				db.update(TABLE_NAME, values, "URL = ?", new String[]{df.getUrl()});
			} else {
				ContentValues values = getContentValues(df);
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();	
			
		} catch (SQLiteDatabaseLockedException | SQLiteFullException e) {
			// A locked or full database is a passing failure: the FILE table keeps its rows.
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure drops and recreates the FILE table, which loses every stored file
			// row. The THREAD table is left as it is.
			e.printStackTrace();
			dbHelper.recreateFile(db);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
	}
	
	/**
	 * Maps the DownloadFile to the FILE columns, with VIDEO_NAME taking getName(). Every column is
	 * VARCHAR(255), so a numeric file length is kept as text, which getBean parses back.
	 */
	private static ContentValues getContentValues(DownloadFile df) {
		ContentValues values = new ContentValues();
		values.put(DBConstant.FileTable.COLUMN_URL, df.getUrl());
		values.put(DBConstant.FileTable.COLUMN_PATH, df.getPath());
		values.put(DBConstant.FileTable.COLUMN_FILENAME, df.getFilename());
		values.put(DBConstant.FileTable.COLUMN_TEMP_PATH, df.getTempPath());
		values.put(DBConstant.FileTable.COLUMN_FILE_LENGTH, df.getFileLength());
		values.put(DBConstant.FileTable.COLUMN_PIC_PATH, df.getPicPath());
		values.put(DBConstant.FileTable.COLUMN_VIDEO_NAME, df.getName());
		
		return values;
	}
	
	/**********************************************************************************************
	 * Function: getFiles
	 * Description: 读取数据库中的全部下载文件
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static List<DownloadFile> getFiles(Context context, Handler handler) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<DownloadFile> filesList = new ArrayList<DownloadFile>();
		Cursor cursor = null;
		try {
			// Reads every row with no ORDER BY, so the list follows whatever order SQLite returns.
			String sql = "SELECT * FROM " + TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				
				// getBean may return null, and that null is added to the list as it is.
				DownloadFile df = getBean(cursor, handler);
				filesList.add(df);	
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Here any exception, including a locked or full database, drops the FILE table, and
			// the list read so far is still returned.
			dbHelper.recreateFile(db);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		
		return filesList;
	}
	
	/**********************************************************************************************
	 * Function: getBean
	 * Description: 取下载信息
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static DownloadFile getBean(Cursor cursor, Handler handler) {
		DownloadFile df = null;
		// The columns are read and trimmed before the try, so a NULL column value throws
		// NullPointerException out to getFiles, which then recreates the FILE table.
		String url = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_URL)).trim();		String path = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_PATH)).trim();		String fileName = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_FILENAME)).trim();		String tempPath = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_TEMP_PATH)).trim();		String fileLength = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_FILE_LENGTH)).trim();		String picPath = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_PIC_PATH)).trim();		String videoName = cursor.getString(cursor.getColumnIndex(DBConstant.FileTable.COLUMN_VIDEO_NAME)).trim();		
		try {		
			// Only the parse and the constructor are guarded: a length such as "12a", or one
			// beyond int range, makes parseInt throw and the row yields null.
			df = new DownloadFile(url, path, fileName, tempPath, Integer.parseInt(fileLength), handler, picPath, videoName); 		
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return df;
	}

	/**********************************************************************************************
	 * Function: update
	 * Description: 更新下载文件信息
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void update(Context context, DownloadFile df) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			ContentValues values = getContentValues(df);
			// Matches on URL only, so when no row has that URL nothing is written and no row is
			// inserted.
			db.update(TABLE_NAME, values, "URL = ?", new String[]{df.getUrl()});
		} catch (SQLiteDatabaseLockedException | SQLiteFullException e) {
			// A locked or full database is a passing failure: the FILE table keeps its rows.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateFile(db);
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**********************************************************************************************
	 * Function: selectItem
	 * Description: 按ID查询文件名
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static String selectItem(Context context,int pos) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Looks up by the auto-increment ID, not by list position, and pos is turned into text
			// to bind it.
			Cursor cursor = db.query(TABLE_NAME, new String[] { "FILENAME" },
					"ID=?", new String[] { String.valueOf(pos) }, null, null,
					null);
			if (cursor.moveToFirst()) {
				String filename = cursor.getString(cursor.getColumnIndex("FILENAME"));
				cursor.close();
				return filename;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateFile(db);
		} finally {
			db.close();
			dbHelper.close();
		}
		// An empty string means either no row had that ID or a failure occurred that also
		// recreated the FILE table.
		return "";
	}
	/**********************************************************************************************
	 * Function: delete
	 * Description: 删除下载文件记录
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public static void delete(Context context, DownloadFile df) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			// Removes every row with this URL; a URL with no row changes nothing.
			db.delete(TABLE_NAME, "URL = ?", new String[]{df.getUrl()});
		} catch (SQLiteDatabaseLockedException | SQLiteFullException e) {
			// A locked or full database is a passing failure: the FILE table keeps its rows.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.recreateFile(db);
		} finally {
			db.close();
			dbHelper.close();
		}
	}
	
}
