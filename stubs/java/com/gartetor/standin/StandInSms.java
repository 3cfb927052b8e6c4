// Stand-in for the phone's SMS provider, which Robolectric lacks (see README).
package com.gartetor.standin;

import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's SMS provider (authority sms): the inbox, whatever path is asked for,
 * with the columns _id, address, body and read (0 unread, 1 read), newest first as the phone's
 * default order. Each change is told to the observers of content://sms.
 */
public class StandInSms extends StandInProvider {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    public StandInSms() {
        super("inbox", "_id INTEGER PRIMARY KEY, address TEXT, body TEXT, read INTEGER", Uri.parse("content://sms"), "_id DESC");
    }

    /** Puts the stand-in in place of the phone's SMS store. */
    public static StandInSms install() {
        return Robolectric.setupContentProvider(StandInSms.class, "sms");
    }

    /** A message arrives, unread. */
    public StandInSms receive(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("read", 0);
        insert(INBOX, values);
        return this;
    }

    /** The user opens the messages: all are read. */
    public StandInSms readAll() {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        update(INBOX, values, null, null);
        return this;
    }
}
