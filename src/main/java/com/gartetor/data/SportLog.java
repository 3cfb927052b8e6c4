/*
 * Static helpers that insert and delete sportlog rows through the ContentResolver. The nested
 * Sport class supplies the table name, column names and URIs that DataProvider uses to create and
 * address the table. Unlike the contact and sleep helpers, these URIs are built on the
 * com.gartetor.data authority, which is the one DataProvider's matcher registers for the sport
 * path. Every field is passed and stored as a string.
 */
package com.gartetor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The class defines the constants that are public and can be used by other applications.
 */
@Deprecated
public class SportLog {
    /**
     * This differs from ContactLog and SleepLog. It matches the authority that DataProvider
     * registers for the sport path only.
     */
    public static final String AUTHORITY = "com.gartetor.data";

    public static Uri addSport(Context context,String sport_year,String sport_month,String sport_day,String steps,String distkm,String distmile,String kcal,String sporttime_hour,String sporttime_min,String goal) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(10);
        values.put(Sport.SPORT_YEAR, sport_year);
        values.put(Sport.SPORT_MONTH, sport_month);
        values.put(Sport.SPORT_DAY, sport_day);
        values.put(Sport.STEPS, steps);
        values.put(Sport.DIST_KM, distkm);
        values.put(Sport.DIST_MILE, distmile);
        values.put(Sport.KCAL, kcal);
        values.put(Sport.SPORTTIME_HOUR, sporttime_hour);
        values.put(Sport.SPORTTIME_MIN, sporttime_min);
        values.put(Sport.GOAL, goal);
        Uri uri =resolver.insert(Sport.CONTENT_URI, values);
        System.out.println("&&&&&&& sportData inserted into sportlog &&&&&&&&&");
        return uri;
    }
    /**
     * Deletes the sportlog row whose _id equals id. When none matches, nothing is removed and no
     * notification is sent.
     */
    public static void removeContact(Context context,String id)
    {
    	ContentResolver resolver = context.getContentResolver();
    	resolver.delete(Sport.CONTENT_URI, Sport._ID+ " = ? " , new String[]{id});
    }
    
    /**
     * Sport records container implements the {@link BaseColumns#_ID} &{@link android.provider.BaseColumns#_COUNT}
     */
    public static final class Sport implements BaseColumns {
        /**
         * DataProvider builds the sportlog table and its projection map from these constants.
         * Renaming one changes the CREATE TABLE statement, but an existing database keeps its old
         * columns, because onCreate runs only for a new file and onUpgrade only when
         * DATABASE_VERSION changes.
         */
        public static final String TABLE_NAME = "sportlog";
        public static final String SPORT_YEAR = "sport_year";
        public static final String SPORT_MONTH = "sport_month";
        public static final String SPORT_DAY = "sport_day";
        public static final String STEPS = "steps";
        public static final String DIST_KM = "dist_km";
        public static final String DIST_MILE = "dist_mile";
        public static final String KCAL = "kcal";
        public static final String SPORTTIME_HOUR = "sporttime_hour";
        public static final String SPORTTIME_MIN = "sporttime_min";
        public static final String GOAL = "goal";
        public static final String DEFAULT_SORT_ORDER= "date DESC";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/sport");
        public static final Uri CONTENT_URI_ID = Uri.parse("content://"+ AUTHORITY + "/sport/#");
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"+ AUTHORITY + "/sport/");
        
		private static final String PATH_NOTES = "/sport";
        public static final int NOTE_ID_PATH_POSITION = 1;
    }
}
