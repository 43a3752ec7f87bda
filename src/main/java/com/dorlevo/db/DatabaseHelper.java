/*
 * Owns the app's one SQLite database file and its schema. getInstance lazily builds a single
 * shared helper on the application context, and LoginDB, RunningDB and UserDB open their
 * connections through it. When the file is first created, onCreate rebuilds userTable, guestTable
 * and runningTable, then passes the same connection to LoginDB, Mp3DB and VideoDB to build their
 * tables.
 */
package com.dorlevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlevo.base.BaseApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper mInstance = null;
    private final static String DATABASE_NAME = "RunningMan.db";  
    private final static int DATABASE_VERSION = 1;
    
    /**
     * synchronized so two threads that both see null cannot build two helpers for the same file.
     * BaseApplication.baseApp is the context handed to SQLiteOpenHelper, so it has to be set
     * before the first call.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(BaseApplication.baseApp,
                    DATABASE_NAME, null, DATABASE_VERSION);
        }
        return mInstance;
    }
	
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }
    
    /**
     * SQLiteOpenHelper runs this on the first getReadableDatabase or getWritableDatabase call
     * against a file with no schema yet; on that fresh file each DROP TABLE IF EXISTS finds
     * nothing to drop.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        
        // 1、userTable
        sb.append("DROP TABLE IF EXISTS \"userTable\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        // The table-level PRIMARY KEY on an INTEGER column makes id an alias of SQLite's rowid, so
        // an insert that leaves id out gets the next free number. Every other column is TEXT, so
        // numbers written to it come back as text.
        sb.append("CREATE TABLE \"userTable\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"uid\"  text,");
        sb.append("\"nickname\"  TEXT,");
        sb.append("\"account\"  TEXT,");
        sb.append("\"gender\"  TEXT,");
        sb.append("\"age\"  TEXT,");
        sb.append("\"height\"  TEXT,");
        sb.append("\"weight\"  TEXT,");
        sb.append(" PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
      
        // 2、guestTable
        sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS \"guestTable\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        // Same column list and order as runningTable below. RunningDB uses one ContentValues
        // layout and one cursor-index mapping for both tables, so a change to one table has to be
        // made to the other at the same position.
        sb.append("CREATE TABLE \"guestTable\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"uid\"  TEXT,");
        sb.append("\"dateTime\"  TEXT,");
        sb.append("\"insertTime\"  TEXT,");
        sb.append("\"isCommiteCurrentRecords\"  TEXT,");
        sb.append("\"starttime\"  TEXT,");
        sb.append("\"duration\"  TEXT,");
        sb.append("\"currentMaxSpeed\"  TEXT,");
        sb.append("\"maxSpeed\"  TEXT,");
        sb.append("\"incline\"  TEXT,");
        sb.append("\"distance\"  TEXT,");
        sb.append("\"calorie\"  TEXT,");
        sb.append("\"averageSpeed\"  TEXT,");
        sb.append("\"total_duration\"  TEXT,");
        sb.append("\"total_distance\"  TEXT,");
        sb.append("\"total_calorie\"  TEXT,");
        sb.append("\"trainingProgram\"  TEXT,");
        sb.append("\"totalTrainingProgress\"  TEXT,");
        sb.append("\"currentTrainingProgress\"  TEXT,");
        sb.append("\"maxTime\"  TEXT,");
        sb.append("\"maxDistance\"  TEXT,");
        sb.append("\"maxIncline\"  TEXT,");
        sb.append("\"historyMaxSpeed\"  TEXT,");
        sb.append("PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
        
        // 3、runningTable
        sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS \"runningTable\";");
        db.execSQL(sb.toString());
        sb = null;
        sb = new StringBuilder();
        // RunningDB.getIsNotCommiteResult reads this table with SELECT *, so its cursor indexes 0
        // to 22 depend on this exact column order.
        sb.append("CREATE TABLE \"runningTable\" (");
        sb.append("\"id\"  INTEGER NOT NULL,");
        sb.append("\"uid\"  TEXT,");
        sb.append("\"dateTime\"  TEXT,");
        sb.append("\"insertTime\"  TEXT,");
        sb.append("\"isCommiteCurrentRecords\"  TEXT,");
        sb.append("\"starttime\"  TEXT,");
        sb.append("\"duration\"  TEXT,");
        sb.append("\"currentMaxSpeed\"  TEXT,");
        sb.append("\"maxSpeed\"  TEXT,");
        sb.append("\"incline\"  TEXT,");
        sb.append("\"distance\"  TEXT,");
        sb.append("\"calorie\"  TEXT,");
        sb.append("\"averageSpeed\"  TEXT,");
        sb.append("\"total_duration\"  TEXT,");
        sb.append("\"total_distance\"  TEXT,");
        sb.append("\"total_calorie\"  TEXT,");
        sb.append("\"trainingProgram\"  TEXT,");
        sb.append("\"totalTrainingProgress\"  TEXT,");
        sb.append("\"currentTrainingProgress\"  TEXT,");
        sb.append("\"maxTime\"  TEXT,");
        sb.append("\"maxDistance\"  TEXT,");
        sb.append("\"maxIncline\"  TEXT,");
        sb.append("\"historyMaxSpeed\"  TEXT,");
        sb.append("PRIMARY KEY (\"id\" ASC)");
        sb.append(");");
        db.execSQL(sb.toString());
        sb = null;
        
        LoginDB.createLoginTable(db);
        Mp3DB.createMp3Table(db);
        VideoDB.createVideoTable(db);
    }

    /**
     * With an empty body, raising DATABASE_VERSION only records the new version and leaves
     * existing tables unchanged, because onCreate does not run again for a file that already has a
     * schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
    
    /**
     * Deletes the database file through the Context and returns whether it was removed; the cached
     * mInstance stays as it is.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }

}
