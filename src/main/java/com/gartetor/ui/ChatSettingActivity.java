/*
 * Toggles the IM enable flag kept in Config and lets the user choose which listed apps pass the
 * app filter. onCreate binds to FitManagerService through a wrapper, seeds the switch and two
 * dependent views from the saved flag, and fills a list whose rows draw their check icons from a
 * shared filter array. A row click flips one entry, saves the whole array and asks the service to
 * reload it when the binding is live. The binding made in onCreate is released in onDestroy.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.AppInfo;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatSettingActivity extends TitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ToggleButton mSwitch;
	private Config mConfig;
    private View smsView;
    private View dependView;

    private ArrayList<AppInfo> listData = new ArrayList <AppInfo>();
	/**
	 * Created and bound in onCreate and unbound in onDestroy, so the binding lasts for the
	 * activity's lifetime.
	 */
	private FitService service_wapper;
	/**
	 * One entry per list row: 1 means checked and any other value unchecked. onItemClick and the
	 * adapter share it, so redrawn rows match earlier clicks.
	 */
	private int[] filter;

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
	  /**
	   * Set only by the binding callbacks. It is null before the connection arrives and after it
	   * drops, so callers must check it.
	   */
	  private FitManagerService fit_service = null;

	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.chat_setting);
	        setTitle(R.string.chat_setting_subtitle, this);
			service_wapper = new FitService();
	        service_wapper.bindManagerService(this);
	        mConfig = new Config(this);
			mSwitch = findViewById(R.id.im_switch);
	        smsView = findViewById(R.id.sms_view);
	        smsView.setOnClickListener(this);
	        dependView = findViewById(R.id.depend_view);
			
			// Flips the stored flag instead of reading the button's checked state. The button
			// toggles itself on click, so the two stay in step because its checked state is seeded
			// from the same flag below.
			mSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfig.setImEnable(!mConfig.getImEnable());
					setSwitch(mConfig.getImEnable());
				}
			});

			mSwitch.setChecked(mConfig.getImEnable());
	        // Applies the visibility once at start, since the click handler runs only on later
	        // taps.
	        setSwitch(mConfig.getImEnable());

	        // Indexed by the same position as the apps array below, so that array can hold at most
	        // ten names.
	        int[] imgIds = new int[]{R.drawable.qq,R.drawable.qq,R.drawable.qq,R.drawable.qq,
					R.drawable.qq,R.drawable.qq,R.drawable.qq,R.drawable.qq,
					R.drawable.qq,R.drawable.qq};
	        
	        ListView appListView = findViewById(R.id.app_list);
	        String[] apps = getResources().getStringArray(R.array.apps);
	        System.out.println("-----------apps name-------:"+Arrays.asList(apps));
			filter = mConfig.getAppFilter();
			// With nothing saved, a zeroed array of the list's length leaves every app unchecked.
			// A saved array is used as is, so its length must cover every row.
			if (filter == null) {
				 filter = new int[apps.length];
			}
	        for (int i = 0; i < apps.length; i++) {
	        	listData.add(new AppInfo(imgIds[i],apps[i]));
	        }
	        AppAdapter apps_adapter = new AppAdapter(ChatSettingActivity.this, R.layout.chat_itemu , listData);
	        appListView.setAdapter(apps_adapter);
	        appListView.setOnItemClickListener(this);
	    }

    
    /**
     * INVISIBLE hides the SMS entry and the dependent view but keeps their layout space, so the
     * screen does not shift when the flag changes.
     */
    private void setSwitch(boolean enable) {
    	if(enable) {
    		 dependView.setVisibility(View.VISIBLE);
    		 smsView.setVisibility(View.VISIBLE);
    	}else {
    		dependView.setVisibility(View.INVISIBLE);
    		smsView.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		service_wapper.unbindManagerService();
    }

	@Override
	public void onItemClick(AdapterView<?> p1, View item, int position, long p4) {
		ImageView check_view = item.findViewById(R.id.ucheck_status);
		// Example: filter[2] == 1 shows the off icon and stores 0, while 0 or any other value
		// shows the on icon and stores 1. The icon is set directly on the clicked row because the
		// adapter is not notified.
		int off_on = filter[position];
		if (off_on == 1) {
			check_view.setImageResource(R.drawable.ui2_check2_off);
			off_on = 0;
		} else {
			check_view.setImageResource(R.drawable.ui2_check2_on);
			off_on = 1;
		}
		filter[position] = off_on;
		// The whole array is saved on every click. The service is told to reload only when it is
		// bound; otherwise the new filter is just stored.
		mConfig.setAppFilterType(filter);
		if (fit_service != null) {
			fit_service.updateAppFilter();
		}
	}
	
	private class AppAdapter extends ArrayAdapter<AppInfo> {
		
		private LayoutInflater inflater;
		private int resourceId;

		public AppAdapter( Context context,int textViewResourceId,List<AppInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one, so every field, including the
            // check icon, is reset for the new position.
            if (null == convertView) {  
                convertView = inflater.inflate(resourceId, parent, false);  
            }
            
            ImageView app_img = convertView.findViewById(R.id.uapp_img);
            TextView app_name = convertView.findViewById(R.id.uapp_name);
            ImageView check_status = convertView.findViewById(R.id.ucheck_status);
            
            app_name.setText(listData.get(position).appName);
            app_img.setImageResource(listData.get(position).resId);
            // Reads the shared filter array, so rows scrolled back into view show the latest
            // clicks.
            int off_on = filter[position];
            if (off_on == 1) {
            	check_status.setImageResource(R.drawable.ui2_check2_on);
            } else {
            	check_status.setImageResource(R.drawable.ui2_check2_off);
            }
	        return convertView;
	    }
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			// Both act_back and act_select close the screen, and sms_view opens the SMS settings
			// screen.
			case R.id.act_back:
				finish();
				break;
			case R.id.act_select:
				finish();
				break;
			case R.id.sms_view:
				Intent sms_intent = new Intent(this ,SMSSettingActivity.class);
				startActivity(sms_intent);
                break;
			default:
				break;
		}
	}
	
}
