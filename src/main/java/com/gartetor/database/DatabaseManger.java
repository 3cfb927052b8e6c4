package com.gartetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared DatabaseHelper for the app's tables. The database stays open, so a cursor returned by
 * querySqlCursor remains readable until its caller closes it.
 */
public class DatabaseManger {
    private static DatabaseManger instance;
    private final Context mContext;
    private final DatabaseHelper mHelper;

    private DatabaseManger(Context context) {
        mContext = context;
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Built on the application context on first use, so no activity is kept alive by it; a new
     * application (a new process) gets a new manager.
     */
    public static synchronized DatabaseManger getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app) {
            instance = new DatabaseManger(app);
        }
        return instance;
    }

    /**
     * Inserts one row; returns the new row id, or -1 when the insert failed.
     */
    public long insetData(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    /**
     * Updates the rows matching whereClause; returns how many rows changed.
     */
    public int updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Deletes the rows matching whereClause; returns how many rows went.
     */
    public int deleteData(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Runs sql with "?" bound to selectionArgs. The caller closes the cursor.
     */
    public Cursor querySqlCursor(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    private SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }
}
