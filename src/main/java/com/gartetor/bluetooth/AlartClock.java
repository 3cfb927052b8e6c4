/*
 * Reads and writes alarm settings kept by Config as a JSON array. Each alarm is an object with
 * hour, minute, weekday bitmask and on/off flag. It also formats a weekday bitmask as text.
 */
package com.gartetor.bluetooth;

import android.content.Context;
import android.widget.Toast;

import com.gartetor.R;
import com.gartetor.data.AlarmData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlartClock {
    Context mContext;
    Config mConfig;
    public AlartClock(Context context)
    {
        mContext = context;
        mConfig = new Config(mContext);
    }
    /**
     * Bit i of week selects arrWeeks[i], so arrWeeks needs seven entries. Set days are joined with
     * "、". For example, week 5 (bits 0 and 2) gives arrWeeks[0]、arrWeeks[2]. A mask of 0 returns
     * null.
     */
    public String toweek(int week, String[] arrWeeks)
    {
        // 62 is bits 1 to 5 set and 127 is all seven bits; each has its own summary string instead
        // of a list of days.
        if (week == 62)
        {
            return mContext.getResources().getString(R.string.montofri);
        }
        else if (week == 127)
        {
            return mContext.getResources().getString(R.string.everyday);
        }
        else
        {
            String altertoweekString = null;
            for (int i = 0; i < 7; i++)
            {
                if ((week >> i & 1) == 1)
                {
                    if (altertoweekString != null)
                    {
                    	altertoweekString = String.format("%s、%s", altertoweekString, arrWeeks[i]);
                    } else {
                        altertoweekString = arrWeeks[i];
                    }
                }
            }
            return altertoweekString;
        }
    }
    /**
     * Returns null when the index is outside the stored array or when any of the four keys is
     * missing or has the wrong type.
     */
    public AlarmData getAlarms(int index)
    {
    	AlarmData data = new AlarmData();
        JSONArray arr = mConfig.getAlartList(mContext);
        try {
			JSONObject json = (JSONObject) arr.get(index);
			data.hour = json.getInt("alarm_hour");
			data.min = json.getInt("alarm_min");
			data.weeks = json.getInt("alarm_weeks");
			data.flag = json.getBoolean("alarm_flag");
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * Replaces the entry at index with a new object built from data and saves the whole array.
     * org.json's put pads with nulls when index is past the end. On a JSON error nothing is saved
     * and a toast is shown.
     */
    public void updateClock(int index, AlarmData data)
    {
        JSONArray arr = mConfig.getAlartList(mContext);
        try {
			JSONObject json = new JSONObject();
			json.put("alarm_hour", data.hour);
			json.put("alarm_min", data.min);
			json.put("alarm_flag", data.flag);
			json.put("alarm_weeks", data.weeks);
			arr.put(index, json);
			mConfig.saveAlartList(mContext, arr);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Overwrites the stored list with exactly three alarms, in the order a0, a1, a2. Any entries
     * stored beyond that are dropped.
     */
    public void saveClock(AlarmData a0, AlarmData a1, AlarmData a2)
    {
    	JSONArray arr = new JSONArray();
    	try{
        JSONObject json = new JSONObject();
			json.put("alarm_hour", a0.hour);
			json.put("alarm_min", a0.min);
			json.put("alarm_flag", a0.flag);
			json.put("alarm_weeks", a0.weeks);
			
			JSONObject json_2 = new JSONObject();
			json_2.put("alarm_hour", a1.hour);
			json_2.put("alarm_min", a1.min);
			json_2.put("alarm_flag", a1.flag);
			json_2.put("alarm_weeks", a1.weeks);
			
			JSONObject json_3 = new JSONObject();
			json_3.put("alarm_hour", a2.hour);
			json_3.put("alarm_min", a2.min);
			json_3.put("alarm_flag", a2.flag);
			json_3.put("alarm_weeks", a2.weeks);
			
        	arr.put(json);
        	arr.put(json_2);
        	arr.put(json_3);
        	mConfig.saveAlartList(mContext, arr);
    	}catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Excep", Toast.LENGTH_SHORT).show();
		}
    }
}
