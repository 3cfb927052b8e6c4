/*
 * Lists three alarms kept by AlartClock in slots 0, 1 and 2, each with its time, weekday text and
 * an on/off toggle. initData loads the slots, substitutes defaults for empty ones, fills the views
 * and hands all three back to saveClock; it runs in onCreate and again in every onResume, so edits
 * made in AlarmSettingActivity appear on return. Toggles flip a slot's flag and store it through
 * updateClock, row handlers open the settings screen for one slot, and the add button passes all
 * three to FitManagerService.setAlarm through a bound service.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.AlartClock;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.data.AlarmData;

public class AlarmClockActivity extends TitleActivity implements View.OnClickListener{
	private AlartClock mClock;
	private AlarmData alarmA;
	private AlarmData alarmB;
	private AlarmData alarmC;
	ToggleButton switchA;
	ToggleButton switchB;
	ToggleButton switchC;
	TextView alarmdateA;
	TextView alarmweekA;
	TextView alarmdateB;
	TextView alarmweekB;
	TextView alarmdateC;
	TextView alarmweekC;
    private Config mConfig;
    @Override
	public void onClick(View v) {
		// Back and select both only close the screen; each toggle case flips the in-memory flag
		// and writes that slot, using the same index as getAlarms in initData.
		switch(v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.act_select:
			finish();
			break;
		case R.id.alarm1_switch:
			alarmA.flag = !alarmA.flag;
			mClock.updateClock(0, alarmA);
			break;
		case R.id.alarm2_switch:
			alarmB.flag = ! alarmB.flag;
			mClock.updateClock(1, alarmB);
			
			break;
		case R.id.alarm3_switch:
			alarmC.flag = !alarmC.flag;
			mClock.updateClock(2, alarmC);
			break;
		case R.id.add_alart:
			updateClock();
			break;
            default:
            	break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		
			switchA = this.findViewById(R.id.alarm1_switch);
			switchB = this.findViewById(R.id.alarm2_switch);
			switchC = this.findViewById(R.id.alarm3_switch);
			switchA.setOnClickListener(this);
			switchB.setOnClickListener(this);
			switchC.setOnClickListener(this);
			
			alarmdateA = this.findViewById(R.id.alarm1_tv);
			alarmweekA = this.findViewById(R.id.alarm_week1_tv);
			alarmdateB = this.findViewById(R.id.alarm2_tv);
			alarmweekB = this.findViewById(R.id.alarm_week2_tv);
			alarmdateC = this.findViewById(R.id.alarm3_tv);
			alarmweekC = this.findViewById(R.id.alarm_week3_tv);
			
		setTitle(R.string.alarmclock_activity_title,this);
        mConfig = new Config(this);
		// The service arrives asynchronously, so fit_service stays null until serviceConnected
		// runs.
		fit_service_wapper = new FitService();
		fit_service_wapper.bindManagerService(this);
		// mClock and the views must exist before initData, which reads through both.
		mClock = new AlartClock(this);
		initData();
		Button addAlart = this.findViewById(R.id.add_alart);
		addAlart.setOnClickListener(this);
	}
	
    private FitManagerService fit_service = null;
    private FitService fit_service_wapper;
    
    private void initData() {
    	String[] stringArray = getResources().getStringArray(R.array.week_title);
    	AlarmData defautl = new AlarmData();
    	defautl.hour = 8;
    	defautl.min = 0;
    	defautl.flag = false;
    	// weeks is a weekday bitmask: 62 is binary 0111110, bits 1 to 5 set, and the settings
    	// screen ties bit n to row n of week_title.
    	defautl.weeks = 62;
    	
    	AlarmData noon = new AlarmData();
    	noon.hour = 12;
    	noon.min = 0;
    	noon.flag = false;
    	noon.weeks = 62;
    	alarmA = mClock.getAlarms(0);
      	if(alarmA == null) {
    		alarmA = defautl;
    	}
      	alarmdateA.setText(getString(R.string.time_format, alarmA.hour , alarmA.min));
      	alarmweekA.setText(mClock.toweek(alarmA.weeks,stringArray));
      	switchA.setChecked(alarmA.flag);
      	
    	alarmB = mClock.getAlarms(1);
      	if(alarmB == null) {
    		alarmB = noon;
    	}
      	alarmdateB.setText(getString(R.string.time_format, alarmB.hour , alarmB.min));
      	alarmweekB.setText(mClock.toweek(alarmB.weeks,stringArray));
      	switchB.setChecked(alarmB.flag);
      	
    	alarmC = mClock.getAlarms(2);
      	if(alarmC == null) {
    		// When slots 1 and 2 are both empty, alarmB and alarmC refer to the same noon object,
    		// so a flag change through one is seen through the other.
    		alarmC = noon;
    	}
      	alarmdateC.setText(getString(R.string.time_format, alarmC.hour , alarmC.min));
      	alarmweekC.setText(mClock.toweek(alarmC.weeks,stringArray));
      	switchC.setChecked(alarmC.flag);
      	
    	mClock.saveClock(alarmA, alarmB, alarmC);
    }
    
    @Override
	protected void onResume() {
    	// On first launch initData runs twice, once from onCreate and once here.
    	super.onResume();
    	initData();
    }

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	fit_service_wapper.unbindManagerService();
    }
    
    /*
     * Opens the settings screen for the chosen alarm.
     * */
    public void alarmA(View view) {
    	Intent intent = new Intent();
    	intent.setClass(this, AlarmSettingActivity.class);
    	// The enum constant travels as a Serializable extra that AlarmSettingActivity reads back
    	// under the same key.
    	intent.putExtra("alarmclock", AlarmSettingActivity.AlarmClock.ALARM_CLOCK_A);
    	startActivity(intent);
    }
    public void alarmB(View view) {
    	Intent intent = new Intent();
    	intent.setClass(this, AlarmSettingActivity.class);
    	intent.putExtra("alarmclock", AlarmSettingActivity.AlarmClock.ALARM_CLOCK_B);
    	startActivity(intent);
    }
    public void alarmC(View view) {
    	Intent intent = new Intent();
    	intent.setClass(this, AlarmSettingActivity.class);
    	intent.putExtra("alarmclock", AlarmSettingActivity.AlarmClock.ALARM_CLOCK_C);
    	startActivity(intent);
    }

	public void updateClock() {
		// With no connected service nothing is sent and no message appears; the toast shows only
		// when setAlarm itself returns false.
		if(fit_service != null && !fit_service.setAlarm(alarmA, alarmB, alarmC)) {
			Toast.makeText(AlarmClockActivity.this, R.string.watch_connected_lost, Toast.LENGTH_LONG).show();
		}
	}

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
