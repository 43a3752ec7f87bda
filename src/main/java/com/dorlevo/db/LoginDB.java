/*
 * Reads and writes loginTable, which holds an account's uid, avatar and last login time. saveUser
 * looks the account up with getUserLoginInfo and then inserts or updates, updateUserLoginTime
 * stamps an existing row, and getLastLoginInfo returns the row with the greatest lastLoginTime.
 * Every method except createLoginTable goes through the shared DatabaseHelper, which itself runs
 * createLoginTable from onCreate.
 */
package com.dorlevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevo.model.LoginModel;
import com.dorlevo.model.UserModel;

public class LoginDB {
	
	/**
	 * Drops any old loginTable and recreates it empty; id becomes the rowid alias, so saveUser's
	 * inserts get it assigned.
	 */
	public static void createLoginTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
        
        // 1、loginTable
        sb.append("DROP TABLE IF EXISTS \"loginTable\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        sb.append("CREATE TABLE \"loginTable\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"uid\"  TEXT,");
        sb.append("\"account\"  TEXT,");
        sb.append("\"avatar\"  TEXT,");
        sb.append("\"lastLoginTime\"  TEXT,");
        sb.append("PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
	}
	
	/**
	 * The uid is quoted as text, e.g. 42 gives the clause uid='42'. Returns true only when at
	 * least one row was deleted.
	 */
	public static boolean deleteUser(long uid) {
        boolean deleteStatus = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int res = db.delete("loginTable", "uid"
                + "='" + uid + "'", null);
        if (res > 0) {
            deleteStatus = true;
        }
        return deleteStatus;
    }
	
	/**
	 * Upsert keyed on account, so lm.ueser must not be null. An update that matches zero rows
	 * returns 0, not -1, and still counts as success; only a failed insert, which returns -1,
	 * gives false.
	 */
	public static boolean saveUser(LoginModel lm) {
        boolean saveStatus = false;

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", lm.ueser.uid);
        values.put("account", lm.ueser.account);
        values.put("avatar", lm.ueser.avatar);
        values.put("lastLoginTime", lm.lastLoginTime);

        long i = -1;
        LoginModel userLoginModel = getUserLoginInfo(lm.ueser.account);
        if (null == userLoginModel) {
            i = db.insert("loginTable", null, values);
        } else {
            i = db.update("loginTable", values,
                    "account" + "=?",
                    new String[] { lm.ueser.account });
        }

        if (-1 != i) {
            saveStatus = true;
        }
        return saveStatus;
    }
	
	public static boolean updateUserLoginTime(String account) {
		boolean saveStatus = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // Epoch milliseconds, kept as text in the TEXT column. getLastLoginInfo compares these as
        // text, which gives the same order as numbers as long as the values have equal digit
        // counts, e.g. two 13-digit values.
        values.put("lastLoginTime", System.currentTimeMillis());
        // Only touches an existing row for this account; an unknown account is not inserted and
        // the method returns false.
        long i = db.update("loginTable", values, "account" + "=?", new String[] { account });
        if (i > 0) {
            saveStatus = true;
        }
        return saveStatus;
    }
    
    /**
     * 获取用户登录名信息以及用户固定信息  
     */
    public static LoginModel getUserLoginInfo(String account){
    	// Returns null when no row matches; if several rows share the account, the loop overwrites
    	// loginModel and the last row read wins. String.valueOf turns a null account into the text
    	// "null".
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = null;
    	LoginModel loginModel = null;
    	try {
			 StringBuilder sb = new StringBuilder();
			 sb.append("SELECT ");
			 sb.append("id");
			 sb.append(",");
			 sb.append("uid");
			 sb.append(",");
			 sb.append("account");
			 sb.append(",");
			 sb.append("avatar");
			 sb.append(",");
			 sb.append("lastLoginTime");
			 sb.append(" FROM ");
			 sb.append("loginTable");
			 sb.append(" WHERE ");
			 sb.append("account");
			 sb.append("=?");
	    	 c = db.rawQuery(sb.toString(), new String[] { String.valueOf(account) });
			 c.moveToFirst();
			 while (!c.isAfterLast()) {
				 loginModel = new LoginModel();
				 loginModel.id = c.getInt(0);
				 loginModel.ueser = new UserModel();
				 loginModel.ueser.uid =  c.getInt(1);
				 loginModel.ueser.account = c.getString(2);
				 loginModel.ueser.avatar = c.getString(3);
				 loginModel.lastLoginTime = c.getLong(4);
				 c.moveToNext();
			 }
		} finally {
			 if (c != null) {
				 c.close();
			 }
		}
    	return loginModel; 
    }
    
    public static LoginModel getLastLoginInfo(){
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = null;
    	LoginModel loginModel = null;
    	try {
			 StringBuilder sb = new StringBuilder();
			 sb.append("SELECT ");
			 sb.append("id");
			 sb.append(",");
			 sb.append("uid");
			 sb.append(",");
			 sb.append("account");
			 sb.append(",");
			 sb.append("avatar");
			 sb.append(",");
			 sb.append("lastLoginTime");
			 sb.append(" FROM ");
			 sb.append("loginTable");
			 // LIMIT 1 keeps only the row with the highest lastLoginTime by text order, so the
			 // loop runs at most once and an empty table gives null.
			 sb.append(" order by lastLoginTime desc limit 1");
	    	 c = db.rawQuery(sb.toString(), null);
			 c.moveToFirst();
			 while (!c.isAfterLast()) {
				 loginModel = new LoginModel();
				 loginModel.id = c.getInt(0);
				 loginModel.ueser = new UserModel();
				 loginModel.ueser.uid =  c.getInt(1);
				 loginModel.ueser.account = c.getString(2);
				 loginModel.ueser.avatar = c.getString(3);
				 loginModel.lastLoginTime = c.getLong(4);
				 c.moveToNext();
			 }
		} finally {
			 if (c != null) {
				 c.close();
			 }
		}
    	return loginModel; 
    }
}
