/*
 * Persists the app's watch, alert, sport, sleep and user-profile settings in two Android
 * SharedPreferences files and reads them back with per-key defaults. Every accessor reopens the
 * preferences by name through a Context, so the object caches no values of its own and any number
 * of instances see the same data. Setters write with commit(), which returns only after the write
 * is finished. Some values are encoded rather than stored directly: two flags as 0/1 ints, the
 * alarm as "hour:minute" text, filter arrays as underscore-joined numbers, and event and alert
 * lists as JSON array text. Zone and daylight values fall back to the device time zone until one
 * is saved.
 */
package com.gartetor.bluetooth;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The only instance state is the Context. Two instances created from Contexts of the same app read
 * and write the same stored values.
 */
public class Config {
	/**
	 * Preferences file that holds every setting except per-address device details. clearPreference
	 * wipes this file, so every getter backed by it returns to its default afterwards.
	 */
	private static final String TABLE_MANAGER = "WatchDeviceManager";
	/**
	 * Second preferences file whose keys are device addresses themselves rather than constants;
	 * only getDeviceDetail(String) and updateDeviceDetail use it, and clearPreference leaves it
	 * untouched.
	 */
	private static final String TABLE_DEVICE = "TrackerDevice";
  public static final String SHARE_URL= "http://www.watchapp.example";
  public static final String IMG_PATH="/sdcard/123456.png";
  /**
   * Used by nearly all accessors; clearPreference and the event and alert list methods use the
   * Context passed to them instead.
   */
  private Context mContext;

	/**
	 * Key strings are what is stored on the device, so renaming any of these constants' values
	 * makes existing saved settings unreachable and the getters fall back to their defaults.
	 */
	private static final String KEY_PHONE_ENABLE = "PhoneEnable";// 来电提醒开关
	private static final String KEY_SMS_ENABLE = "SmsEnable";// 短信提醒开关
	private static final String KEY_IM_ENABLE = "ImEnable";// 微信信提醒开关
	private static final String KEY_APP_FILTER = "AppFilter";// 应用提醒筛选
	private static final String KEY_SMS_FILTER = "SmsFilter";// 短信提醒筛选
	private static final String KEY_PHONE_FILTER = "PhoneFilter";// 来电提醒筛选
	private static final String KEY_FIRST_RUN = "FirstRun";// 第一次运行提醒
	private static final String KEY_SLEEP_CURRENT_SLEEP_LEVEL = "SleepCurrentSleepLevel";// 睡眠当前等级记录
	private static final String KEY_SLEEP_CURRENT_SLEEP_TIME = "SleepCurrentSleepTime";// 睡眠运动当前时间记录
	private static final String KEY_SPORT_CURRENT_STEPS = "SportCurrentSteps";// 计步当前步数记录
	private static final String KEY_SPORT_CURRENT_DIST_KM = "SportCurentDistKm";// 计步公里记录
	private static final String KEY_SPORT_CURRENT_DIST_MILE = "SportCurentDistMile";
	// 计步英里记录
	private static final String KEY_SPORT_CURRENT_KCAL = "SportCurrentKcal";// 计步卡路里记录
	private static final String KEY_SPORT_CURRENT_WALKTIME_HOUR = "SportCurrentRuntimeHour";
	// 计步步行时间小时记录
	private static final String KEY_SPORT_CURRENT_WALKTIME_MIN = "SportCurrentRuntimeMin";// 计步步行时间分钟记录
	private static final String KEY_SPORT_CURRENT_WALKTIME_SEC = "SportCurrentRuntimeSec";// 计步步行时间秒记录
	private static final String KEY_SPORT_CURRENT_GOAL = "SportCurrentGoal";// 目标记录
	private static final String KEY_PARAM_AGE = "ParamAge";// 年龄
	private static final String KEY_PARAM_SLEEP_ON = "ParamSleepOn";// 睡眠开关
	private static final String KEY_PARAM_GOAL_STEPS = "ParamGoalSteps";// 目标步数
	private static final String KEY_PARAM_RUN_STRIDE_CM = "ParamRunStrideCm";// 跑步垮距
	private static final String KEY_PARAM_RUN_STRIDE_INCH = "ParamRunStrideInch";// 跑步垮距
	private static final String KEY_PARAM_WALK_STRIDE_CM = "ParamWalkStrideCm";// 走路步垮距厘米
	private static final String KEY_PARAM_WALK_STRIDE_INCH = "ParamWalkStrideInch";// 走路步垮距英寸
	private static final String KEY_PARAM_WEIGHT_KG = "ParamWeightKg";// 步重公斤
	private static final String KEY_PARAM_WEIGHT_LB = "ParamWeightLb";// 步重英镑
	private static final String KEY_PARAM_SLEEP_START_MIN = "ParamSleepStartMin";// 开始同步用户信息时睡眠开始分钟
	private static final String KEY_PARAM_SLEEP_STOP_MIN = "ParamSleepStopMin";// 开始同步用户信息时睡眠结束分钟
	private static final String KEY_PARAM_SLEEP_START_HOUR = "ParamSleepStartHour";// 开始同步用户信息时睡眠开始小时
	private static final String KEY_PARAM_SLEEP_STOP_HOUR = "ParamSleepStopHour";// 开始同步用户信息时睡眠结束小时
	private static final String KEY_PARAM_SITTING_ON = "ParamSittingOn";// 开始同步用户信息时长时间未动提醒开关
	private static final String KEY_PARAM_SITTING_MIN = "ParamSittingMin";// 开始同步用户信息时长时间未动提醒时间
	/**
	 * The stored key text differs from the constant's name; setParamActivity and getParamActivity
	 * read and write under this text.
	 */
	private static final String KEY_PARAM_START_CONN = "MainActivity";// 一进应用自动连接标志
	/**
	 * 保存闹钟信息
	 */
	private final static String KEY_ALARM_TIME = "AlarmTime";
	private final static String KEY_ALARM_REPEAT = "AlarmReapeat";
	/**
	 * Key for the single device string returned by the no-argument getDeviceDetail; the
	 * per-address details live in TABLE_DEVICE instead.
	 */
	private static final String KEY_DEVICE_INFO = "LastAddress";
	/**
	 * Stored with putInt as 0 or 1, not as a boolean. SharedPreferences throws ClassCastException
	 * when a value is read with a different type than it was written, so the put and get calls for
	 * this key must keep using int.
	 */
	private static final String KEY_ALARM_WHEN_DISCONNETC = "AlarmWhenDisconnect";
	private static final String KEY_SHEN_WHEN_DISCONNETC = "ShenWhenDisconnect";
	private static final String KEY_IS_SPORT_HISTORY_DATA_REFRESHED_TODAY = "IsSportHistoryDataRefreshedToday";
	private static final String KEY_IS_SLEEP_HISTORY_DATA_REFRESHED_TODAY = "IsSleepHistoryDataRefreshedToday";
	private static final String KEY_SOS="SOS";
	private static final String KEY_DAY_LIGHT="DayLight";
	private static final String KEY_SET_ZONE="Zone";
	private static final String KEY_MAIL_ENABLE="MailEnable";
	private static final String KEY_EVENT_ENABLE="EventEnable";
	private static final String KEY_MAIL_FILTER="MailFilter";
	private static final String KEY_SET_LIGHT="settinglight";
	private static final String KEY_SET_GRAY="settinggray";
	private static final String KEY_SET_electricity="setelectricity";
	/**
	 * 保存设置参数
	 */
	private static final String KEY_MEASURE="Measure";
	private static final String KEY_EVENT_LIST="EventList";
	private static final String KEY_ALART_LIST="AlartList";
	private static final String KEY_GENDER="Gender";
	public static final String KEY_TEST="testmin";
	public static final String KEY_SENDTEST="sendtestmin";
	
	/**
	 * Read with a default of true, so a fresh install reports a new day until
	 * setAutoTimeIsNewDay(false) is called.
	 */
	private static final String KEY_AUTOTIME_IS_NEW_DAY = "AutoTimeIsNewDay";

	public Config(Context context) {
		this.mContext = context;
	}

	public void setPhoneEnable(boolean PhoneEnable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_PHONE_ENABLE, PhoneEnable).commit();
	}

	/**
	 * Defaults to true when never set; the SMS, IM, mail and event switches also default to on.
	 */
	public boolean getPhoneEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_PHONE_ENABLE, true);
	}

	public void setSmsEnable(boolean SmsEnable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_SMS_ENABLE, SmsEnable).commit();
	}

	public boolean getSmsEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_SMS_ENABLE, true);
	}

	// 运动数据是否已经同步过
	public boolean getIsSportHistoryDataRefreshedToday() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(
				KEY_IS_SPORT_HISTORY_DATA_REFRESHED_TODAY, false);
	}

	public void setIsSportHistoryDataRefreshedToday(boolean value) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(KEY_IS_SPORT_HISTORY_DATA_REFRESHED_TODAY, value)
				.commit();
	}

	// 睡眠数据是否已经同步过
	public boolean getIsSleepHistoryDataRefreshedToday() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(
				KEY_IS_SLEEP_HISTORY_DATA_REFRESHED_TODAY, false);
	}

	public void setIsSleepHistoryDataRefreshedToday(boolean value) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(KEY_IS_SLEEP_HISTORY_DATA_REFRESHED_TODAY, value)
				.commit();
	}

	public void setImEnable(boolean ImEnable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_IM_ENABLE, ImEnable).commit();
	}
	
	public boolean getEventEnable(){
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_EVENT_ENABLE, true);
	}
	
	public void setEventEnable(boolean enable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_EVENT_ENABLE, enable).commit();
	}

	public boolean getImEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_IM_ENABLE, true);
	}
	
	public boolean getMailEnable() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_MAIL_ENABLE, true);
	}
	
	public void setMailEnable(boolean MailEnable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_MAIL_ENABLE, MailEnable).commit();
	}

	/**
	 * Converts the boolean to 1 or 0 before storing, matching the int read in
	 * getAlarmWhenDisconnect.
	 */
	public void setAlarmWhenDisconnect(boolean enable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_ALARM_WHEN_DISCONNETC, enable ? 1 : 0)
				.commit();
	}

	/**
	 * Returns true only when the stored int is exactly 1; with nothing stored the default 0 makes
	 * it false.
	 */
	public boolean getAlarmWhenDisconnect() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getInt(KEY_ALARM_WHEN_DISCONNETC, 0) == 1 ? true
				: false;
	}
	public void setShenWhenDisconnect(boolean enable) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_SHEN_WHEN_DISCONNETC, enable ? 1 : 0)
				.commit();
	}

	/**
	 * Unlike the alarm flag, the default here is 1, so this returns true until
	 * setShenWhenDisconnect(false) stores 0.
	 */
	public boolean getShenWhenDisconnect() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getInt(KEY_SHEN_WHEN_DISCONNETC, 1) == 1 ? true
				: false;
	}

	/**
	 * No-argument form reads the single value kept in TABLE_MANAGER; returns an empty string when
	 * nothing is saved.
	 */
	public String getDeviceDetail() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_DEVICE_INFO, "");
	}

	public void setDeviceDetail(String address) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_DEVICE_INFO, address).commit();
	}

	/**
	 * Joins the numbers with a colon and no zero padding, for example hour 7 and minute 5 become
	 * "7:5", which getAlarmTime splits back apart.
	 */
	public void saveAlarmTime(int hour, int minute) {
		String alarmTime = new StringBuilder().append(hour).append(":")
				.append(minute).toString();
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_ALARM_TIME, alarmTime).commit();
	}

	/**
	 * Returns a two-element array of hour and minute. When nothing is saved the default "0:0"
	 * yields {0, 0}; null is returned only if the stored text is exactly empty.
	 */
	public int[] getAlarmTime() {
		int alarmTime[] = null;
		String result = mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_ALARM_TIME, "0:0");
		if ("".equals(result)) {
			return alarmTime;
		} else {
			alarmTime = new int[2];
			// For "7:5" the split gives ["7", "5"] and the result is {7, 5}. Text without a colon
			// leaves one part and time[1] throws ArrayIndexOutOfBoundsException, while non-numeric
			// parts make parseInt throw NumberFormatException.
			String[] time = result.split(":");
			alarmTime[0] = Integer.parseInt(time[0]);
			alarmTime[1] = Integer.parseInt(time[1]);
		}
		return alarmTime;
	}
	
	public void saveAlarmRepeat(boolean isRepeat) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_ALARM_REPEAT, isRepeat).commit();
	}

	public boolean getAlarmRepeat() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_ALARM_REPEAT, false);
	}


	public String getSOS() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_SOS, "");
	}

	public void saveSOS(String sos) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_SOS, sos).commit();
	}
	/**
	 * Uses -100 as the marker for "never saved" because getInt cannot report a missing key any
	 * other way.
	 */
	public int getDayLight() {
		int daylight=mContext.getSharedPreferences(TABLE_MANAGER,
		Context.MODE_PRIVATE).getInt(KEY_DAY_LIGHT, -100);
		// A value of -100 written by saveDayLight is indistinguishable from an unset value and
		// also triggers the time-zone fallback.
		if(daylight==-100){
			Calendar now = Calendar.getInstance();
			TimeZone timezone = now.getTimeZone();
			// Converts the current zone's DST savings from milliseconds to whole hours by integer
			// division: 3600000 ms gives 1, a zone without DST gives 0, and 1800000 ms truncates
			// to 0.
			daylight=timezone.getDSTSavings()/1000/60/60;
		}
		return daylight;
	}

	public void saveDayLight(int daylight) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_DAY_LIGHT, daylight).commit();
	}
	/**
	 * Same -100 sentinel scheme as getDayLight, with a computed fallback.
	 */
	public int getZone() {
		int zone=mContext.getSharedPreferences(TABLE_MANAGER,
		Context.MODE_PRIVATE).getInt(KEY_SET_ZONE, -100);
		if(zone==-100){
			Calendar now = Calendar.getInstance();
			TimeZone timezone = now.getTimeZone();
			// The raw offset in milliseconds is reduced to whole hours and then shifted by 11. For
			// example, UTC+8 gives 28800000/1000/60/60 = 8, and 8 + 11 = 19; UTC-5 gives -5 + 11 =
			// 6. A +5:30 zone truncates to 5 and yields 16.
			zone=timezone.getRawOffset()/1000/60/60+11;
		}
		return zone;
	}

	/**
	 * Stores the value as given, without adding 11, so a saved zone comes back from getZone
	 * exactly as passed in and should already use the shifted form that getZone computes.
	 */
	public void saveZone(int zone) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_SET_ZONE, zone).commit();
	}
	/**
	 * Integer filter type, 0 when unset; the same applies to the SMS filter below.
	 */
	public int getPhoneFilterType() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getInt(KEY_PHONE_FILTER, 0);
	}

	public void setPhoneFilterType(int type) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_PHONE_FILTER, type).commit();
	}

	public int getSMSFilterType() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getInt(KEY_SMS_FILTER, 0);
	}

	public void setSMSFilterType(int type) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putInt(KEY_SMS_FILTER, type).commit();
	}

	/**
	 * Parses the underscore-joined text written by setAppFilterType. For example, "3_7_12" becomes
	 * {3, 7, 12}. An empty string, meaning never set or set from a null or empty array, returns
	 * null instead of an empty array.
	 */
	public int[] getAppFilter() {
		String result = mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_APP_FILTER, "");
		if ("".equals(result)) {
			return null;
		} else {
			// The text is split twice with the same separator, so the array length always matches
			// the number of parts read in the loop.
			int[] type = new int[result.split("_").length];
			String[] tmp = result.split("_");
			for (int i = 0; i < tmp.length; i++) {
				type[i] = Integer.parseInt(tmp[i]);
			}
			return type;
		}
	}
	/**
	 * Builds "a_b_c" from the array, putting the separator only before the second and later
	 * elements, for example {3, 7, 12} becomes "3_7_12". A null or zero-length array stores an
	 * empty string, which getAppFilter turns back into null.
	 */
	public void setAppFilterType(int[] filter) {
		String final_result = "";
		if (filter != null) {
			for (int i = 0; i < filter.length; i++) {
				if (i == 0) {
					final_result = final_result + String.valueOf(filter[i]);
				} else {
					final_result = final_result + "_"
							+ String.valueOf(filter[i]);
				}

			}
		}
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_APP_FILTER, final_result).commit();
	}
	
	/**
	 * Same encoding and null-on-empty rule as getAppFilter, under the mail filter key.
	 */
	public int[] getMailFilter() {
		String result = mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_MAIL_FILTER, "");
		if ("".equals(result)) {
			return null;
		} else {
			int[] type = new int[result.split("_").length];
			String[] tmp = result.split("_");
			for (int i = 0; i < tmp.length; i++) {
				type[i] = Integer.parseInt(tmp[i]);
			}
			return type;
		}
	}
	/**
	 * Same joining as setAppFilterType. {5} becomes "5", with no separator for a single element.
	 */
	public void setMailFilterType(int[] filter) {
		String final_result = "";
		if (filter != null) {
			for (int i = 0; i < filter.length; i++) {
				if (i == 0) {
					final_result = final_result + String.valueOf(filter[i]);
				} else {
					final_result = final_result + "_"
							+ String.valueOf(filter[i]);
				}

			}
		}
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_MAIL_FILTER, final_result).commit();
	}

	/**
	 * True until setFirstRun has been called; clearPreference makes it true again because the flag
	 * lives in TABLE_MANAGER.
	 */
	public boolean isFirstRun() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_FIRST_RUN, true);
	}

	/**
	 * Only writes false. There is no setter back to true other than clearing the whole preferences
	 * file.
	 */
	public void setFirstRun() {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_FIRST_RUN, false).commit();
	}

	/**
	 * Reads from TABLE_DEVICE using the address itself as the key, and returns an empty string for
	 * an address never passed to updateDeviceDetail.
	 */
	public String getDeviceDetail(String address) {
		return mContext.getSharedPreferences(TABLE_DEVICE,
				Context.MODE_PRIVATE).getString(address, "");
	}

	/**
	 * Overwrites any earlier detail for the same address; each address keeps exactly one string.
	 */
	public void updateDeviceDetail(String address, String detail) {
		mContext.getSharedPreferences(TABLE_DEVICE, Context.MODE_PRIVATE)
				.edit().putString(address, detail).commit();

	}

	/**
	 * Device slots are stored in TABLE_MANAGER under the decimal text of the index, for example
	 * index 2 uses key "2", and an empty string is returned for a slot that was never saved.
	 */
	public String getDeviceAddress(int index) {
		String address = "";
		address = mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(String.valueOf(index), "");
		return address;
	}

	/**
	 * Writing the same index again replaces the previous address in that slot.
	 */
	public void saveDevices(int index, String address) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(String.valueOf(index), address).commit();
	}

	/**
	 * Clears every key in TABLE_MANAGER through the given Context, including device slots, flags
	 * and profile values. Device details in TABLE_DEVICE are kept.
	 */
	public void clearPreference(Context context) {
		context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().clear().commit();
	}
	
	public void setAutoTimeIsNewDay(boolean b) {
		mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTOTIME_IS_NEW_DAY, b).commit();
	}

	public boolean getAutoTimeIsNewDay() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getBoolean(KEY_AUTOTIME_IS_NEW_DAY, true);
	}

	/**
	 * Stores the array's JSON text; a null array throws NullPointerException at toString before
	 * anything is written.
	 */
	public void saveEventList(Context context, JSONArray json) {
		context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_EVENT_LIST, json.toString()).commit();
	}
	
	/**
	 * The Context argument is used instead of mContext. When nothing is saved, the empty default
	 * string makes the JSONArray constructor throw JSONException, which is caught so that an empty
	 * array is returned.
	 */
	public JSONArray getEventList(Context context) {
		JSONArray json = new JSONArray();
		String result = context.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_EVENT_LIST, "");
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable stored text also ends here, so callers always receive a non-null
				// array, possibly empty.
				json=new JSONArray();
			}
		return json;
	}
	/**
	 * Same storage scheme as saveEventList, under the alert list key.
	 */
	public void saveAlartList(Context context, JSONArray json) {
		context.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_ALART_LIST, json.toString()).commit();
	}
	
	/**
	 * Mirrors getEventList: missing or unparseable text yields an empty JSONArray, never null.
	 */
	public JSONArray getAlartList(Context context) {
		JSONArray json = new JSONArray();
		String result = context.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_ALART_LIST, "");
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				json=new JSONArray();
			}
		return json;
	}

	/**
	 * Returns the stored unit text, or "metric" when unset; the value is free text and is not
	 * checked here.
	 */
	public String getMeasureValue() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_MEASURE, "metric");
	}

	public void setMeasureValue(String measure) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_MEASURE, measure).commit();
	}

	
	/**
	 * Returns "male" when unset; as with the measure value, any string passed to setGenderValue is
	 * returned unchanged.
	 */
	public String getGenderValue() {
		return mContext.getSharedPreferences(TABLE_MANAGER,
				Context.MODE_PRIVATE).getString(KEY_GENDER, "male");
	}

	public void setGenderValue(String gender) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE)
				.edit().putString(KEY_GENDER, gender).commit();
	}
	
	/***
	 * 运动相关数据
	 */
	public void setCurrentSteps(long currentSteps) {
		// Stored as a long, and read back with a default of 0.
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putLong(KEY_SPORT_CURRENT_STEPS, currentSteps).commit();
	}

	public long getCurrentSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(KEY_SPORT_CURRENT_STEPS, 0);
	}

	public void setCurrentDistKm(double currentDistKm) {
		// Narrows the double to float before storing, so the getter returns float precision, for
		// example 1.23456789 comes back as about 1.2345679.
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putFloat(KEY_SPORT_CURRENT_DIST_KM, (float)currentDistKm).commit();
	}
	
	public float getCurrentDisKm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(KEY_SPORT_CURRENT_DIST_KM, 0);
	}

	public void setCurrentDistMile(double currentDistMile) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putFloat(KEY_SPORT_CURRENT_DIST_MILE, (float)currentDistMile).commit();
	}
	
	public float getCurrentDisMile() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(KEY_SPORT_CURRENT_DIST_MILE, 0);
	}

	/**
	 * Same double-to-float narrowing as the distance setters; read back with a default of 0.
	 */
	public void setCurrentKcal(double currentKcal) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putFloat(KEY_SPORT_CURRENT_KCAL, (float)currentKcal).commit();
	}

	public float getCurrentKcal() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getFloat(KEY_SPORT_CURRENT_KCAL, 0);
	}
	
	public void setRuntimeHour(int hour) {
	    	// Hours, minutes and seconds are three separate keys, and each defaults to 0
	    	// independently when unset.
	    	mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SPORT_CURRENT_WALKTIME_HOUR, hour).commit();
	}

	public int getRuntimeHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SPORT_CURRENT_WALKTIME_HOUR, 0);
	}

	public void setRuntimeMin(int min) {
	    	mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SPORT_CURRENT_WALKTIME_MIN, min).commit();
	}
	
	public int getRuntimeMin() {
	    	return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SPORT_CURRENT_WALKTIME_MIN, 0);
	}
	
	public void setWalktimeSec(int sec) {
	    	mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SPORT_CURRENT_WALKTIME_SEC, sec).commit();
	}

	public int getWalktimeSec() {
	    	return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SPORT_CURRENT_WALKTIME_SEC, 0);
	}

	/**
	 * Stored as a long under a key separate from the profile's goal steps.
	 */
	public void setGoal(long goal) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putLong(KEY_SPORT_CURRENT_GOAL, goal).commit();
	}

	public long getGoal() {
		// Defaults to 5 when unset, unlike the profile goal steps, which default to 0.
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(KEY_SPORT_CURRENT_GOAL, 5);
	}
	
	
	//睡眠相关
	
	public void setSleepLevel(int level) {
		// Plain int, 0 when unset, with no range checking.
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SLEEP_CURRENT_SLEEP_LEVEL, level).commit();
	}

	public int getSleepLevel() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SLEEP_CURRENT_SLEEP_LEVEL, 0);
	}

	/**
	 * Stores the caller's int unchanged, and 0 is returned when unset.
	 */
	public void setSleepTime(int time) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SLEEP_CURRENT_SLEEP_TIME, time).commit();
	}
	
	public int getSleepTime() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SLEEP_CURRENT_SLEEP_TIME, 0);
	}


	
	/**
	 * 用户信息相关数据
	 */
	
	public void setParamAge(int age) {
	    	// Profile values are all stored as ints exactly as passed and read back with default
	    	// 0, so an unset value cannot be told apart from a saved 0.
	    	mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_AGE, age).commit();
	}

	public int getParamAge() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_AGE, 0);
	}
	
	/**
	 * Centimetre and inch strides are separate keys, and neither setter updates the other.
	 */
	public void setParamWalkStrideCm(int walkStrideCm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_WALK_STRIDE_CM, walkStrideCm).commit();
	}

	public int getParamWalkStrideCm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_WALK_STRIDE_CM, 0);
	}
	
	public void setParamWalkStrideInch(int walkStrideInch) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_WALK_STRIDE_INCH, walkStrideInch).commit();
	}

	public int getParamWalkStrideInch() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt( KEY_PARAM_WALK_STRIDE_INCH, 0);
	}

	public void setParamRunStrideCm(int runStrideCm) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_RUN_STRIDE_CM, runStrideCm).commit();
	}

	public int getParamRunStrideCm() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_RUN_STRIDE_CM, 0);
	}
	
	public void setParamRunStrideInch(int runStrideInch) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_RUN_STRIDE_INCH, runStrideInch).commit();
	}

	public int getParamRunStrideInch() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_RUN_STRIDE_INCH, 0);
	}

	/**
	 * Kilograms and pounds are stored independently and are not converted into each other here.
	 */
	public void setParamWeightKg(int weightKg) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_WEIGHT_KG, weightKg).commit();
	}

	public int getParamWeightKg() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_WEIGHT_KG, 0);
	}
	
	public void setParamWeightLb(int weightLb) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_WEIGHT_LB, weightLb).commit();
	}

	public int getParamWeightLb() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_WEIGHT_LB, 0);
	}
	
	/**
	 * Profile goal kept as a long with default 0, independent of getGoal's key and its default of
	 * 5.
	 */
	public long getParamGoalSteps() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getLong(KEY_PARAM_GOAL_STEPS, 0);
	}
	
	public void setParamGoalSteps(long goalSteps) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putLong(KEY_PARAM_GOAL_STEPS, goalSteps).commit();
	}
	
	/**
	 * On/off is stored as an int rather than a boolean, and is returned as whatever int was saved.
	 */
	public int getParamSleepOn() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SLEEP_ON, 0);
	}
	
	public void setParamSleepOn(int on) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SLEEP_ON, on).commit();
	}
	
	/**
	 * Sleep start and stop are kept as four separate hour and minute ints, each 0 when unset.
	 */
	public int getParamSleepStartHour() {
		return mContext.getSharedPreferences( TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SLEEP_START_HOUR, 0);
	}
	
	public void setParamSleepStartHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SLEEP_START_HOUR, hour).commit();
	}
	public int getParamSleepStartMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SLEEP_START_MIN, 0);
	}
	
	public void setParamSleepStartMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SLEEP_START_MIN, min).commit();
	}
	public void setParamSleepStopHour(int hour) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SLEEP_STOP_HOUR, hour).commit();
	}

	public int getParamSleepStopHour() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SLEEP_STOP_HOUR, 0);
	}
	public void setParamSleepStopMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SLEEP_STOP_MIN, min).commit();
	}

	public int getParamSleepStopMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SLEEP_STOP_MIN, 0);
	}
	/**
	 * The sitting on/off flag is also an int, paired with the minute value saved by
	 * setParamSittingMin.
	 */
	public void setParamSittingOn(int Sittingon) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SITTING_ON, Sittingon).commit();
	}
	
	public int getParamSittingOn() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SITTING_ON, 0);
	}
	public void setParamSittingMin(int min) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_SITTING_MIN, min).commit();
	}
	
	public int getParamSittingMin() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_SITTING_MIN, 0);
	}
	/**
	 * Stored under the key text "MainActivity" (KEY_PARAM_START_CONN), and 0 is returned when
	 * unset.
	 */
	public void setParamActivity(int activity) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_PARAM_START_CONN, activity).commit();
	}
	public int getParamActivity() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_PARAM_START_CONN,0);
	}
	public void setTestString(String tst) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putString(KEY_TEST, tst).commit();
	}
	public String getTestString() {
		// The default is the four-character text "null", not a null reference, so callers
		// comparing against null never match.
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(KEY_TEST, "null");
	}
	public void setSendTestString(String tst) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putString(KEY_SENDTEST, tst).commit();
	}
	public String getSendTestString() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getString(KEY_SENDTEST, "null");
	}
	
	/**
	 * Defaults to 70 when unset, as does getgray; the stored int is returned unchanged.
	 */
	public int getLight() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SET_LIGHT,70);
	}
	public void saveLight(int light) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SET_LIGHT,light).commit();
	}
	public int getgray() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SET_GRAY,70);
	}
	public void savegray(int light) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SET_GRAY,light).commit();
	}
	/**
	 * Defaults to 5 when unset.
	 */
	public int getelectricity() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getInt(KEY_SET_electricity,5);
	}
	public void saveelectricity(int electricity) {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putInt(KEY_SET_electricity,electricity).commit();
	}
	/**
	 * Uses a literal key rather than a constant, so this method and checkPrivacypolicy must keep
	 * the identical text.
	 */
	public void agreePrivacypolicy() {
		mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).edit().putBoolean("KEY_PRIVACYPOLICY_CHECK", true).commit();
	}
	/**
	 * False until agreePrivacypolicy runs; because the flag lives in TABLE_MANAGER,
	 * clearPreference makes it false again.
	 */
	public boolean checkPrivacypolicy() {
		return mContext.getSharedPreferences(TABLE_MANAGER, Context.MODE_PRIVATE).getBoolean("KEY_PRIVACYPOLICY_CHECK",false);
	}

	
	
}
