/*
 * Lets the user pick which SMS messages count: all, contacts only, or chosen contacts. The choice,
 * 0 to 2, is stored in Config, shown by the three check images, and passed to the bound
 * FitManagerService once it is connected. Picking the third option opens a dialog of contacts from
 * the ContactLog provider. There, the chooses map holds each contact's on or off state, and
 * confirm saves the ids that are on. On Android M and later, each resume requests READ_SMS and
 * GET_ACCOUNTS, and a refusal closes the screen.
 */
package com.gartetor.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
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

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.data.ContactLog;
import com.gartetor.permissiongen.PermissionFail;
import com.gartetor.permissiongen.PermissionGen;
import com.gartetor.permissiongen.PermissionSuccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SMSSettingActivity extends TitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	public static final int PERMISSIONSSMS = 0x15;

	private FitManagerService fit_service = null;
	/**
	 * Bound in onCreate and unbound in onDestroy; its callbacks set and clear fit_service.
	 */
	private FitService service_wapper;

	private Config mConfig;
	private ImageView allImg;
	private ImageView contactsImg;
	private ImageView filterImg;

	private ImageView[] imgs;

	private AlertDialog contactsDialog;

	/**
	 * This order fixes the column indexes used below: 0 id, 1 sms_type, 2 name, 3 number.
	 */
	private static final String[] Contact_PROJECTION={"_id", "sms_type", "name", "number"};
	private static final String CONTACT_SORT="sort_key ASC";

	private ContactsAdapter adapter;

	/**
	 * Maps contact id to checked state; it is filled when the dialog opens and cleared when it
	 * closes.
	 */
	private HashMap<String,Boolean> chooses = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_setting);
		setTitle(R.string.sms_setting_title, this);

		findViewById(R.id.all_sms).setOnClickListener(this);
		findViewById(R.id.contacts_sms).setOnClickListener(this);
		findViewById(R.id.filter_sms).setOnClickListener(this);

		service_wapper = new FitService();
		service_wapper.bindManagerService(this);

		mConfig = new Config(this);
		allImg = findViewById(R.id.all_check);
		contactsImg = findViewById(R.id.contacts_check);
		filterImg = findViewById(R.id.filter_check);

		imgs = new ImageView[]{allImg,contactsImg,filterImg};

		// The stored index picks which image shows as on; a value outside 0 to 2 leaves all three
		// off.
		initImgs(mConfig.getSMSFilterType());
		
	}
	
	/**
	 * Called by PermissionGen through the request-code annotation when the SMS permissions are
	 * refused.
	 */
	@PermissionFail(requestCode = PERMISSIONSSMS)
	private void mainPermisionFail() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionGen.with(this)
					.addRequestCode(PERMISSIONSSMS)
					.permissions(
							Manifest.permission.READ_SMS,
							Manifest.permission.GET_ACCOUNTS
					)
					.request();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		service_wapper.unbindManagerService();
	}

	/**
	 * Queries every contact by sort key and records each id as checked when sms_type is 1, then
	 * builds the dialog around that cursor. The cursor stays open for the adapter and is closed on
	 * dismiss. A null cursor returns with no dialog, and an empty one shows the no-contacts view
	 * in place of the list.
	 */
	private void showList(){
		chooses.clear();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactLog.Contact.CONTENT_URI,Contact_PROJECTION,null,null, CONTACT_SORT);

		if(cursor == null) return;

		while(cursor.moveToNext()){
			// This loop leaves the cursor past the last row; the adapter moves it to each row
			// itself when binding.
			chooses.put(cursor.getString(0), cursor.getInt(1)==1?true:false);
		}

		adapter = new ContactsAdapter(this, cursor);

		View dialog_view = LayoutInflater.from(this).inflate(R.layout.contact, null);

		View noContacts = dialog_view.findViewById(R.id.no_contacts);

		ListView contactsList = dialog_view.findViewById(R.id.contacts_list);

		if(cursor.getCount() == 0){
			contactsList.setVisibility(View.GONE);
			noContacts.setVisibility(View.VISIBLE);
		}else{
			contactsList.setOnItemClickListener(this);
			contactsList.setAdapter(adapter);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(SMSSettingActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setView(dialog_view);
		contactsDialog = builder.create();

		Window window = contactsDialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// At 0.9 the dialog window is slightly see-through.
		attributes.alpha = 0.9F;
		window.setAttributes(attributes);

		contactsDialog.show();

		contactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancel, confirm and the back key all dismiss, so this cleanup runs on every
				// path.
				chooses.clear();
				cursor.close();
			}
		});

		dialog_view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactsDialog.dismiss();
			}
		});

		dialog_view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveInfo();
				contactsDialog.dismiss();
			}
		});

		contactsDialog.show();
	}

	/**
	 * Drops the unchecked entries, then copies the remaining ids into an array; for example,
	 * {"3":true,"5":false,"8":true} yields "3" and "8", in HashMap order.
	 */
	private void saveInfo(){
		ArrayList<String> temp = new ArrayList<>();
		String key;

		Set<String> keys = chooses.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			key = (String) it.next();
			if(!(chooses.get(key).booleanValue())){
				temp.add(key);
			}
		}

		for(String k : temp){
			chooses.remove(k);
		}

		keys = chooses.keySet();
		String[] choice = new String[keys.size()];
		int count=0;
		it = keys.iterator();
		while(it.hasNext()){
			choice[count] = (String) it.next();
			count++;
		}

		ContactLog.updateSMSType(this,choice);
	}
	
	private void initImgs(int pos){
		for (int i = 0; i < imgs.length; i++) {
			if(i==pos){
				imgs[i].setImageResource(R.drawable.ui2_check_on);
			}else{
				imgs[i].setImageResource(R.drawable.ui2_check_off);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each option updates the images, saves the type and tells the service; the third also
		// opens the contact dialog, whose choices are saved only on confirm.
		case R.id.all_sms:
			initImgs(0);
			mConfig.setSMSFilterType(0);
			updateServiceFilter();
			break;
		case R.id.contacts_sms:
			initImgs(1);
			mConfig.setSMSFilterType(1);
			updateServiceFilter();
			break;
		case R.id.filter_sms:
			initImgs(2);
			mConfig.setSMSFilterType(2);
			updateServiceFilter();
			showList();
			break;
		// Both just close the screen; the filter type was already saved when it was tapped.
		case R.id.act_back:
			finish();
			break;
		case R.id.act_select:
			finish();
			break;
		}
	}

	private void updateServiceFilter() {
		// Before the service connects this is skipped, but the type is still kept in Config.
		if(fit_service!=null){
			fit_service.updateSMSFilter();
		}
	}

	@PermissionSuccess(requestCode = PERMISSIONSSMS)
	public void mainPermisionSuccess() {
		
	}
	
	private class FitService extends FitServiceBindWrapper{

		@Override
		public void serviceConnected(FitManagerService service) {
			fit_service=service;
		}

		@Override
		public void serviceDisconnected() {
			fit_service=null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageView status = view.findViewById(R.id.check_status);

		Cursor cursor = adapter.getCursor();
		// the shared cursor is left wherever the last bound row put it
		cursor.moveToPosition(position);

		boolean isChecked = chooses.get(cursor.getString(0)).booleanValue();

		if(isChecked){
			status.setImageResource(R.drawable.ui2_check_off);
		}else{
			status.setImageResource(R.drawable.ui2_check_on);
		}
		chooses.put(cursor.getString(0),!isChecked);
	}

	/**
	 * newView inflates contacts_item; bindView fills in the name and number and sets the check
	 * image from chooses by contact id, so the list shows the in-memory choice, not the stored
	 * column.
	 */
	class ContactsAdapter extends CursorAdapter{

		public ContactsAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.contacts_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = view.findViewById(R.id.name);
			TextView number = view.findViewById(R.id.number);
			ImageView status = view.findViewById(R.id.check_status);

			name.setText(cursor.getString(2));
			number.setText(cursor.getString(3));

			if(chooses.get(cursor.getString(0))){
				status.setImageResource(R.drawable.ui2_check_on);
			}else{
				status.setImageResource(R.drawable.ui2_check_off);
			}
		}

		@Override
		public Cursor getCursor() {
			return super.getCursor();
		}
	}
}
