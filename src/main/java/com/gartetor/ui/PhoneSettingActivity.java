/*
 * Lets the user turn the phone feature flag on or off and pick one of three number filter modes,
 * storing both in Config and, while the manager service is bound, asking it to reload its phone
 * filter. Picking the third mode opens a dialog listing rows from the ContactLog contact provider.
 * Each row's checked state is kept in the chooses map, keyed by contact _id. Confirming writes the
 * checked ids back through ContactLog.updateCallType. The service reference is set and cleared by
 * the FitService callbacks, which are bound in onCreate and unbound in onDestroy.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.data.ContactLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PhoneSettingActivity extends TitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ToggleButton mSwitch;
	private Config mConfig;
	/**
	 * Check marks for the three filter rows, in filter type order: index 0 is all numbers, 1 is
	 * contacts and 2 is the filter list, so a stored filter type can be used directly as an index.
	 */
	private ImageView[] imgs;
	private ImageView allImg, contactsImg, filterImg;
	/**
	 * Container of the filter options; it is hidden while the phone flag is off, but kept in the
	 * layout.
	 */
	private View dependView;
	private ContactsAdapter adapter;
	/**
	 * Column order matters: the code reads column 0 as the id key, 1 as the call type, and 2 and 3
	 * as the displayed name and number.
	 */
	private static final String[] Contact_PROJECTION = new String[] {
			"_id", "call_type", "name", "number" };
	private static final String CONTACT_SORT = "sort_key ASC";
	/**
	 * Contact _id to checked state for the open dialog; it is filled from call_type when the
	 * dialog opens, flipped by row taps, and emptied on every dismissal.
	 */
	private HashMap<String, Boolean> chooses = new  HashMap<String, Boolean>();
	private AlertDialog contactsDialog;
	private FitService service_wapper;
	/**
	 * Null until the bind wrapper reports a connection, and again after a disconnect; callers must
	 * check it before use.
	 */
	private FitManagerService fit_service = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.phone_setting);
		this.setTitle(R.string.call_setting_subtitle, this);
		findViewById(R.id.all_number).setOnClickListener(this);
		findViewById(R.id.contacts_number).setOnClickListener(this);
		findViewById(R.id.filter_number).setOnClickListener(this);
		// Binding starts here and the connection arrives asynchronously, so filter changes made
		// before it arrives are stored only in Config.
		service_wapper = new FitService();
		service_wapper.bindManagerService(this);
		mConfig = new Config(this);

		mSwitch = this.findViewById(R.id.phone_switch);
		dependView = this.findViewById(R.id.depend_view);
		mSwitch.setOnClickListener(this);
		// Both the button state and the dependent view are seeded from the stored flag, so the
		// screen opens matching Config.
		mSwitch.setChecked(mConfig.getPhoneEnable());
		setSwitch(mConfig.getPhoneEnable());
		allImg = findViewById(R.id.all_check);
		contactsImg = findViewById(R.id.contacts_check);
		filterImg = findViewById(R.id.filter_check);
		imgs = new ImageView[] { allImg, contactsImg, filterImg };
		initImgs(mConfig.getPhoneFilterType());

	}

	private void setSwitch(boolean isOpen) {
		if (isOpen) {
			dependView.setVisibility(View.VISIBLE);
		} else {
			dependView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void  onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate; without it the activity would keep the service
		// connection after it is gone.
		service_wapper.unbindManagerService();
	}

	private void showList() {	
System.out.println("^^^^^ showList ^^^^^ in PhoneSettingActivity ^^^^");	
		// Starts from an empty map so entries from an earlier dialog cannot leak into this one.
		chooses.clear();

		Cursor contact_cursor = getContentResolver().query(
				ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, null, null,
				CONTACT_SORT);
		if (contact_cursor == null) {
System.out.println("^^^^^ contact is null ^^^^");			
			return;
		}
		// Walks every row once to seed the map: a call_type of 1 means checked. For example, rows
		// (3, call_type 1) and (7, call_type 0) give {3=true, 7=false}.
		while (contact_cursor.moveToNext()) {
			chooses.put(contact_cursor.getString(0), contact_cursor.getInt(1) == 1);
		}
		// The cursor is left after its last row here; CursorAdapter positions it itself for each
		// row it binds.
		adapter = new ContactsAdapter(this, contact_cursor);

		View panle = LayoutInflater.from(this).inflate(R.layout.contact, null);
		View contactsNullTip = panle.findViewById(R.id.no_contacts);
		ListView contactsList = panle.findViewById(R.id.contacts_list);
		// With no rows, the list is hidden and the no-contacts tip is shown, and no item listener
		// is attached.
		if (contact_cursor.getCount() == 0) {
			contactsList.setVisibility(View.GONE);
			contactsNullTip.setVisibility(View.VISIBLE);
		} else {
			contactsList.setOnItemClickListener(this);
			contactsList.setAdapter(adapter);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setView(panle);
		contactsDialog = builder.create();
		Window window = contactsDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Makes the dialog window slightly see-through; 1.0 would be fully opaque.
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		contactsDialog.show();
		contactsDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs on every dismissal, both cancel and confirm, so any unsaved
						// selection is dropped, and the list's cursor is closed.
						chooses.clear();
						contact_cursor.close();
					}
				});
		panle.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactsDialog.dismiss();
			}
		});
		panle.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInfo();
				contactsDialog.dismiss();
			}
		});
		
		contactsDialog.show();
	}

	/**
	 * Turns the map into the list of checked ids and hands it to ContactLog.updateCallType. For
	 * example, {3=true, 7=false, 9=true} becomes the array [3, 9] (in hash order).
	 */
	private void saveInfo() {
		// Unchecked ids are collected first and removed in a second loop, because removing from a
		// HashMap while iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> unChecked = new ArrayList<String>();
		for (String _id : chooses.keySet()) {
			if (!chooses.get(_id)) {
				unChecked.add(_id);
			}
		}
		for (String _id : unChecked) {
			chooses.remove(_id);
		}

		Set<String> _ids = chooses.keySet();
		String[] _idsArray = new String[_ids.size()];
		int i = 0;
		for (String s : _ids) {
			_idsArray[i++] = s;
		}
		// Only the checked ids are passed, so how unlisted contacts are treated is up to
		// updateCallType.
		ContactLog.updateCallType(this, _idsArray);
	}

	/**
	 * Shows the check mark on the row whose position equals index and clears the other two; an
	 * index outside 0 to 2 leaves all three unchecked.
	 */
	private void initImgs(int index) {
		for (int i = 0; i < imgs.length; i++) {
			if (i == index) {
				imgs[i].setImageResource(R.drawable.ui2_check_on);
			} else {
				imgs[i].setImageResource(R.drawable.ui2_check_off);
			}

		}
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
		case R.id.all_number:
			initImgs(0);
			mConfig.setPhoneFilterType(0);
			updateServiceFilter();
			break;
		case R.id.contacts_number:
			initImgs(1);
			mConfig.setPhoneFilterType(1);
			updateServiceFilter();
			break;
		case R.id.filter_number:
			initImgs(2);
			mConfig.setPhoneFilterType(2);
			updateServiceFilter();
			showList();
			break;
		case R.id.phone_switch:

			// The new state comes from flipping the stored flag, not from reading the button, so
			// the flag and the button stay in step only while every toggle goes through this path.
			mConfig.setPhoneEnable(!mConfig.getPhoneEnable());
			setSwitch(mConfig.getPhoneEnable());
			break;
		}
	}

	/**
	 * Skipped while no service is bound; the new filter type is then only in Config.
	 */
	private void updateServiceFilter() {
		if (this.fit_service != null){
			this.fit_service.updatePhoneFilter();
		}
	}

	

	/**
	 * Draws each contact row's name, number and check mark, taking the check state from the shared
	 * chooses map instead of from the cursor.
	 */
	class ContactsAdapter extends CursorAdapter {
		
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}
		
		@Override
		public Cursor getCursor() {
			return super.getCursor();
		}

		public ContactsAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.contacts_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = view.findViewById(R.id.name);
			TextView number = view.findViewById(R.id.number);
			ImageView check_mark = view.findViewById(R.id.check_status);
			name.setText(cursor.getString(2));
			number.setText(cursor.getString(3));
			// Looks the check state up by the row's _id from column 0, so it reflects taps made
			// since the dialog opened.
			if (chooses.get(cursor.getString(0))) {
				check_mark.setImageResource(R.drawable.ui2_check_on);
			} else {
				check_mark.setImageResource(R.drawable.ui2_check_off);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView checkBox = view.findViewById(R.id.check_status);
		Cursor cursor = adapter.getCursor();
		// The shared cursor may still point at the last bound row
		cursor.moveToPosition(position);
		// Each tap flips the stored state for this _id and swaps the visible mark to match. The
		// change is saved only when confirm is pressed.
		boolean choose = chooses.get(cursor.getString(0));
		if (choose) {
			checkBox.setImageResource(R.drawable.ui2_check_off);
		} else {
			checkBox.setImageResource(R.drawable.ui2_check_on);
		}
		chooses.put(cursor.getString(0), !choose);
	}

	/**
	 * Keeps fit_service in step with the binding: it is set on connect and cleared on disconnect.
	 */
	private class FitService extends FitServiceBindWrapper {
		public void serviceConnected(FitManagerService service) {
			PhoneSettingActivity.this.fit_service = service;
		}

		public void serviceDisconnected() {
			PhoneSettingActivity.this.fit_service = null;
		}
	}

}
