/*
 * Builds the Mp3Model table during DatabaseHelper.onCreate, dropping any earlier copy first so it
 * starts empty.
 */
package com.dorlevo.db;

import android.database.sqlite.SQLiteDatabase;

public class Mp3DB {
	public static void createMp3Table(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
        
        // 1、Mp3Model
        sb.append("DROP TABLE IF EXISTS \"Mp3Model\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        // playlistId, albumName, singerName, pictureID and allSongIndex are NOT NULL, so an insert
        // missing any of them fails; id is filled in by SQLite when left out.
        sb.append("CREATE TABLE \"Mp3Model\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"playlistId\"  TEXT NOT NULL,");
        sb.append("\"albumName\"  TEXT NOT NULL,");
        sb.append("\"singerName\"  TEXT NOT NULL,");
        sb.append("\"url\"  TEXT,");
        sb.append("\"name\"  TEXT,");
        sb.append("\"pictureID\"  TEXT NOT NULL,");
        sb.append("\"Duration\"  TEXT,");
        sb.append("\"allSongIndex\"  TEXT NOT NULL,");
        sb.append("\"picUrl\"  TEXT,");
        sb.append("PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
	}
}
