/*
 * Keeps a list of timed plan entries (title, content, time in ms) in Config. Every save path
 * except the raw savePlan(list) sorts the entries by time and drops past ones. After each change,
 * changeEventAlarm points the single pending alarm at the entry now first. getFirstPlan and
 * setNextAlarm read the stored order as it is and rely on those earlier saves having sorted it.
 */
package com.gartetor.bluetooth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan {
	Context mContext;
	Config mConfig;

	public Plan(Context context) {
		mContext = context;
		mConfig = new Config(mContext);
	}

	/**
	 * Appends the new entry and then sorts and prunes. A plan whose time is already past is
	 * dropped again before it is saved.
	 */
	public void savePlan(String title, Calendar c, String content) {
		long time = c.getTimeInMillis();
		try {
			JSONArray arr = mConfig.getEventList(mContext);
			JSONObject json = new JSONObject();
			json.put("title", title);
			json.put("content", content);
			json.put("time", time);
			arr.put(json);
			ArrayList<JSONObject> list=sortPlan(arr);
			mConfig.saveEventList(mContext, new JSONArray(list));
			changeEventAlarm();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The object at index is edited in place inside arr before the resort, so its position can
	 * change. An index outside the array raises JSONException, which shows the error toast.
	 */
	public void updatePlan(int index, String title, Calendar c, String content) {
		long time = c.getTimeInMillis();
		try {
			JSONArray arr = mConfig.getEventList(mContext);
			JSONObject json = (JSONObject) arr.get(index);
			json.put("title", title);
			json.put("content", content);
			json.put("time", time);
			ArrayList<JSONObject> list=sortPlan(arr);
			mConfig.saveEventList(mContext, new JSONArray(list));
			changeEventAlarm();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * AlarmManager.set replaces any alarm with an equal PendingIntent, and the request code and
	 * action are fixed, so only one plan alarm is ever pending. An empty list cancels it.
	 */
	private void changeEventAlarm() {
		JSONArray arr = mConfig.getEventList(mContext);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(util.BROADCAST_PLAN_TIMER);
		// FLAG_ONE_SHOT lets the pending intent fire once; each call builds a fresh one.
		PendingIntent pAction = PendingIntent.getBroadcast(mContext, 0, i,	PendingIntent.FLAG_ONE_SHOT);
		if(arr.length()<=0) {
			am.cancel(pAction);
			return;
		}
		try {
			JSONObject json=arr.getJSONObject(0);
			long time=json.getLong("time");
			// RTC_WAKEUP takes wall-clock milliseconds, the same value savePlan stored from
			// Calendar.getTimeInMillis().
			am.set(AlarmManager.RTC_WAKEUP, time, pAction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static void sortEventList(ArrayList<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>(){
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				try {
					long lhstime=lhs.getLong("time");
					long rhstime=rhs.getLong("time");
					// Long.compare avoids the overflow that subtracting two times could cause. An
					// entry without "time" compares as equal.
					return Long.compare(lhstime, rhstime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return 0;
			}});
	}
	/**
	 * After the ascending sort every past entry sits at the front, so stopping at the first future
	 * entry removes all of them. For example, [now+5min, now-1h] sorts to [now-1h, now+5min] and
	 * leaves [now+5min]. The list is saved here only if something was removed.
	 */
	private ArrayList<JSONObject> sortPlan(JSONArray arr) throws JSONException {
		ArrayList<JSONObject> list=new ArrayList<JSONObject>();
		for(int i=0;i<arr.length();i++){
			list.add(arr.getJSONObject(i));
		}
		sortEventList(list);
		boolean changed=false;
		long now = System.currentTimeMillis();
		while(list.size()>0&&list.get(0).getLong("time") < now){
			list.remove(0);
			changed=true;
		}
		if(changed){
			mConfig.saveEventList(mContext,new JSONArray(list));
		}
		return list;
	}
	public ArrayList<JSONObject> loadPlan() {
		JSONArray arr = mConfig.getEventList(mContext);
		try {
			return sortPlan(arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<JSONObject>();
	}

	/**
	 * Returns the first stored entry without sorting or pruning, or null when the list is empty.
	 */
	public JSONObject getFirstPlan() {
		JSONArray arr = mConfig.getEventList(mContext);
		if(arr.length()>0)
			try {
				return arr.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}

	/**
	 * Drops the first stored entry and schedules the alarm for the new first entry. If any entry
	 * fails to parse, it returns with the list unchanged.
	 */
	public void setNextAlarm() {
		JSONArray arr = mConfig.getEventList(mContext);
		if(arr.length()<=0)
			return;
		ArrayList<JSONObject> list=new ArrayList<JSONObject>();
		for(int i=0;i<arr.length();i++){
			try {
				list.add(arr.getJSONObject(i));
			} catch (JSONException e) {
				return;
			}
		}
		list.remove(0);
		mConfig.saveEventList(mContext,new JSONArray(list));
		changeEventAlarm();
	}

	/**
	 * Saves the list as given, with no sorting or pruning, and sets the alarm for its first entry.
	 */
	public void savePlan(ArrayList<JSONObject> list) {
		mConfig.saveEventList(mContext, new JSONArray(list));
		changeEventAlarm();
	}
}
