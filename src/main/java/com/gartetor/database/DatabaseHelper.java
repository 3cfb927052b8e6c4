/*
 * Creates and versions the local SQLite database file watchm_som.db that holds the contact, sport
 * and sleep tables. onCreate runs the three CREATE TABLE statements defined by the table classes.
 * onUpgrade drops those same tables and calls onCreate again, so any version bump discards every
 * stored row.
 */
package com.gartetor.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.database.table.ContactTable;
import com.gartetor.database.table.SleepTable;
import com.gartetor.database.table.SportTable;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "watchm_som.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database, which here
	 * empties all three tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private Context mContext;
	
	public DatabaseHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Only this constructor stores the context; the other two leave mContext null.
		this.mContext = context;
	}
	
	
	
	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}



	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}



	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ContactTable.ContactTab.CREATECONTACT);
		db.execSQL(SportTable.SportTab.CREATESPORT);
		db.execSQL(SleepTable.SleepTab.CREATESLEEP);
	}

	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion) {
			String SQL_DELETE = "DROP TABLE IF EXISTS";
			
			db.execSQL(SQL_DELETE + " " + ContactTable.ContactTab.TABLE_NAME);
			db.execSQL(SQL_DELETE + " " + SportTable.SportTab.TABLE_NAME);
			db.execSQL(SQL_DELETE + " " + SleepTable.SleepTab.TABLE_NAME);
			onCreate(db);
		}
	}
	/**
	 * 删除数据库
	 * @param = context
	 * */
	public boolean deleteDatabase(Context context){
		// Uses the caller's context rather than mContext, and deletes by the fixed file name even
		// if another constructor opened a different name.
		return context.deleteDatabase(DATABASE_NAME);
	}
}
