/*
 * Defines the sleep log table, one row per calendar day keyed by text year, month and day columns,
 * with every value stored as TEXT. insetSleep performs an upsert: it queries for a row with the
 * same date, then either hands the values to updateSleep or inserts a new row through
 * DatabaseManger. updateSleep takes a positional String array whose first three entries select the
 * day and whose other nine entries replace the stored values. Exceptions are printed and
 * swallowed, so failure shows only as a false or zero result.
 */
package com.gartetor.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.gartetor.database.DatabaseManger;

/**
 * 睡眠记录表
 * */
public class SleepTable {
	
	
	/**
	 * Column names and SQL for the sleep log; _ID comes from BaseColumns. Because the date parts
	 * are TEXT and bound as strings, lookups compare text, so "3" and "03" count as different
	 * days.
	 */
	public static final class SleepTab implements BaseColumns {
		
		/**
		 * 睡眠记录表名称
		 */
		public static final String TABLE_NAME = "sleeplog";
		
		/**
		 * 睡眠记录表：年
		 */
		public static final String SLEEP_YEAR = "sleep_year";
		/**
		 * 睡眠记录表：月
		 */
		public static final String SLEEP_MONTH = "sleep_month";
		/**
		 * 睡眠记录表：日
		 */
		public static final String SLEEP_DAY = "sleep_day";
		/**
		 * 睡眠记录表：睡眠质量百分比
		 */
		public static final String SLEEP_PERC = "sleep_perc";
		/**
		 * 睡眠记录表：入睡时间（小时）
		 */
		public static final String SLEEP_START_HOUR = "sleep_start_hour";
		/**
		 * 睡眠记录表：入睡时间（分钟）
		 */
		public static final String SLEEP_START_MIN = "sleep_start_min";
		/**
		 * 睡眠记录表：清醒时间（小时）
		 */
		public static final String SLEEP_STOP_HOUR = "sleep_stop_hour";
		/**
		 * 睡眠记录表：清醒时间（分钟）
		 */
		public static final String SLEEP_STOP_MIN = "sleep_stop_min";
		/**
		 * 睡眠记录表：深度睡眠时间（小时）
		 */
		public static final String SLEEP_DEEP_HOUR = "sleep_deep_hour";
		/**
		 * 睡眠记录表：深度睡眠时间（分钟）
		 */
		public static final String SLEEP_DEEP_MIN = "sleep_deep_min";
		/**
		 * 睡眠记录表：浅睡眠时间（小时）
		 */
		public static final String SLEEP_LIGHT_HOUR = "sleep_light_hour";
		/**
		 * 睡眠记录表：浅睡眠时间（分钟）
		 */
		public static final String SLEEP_LIGHT_MIN = "sleep_light_min";		
		
		
		
		/**
		 * 默认排列顺序
		 */
		public static final String DEFAULT_SORT_ORDER = "date DESC";
		/**
		 * 建立睡眠记录表语句
		 */
		public static final String CREATESLEEP = "CREATE TABLE " + TABLE_NAME
					+ " (" 
					+ _ID + " INTEGER PRIMARY KEY,"
					+ SLEEP_YEAR + " TEXT,"
					+ SLEEP_MONTH + " TEXT,"
					+ SLEEP_DAY + " TEXT,"
					+ SLEEP_PERC + " TEXT,"
					+ SLEEP_START_HOUR + " TEXT,"
					+ SLEEP_START_MIN + " TEXT,"
					+ SLEEP_STOP_HOUR + " TEXT,"
					+ SLEEP_STOP_MIN + " TEXT,"
					+ SLEEP_DEEP_HOUR + " TEXT,"
					+ SLEEP_DEEP_MIN + " TEXT,"
					+ SLEEP_LIGHT_HOUR + " TEXT,"
					+ SLEEP_LIGHT_MIN + " TEXT)";
		/**
		 * 按时间查询睡眠记录表
		 * */
		public static final String QuerySleepByDate = "select * from " + TABLE_NAME + " where " + SLEEP_YEAR + " = ? and " 
				+ SLEEP_MONTH + " = ? and " + SLEEP_DAY + " = ? ";
		/**
		 * 按月份查询睡眠记录表
		 * */
		public static final String QuerySleepByMonth = "select * from " + TABLE_NAME + " where " + SLEEP_YEAR + " = ? and " 
				+ SLEEP_MONTH + " = ? ";
	}
	/**
	 * 将数据插入睡眠记录表，如已存在该天的记录则更新
	 * @param = context 上下文
	 * @param = year 年
	 * @param = month 月
	 * @param = day 日
	 * @param = perc 睡眠质量百分比
	 * @param = sleep_start_hour 入睡时间（小时）
	 * @param = sleep_start_min 入睡时间（分钟）
	 * @param = sleep_stop_hour 清醒时间（小时）
	 * @param = sleep_stop_min 清醒时间（分钟）
	 * @param = deep_sleep_hour 深睡时间（小时）
	 * @param = deep_sleep_min 深睡时间（分钟）
	 * @param = light_sleep_hour 浅睡时间（小时）
	 * @param = light_sleep_min 浅睡时间（分钟）
	 * @return true = 插入/更新成功 false = 插入/更新失败 
	 * 
	 * */
	public static boolean insetSleep(Context context , String year , String month , String day , String perc ,
			String start_hour, String start_min, String stop_hour, String stop_min, String deep_hour, String deep_min, String light_hour, String light_min){
		// Stays false unless an update changes at least one row or an insert returns a positive
		// row id.
		boolean isInsertSuccess = false;
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		Cursor cursor = null;
		try {
			// Looks up an existing row for the same year, month and day; if the query throws,
			// cursor stays null and control falls through to the insert branch.
			cursor = dbMgr.querySqlCursor(SleepTab.QuerySleepByDate, new String[]{year , month , day});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// moveToFirst is true only when the result has at least one row, so this branch updates an
		// existing day; an empty result or null cursor goes to the insert branch below.
		if(cursor != null && cursor.moveToFirst()){
			int isHaveData = cursor.getCount();
			if(isHaveData > 0){
				// The cursor is closed before calling updateSleep, which issues its own write
				// through the manager.
				cursor.close();
				// The array order must match updateSleep's indices: year, month and day first,
				// then perc, then the start, stop, deep and light hour/minute pairs; e.g. index 3
				// is perc and index 11 is light_min.
				int number = updateSleep(context,new String[]{year , month , day, perc , start_hour, start_min, stop_hour, stop_min, deep_hour, deep_min, light_hour, light_min});
				if(number > 0){
					isInsertSuccess = true;
				}
			} else {
				cursor.close();
				//插入数据
				ContentValues cv = new ContentValues(12);
				cv.put(SleepTab.SLEEP_YEAR, year);
				cv.put(SleepTab.SLEEP_MONTH, month);
				cv.put(SleepTab.SLEEP_DAY, day);
				cv.put(SleepTab.SLEEP_PERC, perc);
				cv.put(SleepTab.SLEEP_START_HOUR, start_hour);
				cv.put(SleepTab.SLEEP_START_MIN, start_min);
				cv.put(SleepTab.SLEEP_STOP_HOUR, stop_hour);
				cv.put(SleepTab.SLEEP_STOP_MIN, stop_min);
				cv.put(SleepTab.SLEEP_DEEP_HOUR, deep_hour);
				cv.put(SleepTab.SLEEP_DEEP_MIN, deep_min);
				cv.put(SleepTab.SLEEP_LIGHT_HOUR, light_hour);
				cv.put(SleepTab.SLEEP_LIGHT_MIN, light_min);
				try {
					if(dbMgr.insetData(SleepTab.TABLE_NAME, cv) > 0){
						isInsertSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} else {
			// Reached when the query threw or returned no rows; closes the cursor if one exists,
			// then inserts a full row.
			if(cursor != null){
				cursor.close();
			}
			//插入数据
			ContentValues cv = new ContentValues(12);
			cv.put(SleepTab.SLEEP_YEAR, year);
			cv.put(SleepTab.SLEEP_MONTH, month);
			cv.put(SleepTab.SLEEP_DAY, day);
			cv.put(SleepTab.SLEEP_PERC, perc);
			cv.put(SleepTab.SLEEP_START_HOUR, start_hour);
			cv.put(SleepTab.SLEEP_START_MIN, start_min);
			cv.put(SleepTab.SLEEP_STOP_HOUR, stop_hour);
			cv.put(SleepTab.SLEEP_STOP_MIN, stop_min);
			cv.put(SleepTab.SLEEP_DEEP_HOUR, deep_hour);
			cv.put(SleepTab.SLEEP_DEEP_MIN, deep_min);
			cv.put(SleepTab.SLEEP_LIGHT_HOUR, light_hour);
			cv.put(SleepTab.SLEEP_LIGHT_MIN, light_min);
			try {
				// A positive row id from insetData counts as success; any other value or an
				// exception leaves the result false.
				if(dbMgr.insetData(SleepTab.TABLE_NAME, cv) > 0){
					isInsertSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isInsertSuccess;
	}
	
	/**
	 * 
	 * 更新睡眠记录表
	 * @param = context 上下文
	 * @param = perc 睡眠质量百分比
	 * @param = sleep_start_hour 入睡时间（小时）
	 * @param = sleep_start_min 入睡时间（分钟）
	 * @param = sleep_stop_hour 清醒时间（小时）
	 * @param = sleep_stop_min 清醒时间（分钟）
	 * @param = deep_sleep_hour 深睡时间（小时）
	 * @param = deep_sleep_min 深睡时间（分钟）
	 * @param = light_sleep_hour 浅睡时间（小时）
	 * @param = light_sleep_min 浅睡时间（分钟）
	 * @param = year 年
	 * @param = month 月
	 * @param = day 日
	 * @return 0 = 失败 其他：数据库运行成功个数 
	 * 
	 * */
	public static int updateSleep(Context context , String[] updatetype){
		// Reads fixed indices from updatetype, so the array needs at least 12 entries; a shorter
		// one throws ArrayIndexOutOfBoundsException before the try block.
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		ContentValues cv = new ContentValues(9);
		int runNumber = 0;
		
		// Indices 3 to 11 become the nine value columns; the date columns are not rewritten.
		cv.put(SleepTab.SLEEP_PERC, updatetype[3]);
		cv.put(SleepTab.SLEEP_START_HOUR, updatetype[4]);
		cv.put(SleepTab.SLEEP_START_MIN, updatetype[5]);
		cv.put(SleepTab.SLEEP_STOP_HOUR, updatetype[6]);
		cv.put(SleepTab.SLEEP_STOP_MIN, updatetype[7]);
		cv.put(SleepTab.SLEEP_DEEP_HOUR, updatetype[8]);
		cv.put(SleepTab.SLEEP_DEEP_MIN, updatetype[9]);
		cv.put(SleepTab.SLEEP_LIGHT_HOUR, updatetype[10]);
		cv.put(SleepTab.SLEEP_LIGHT_MIN, updatetype[11]);
		try {
			// Selects by the three date parts at indices 0 to 2; runNumber is the affected row
			// count, 0 when nothing matched or the update threw.
			runNumber = dbMgr.updateData(SleepTab.TABLE_NAME, cv, SleepTab.SLEEP_YEAR + " = ? and " + SleepTab.SLEEP_MONTH + " = ? and " + SleepTab.SLEEP_DAY + " = ?" , 
					new String[]{updatetype[0] , updatetype[1] , updatetype[2]});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return runNumber;
	}
}
