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
public final class ContactLog {
    public static final String AUTHORITY = "com.runmax.data";

    public static Uri addContact(Context context,String name,String call_number,String contact_id, String sort_key) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(6);
        values.put(Contact.NAME, name);
        values.put(Contact.NUMBER, call_number);
        values.put(Contact.CONTACT_ID, contact_id);
        values.put(Contact.SORT_KEY, sort_key);
        values.put(Contact.CALL_TYPE, Contact.TYPE_OFF);
        values.put(Contact.SMS_TYPE, Contact.TYPE_OFF);
        return resolver.insert(Contact.CONTENT_URI, values);
    }

    /**
     * The contact argument is matched against the _id column, not contact_id. A true call_type
     * stores TYPE_ON (1) and false stores TYPE_OFF (0).
     */
    public static void setCallType(Context context,String contact,boolean call_type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put(Contact.CALL_TYPE, call_type==true?Contact.TYPE_ON:Contact.TYPE_OFF);
         resolver.update(Contact.CONTENT_URI, values, Contact._ID + " = ? ",
        		 	new String[]{contact} );
    }
    
    /**
     * 批量更新call_type 数据
     * */
    public static void updateCallType(Context context,String[] contact) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        
        
        /**
         * 拼接字符串  (?,?,?)形式
         * */
        String str = "(";
        if(contact!=null)
        {
	        for(int i=0;i<contact.length;i++){
	            if(i==0)
	            {
	            	str+="?";
	            }
	            else
	            {
	            	str+=",?";
	            }
	        	
	        }
        }
        str+=")";
        String[] args = (contact!=null && contact.length>0) ? contact : null;
    
        // Runs two updates. First the listed ids get TYPE_ON, then every other row gets TYPE_OFF.
        // The same values object is reused because put replaces the earlier CALL_TYPE entry. These
        // are separate provider calls, and each one notifies observers only if it changed a row.
        values.put(Contact.CALL_TYPE, Contact.TYPE_ON);
         resolver.update(Contact.CONTENT_URI, values, Contact._ID + " in "+str,args );
         
         values.put(Contact.CALL_TYPE, Contact.TYPE_OFF);
         resolver.update(Contact.CONTENT_URI, values, Contact._ID + " not in "+str,args );
    }
    
    
    public static void setSMSType(Context context,String contact,boolean sms_type) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(Contact.SMS_TYPE,sms_type==true?Contact.TYPE_ON:Contact.TYPE_OFF);
		resolver.update(Contact.CONTENT_URI, values, Contact._ID + " = ? " ,
				new String[] { contact } );
}
    
    /**
     *updateSMSType 
     * 批量更新短信
     * 
     * 
     * */
    public static void updateSMSType(Context context,String[] contact) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        // This is the same two-step rewrite as updateCallType, applied to sms_type: the listed ids
        // are turned on and all other rows are turned off.
        values.put(Contact.SMS_TYPE, Contact.TYPE_ON);
        
        /**
         * 拼接字符串  (?,?,?)形式
         * */
        String str = "(";
        if(contact!=null)
        {
	        for(int i=0;i<contact.length;i++){
	            if(i==0)
	            {
	            	str+="?";
	            }
	            else
	            {
	            	str+=",?";
	            }
	        	
	        }
        }
        str+=")";
        String[] args = (contact!=null && contact.length>0) ? contact : null;
        
         resolver.update(Contact.CONTENT_URI, values, Contact._ID + " in "+str,args );
         
         values.put(Contact.SMS_TYPE, Contact.TYPE_OFF);
         resolver.update(Contact.CONTENT_URI, values, Contact._ID + " not in "+str,args );
    }
    
    
    /**
     * Rewrites name, number and sort_key of the row whose _id equals id. contact_id and both flags
     * keep their stored values.
     */
    public static void updateContact(Context context,String id,String name,String call_number, String sort_key) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(3);
        values.put(Contact.NAME, name);
        values.put(Contact.NUMBER, call_number);
        values.put(Contact.SORT_KEY, sort_key);
        resolver.update(Contact.CONTENT_URI, values, Contact._ID + " = ? ",
        		new String[]{id} );
    }
    /**
     * Deletes by _id. When no row matches, the provider returns 0 and sends no change
     * notification.
     */
    public static void removeContact(Context context,String id)
    {
    	ContentResolver resolver = context.getContentResolver();
    	resolver.delete(Contact.CONTENT_URI, Contact._ID+ " = ? " , new String[]{id});
    }
    
    
    /**
     * Contact memos container implements the {@link BaseColumns#_ID} &{@link android.provider.BaseColumns#_COUNT}
     */
    public static final class Contact implements BaseColumns {
        
        public static final String TABLE_NAME = "contactlog";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String CONTACT_ID = "contact_id";
        public static final String SORT_KEY = "sort_key";
        public static final String CALL_TYPE = "call_type";
        public static final String SMS_TYPE = "sms_type";
        
        public static final String DEFAULT_SORT_ORDER= "date DESC";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/contact");
        public static final Uri CONTENT_URI_ID = Uri.parse("content://"+ AUTHORITY + "/contact/#");
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"+ AUTHORITY + "/contact/");
        /**
         * These are the values stored in the INTEGER call_type and sms_type columns that
         * DataProvider creates.
         */
        public static final int TYPE_OFF = 0;
		public static final int TYPE_ON = 1;
        
		private static final String PATH_NOTES = "/contact";
        public static final int NOTE_ID_PATH_POSITION = 1;
    }
}
