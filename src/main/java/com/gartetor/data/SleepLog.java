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
public class SleepLog {
    /**
     * This is the same authority as ContactLog's, which DataProvider registers for its contact and
     * sleep paths.
     */
    public static final String AUTHORITY = "com.runmax.data";

    public static Uri addSleep(Context context,String sleep_year,String sleep_month,String sleep_day,String sleep_level,String sleep_time) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(5);
        values.put(Sleep.SLEEP_YEAR, sleep_year);
        values.put(Sleep.SLEEP_MONTH, sleep_month);
        values.put(Sleep.SLEEP_DAY, sleep_day);
        values.put(Sleep.SLEEP_LEVEL, sleep_level);
        values.put(Sleep.SLEEP_TIME, sleep_time);
        Uri uri =resolver.insert(Sleep.CONTENT_URI, values);
        System.out.println("&&&&&&& sleepData inserted into sleeplog &&&&&&&&&");
        return uri;
    }
    /**
     * Deletes the sleeplog row whose _id equals id. When none matches, nothing is removed and no
     * notification is sent.
     */
    public static void removeContact(Context context,String id)
    {
    	ContentResolver resolver = context.getContentResolver();
    	resolver.delete(Sleep.CONTENT_URI, Sleep._ID+ " = ? " , new String[]{id});
    }
    
    /**
     * Sleep records container implements the {@link BaseColumns#_ID} &{@link android.provider.BaseColumns#_COUNT}
     */
    public static final class Sleep implements BaseColumns {
        /**
         * DataProvider builds the sleeplog table and its projection map from these constants, so
         * renaming one changes both the schema and the accepted query columns.
         */
        public static final String TABLE_NAME = "sleeplog";
        public static final String SLEEP_YEAR = "sleep_year";
        public static final String SLEEP_MONTH = "sleep_month";
        public static final String SLEEP_DAY = "sleep_day";
        public static final String SLEEP_LEVEL = "sleep_level";
        public static final String SLEEP_TIME = "sleep_time";
        public static final String DEFAULT_SORT_ORDER= "date DESC";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/sleep");
        public static final Uri CONTENT_URI_ID = Uri.parse("content://"+ AUTHORITY + "/sleep/#");
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"+ AUTHORITY + "/sleep/");
        
		private static final String PATH_NOTES = "/sleep";
        public static final int NOTE_ID_PATH_POSITION = 1;
    }
}
