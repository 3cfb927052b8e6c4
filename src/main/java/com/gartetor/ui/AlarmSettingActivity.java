/*
 * Edits one alarm, chosen by the AlarmClock value in the launching intent. onCreate loads that
 * slot from AlartClock or builds the same defaults AlarmClockActivity uses, then shows its time,
 * enabled toggle and a weekday list drawn from a bitmask. A picked time goes straight into
 * alarmData, while the toggle and weekday taps change the flag and flagweek fields; the select
 * button copies those two into alarmData, stores the slot through updateClock and closes, and the
 * back button closes without calling updateClock.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.AlartClock;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.data.AlarmData;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmSettingActivity extends TitleActivity implements View.OnClickListener {
    ToggleButton alarmFlag;
    TextView alarmTime;
    ListView listView;
    private Config mConfig;
    private String[] weektitle;
    WeekAdapter adapter;
    /**
     * Bit n stands for row n of week_title; the starting value is replaced by the loaded alarm's
     * weeks in onCreate.
     */
    private int flagweek = 0x1f;
    private boolean flag = false;
    private int AlarmIndex;
    AlarmClock type;
    AlartClock mClock;
    AlarmData alarmData;
    /**
     * onCreate maps A, B and C to slots 0, 1 and 2.
     */
    enum AlarmClock {
    	ALARM_CLOCK_A,ALARM_CLOCK_B,ALARM_CLOCK_C
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.act_select:
            alarmData.weeks = flagweek;
        	alarmData.flag = flag;
			mClock.updateClock(AlarmIndex, alarmData);
			finish();
			break;
		case R.id.switch_alarmFlag:
            // The ToggleButton flips its own checked state on click, so flag stays in step with it
            // because both start from alarmData.flag.
            flag =  ! flag;
			break;
		}
	}
	
	private class WeekAdapter extends ArrayAdapter<String> {
		private int resourceId;
		private	LayoutInflater	inflater;
		
		public WeekAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(resourceId, parent, false);
			}
			ImageView imageView = convertView.findViewById(R.id.check_status);
			TextView textView = convertView.findViewById(R.id.weektv);
			textView.setText(weektitle[position]);
			if(((flagweek >> position)&0x1) == 1) {
	    		imageView.setImageResource(R.drawable.ui2_check_on);
	    	} else {
	    		imageView.setImageResource(R.drawable.ui2_check_off);
	    	}
			return convertView;
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		setTitle(R.string.alarmclock_activity_subtitle,this);
        findViewById(R.id.act_select).setVisibility(View.VISIBLE);
		
        // The intent must carry this extra; without it type is null and the switch below throws
        // NullPointerException.
        type = (AlarmClock) getIntent().getSerializableExtra("alarmclock");
        
        alarmTime = this.findViewById(R.id.alarmTime_tv);
        alarmFlag = this.findViewById(R.id.switch_alarmFlag);
        mClock = new AlartClock(this);
        switch(type) {
        case ALARM_CLOCK_A:
        	AlarmIndex = 0;
        	alarmData = mClock.getAlarms(0);
        	
        	break;
        case ALARM_CLOCK_B:
        	AlarmIndex = 1;
        	alarmData = mClock.getAlarms(1);
        	
        	break;
        case ALARM_CLOCK_C:
        	AlarmIndex = 2;
        	alarmData = mClock.getAlarms(2);
        	break;
        default :
        	break;
        }
        // Defaults are 8:00 for A and 12:00 otherwise, disabled, weekday mask 62.
        if(alarmData == null) {
        	if(type == AlarmClock.ALARM_CLOCK_A) {
	        	alarmData = new AlarmData();
	        	alarmData.hour = 8;
	        	alarmData.min = 0;
	        	alarmData.flag = false;
	        	alarmData.weeks = 62;
        	} else {
        		alarmData = new AlarmData();
	        	alarmData.hour = 12;
	        	alarmData.min = 0;
	        	alarmData.flag = false;
	        	alarmData.weeks = 62;
        	}
        }
        flagweek = alarmData.weeks;
        alarmTime.setText(getString(R.string.time_format, alarmData.hour, alarmData.min));
        
        flag = alarmData.flag;
        alarmFlag.setChecked(alarmData.flag);
		fit_service_wapper = new FitService();
		fit_service_wapper.bindManagerService(this);
    	mConfig = new Config(this);
    	listView = this.findViewById(R.id.list_weeks);
    	weektitle = getResources().getStringArray(R.array.week_title);
        // One row per week_title entry, so only that many low bits of flagweek can be shown or
        // toggled.
        adapter = new WeekAdapter(this, R.layout.alarmweek_item, Arrays.asList(weektitle));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        alarmFlag.setOnClickListener(this);
    }
 
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
        		int position, long id) {
        	// toggle the bit of the tapped weekday
        	flagweek = (flagweek ^ (0x1<<position));
        	// Redraws the rows so getView reads the new mask, for example 62 ^ 1 = 63 after
        	// tapping row 0.
        	adapter.notifyDataSetChanged();   
        }  
    }; 
    
	/**
	 * The dialog opens at the current clock time rather than the alarm's, in 24-hour mode; the
	 * chosen time reaches AlartClock only if the select button is pressed afterwards.
	 */
	public void showTime (View v){
		  Calendar c = Calendar.getInstance();
		  new TimePickerDialog(AlarmSettingActivity.this, 
		    AlertDialog.THEME_HOLO_LIGHT, 
		    new TimePickerDialog.OnTimeSetListener() {
		     @Override
		     public void onTimeSet(TimePicker view, int hourOfDay,
		       int minute) {
		    	 alarmData.hour = hourOfDay ;
		    	 alarmData.min = minute;
		    	 alarmTime.setText(getString(R.string.time_format, alarmData.hour, alarmData.min));
		     }
		    }, 
		    c.get(Calendar.HOUR_OF_DAY), 
		    c.get(Calendar.MINUTE), 
		    true).show();
		}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate, so the service connection does not outlive the screen.
        fit_service_wapper.unbindManagerService();
    }
    private FitManagerService fit_service = null;
    private FitService fit_service_wapper;

    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
        }

        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }
    }
}
