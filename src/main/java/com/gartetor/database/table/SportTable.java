/*
 * Defines the sport log table, one row per day keyed by text year, month and day, with separate
 * walking and running columns plus a step goal, all stored as TEXT. insetSport is an upsert that
 * first looks up the day. When a row exists it updates only the walk or run group chosen by type,
 * via updateWalkSport or updateRunSport; when none exists it inserts all sixteen value columns at
 * once. The update helpers take positional String arrays whose first three entries are the date.
 * Exceptions are printed and swallowed, and progress is logged under the sql and database tags.
 */
package com.gartetor.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.gartetor.database.DatabaseManger;

public class SportTable {
	
	/**
	 * Column names and SQL for the sport log; walking and running each have steps, km, miles, kcal
	 * and hour/minute time columns, and _ID comes from BaseColumns.
	 */
	public static final class SportTab implements BaseColumns{
		/**
		 * Sport表名
		 */
		public static final String TABLE_NAME = "sportlog";
		/**
		 * 运动记录表：年
		 */
		public static final String SPORT_YEAR = "sport_year";
		/**
		 * 运动记录表：月
		 */
		public static final String SPORT_MONTH = "sport_month";
		/**
		 * 运动记录表：日
		 */
		public static final String SPORT_DAY = "sport_day";
		/**
		 * 运动记录表：走路步数
		 */
		public static final String WALK_STEPS = "walk_steps";
		/**
		 * 运动记录表：走路距离（公里）
		 */
		public static final String WALK_DIST_KM = "walk_dist_km";
		/**
		 * 运动记录表：走路距离（英里）
		 */
		public static final String WALK_DIST_MILE = "walk_dist_mile";
		/**
		 * 运动记录表：消耗的卡路里（千卡）
		 */
		public static final String WALK_KCAL = "walk_kcal";
		/**
		 * 运动记录表：走路时间（小时）
		 */
		public static final String WALK_TIME_HOUR = "walktime_hour";
		/**
		 * 运动记录表：走路时间（分钟）
		 */
		public static final String WALK_TIME_MIN = "walktime_min";
		
		/**
		 * 运动记录表：目标步数
		 */
		public static final String SPORT_GOAL = "sport_goal";
		
		/**
		 * 运动记录表：跑步步数
		 */
		public static final String RUN_STEPS = "run_steps";
		/**
		 * 运动记录表：跑步距离（公里）
		 */
		public static final String RUN_DIST_KM = "run_dist_km";
		/**
		 * 运动记录表：跑步距离（英里）
		 */
		public static final String RUN_DIST_MILE = "run_dist_mile";
		/**
		 * 运动记录表：跑步消耗的卡路里（千卡）
		 */
		public static final String RUN_KCAL = "run_kcal";
		/**
		 * 运动记录表：跑步时间（小时）
		 */
		public static final String RUN_TIME_HOUR = "runtime_hour";
		/**
		 * 运动记录表：跑步时间（分钟）
		 */
		public static final String RUN_TIME_MIN = "runtime_min";
		
		
		
		
		/**
		 * 运动记录表：建立表语句
		 */
		public static final String CREATESPORT = "CREATE TABLE " + TABLE_NAME
				+ " (" 
				+ _ID + " INTEGER PRIMARY KEY,"
				+ SPORT_YEAR + " TEXT,"
				+ SPORT_MONTH + " TEXT,"
				+ SPORT_DAY + " TEXT,"
				+ WALK_STEPS + " TEXT,"
				+ WALK_DIST_KM + " TEXT,"
				+ WALK_DIST_MILE + " TEXT,"
				+ WALK_KCAL + " TEXT,"
				+ WALK_TIME_HOUR + " TEXT,"
				+ WALK_TIME_MIN + " TEXT,"
				+ SPORT_GOAL + " TEXT,"
				+ RUN_STEPS + " TEXT,"
				+ RUN_DIST_KM + " TEXT,"
				+ RUN_DIST_MILE + " TEXT,"
				+ RUN_KCAL + " TEXT,"
				+ RUN_TIME_HOUR + " TEXT,"
				+ RUN_TIME_MIN + " TEXT)";
		
		/**
		 * 按时间查询运动记录表
		 * */
		public static final String QueryByDate = "select * from " + TABLE_NAME + " where " + SPORT_YEAR + " = ? and " 
				+ SPORT_MONTH + " = ? and " + SPORT_DAY + " = ? ";
		/**
		 * 按月份查询运动记录表
		 * */
		public static final String QueryByMonth = "select * from " + TABLE_NAME + " where " + SPORT_YEAR + " = ? and " 
				+ SPORT_MONTH + " = ? ";
		
	}
	
	/**
	 * Values of the type argument to insetSport; WALKTYPE selects the walk column update and
	 * RUNTYPE the run column update.
	 */
	public static final String WALKTYPE = "walktp";
	public static final String RUNTYPE = "runtb";
	
	
	
	
	/**
	 * 将数据插入运动记录表，如已存在该天的记录则更新
	 * @param = context 上下文
	 * @param = type: walktp = 则是插入走路数据, runtb = 则是插入跑步数据
	 * @param = sport_year 年份
	 * return : true：数据更新成功 false：数据更新失败
	 * */
	public static boolean insetSport(Context context , String type ,  String sport_year , String sport_month , String sport_day , String walk_steps ,
			String walk_dist_km ,  String walk_dist_mile , String walk_kcal , String walk_time_hour , String walk_time_min , String sport_goal ,
			String run_steps , String run_dist_km , String run_dist_mile , String run_kcal , String run_time_hour , String run_time_min){
		// Becomes true only when a chosen update changes a row or an insert returns a positive row
		// id.
		boolean isInsertSuccess = false;
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);
		Cursor sportCursor = null;
		// Logs the query text with the three date strings appended and no separator between them.
		Log.w("sql", SportTable.SportTab.QueryByDate + sport_year + sport_month + sport_day);
		try {
			sportCursor = dbMgr.querySqlCursor(SportTable.SportTab.QueryByDate, new String[]{sport_year , sport_month , sport_day});
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// moveToFirst succeeds only for a non-empty result, so this branch means a row for the
		// date exists; a null cursor from a failed query or an empty result falls to the insert
		// branch.
		if(sportCursor != null && sportCursor.moveToFirst()){
			int isHaveData = sportCursor.getCount();
			int number = 0;
			if(isHaveData > 0){				
				sportCursor.close();
				//更新
				if(type == WALKTYPE || type.equals(WALKTYPE)){
					// Walk array layout: indices 0-2 are the date, 3-8 are walk steps, km, miles,
					// kcal, hour and minute, and 9 is the goal; run values passed to insetSport
					// are ignored on this path.
					number = updateWalkSport(context,new String[]{sport_year , sport_month , sport_day , walk_steps , walk_dist_km , walk_dist_mile , walk_kcal , walk_time_hour , walk_time_min , sport_goal});
					if(number > 0){
						isInsertSuccess = true;
						Log.w("database", "更新一条记录");
					}
				}
				// Both checks are independent ifs; a type matching neither constant updates
				// nothing and returns false, even though the day exists.
				if(type == RUNTYPE || type.equals(RUNTYPE)){
					// The run array has nine entries: the date, then steps, km, miles, kcal, hour
					// and minute; the goal is not updated here.
					number = updateRunSport(context,new String[]{sport_year , sport_month , sport_day , run_steps , run_dist_km , run_dist_mile , run_kcal , run_time_hour , run_time_min});
					if(number > 0){
						isInsertSuccess = true;
						Log.w("database", "更新一条记录");
					}
				}
			} else {
				sportCursor.close();
				//插入数据
				ContentValues cv = new ContentValues(16);
				cv.put(SportTable.SportTab.SPORT_YEAR, sport_year);
				cv.put(SportTable.SportTab.SPORT_MONTH, sport_month);
				cv.put(SportTable.SportTab.SPORT_DAY, sport_day);
				cv.put(SportTable.SportTab.WALK_STEPS, walk_steps);
				cv.put(SportTable.SportTab.WALK_DIST_KM, walk_dist_km);
				cv.put(SportTable.SportTab.WALK_DIST_MILE, walk_dist_mile);
				cv.put(SportTable.SportTab.WALK_KCAL, walk_kcal);
				cv.put(SportTable.SportTab.WALK_TIME_HOUR, walk_time_hour);
				cv.put(SportTable.SportTab.WALK_TIME_MIN, walk_time_min);
				cv.put(SportTable.SportTab.SPORT_GOAL, sport_goal);
				cv.put(SportTable.SportTab.RUN_STEPS, run_steps);
				cv.put(SportTable.SportTab.RUN_DIST_KM, run_dist_km);
				cv.put(SportTable.SportTab.RUN_DIST_MILE, run_dist_mile);
				cv.put(SportTable.SportTab.RUN_KCAL, run_kcal);
				cv.put(SportTable.SportTab.RUN_TIME_HOUR, run_time_hour);
				cv.put(SportTable.SportTab.RUN_TIME_MIN, run_time_min);
				try {
					long rowId = dbMgr.insetData(SportTable.SportTab.TABLE_NAME, cv);
					if(rowId > 0){
						isInsertSuccess = true;
						Log.w("database", "添加一条记录");
					} else {
						Log.w("database", "失败 添加 " + rowId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} else {
			// Reached when the query threw or found no row; inserts both walk and run values
			// regardless of type, so the other group is stored as whatever the caller passed.
			Log.w("database", "添加  sportCursor is null" + sportCursor);
			if(sportCursor != null){
				sportCursor.close();
			}
			//插入数据
			ContentValues cv = new ContentValues(16);
			cv.put(SportTable.SportTab.SPORT_YEAR, sport_year);
			cv.put(SportTable.SportTab.SPORT_MONTH, sport_month);
			cv.put(SportTable.SportTab.SPORT_DAY, sport_day);
			cv.put(SportTable.SportTab.WALK_STEPS, walk_steps);
			cv.put(SportTable.SportTab.WALK_DIST_KM, walk_dist_km);
			cv.put(SportTable.SportTab.WALK_DIST_MILE, walk_dist_mile);
			cv.put(SportTable.SportTab.WALK_KCAL, walk_kcal);
			cv.put(SportTable.SportTab.WALK_TIME_HOUR, walk_time_hour);
			cv.put(SportTable.SportTab.WALK_TIME_MIN, walk_time_min);
			cv.put(SportTable.SportTab.SPORT_GOAL, sport_goal);
			cv.put(SportTable.SportTab.RUN_STEPS, run_steps);
			cv.put(SportTable.SportTab.RUN_DIST_KM, run_dist_km);
			cv.put(SportTable.SportTab.RUN_DIST_MILE, run_dist_mile);
			cv.put(SportTable.SportTab.RUN_KCAL, run_kcal);
			cv.put(SportTable.SportTab.RUN_TIME_HOUR, run_time_hour);
			cv.put(SportTable.SportTab.RUN_TIME_MIN, run_time_min);
			try {
				// The return of insetData is treated as a row id; anything not positive is logged
				// as a failed insert.
				long rowId = dbMgr.insetData(SportTable.SportTab.TABLE_NAME, cv);
				if(rowId > 0){
					isInsertSuccess = true;
					Log.w("database", "添加一条记录");
				} else {
					Log.w("database", "失败 添加 " + rowId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isInsertSuccess;
	}
	
	
	
	/**
	 * 更新走路数据
	 * 
	 * @params = context 上下文
	 * @params = sport_day 日期
	 * @params = walk_steps 走路步数
	 * @params = walk_dist_km 走路距离
	 * @params = walk_kcal 走路消耗的卡路里
	 * @params = walk_time_hour 走路时间小时
	 * @params = walk_time_min 走路时间分钟
	 * @return  : 0 更新失败  其他 更新成功
	 * */
	public static int updateWalkSport(Context context , String[] updatetype){
		// Needs at least ten entries in updatetype; column names are written as literals here and
		// must stay equal to the SportTab constants.
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);		
		ContentValues cv = new ContentValues(7);
		int runNumber = 0;
			
		cv.put("walk_steps", updatetype[3]);
		cv.put("walk_dist_km", updatetype[4]);
		cv.put("walk_dist_mile", updatetype[5]);
		cv.put("walk_kcal", updatetype[6]);
		cv.put("walktime_hour", updatetype[7]);
		cv.put("walktime_min", updatetype[8]);
		cv.put("sport_goal", updatetype[9]);
		try {
			// Matches rows by the date at indices 0-2 and returns the affected row count, or 0
			// when none match or an exception is caught.
			runNumber = dbMgr.updateData(SportTable.SportTab.TABLE_NAME, cv, SportTable.SportTab.SPORT_YEAR + " = ? and " + SportTable.SportTab.SPORT_MONTH + " = ? and " + SportTable.SportTab.SPORT_DAY +  " = ?" , new String[]{updatetype[0] , updatetype[1] , updatetype[2]});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runNumber;
		
	}
	
	
	
	/**
	 * 更新跑步数据
	 * 
	 * @params = context 上下文
	 * @params = sport_day 日期
	 * @params = run_steps 跑步步数
	 * @params = run_dist_km 跑步距离
	 * @params = run_kcal 跑步消耗的卡路里
	 * @params = run_time_hour 跑步时间小时
	 * @params = run_time_min 跑步时间分钟
	 * @return  : 0 更新失败  其他 更新成功
	 * */
	public static int updateRunSport(Context context , String[] updatetype){
		// Needs at least nine entries; indices 3 to 8 overwrite the six run columns, while walking
		// data and the goal keep their stored values.
		DatabaseManger dbMgr = DatabaseManger.getInstance(context);		
		ContentValues cv = new ContentValues(6);
		int runNumber = 0;
		cv.put("run_steps", updatetype[3]);
		cv.put("run_dist_km", updatetype[4]);
		cv.put("run_dist_mile", updatetype[5]);
		cv.put("run_kcal", updatetype[6]);
		cv.put("runtime_hour", updatetype[7]);
		cv.put("runtime_min", updatetype[8]);
		try {
			// Same date match as updateWalkSport; returns the count of changed rows, 0 on no match
			// or a caught exception.
			runNumber = dbMgr.updateData(SportTable.SportTab.TABLE_NAME, cv, SportTable.SportTab.SPORT_YEAR + " = ? and " + SportTable.SportTab.SPORT_MONTH + " = ? and " + SportTable.SportTab.SPORT_DAY +  " = ?" , new String[]{updatetype[0] , updatetype[1] , updatetype[2]});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runNumber;
	}
	
}
