/*
 * Stores session records with speed, distance, incline and calorie fields in two tables with the
 * same columns: a logged-in user's records go to runningTable tagged with AppConfig.userUID, and a
 * guest's record lives in guestTable. Most methods take an isLogin flag to pick the table, where 0
 * means guestTable. insertRunning adds a record, or for a guest replaces the guest row after
 * checking it with getRunningModelByAccount; updateRunningData rewrites a row by id, and the two
 * list readers map the 23 columns back into RunningModel in table order.
 */
package com.dorlevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevo.model.RunningModel;
import com.dorlevo.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class RunningDB {
	
	/**
	 * SQLite matches column names without regard to case, so uID names the uid column and every
	 * runningTable row whose uid equals the argument is deleted.
	 */
	public static void deleteRunning(int id) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete("runningTable", "uID" + "=" + id, null);
		db.close();
	}
	
	/**
	 * uid always comes from AppConfig.userUID, not from rModel. For a logged-in user (isLogin not
	 * 0) each call adds a new runningTable row with an SQLite-assigned id; the result is false
	 * only when insert reports -1.
	 */
	public static boolean insertRunning(RunningModel rModel, int isLogin) {
		boolean saveStatus = false;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", AppConfig.userUID);
        values.put("dateTime", rModel.date);
        values.put("insertTime", rModel.inserTime);
        values.put("isCommiteCurrentRecords", rModel.isCommiteCurrentRecords);
        values.put("starttime", rModel.starttime);
        values.put("duration", rModel.duration);
        values.put("currentMaxSpeed", rModel.currentMaxSpeed);
        values.put("maxSpeed", rModel.maxSpeed);
        values.put("incline", rModel.incline);
        values.put("distance", rModel.distance);
        values.put("calorie", rModel.calorie);
        values.put("averageSpeed", rModel.averageSpeed);
        values.put("total_duration", rModel.total_duration);
        values.put("total_distance", rModel.total_distance);
        values.put("total_calorie", rModel.total_calorie);
        values.put("trainingProgram", rModel.trainingProgram);
        values.put("totalTrainingProgress", rModel.totalTrainingProgress);
        values.put("currentTrainingProgress", rModel.currentTrainingProgress);
        values.put("maxTime", rModel.maxTime);
        values.put("maxDistance", rModel.maxDistance);
        values.put("maxIncline", rModel.maxIncline);
        values.put("historyMaxSpeed", rModel.historyMaxSpeed);
        long i = -1;
        if (isLogin == 0) {
        	// guests keep a single row with id 0
        	values.put("id", 0);
        	// Only tests whether guestTable holds any row; the guest path of
        	// getRunningModelByAccount ignores the userId argument.
        	RunningModel MModel = getRunningModelByAccount(0, 0);
        	if (null == MModel) {
        		i = db.insert("guestTable", null, values);
        	} else {
        		// No where clause, so every guestTable row is overwritten with these values, id 0
        		// included. A zero-row update returns 0, not -1, and still counts as success.
        		i = db.update("guestTable", values, null, null);
        	}
        	if (-1 != i) {
        		saveStatus = true;
        	}
        } else {
        	i = db.insert("runningTable", null, values);
        	if (-1 != i) {
        		saveStatus = true;
        	}
        }
        return saveStatus;
	}
	
	/**
	 * Rewrites every column of the row with this id in guestTable when isLogin is 0, otherwise in
	 * runningTable; a guest row written by insertRunning has id 0. Returns true only when at least
	 * one row changed, so an unknown id gives false.
	 */
	public static boolean updateRunningData(long id, RunningModel rModel, int isLogin) {
		boolean updateSuccess = false;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", AppConfig.userUID);
        values.put("dateTime", rModel.date);
        values.put("insertTime", rModel.inserTime);
        values.put("isCommiteCurrentRecords", rModel.isCommiteCurrentRecords);
        values.put("starttime", rModel.starttime);
        values.put("duration", rModel.duration);
        values.put("currentMaxSpeed", rModel.currentMaxSpeed);
        values.put("maxSpeed", rModel.maxSpeed);
        values.put("incline", rModel.incline);
        values.put("distance", rModel.distance);
        values.put("calorie", rModel.calorie);
        values.put("averageSpeed", rModel.averageSpeed);
        values.put("total_duration", rModel.total_duration);
        values.put("total_distance", rModel.total_distance);
        values.put("total_calorie", rModel.total_calorie);
        values.put("trainingProgram", rModel.trainingProgram);
        values.put("totalTrainingProgress", rModel.totalTrainingProgress);
        values.put("currentTrainingProgress", rModel.currentTrainingProgress);
        values.put("maxTime", rModel.maxTime);
        values.put("maxDistance", rModel.maxDistance);
        values.put("maxIncline", rModel.maxIncline);
        values.put("historyMaxSpeed", rModel.historyMaxSpeed);
        int isUpdate = -1;
        if (isLogin == 0) {
        	isUpdate = db.update("guestTable", values, "id=" + id, null);
        } else {
        	isUpdate = db.update("runningTable", values, "id=" + id, null);
        }
        if (isUpdate > 0) {
        	updateSuccess = true;
        }
        return updateSuccess;
	}
	
	/**
	 * Returns up to 30 records, newest insertTime first, or null rather than an empty list when
	 * nothing matches. Guests read guestTable unfiltered; logged-in users read only runningTable
	 * rows whose uid equals AppConfig.userUID.
	 */
	public static List<RunningModel> getRunningModelsList(int isLogin){
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		List<RunningModel> rmList = null;
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("id");
			sb.append(",");
			sb.append("uid");
			sb.append(",");
			sb.append("dateTime");
			sb.append(",");
			sb.append("insertTime");
			sb.append(",");
			sb.append("isCommiteCurrentRecords");
			sb.append(",");
			sb.append("starttime");
			sb.append(",");
			sb.append("duration");
			sb.append(",");
			sb.append("currentMaxSpeed");
			sb.append(",");
			sb.append("maxSpeed");
			sb.append(",");
			sb.append("incline");
			sb.append(",");
			sb.append("distance");
			sb.append(",");
			sb.append("calorie");
			sb.append(",");
			sb.append("averageSpeed");
			sb.append(",");
			sb.append("total_duration");
			sb.append(",");
			sb.append("total_distance");
			sb.append(",");
			sb.append("total_calorie");
			sb.append(",");
			sb.append("trainingProgram");
			sb.append(",");
			sb.append("totalTrainingProgress");
			sb.append(",");
			sb.append("currentTrainingProgress");
			sb.append(",");
			sb.append("maxTime");
			sb.append(",");
			sb.append("maxDistance");
			sb.append(",");
			sb.append("maxIncline");
			sb.append(",");
			sb.append("historyMaxSpeed");
			if (isLogin == 0) {
				sb.append(" FROM ");
				sb.append("guestTable");
			 	// LIMIT 0, 30 means offset 0 and count 30, the same as LIMIT 30 below. insertTime
			 	// is TEXT, so DESC sorts by text comparison.
			 	sb.append(" ORDER BY insertTime DESC LIMIT 0, 30"); 
			 	c = db.rawQuery(sb.toString(), null);
			} else {
				sb.append(" FROM ");
				sb.append("runningTable");
				// userUID goes inside quotes to match the TEXT uid column, e.g. 42 gives uid='42'.
				sb.append(" where uid='");
				sb.append(AppConfig.userUID);
			 	sb.append("' ORDER BY insertTime DESC LIMIT 30"); 
			 	c = db.rawQuery(sb.toString(), null);
			}
	        // Cursor indexes 0 to 22 follow the SELECT list above; adding or moving a column means
	        // changing both places.
	        if (null != c && c.getCount() > 0) {
	        	c.moveToFirst();
		        rmList = new ArrayList<RunningModel>();
		    	 while (!c.isAfterLast()) {
		    		 RunningModel rModel = new RunningModel();
		    		 rModel.ID = c.getInt(0);
		    		 rModel.uID = c.getInt(1);
		    		 rModel.date = c.getString(2);
		    		 rModel.inserTime = c.getString(3);
		    		 // Integer.parseInt throws NumberFormatException when the stored text is null
		    		 // or not a number; the exception leaves the method after the finally block
		    		 // closes the cursor.
		    		 rModel.isCommiteCurrentRecords = Integer.parseInt(c.getString(4));
		    		 rModel.starttime = c.getString(5);
		             rModel.duration = c.getString(6);
		             // These three fields are read as ints; the cursor converts the stored text.
		             rModel.currentMaxSpeed = c.getInt(7);
		             rModel.maxSpeed = c.getString(8);
		             rModel.incline = c.getString(9);
		             rModel.distance = c.getString(10);
		             rModel.calorie = c.getString(11);
		             rModel.averageSpeed = c.getString(12);
		             rModel.total_duration = c.getString(13);
		             rModel.total_distance = c.getString(14);
		             rModel.total_calorie = c.getString(15);
		             rModel.trainingProgram = c.getString(16);
		             rModel.totalTrainingProgress = c.getInt(17);
		             rModel.currentTrainingProgress = c.getInt(18);
		             rModel.maxTime = c.getString(19);
		             rModel.maxDistance = c.getString(20);
		             rModel.maxIncline = c.getString(21);
		             rModel.historyMaxSpeed = c.getString(22);
		    		 rmList.add(rModel);
		    		 c.moveToNext();
		    	 }
	        }
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rmList;
	}
	
	/**
	 * Lists the current user's runningTable rows whose isCommiteCurrentRecords text equals the
	 * argument, e.g. 0 matches rows stored as '0'. Returns null when AppConfig.userUID is 0 or
	 * when no rows match.
	 */
	public static List<RunningModel> getIsNotCommiteResult(int isCommiteCurrentResult){
		List<RunningModel> rmList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		Cursor c = null;
		if (0 != AppConfig.userUID) {
			try {
				StringBuilder sb = new StringBuilder();
				// SELECT * yields columns in the CREATE TABLE order from DatabaseHelper, which is
				// why indexes 0 to 22 line up with the same mapping as getRunningModelsList.
				sb.append("SELECT * FROM ");
				sb.append("runningTable");
				sb.append(" where ");
				sb.append("isCommiteCurrentRecords='");
				sb.append(isCommiteCurrentResult);
				sb.append("'");
				sb.append(" AND uid='");
				sb.append(AppConfig.userUID);
				sb.append("'");
			 	c = db.rawQuery(sb.toString(), null);
			 	if (null != c && c.getCount() > 0) {
		        	c.moveToFirst();
			        rmList = new ArrayList<RunningModel>();
			    	 while (!c.isAfterLast()) {
			    		 RunningModel rModel = new RunningModel();
			    		 rModel.ID = c.getInt(0);
			    		 rModel.uID = c.getInt(1);
			    		 rModel.date = c.getString(2);
			    		 rModel.inserTime = c.getString(3);
			    		 rModel.isCommiteCurrentRecords = Integer.parseInt(c.getString(4));
			    		 rModel.starttime = c.getString(5);
			             rModel.duration = c.getString(6);
			             rModel.currentMaxSpeed = c.getInt(7);
			             rModel.maxSpeed = c.getString(8);
			             rModel.incline = c.getString(9);
			             rModel.distance = c.getString(10);
			             rModel.calorie = c.getString(11);
			             rModel.averageSpeed = c.getString(12);
			             rModel.total_duration = c.getString(13);
			             rModel.total_distance = c.getString(14);
			             rModel.total_calorie = c.getString(15);
			             rModel.trainingProgram = c.getString(16);
			             rModel.totalTrainingProgress = c.getInt(17);
			             rModel.currentTrainingProgress = c.getInt(18);
			             rModel.maxTime = c.getString(19);
			             rModel.maxDistance = c.getString(20);
			             rModel.maxIncline = c.getString(21);
			             rModel.historyMaxSpeed = c.getString(22);
			    		 rmList.add(rModel);
			    		 c.moveToNext();
			    	 }
		        }
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return rmList;
	}
	
	/**
	 * Fills only id and the duration, speed, incline, distance, calorie and total fields; other
	 * RunningModel fields stay at their defaults. Returns null when no row is found.
	 */
	public static RunningModel getRunningModelByAccount(long userId, int isLogin) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		RunningModel rModel = null;
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("id");
			sb.append(",");
			sb.append("duration");
			sb.append(",");
			sb.append("maxSpeed");
			sb.append(",");
			sb.append("incline");
			sb.append(",");
			sb.append("distance");
			sb.append(",");
			sb.append("calorie");
			sb.append(",");
			sb.append("total_duration");
			sb.append(",");
			sb.append("total_distance");
			sb.append(",");
			sb.append("total_calorie");
			if (isLogin == 0) {
				sb.append(" FROM ");
				sb.append("guestTable");
				// No WHERE clause: reads every guestTable row, and the loop keeps the last one
				// read.
				c = db.rawQuery(sb.toString(), null);
			} else {
				sb.append(" FROM ");
				sb.append("runningTable");
				sb.append(" WHERE ");
				sb.append("uid");
				sb.append("='");
				sb.append(userId);
				sb.append("'");
				// GROUP BY uid collapses all matches for this uid into one result row, so at most
				// one model comes back and ORDER BY has a single row to sort. The columns outside
				// any aggregate take their values from one row of the group that SQLite picks.
				sb.append(" GROUP BY uid ORDER BY insertTime ASC");
			 	c = db.rawQuery(sb.toString(), null);
			}
			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					rModel = new RunningModel();
					rModel.ID = c.getInt(0);
					rModel.duration = c.getString(1);
					rModel.maxSpeed = c.getString(2);
					rModel.incline = c.getString(3);
					rModel.distance = c.getString(4);
					rModel.calorie = c.getString(5);
					rModel.total_duration = c.getString(6);
					rModel.total_distance = c.getString(7);
					rModel.total_calorie = c.getString(8);
					c.moveToNext();
				}
			}
		} finally {
			 if (c != null) {
				 c.close();
			 }
		}
		return rModel;
	}
}
