/*
 * Serves the contactlog, sportlog and sleeplog tables of one SQLite database as a ContentProvider.
 * Each operation maps its URI through the static UriMatcher to a table code, then runs directly on
 * that table with the caller's selection. DatabaseHelper creates all three tables on first open
 * and drops and recreates them when the version changes. Writes that change rows call
 * notifyChange, and query cursors are registered on their URI so observers see those changes.
 * Table and column names come from ContactLog.Contact, SportLog.Sport and SleepLog.Sleep.
 */
package com.gartetor.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.gartetor.data.ContactLog.Contact;
import com.gartetor.data.SleepLog.Sleep;
import com.gartetor.data.SportLog.Sport;

import java.util.HashMap;

@Deprecated
public class DataProvider extends ContentProvider {

	private static final String DATABASE_NAME = "ixdenix_data.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * This must equal ContactLog.AUTHORITY and SleepLog.AUTHORITY so that their CONTENT_URIs match
	 * the contact and sleep entries registered below.
	 */
	private static final String AUTHORITY = "com.runmax.data";
	private static final int CONTACT_CODE = 1;
	private static final int SPORT_CODE = 2;
	private static final int SLEEP_CODE = 3;

	private static final String CONTACT_PATH = "contact";
	private static final String SPORT_PATH = "sport";
	private static final String SLEEP_PATH = "sleep";

	private static UriMatcher matcher;
	/**
	 * One projection map is shared by all three tables, with each table's columns mapped to
	 * themselves. Query therefore accepts any of these names, whichever table the URI selects. The
	 * three _ID puts use a single key and leave one entry.
	 */
	private static HashMap<String, String> sContactlProjMap;
	static {
		sContactlProjMap = new HashMap<String, String>();
		sContactlProjMap.put(Contact._ID, Contact._ID);
		sContactlProjMap.put(Contact.NAME, Contact.NAME);
		sContactlProjMap.put(Contact.NUMBER, Contact.NUMBER);
		sContactlProjMap.put(Contact.CONTACT_ID, Contact.CONTACT_ID);
		sContactlProjMap.put(Contact.SORT_KEY, Contact.SORT_KEY);
		sContactlProjMap.put(Contact.CALL_TYPE, Contact.CALL_TYPE);
		sContactlProjMap.put(Contact.SMS_TYPE, Contact.SMS_TYPE);
		
		sContactlProjMap.put(Sport._ID, Sport._ID);
		sContactlProjMap.put(Sport.SPORT_YEAR, Sport.SPORT_YEAR);
		sContactlProjMap.put(Sport.SPORT_MONTH, Sport.SPORT_MONTH);
		sContactlProjMap.put(Sport.SPORT_DAY, Sport.SPORT_DAY);
		sContactlProjMap.put(Sport.STEPS, Sport.STEPS);
		sContactlProjMap.put(Sport.DIST_KM, Sport.DIST_KM);
		sContactlProjMap.put(Sport.DIST_MILE, Sport.DIST_MILE);
		sContactlProjMap.put(Sport.KCAL, Sport.KCAL);
		sContactlProjMap.put(Sport.SPORTTIME_HOUR, Sport.SPORTTIME_HOUR);
		sContactlProjMap.put(Sport.SPORTTIME_MIN, Sport.SPORTTIME_MIN);
		sContactlProjMap.put(Sport.GOAL, Sport.GOAL);
		
		sContactlProjMap.put(Sleep._ID, Sleep._ID);
		sContactlProjMap.put(Sleep.SLEEP_YEAR, Sleep.SLEEP_YEAR);
		sContactlProjMap.put(Sleep.SLEEP_MONTH, Sleep.SLEEP_MONTH);
		sContactlProjMap.put(Sleep.SLEEP_DAY, Sleep.SLEEP_DAY);
		sContactlProjMap.put(Sleep.SLEEP_LEVEL, Sleep.SLEEP_LEVEL);
		sContactlProjMap.put(Sleep.SLEEP_TIME, Sleep.SLEEP_TIME);
	}
	static {
		// Only bare table paths are registered, with no id segment. A URI with a row id appended,
		// such as the one insert returns, therefore gets NO_MATCH.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, CONTACT_PATH, CONTACT_CODE);
		// The sport path is registered under "com.gartetor.data", matching SportLog.AUTHORITY.
		// Contact and sleep use "com.runmax.data". A sport URI under the other authority gets
		// NO_MATCH.
		matcher.addURI("com.gartetor.data", SPORT_PATH, SPORT_CODE);
		matcher.addURI(AUTHORITY, SLEEP_PATH, SLEEP_CODE);
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("^^^^^^^ onCreate of DatabaseHelper in DataProvider ^^^^^^^^^");
			// The contact flags are INTEGER columns. Every sport and sleep value below is stored
			// as TEXT, matching the strings SportLog and SleepLog pass in.
			db.execSQL("CREATE TABLE " + Contact.TABLE_NAME + " (" + Contact._ID
					+ " INTEGER PRIMARY KEY," + Contact.NAME + " TEXT,"
					+ Contact.NUMBER + " TEXT," + Contact.CONTACT_ID + " TEXT,"
					+ Contact.SORT_KEY + " TEXT," + Contact.CALL_TYPE
					+ " INTEGER," + Contact.SMS_TYPE + " INTEGER" + ");");
			System.out.println("^^^^^^ table for contact is created ^^^^^ talbe is ^^^:"+Contact.TABLE_NAME);
			System.out.println("^^^^^^ start to create table for sport ^^^^^");
			db.execSQL("CREATE TABLE " + Sport.TABLE_NAME + " (" + Sport._ID
					+ " INTEGER PRIMARY KEY," + Sport.SPORT_YEAR + " TEXT,"
					+ Sport.SPORT_MONTH + " TEXT," + Sport.SPORT_DAY + " TEXT,"
					+ Sport.STEPS + " TEXT," + Sport.DIST_KM
					+ " TEXT," + Sport.DIST_MILE
					+ " TEXT," + Sport.KCAL
					+ " TEXT," + Sport.SPORTTIME_HOUR
					+ " TEXT," + Sport.SPORTTIME_MIN
					+ " TEXT," + Sport.GOAL
					+ " TEXT" + ");");
			System.out.println("^^^^^^ table for sport is created ^^^^^ talbe is ^^^:"+Sport.TABLE_NAME);
			System.out.println("^^^^^^ start to create table for sleep ^^^^^");
			db.execSQL("CREATE TABLE " + Sleep.TABLE_NAME + " (" + Sleep._ID
					+ " INTEGER PRIMARY KEY," + Sleep.SLEEP_YEAR + " TEXT,"
					+ Sleep.SLEEP_MONTH + " TEXT," + Sleep.SLEEP_DAY + " TEXT," 
					+ Sleep.SLEEP_LEVEL + " TEXT,"
					+ Sleep.SLEEP_TIME+ " TEXT" +  ");");
			System.out.println("^^^^^^ table for sleep is created ^^^^^ talbe is ^^^:"+Sleep.TABLE_NAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("^^^^^^^ onUpgrade DatabaseHelper in DataProvider ^^^^^^^^");
			// Any version change drops all three tables, along with their rows, before onCreate
			// rebuilds them empty.
			db.execSQL("DROP TABLE IF EXISTS " + Contact.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Sport.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Sleep.TABLE_NAME);
			onCreate(db);
		}

	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		System.out.println("^^^^^^^^ onCreate in DataProvider ^^^^^^");
		// This only builds the helper. The database file is opened, and created if new, on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		System.out.println("^^^^^query in DataProvider ^^^^" +
				"uri is ^^"+uri.toString()+
				"^^^^selection is ^^^^^:"+selection);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (matcher.match(uri)) {
		case CONTACT_CODE:
			System.out.println("^^^^^^ matcher matches contact uri ^^^^^^");
			qb.setTables(Contact.TABLE_NAME);
			break;
		case SPORT_CODE:
			System.out.println("^^^^^^ matcher matches sport uri ^^^^^^");
			qb.setTables(Sport.TABLE_NAME);
			break;
		case SLEEP_CODE:
			System.out.println("^^^^^^^ matcher matches sleep uri ^^^^^^");
			qb.setTables(Sleep.TABLE_NAME);
			break;
		default:
			// An unmatched URI throws here, before the database is opened.
			throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
		// With a projection map set, the builder throws IllegalArgumentException for any requested
		// column name that is not a key in the map.
		qb.setProjectionMap(sContactlProjMap);
		SQLiteDatabase db=mOpenHelper.getReadableDatabase();
		System.out.println("^^^^^^^ readable SQLiteDatabase is ^^^^^:"+db.toString());
		Cursor c = qb.query(db, projection, selection,selectionArgs, null, null,
				sortOrder);
		// Registers the cursor on the request URI, so the notifyChange calls that update and
		// delete make on that URI reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}


	@Override
	public String getType(Uri uri) {
		// Returns no MIME type for any URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		System.out.println("^^^^^^ delete in DataProvider ^^^^^" +
				"where is ^^^:"+where);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// There is no default case here. An unmatched URI deletes nothing, returns 0 and sends no
		// notification, where query, insert and update would throw.
		switch (matcher.match(uri)) {
		case CONTACT_CODE:
			System.out.println("^^^^ it will delete from the contact table ^^^");
			count = db.delete(Contact.TABLE_NAME, where, whereArgs);
			break;
		case SPORT_CODE:
			System.out.println("^^^^ it will delete from the sport table ^^^");
			count = db.delete(Sport.TABLE_NAME, where, whereArgs);
			break;
		case SLEEP_CODE:
			System.out.println("^^^^ it will delete from the sleep table ^^^");
			count = db.delete(Sleep.TABLE_NAME, where, whereArgs);
			break;
		}

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		System.out.println("^^^^^^ insert in DataProvider ^^^^^^");
		// Null values are rejected before the URI is matched, so this message appears even for a
		// known URI.
		if (values == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri insertUri = null;
		long rowId = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
		case CONTACT_CODE:
			System.out.println("^^^ it will insert to contact table ^^^^");
			rowId = db.insert(Contact.TABLE_NAME, null, values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(
						Contact.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case SPORT_CODE:
			System.out.println("^^^ it will insert to sport table ^^^^");
			rowId = db.insert(Sport.TABLE_NAME, null, values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(
						Sport.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case SLEEP_CODE:
			System.out.println("^^^ it will insert to sleep table ^^^^");
			rowId = db.insert(Sleep.TABLE_NAME, null, values);
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(
						Sleep.CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			throw new SQLException("Failed to insert row into " + uri);

		default:
			throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String table;
		switch (matcher.match(uri)) {
		case CONTACT_CODE:
			table = Contact.TABLE_NAME;
			break;
		case SPORT_CODE:
			table = Sport.TABLE_NAME;
			break;
		case SLEEP_CODE:
			table = Sleep.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException(" int to Unknown URI " + uri);
		}
		// Selection and args pass through unchanged, so a null selection updates every row of the
		// table. Observers of the request URI are notified only when at least one row changed.
		int count = db.update(table, values,selection, selectionArgs);

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Package-private accessor that gives tests in this package the helper.
	 */
	DatabaseHelper getOpenHelperForTest() {
		return mOpenHelper;
	}
}
