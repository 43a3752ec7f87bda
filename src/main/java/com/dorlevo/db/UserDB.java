/*
 * Keeps the signed-in account's profile in userTable: getUserInfo reads it by account, and
 * saveUserInfo inserts or updates it keyed on AppConfig.userAccount, calling getUserInfo first to
 * choose between the two.
 */
package com.dorlevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevo.model.UserModel;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.StringUtils;

public class UserDB {

	/**
	 * Returns null when no row matches, or the last matching row when several do. The TEXT columns
	 * for gender, age, height and weight are converted back to numbers by the cursor getters.
	 */
	public static UserModel getUserInfo(String account) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor c = null;
		UserModel uModel = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("id");
			sb.append(",");
			sb.append("uid");
			sb.append(",");
			sb.append("nickname");
			sb.append(",");
			sb.append("account");
			sb.append(",");
			sb.append("gender");
			sb.append(",");
			sb.append("age");
			sb.append(",");
			sb.append("height");
			sb.append(",");
			sb.append("weight");
			sb.append(" FROM ");
			sb.append("userTable");
			sb.append(" where account=?");
			c = db.rawQuery(sb.toString(), new String[] { String.valueOf(account) });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				uModel = new UserModel();
				uModel.id = c.getLong(0);
				uModel.uid = c.getInt(1);
				uModel.nickname = c.getString(2);
				uModel.account = c.getString(3);
				uModel.gender = c.getInt(4);
				uModel.age = c.getInt(5);
				uModel.height = c.getDouble(6);
				uModel.weight = c.getDouble(7);
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uModel;
	}
	
	/**
	 * uid and account come from AppConfig; the uid and account in uModel are ignored. When
	 * StringUtils.isNotEmpty rejects AppConfig.userAccount nothing is written and false is
	 * returned. An update that matches zero rows still returns true, because only -1 means
	 * failure.
	 */
	public static boolean saveUserInfo(UserModel uModel) {
		boolean isSaveSuccess = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", AppConfig.userUID);
		values.put("nickname", uModel.nickname);
		values.put("account", AppConfig.userAccount);
		values.put("gender", uModel.gender);
		values.put("age", uModel.age);
		values.put("height", uModel.height);
		values.put("weight", uModel.weight);

		if (StringUtils.isNotEmpty(AppConfig.userAccount)) {
			long i = -1;
			UserModel userModel = getUserInfo(AppConfig.userAccount);
			if (null == userModel) {
				i = db.insert("userTable", null, values);
			} else {
				i = db.update("userTable", values,
						"account" + "=?",
						new String[] { AppConfig.userAccount });
			}

			if (-1 != i) {
				isSaveSuccess = true;
			} else {
				isSaveSuccess = false;
			}
		}
		return isSaveSuccess;
	}
}
