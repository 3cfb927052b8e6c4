/*
 * Lists saved plans from Plan as JSON objects, each with time, title and content fields, and lets
 * the user toggle the event feature flag in Config. Adding or tapping a plan opens
 * PlanAddActivity. A tap passes the plan's JSON text and its list index, so the editor updates
 * that entry. Deleting a plan removes it from the in-memory list and saves the whole list back
 * through Plan. The list is reloaded from Plan in every onResume, so edits made in the editor show
 * up on return. A manager service binding is held from onCreate to onDestroy.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.bluetooth.Plan;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends TitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ToggleButton mSwitch;
	private View dependView;
	private Plan mPlan;
	private Config mConfig;
	/**
	 * Request code for the overlay permission screen; onActivityResult matches on it.
	 */
	private static final int OVERLAY_PERMISSION_REQ_CODE = 19;
	private PlanAdapter mAdapter;
	/**
	 * The in-memory copy of the saved plans. Adapter positions, intent indexes and delete tags are
	 * all indexes into this list, so it must stay in the same order as the adapter.
	 */
	private ArrayList<JSONObject> mEventList;
	private FitService service_wapper;
	private FitManagerService fit_service = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plan);
		this.setTitle(R.string.plan_activity_title, this);
		service_wapper = new FitService();
		service_wapper.bindManagerService(this);
		mConfig = new Config(this);
		findViewById(R.id.add_plan).setOnClickListener(this);
		mSwitch = this.findViewById(R.id.event_switch);
		dependView = this.findViewById(R.id.view_denpend);
		mSwitch.setOnClickListener(this);
		mSwitch.setChecked(mConfig.getEventEnable());
		setSwitch(mConfig.getEventEnable());
		mPlan = new Plan(this);
		mAdapter = new PlanAdapter(this);
		ListView lv = this.findViewById(R.id.list_plan);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here, not in onCreate, picks up plans added or edited in PlanAddActivity when
		// the user comes back.
		loadPlan();
	}

	@Override
	protected void  onDestroy() {
		 super.onDestroy();
		 service_wapper.unbindManagerService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.act_select:
			finish();
			break;
		case R.id.add_plan:
			// From Android M on, the add screen opens only if overlay drawing is allowed;
			// otherwise the system permission screen is shown, and onActivityResult opens the add
			// screen once the permission is granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					startActivity(new Intent(this, PlanAddActivity.class));
				} else {
					try {
						startActivityForResult(new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
								OVERLAY_PERMISSION_REQ_CODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				startActivity(new Intent(this, PlanAddActivity.class));
			}
			break;
		case R.id.event_switch:
			mConfig.setEventEnable(!mConfig.getEventEnable());
			setSwitch(mConfig.getEventEnable());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the permission is checked again directly, because the
		// settings screen does not report whether it was granted.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					startActivity(new Intent(this, PlanAddActivity.class));
				}
			}
		}
	}

	private void setSwitch(boolean isOpen) {
		if (isOpen) {
			dependView.setVisibility(View.VISIBLE);
		} else {
			dependView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces the adapter's contents with a fresh load from Plan, so the list mirrors what is
	 * stored.
	 */
	private void loadPlan() {
		mEventList = mPlan.loadPlan();
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		mAdapter.addAll(mEventList);
	}

	/**
	 * Removes by list index, refreshes the adapter from the shortened list, then saves the whole
	 * list. The indexes of later plans shift down by one; for example, deleting index 1 of three
	 * moves the old index 2 to 1.
	 */
	private void removePlan(int index) {
		mEventList.remove(index);
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		mAdapter.addAll(mEventList);
		mPlan.savePlan(mEventList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, PlanAddActivity.class);
		// The editor receives the plan as JSON text plus its index; a non-negative idx makes it
		// update this entry instead of adding a new one.
		i.putExtra("plan", mEventList.get(position).toString());
		i.putExtra("idx", position);
		startActivity(i);

	}

	private class PlanAdapter extends ArrayAdapter<JSONObject> implements
			View.OnClickListener {

		public PlanAdapter(Context context) {
			// The base adapter would write each JSONObject's text into the title view; getView
			// then replaces it with the parsed fields.
			super(context, R.layout.plan_item, R.id.title);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			try {
				JSONObject obj = PlanActivity.this.mAdapter.getItem(position);

				long time = obj.getLong("time");
				// Turns the stored epoch milliseconds into local date parts. MONTH is zero-based
				// in Calendar, so 1 is added for display; for example, March shows as 3.
				Calendar ca = Calendar.getInstance();
				ca.setTimeInMillis(time);
				String title = obj.getString("title");
				String content = obj.getString("content");
				((TextView) v.findViewById(R.id.time)).setText(getString(
						R.string.date_time_format, ca.get(Calendar.YEAR),
						ca.get(Calendar.MONTH) + 1,
						ca.get(Calendar.DAY_OF_MONTH),
						ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE)));
				((TextView) v.findViewById(R.id.title)).setText(title);
				((TextView) v.findViewById(R.id.content)).setText(content);
				View del = v.findViewById(R.id.delete);
				del.setOnClickListener(this);
				// The row position is stored on the delete button so the shared click handler
				// knows which plan to remove.
				del.setTag(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return v;
		}

		@Override
		public void onClick(View v) {
			removePlan((Integer) v.getTag());
		}
	}
	private class FitService extends FitServiceBindWrapper {
        public void serviceConnected(FitManagerService service){
			PlanActivity.this.fit_service = service;
        }

        public void serviceDisconnected(){
			PlanActivity.this.fit_service = null;
        }
	}
}
