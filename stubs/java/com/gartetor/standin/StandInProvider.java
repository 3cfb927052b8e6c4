// Base of the stand-ins for the phone's own content providers, which Robolectric lacks (see README).
package com.gartetor.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Base of the stand-ins for the phone's own content providers (contacts, SMS inbox, call log),
 * which Robolectric lacks: one in-memory SQLite table that answers each query with the caller's
 * projection, selection, arguments and order (or the provider's default order), whatever the URI's
 * path, and tells the observers of one URI about every change, as the real provider does.
 */
abstract class StandInProvider extends ContentProvider {
    private final String table;
    private final String columns;
    private final Uri changed;
    private final String defaultOrder;
    private SQLiteDatabase db;

    /**
     * columns is the CREATE TABLE column list; observers of changed hear of every change; a query
     * without an order gets defaultOrder (null: table order).
     */
    StandInProvider(String table, String columns, Uri changed, String defaultOrder) {
        this.table = table;
        this.columns = columns;
        this.changed = changed;
        this.defaultOrder = defaultOrder;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table, projection, selection, selectionArgs, null, null,
                sortOrder == null ? defaultOrder : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(changed, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(changed, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(changed, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
