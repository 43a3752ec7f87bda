/*
 * Opens the download.db database and builds its schema from DBConstant by reflection. A static
 * block runs once per class load, reads each public inner class of DBConstant, and prepares one
 * CREATE TABLE and one DROP TABLE statement per table. onCreate runs all the creates, and
 * onUpgrade runs all the drops and then the creates. recreateFile and recreateThread each drop a
 * single table and then call onCreate, whose IF NOT EXISTS clauses rebuild only that table and
 * leave the other one with its rows.
 */
package com.dorlevo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final String	DB_NAME				= DBConstant.DB_NAME;
	private static final int	DB_VERSION			= DBConstant.DB_VERSION;
	/**
	 * getClasses returns the public member classes, here ThreadTable and FileTable, in no fixed
	 * order, so the index i is what pairs the two statement arrays.
	 */
	private static final Class<?>[] CLASS = DBConstant.class.getClasses();    //获得表定义的内部类
	private static String[] create_sqls = new String[CLASS.length];
	private static String[] drop_sqls = new String[CLASS.length];
	
	static {
		for (int i = 0; i < CLASS.length; i++) {
            String sql = null;    
            String dropsql=null;        
            String tablename = null;    
            String primarykey = null;    
			Class<?> mClass = CLASS[i];    
			for (Field field : mClass.getFields()) {
				String filedname = field.getName();    
				if ("TABLE_NAME".equalsIgnoreCase(filedname)) tablename = reflectValue(mClass, field);    
				else if ("COLUMN_PRIMARY_KEY".equalsIgnoreCase(filedname)) primarykey = reflectValue(mClass, field);    
			}
			// A class missing TABLE_NAME or COLUMN_PRIMARY_KEY leaves null in both arrays at its
			// index; both shown table classes declare the two fields.
			if (!TextUtils.isEmpty(tablename) && !TextUtils.isEmpty(primarykey)) {    
				sql = createSQL(mClass, mClass.getFields(), tablename, primarykey);    
				dropsql="DROP TABLE IF EXISTS "+tablename;
			}
			create_sqls[i] = sql;    
			drop_sqls[i]=dropsql;
        }
	}

	/**********************************************************************************************
	 * Function: reflectValue
	 * Description: return value of "field"
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static String reflectValue(Class<?> mClass, Field field) {
		String value = null;    
		try {
			// The fields are static, so the object passed to get is ignored, and a failed read is
			// logged and gives null.
			value = (String) field.get(mClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;    
	}

	/**********************************************************************************************
	 * Function:
	 * Description: 创建表的语句
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static String createSQL(Class<?> mClass, Field[] fields, String tablename, String primarykey) {
		StringBuilder builder = new StringBuilder();
		List<String> parameters = getParameters(mClass, fields);    
		// Every non-key column is typed VARCHAR(255), so callers store and read values as text.
		builder.append("CREATE TABLE IF NOT EXISTS " + tablename + "(" + primarykey + " INTEGER PRIMARY KEY AUTOINCREMENT,");    
		for (String parameter : parameters)    
			builder.append(parameter + " VARCHAR(255),");    
		// Example: FileTable builds "CREATE TABLE IF NOT EXISTS FILE(ID INTEGER PRIMARY KEY
		// AUTOINCREMENT," plus one "<name> VARCHAR(255)," per column in getFields order, and the
		// final comma is cut before ")" is added. With no other columns, the comma removed is the
		// one after AUTOINCREMENT.
		String sql = builder.substring(0, builder.lastIndexOf(","));    
		return sql + ")";    
	}

	/**********************************************************************************************
	 * Function:
	 * Description: return all parameters
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	private static List<String> getParameters(Class<?> mClass, Field[] fields) {
		List<String> parameters = new ArrayList<String>();    
		for (Field field : fields) {
			String filedname = field.getName();    
			// Picks fields named COLUMN... except the key, and the contains check skips a repeated
			// value, so two fields naming "URL" give one column.
			if (!TextUtils.isEmpty(filedname) && filedname.startsWith("COLUMN") && !"COLUMN_PRIMARY_KEY"
					.equalsIgnoreCase(filedname)) {
				String parameter = reflectValue(mClass, field);    
				if (!parameters.contains(parameter)) parameters.add(parameter);    
			}
		}
		return parameters;
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**********************************************************************************************
	 * Function: DBHelper
	 * Description: 
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**********************************************************************************************
	 * Function: onCreate
	 * Description: 
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is first created, and also from onUpgrade and both recreate
		// methods, where IF NOT EXISTS leaves tables that still exist untouched.
		for (String sql : create_sqls) db.execSQL(sql);
	}

	/**********************************************************************************************
	 * Function: onUpgrade
	 * Description: 
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrading from any older version drops every table before recreating it, so all FILE and
		// THREAD rows are lost and nothing is migrated.
		for (String sql : drop_sqls) db.execSQL(sql);
		onCreate(db);
	}
	
	/**********************************************************************************************
	 * Function: recreateFile
	 * Description: 
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public void recreateFile(SQLiteDatabase db) {
		String dropsql = "DROP TABLE IF EXISTS " + DBConstant.FileTable.TABLE_NAME;    
		db.execSQL(dropsql);
		onCreate(db);
	}
	/**********************************************************************************************
	 * Function: recreateThread
	 * Description: 
	 * Data Accessed:
	 * Data Updated:
	 * Input: 
	 * Return:
	 * *********************************************************************************************/
	public void recreateThread(SQLiteDatabase db) {
		String dropsql = "DROP TABLE IF EXISTS " + DBConstant.ThreadTable.TABLE_NAME;    
		db.execSQL(dropsql);
		onCreate(db);
	}


}
