// Stand-in for the phone's contacts provider, which Robolectric lacks (see README).
package com.gartetor.standin;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts): its phone number
 * rows, with the columns the app reads (_id, display_name, data1 = number, sort_key, mimetype).
 * Each change is told to the observers of Contacts.CONTENT_URI.
 */
public class StandInContacts extends StandInProvider {

    public StandInContacts() {
        super("data", Phone._ID + " INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER
                + " TEXT, " + Phone.SORT_KEY_PRIMARY + " TEXT, " + Phone.MIMETYPE + " TEXT",
                ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** Puts the stand-in in place of the phone's contacts. */
    public static StandInContacts install() {
        return Robolectric.setupContentProvider(StandInContacts.class, ContactsContract.AUTHORITY);
    }

    /** The user saves a contact with one phone number; its name is its sort key. */
    public StandInContacts add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(Phone.SORT_KEY_PRIMARY, name);
        values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        insert(Phone.CONTENT_URI, values);
        return this;
    }
}
