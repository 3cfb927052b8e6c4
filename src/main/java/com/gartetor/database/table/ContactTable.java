/*
 * Defines the contact table schema and static helpers that insert, edit, delete and flag rows
 * through DatabaseManger. Each helper gets the manager from a Context and builds ContentValues or
 * a WHERE clause. Any exception is printed and swallowed, so callers get no failure signal. New
 * rows start with both reminder flags off. The bulk update methods make the flagged set exactly
 * the given ids by switching those on and every other row off, while setSMSType changes one row.
 */
package com.gartetor.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import com.gartetor.database.DatabaseManger;

/**
 * 联系人表
 * */
public class ContactTable {
	
	
	
	public static final class ContactTab implements BaseColumns {

		/**
		 * Values stored in CALL_TYPE and SMS_TYPE: 0 for off, 1 for on.
		 */
		public static final int TYPE_OFF = 0;
		public static final int TYPE_ON = 1;
		/**
		 * 联系人表名称
		 */
		public static final String TABLE_NAME = "contactlog";
		/**
		 * 姓名
		 */
		public static final String NAME = "name";
		/**
		 * 联系电话
		 */
		public static final String NUMBER = "number";
		/**
		 * 联系人id
		 */
		public static final String CONTACT_ID = "contact_id";
		
		
		
		/**
		 * 联系人名字索引
		 */
		public static final String SORT_KEY = "sort_key";
		/**
		 * 来电提醒
		 */
		public static final String CALL_TYPE = "call_type";
		/**
		 * 短信提醒
		 */
		public static final String SMS_TYPE = "sms_type";
		/**
		 * 创建联系人表 语句
		 */
		public static final String CREATECONTACT = "CREATE TABLE " + TABLE_NAME
					+ " (" 
					+ _ID + " INTEGER PRIMARY KEY,"
					+ NAME + " TEXT,"
					+ NUMBER + " TEXT,"
					+ CONTACT_ID + " TEXT,"
					+ SORT_KEY + " TEXT,"
					+ CALL_TYPE + " INTEGER,"
					+ SMS_TYPE + " INTEGER)";
	}
	
	/**
	 * 插入一条联系人
	 * @param = contxt 上下文
	 * @param = name 名字
	 * @param = number 电话号码
	 * @param = contactId 联系人ID
	 * @param = sortkey 名字索引
	 * */
	public static void insetContact(Context context , String name , String number , String contactId , String sortkey){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues contactValues = new ContentValues(6);
		contactValues.put(ContactTab.NAME, name);
		contactValues.put(ContactTab.NUMBER, number);
		contactValues.put(ContactTab.CONTACT_ID, contactId);
		contactValues.put(ContactTab.SORT_KEY, sortkey);
		// Both reminder flags start at TYPE_OFF; the row id is left to SQLite's INTEGER PRIMARY
		// KEY.
		contactValues.put(ContactTab.CALL_TYPE, ContactTab.TYPE_OFF);
		contactValues.put(ContactTab.SMS_TYPE, ContactTab.TYPE_OFF);
		try {
			dbMgr.insetData(ContactTab.TABLE_NAME, contactValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 批量更新来电提醒选项
	 * @param = context 上下文
	 * @param = ids 被选择的指定的联系人data
	 * */
	public static void updateCallType(Context context , String[] ids){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues cv = new ContentValues(1);
		
		// Builds a SQL list literal from the ids with no quoting, e.g. {"3","7"} gives "(3,7)";
		// null or empty ids give "()".
		String newids = "(";
		if(ids != null){
			for (int i = 0; i < ids.length; i++) {
				if(i == 0){
					newids += ids[i]; 
				} else {
					newids += "," + ids[i];
				}
			}
		}
		newids += ")";
		
		cv.put(ContactTab.CALL_TYPE, ContactTab.TYPE_ON);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " in " + newids, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//批量更新
		cv.put(ContactTab.CALL_TYPE, ContactTab.TYPE_OFF);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " not in " + newids, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 单个设置 短信提醒选项
	 * @param = context 上下文
	 * @param = id 被勾选的Id
	 * @param = isFlag 是否被选中 true = 选中 false= 没选中
	 * 
	 * */
	public static void setSMSType(Context context , String id , boolean isFlag){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues cv = new ContentValues(1);
		
		// Unlike updateSMSType, this touches only the row whose _ID equals id, passed as a bound
		// argument, and leaves every other row's SMS flag as it was.
		cv.put(ContactTab.SMS_TYPE, isFlag ? ContactTab.TYPE_ON : ContactTab.TYPE_OFF);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " = ? " , new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 批量更新短信提醒选项
	 * @param = context 上下文
	 * @param = ids 被选择的指定的联系人data
	 * */
	public static void updateSMSType(Context context , String[] ids){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues cv = new ContentValues(1);
		
		// Same list building as updateCallType, e.g. {"5"} gives "(5)".
		String newids = "(";
		if(ids != null){
			for (int i = 0; i < ids.length; i++) {
				if(i == 0){
					newids += ids[i]; 
				} else {
					newids += "," + ids[i];
				}
			}
		}
		newids += ")";
		
		cv.put(ContactTab.SMS_TYPE, ContactTab.TYPE_ON);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " in " + newids, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//批量更新
		cv.put(ContactTab.SMS_TYPE, ContactTab.TYPE_OFF);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " not in " + newids, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新一条联系人信息
	 * @param = context 上下文
	 * @param = id 被选择的指定的联系人id
	 * @param = name 被选择的指定的联系人name
	 * @param = number 被选择的指定的联系人number
	 * @param = sortKey 被选择的指定的联系人索引
	 * 
	 * */
	public static void updateContact(Context context , String id , String name , String number , String sortKey){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues cv = new ContentValues(3);
		
		cv.put(ContactTab.NAME, name);
		cv.put(ContactTab.NUMBER, number);
		// Only name, number and sort key change; contact id and both reminder flags keep their
		// stored values.
		cv.put(ContactTab.SORT_KEY, sortKey);
		try {
			dbMgr.updateData(ContactTab.TABLE_NAME, cv, ContactTab._ID + " = ? " , new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除一条联系人信息
	 * @param = context 上下文
	 * @param = id 被选择的指定的联系人id
	 * 
	 * */
	public static void removeContact(Context context , String id){
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		try {
			// Deletes by _ID with a bound argument; an id matching no row deletes nothing.
			dbMgr.deleteData(ContactTab.TABLE_NAME, ContactTab._ID + " = ? ", new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
