// Stand-in for the phone's call log provider, which Robolectric lacks (see README).
package com.gartetor.standin;

import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's call log provider (authority call_log): its calls, with the columns
 * _id, number, type, is_read and new, newest first as the phone's default order. Each change is
 * told to the observers of CallLog.Calls.CONTENT_URI.
 */
public class StandInCallLog extends StandInProvider {

    public StandInCallLog() {
        super("calls", Calls._ID + " INTEGER PRIMARY KEY, " + Calls.NUMBER + " TEXT, " + Calls.TYPE + " INTEGER, "
                + Calls.IS_READ + " INTEGER, " + Calls.NEW + " INTEGER", Calls.CONTENT_URI,
                Calls._ID + " DESC");
    }

    /** Puts the stand-in in place of the phone's call log. */
    public static StandInCallLog install() {
        return Robolectric.setupContentProvider(StandInCallLog.class, CallLog.AUTHORITY);
    }

    /** The phone logs a call that rang out unanswered: missed, new and not yet seen. */
    public StandInCallLog missed(String number) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, Calls.MISSED_TYPE);
        values.put(Calls.IS_READ, 0);
        values.put(Calls.NEW, 1);
        insert(Calls.CONTENT_URI, values);
        return this;
    }
}
