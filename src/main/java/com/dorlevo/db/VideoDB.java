/*
 * Builds the VideoModel table during DatabaseHelper.onCreate, replacing any earlier copy with an
 * empty one.
 */
package com.dorlevo.db;

import android.database.sqlite.SQLiteDatabase;

public class VideoDB {
	
	public static void createVideoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
        
        // 1、VideoModel
        sb.append("DROP TABLE IF EXISTS \"VideoModel\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        // totalVideoTime, currentVideoTime and url are NOT NULL, so an insert missing any of them
        // fails; id is filled in by SQLite when omitted, and the remaining columns are optional
        // text.
        sb.append("CREATE TABLE \"VideoModel\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"totalVideoTime\"  TEXT NOT NULL,");
        sb.append("\"currentVideoTime\"  TEXT NOT NULL,");
        sb.append("\"url\"  TEXT NOT NULL,");
        sb.append("\"videoName\"  TEXT,");
        sb.append("\"character\"  TEXT,");
        sb.append("\"videoLength\"  TEXT,");
        sb.append("\"playListId\"  TEXT,");
        sb.append("\"allVideoIndex\"  TEXT,");
        sb.append("\"director\"  TEXT,");
        sb.append("\"videoCompany\"  TEXT,");
        sb.append("PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
	}
}
