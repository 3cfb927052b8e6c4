/*
 * Toggles the mail enable flag kept in Config and lets the user choose which listed mail apps pass
 * the mail filter. onCreate binds to FitManagerService through a wrapper, seeds the switch and a
 * dependent view from the saved flag, and fills a list whose rows draw their check icons from a
 * shared filter array. A row click flips one entry, saves the whole array and asks the service to
 * reload the mail filter when it is bound. The binding is released in onDestroy.
 */
package com.gartetor.ui;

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
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.AppInfo;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;

import java.util.ArrayList;
import java.util.List;

public class MailSettingActivity extends TitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ToggleButton mSwitch;
	private Config mConfig;
    private View dependView;
    private ArrayList<AppInfo> listData = new ArrayList<AppInfo>();
	private FitService service_wapper;
	/**
	 * Per-row state, where 1 means checked and any other value unchecked. onItemClick and the
	 * adapter share it.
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
   * Set only by the binding callbacks. It is null until connected and after disconnection, hence
   * the check before use.
   */
  private FitManagerService fit_service = null;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting);
        setTitle(R.string.mail_setting_subtitle, this);
		service_wapper = new FitService();
        service_wapper.bindManagerService(this);
        mConfig = new Config(this);
		
        mSwitch = findViewById(R.id.mail_switch);
        dependView = findViewById(R.id.depend_view);
		
		// Flips the stored flag rather than reading the button. The button's own toggle stays in
		// step because its checked state is seeded from the same flag.
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfig.setMailEnable(!mConfig.getMailEnable());
				setSwitch(mConfig.getMailEnable());
			}
		});
		

		mSwitch.setChecked(mConfig.getMailEnable());
        setSwitch(mConfig.getMailEnable());
        
        // Row icons in list order. They are indexed together with the mails array, so that array
        // can hold at most two names.
        int[] imgIds = new int[]{
			   R.drawable.email,R.drawable.gmail};
        
        ListView mailListView = findViewById(R.id.mail_list);
        String[] mails = getResources().getStringArray(R.array.mails);
		filter = mConfig.getMailFilter();
		// A zeroed array means no mail app is checked until the user picks one. A saved array must
		// be at least as long as the list.
		if (filter == null) {
			 filter = new int[mails.length];
		}
        for (int i = 0; i < mails.length; i++) {
        	listData.add(new AppInfo(imgIds[i],mails[i]));
        }
        AppAdapter mail_adapter = new AppAdapter(MailSettingActivity.this, R.layout.chat_item , listData);
        mailListView.setAdapter(mail_adapter);
        mailListView.setOnItemClickListener(this);
    }
    
    /**
     * Only the dependent view is hidden. INVISIBLE keeps its space, so the layout does not move.
     */
    private void setSwitch(boolean enable) {
    	 if(enable) {
    		 dependView.setVisibility(View.VISIBLE);
    	 }else {
    		dependView.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		service_wapper.unbindManagerService();
    }

	@Override
	public void onItemClick(AdapterView<?> p1, View item, int position, long p4) {
		ImageView check_view = item.findViewById(R.id.check_status);
		// Example: an entry of 1 shows the off icon and becomes 0, while any other value shows the
		// on icon and becomes 1.
		int off_on = filter[position];
		if (off_on == 1) {
			check_view.setImageResource(R.drawable.ui2_check_off);
			off_on = 0;
		} else {
			check_view.setImageResource(R.drawable.ui2_check_on);
			off_on = 1;
		}
		filter[position] = off_on;
		// Saved on every click. Without a bound service the change is only stored.
		mConfig.setMailFilterType(filter);
		if (fit_service != null) {
			fit_service.updateMailFilter();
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
            // Recycled rows arrive with old content, so the name, icon and check state are all
            // reset.
            if (null == convertView) {  
                convertView = inflater.inflate(resourceId, parent, false);  
            }
            ImageView app_img = convertView.findViewById(R.id.app_img);
            TextView app_name = convertView.findViewById(R.id.app_name);
            ImageView check_status = convertView.findViewById(R.id.check_status);
            
            app_name.setText(listData.get(position).appName);
            app_img.setImageResource(listData.get(position).resId);
            int off_on = filter[position];
            if (off_on == 1) {
            	check_status.setImageResource(R.drawable.ui2_check_on);
            } else {
            	check_status.setImageResource(R.drawable.ui2_check_off);
            }
            return convertView;
	    }
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			// Both title actions close the screen.
			case R.id.act_back:
				finish();
				break;
			case R.id.act_select:
				finish();
				break;
			default:
				break;
		}
	}
	
}
