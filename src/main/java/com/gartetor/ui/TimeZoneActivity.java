/*
 * Shows the citys array as a list and returns the chosen index to the caller as a decimal string
 * under the "result" extra, with result code 1. picked_zone starts from the zone saved in Config.
 * Leaving by back, lay_back or a title button therefore hands back the saved index unchanged,
 * while tapping a row hands back that row. Only the index is returned; the caller looks up the
 * daylight default itself.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;

public class TimeZoneActivity extends TitleActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private ListView timezonelist;
    int day_light = 0;
    int picked_zone = 0;
    /**
     * One result Intent, created in onCreate and reused by every exit path.
     */
    Intent intent;
    private Config mConfig;
    private String zone;

    @Override
    public void onClick(View v) {
        
        // Each of these exits returns the current picked_zone. This is still the saved zone,
        // because a row tap finishes the screen at once.
        switch (v.getId()) {      
        case R.id.act_back:
            intent.putExtra("result", ""+picked_zone);
            setResult(1, intent);   
            finish();
            break;
        case R.id.act_select:
            intent.putExtra("result", ""+picked_zone);
            setResult(1, intent);    
            finish();
            break;
        case R.id.lay_back:
            intent.putExtra("result", ""+picked_zone);
            setResult(1, intent);    
            finish();
            break;
                                
        default:          
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_dialog_list);
        mConfig = new Config(this);
        setTitle(R.string.zone_pick, this);
        intent=new Intent();   
        findViewById(R.id.lay_back).setOnClickListener(this);
        timezonelist = findViewById(R.id.list_time_select);     
        String[] cities = getResources().getStringArray(R.array.citys);
        ZoneAdapter zoneAdapter = new ZoneAdapter(this, R.layout.zone_item, cities);

        picked_zone = mConfig.getZone();
        day_light = mConfig.getDayLight();
        timezonelist.setAdapter(zoneAdapter);    
        timezonelist.setOnItemClickListener(this);    
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping row 3 returns "3". day_light and zone are set here, but only the index
        // goes into the result.
        picked_zone = position;
        day_light = getResources().getIntArray(R.array.day_light)[position];
        zone=getResources().getStringArray(R.array.citys)[position];
        Log.i("zone", ""+getResources().getStringArray(R.array.citys)[position]);
        intent.putExtra("result", ""+picked_zone);
        setResult(1, intent);                  
        finish();
    }

    /**
     * Draws each city name into the zone_name TextView of the zone_item layout.
     */
    private class ZoneAdapter extends ArrayAdapter<String> {
        private int resourceId;
        private LayoutInflater inflater;
        private String[] data;

        public ZoneAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            resourceId = resource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list offers one, and inflates a new row only when
            // convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(resourceId, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.zone_name);

            textView.setText(data[position]);
            return convertView;
        }
    }
    /**
     * System back returns the current index in the same way as the on-screen back buttons.
     */
    @Override
    public void onBackPressed() {
        intent.putExtra("result", ""+picked_zone);
        setResult(1, intent);               
         finish();
        }

}
