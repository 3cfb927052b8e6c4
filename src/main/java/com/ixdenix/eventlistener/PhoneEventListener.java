/*
 * Turns phone activity into numbered events delivered to every registered PhoneEventCallbak. Three
 * sources feed it: a PhoneStateListener for ringing and answering, a call log observer for missed
 * calls and seeing them, and a one-second daemon Timer that polls the unread SMS inbox. A
 * package-scoped receiver reports notifications posted or removed, as relayed by
 * WatchMCollectorService. The constructor registers all these sources at once, and quit undoes
 * them. Shared counters hold the previous counts, so events fire only when a count rises.
 */
package com.ixdenix.eventlistener;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneEventListener {
	private static final String TAG = "EventListener";
	
	private Context mContext;
	private Timer timer;
	
	/**
	 * Copy-on-write because events are dispatched from the timer thread, the main thread and the
	 * telephony listener while callers may register or unregister concurrently.
	 */
	private CopyOnWriteArrayList<PhoneEventCallbak> mCallbacks = new CopyOnWriteArrayList<PhoneEventCallbak>();
	private String pkgName = "";
	
    /**
     * Event codes passed as onPhoneEvent's type; the arg is a phone number, a package name or ""
     * depending on the code.
     */
    public final static int SMS_RECEIVED = 1;
    public final static int CALL_INCOMING = 2;
    public final static int CALL_MISSED = 3;
	public final static int CALL_MISSED_READED = 4;
    public final static int NOTIFICATION_SHOW = 5;
	public final static int SMS_READED = 6;
	public final static int NOTIFICATION_READ = 7;
	
	/**
	 * Notification removals from these packages are reported as SMS_READED rather than
	 * NOTIFICATION_READ.
	 */
	private static final String[] SMS_RECEIVED_INTENT = {"com.android.mms" , "com.google.android.talk", "com.android.contacts", "com.android.messaging"};
	
	private static final String NOTIFICATION_CHANGED = "com.ixdenix.notificationchanged";
	private static final String NOTIFICATION_REMOVED = "com.ixdenix.notificationremoved";
	
	private PhoneCallListener mPhoneListener = new PhoneCallListener();
	/**
	 * Set when a missed call is reported and cleared when CALL_MISSED_READED fires from the
	 * observer, so that event fires at most once per run of missed calls.
	 */
	private boolean hasMisscall = false;
	/**
	 * Count of missed calls no longer flagged new, compared on the next call log change.
	 */
	private int readedIncoming = 0;
	/**
	 * Count of unread, new missed calls; a rise in it means a new missed call.
	 */
	private int callMissedIncoming = 0;
	
	private PowerManager pm;
	/**
	 * Previous call state, updated after each change so OFFHOOK can tell whether it followed
	 * RINGING.
	 */
	private int phoneState = TelephonyManager.CALL_STATE_IDLE;
	
	public PhoneEventListener(Context context, String pkgName) {
		Log.v(TAG, "listener");
		mContext = context;
		this.pkgName = pkgName;
		
		// Baselines for the call log observer, which only reports changes against them. For
		// example, without readedIncoming, 3 old seen missed calls would look like new reads on
		// the first change, and without callMissedIncoming an old unseen one like a new miss.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			// Same filter as the observer's first query: missed, unread and still new.
			Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, 
					CallLog.Calls.TYPE + "=? and " + CallLog.Calls.IS_READ + "=? and " + CallLog.Calls.NEW + "=?", 
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "0", "1" }, null);
			if (cursor != null) {
				if(cursor.getCount() > 0) {
					hasMisscall = true;
				}
				callMissedIncoming = cursor.getCount();
				cursor.close();

				cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, 
						CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "!=?", 
						new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
				if (cursor != null) {
					readedIncoming = cursor.getCount();
					cursor.close();
				}
			}
		}

		listenSystemPhone();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFICATION_CHANGED);
		filter.addAction(NOTIFICATION_REMOVED);
		// Not exported, so only broadcasts limited to this package, like those from
		// WatchMCollectorService, arrive. The flags overload exists from API 26 (the flag counts
		// from API 33); androidx core 1.3 has no ContextCompat.registerReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		}

		// Daemon timer, so it does not keep the process alive; quit cancels it.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			// Fields of the task, both starting at 0, so the first tick with any unread SMS
			// reports one; e.g. 2 unread at startup gives 2 > 0 and fires.
			int smsTmp = 0;
			int smsNotReadedIncoming = 0;

			@Override
			public void run() {
				TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				// Skipped while ringing, so the counts stay as they were until the call ends.
				if (mgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					return;
				}
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
					Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read=?", new String[] { "0" }, null);
					if (cursor == null) {
						return;
					}
					if (cursor.getCount() == 0) {
						// Resetting to 0 means the next unread message always counts as a rise.
						smsNotReadedIncoming = 0;
						cursor.close();
						return;
					}
					
					smsTmp = smsNotReadedIncoming;
					smsNotReadedIncoming = cursor.getCount();

					// Only a rise fires: 2 unread then 3 reports the number from the cursor's
					// first row, while 3 then 2 (one read) reports nothing.
					if (smsNotReadedIncoming > smsTmp) {
						cursor.moveToFirst();
						String number = cursor.getString(cursor.getColumnIndex("address"));
						cursor.close();
						SMSReceived(number);
					} else {
						cursor.close();
					}
				}
				
			}
		}, 1000, 1000);
		
	}
	
	/**
	 * Exact match against SMS_RECEIVED_INTENT; a null argument returns false.
	 */
	private boolean isSMSIntent(String str) {
		for (int i = 0; i < SMS_RECEIVED_INTENT.length; i++) {
			if(SMS_RECEIVED_INTENT[i].equals(str)) {
				return true;
			}
		}
		return false;
	}
	
	private void listenSystemPhone(){
		TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void unlistenSystemPhone() {
		TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mgr.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	public interface PhoneEventCallbak{
		void onPhoneEvent(int type, String arg);
	}
	
	public void registerEventCallback(PhoneEventCallbak callbak){
		// Skips duplicates so a callback is not notified twice per event.
		if (!mCallbacks.contains(callbak)) {
			mCallbacks.add(callbak);
		}
	}
	
	public void UnRegisterEventCallback(PhoneEventCallbak callbak){
		mCallbacks.remove(callbak);
	}

	public boolean isPhoneIdle() {
		return phoneState == TelephonyManager.CALL_STATE_IDLE;
	}
		
	public boolean isPhoneOn() {
		// True only while ringing, not during an answered call.
		return phoneState == TelephonyManager.CALL_STATE_RINGING;
	}

	private void SMSReceived(String number) {
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(SMS_RECEIVED, number);
		}
	}
	
	private void SMSRead(){
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(SMS_READED, "");
		}
	}

	private void CallIncoming(String number) {
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(CALL_INCOMING, number);
		}
	}
	
	private void CallMissed(String number) {
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(CALL_MISSED, number);
		}
	}

	private void CallMissedReaded() {
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(CALL_MISSED_READED, "");
		}
	}

	private void notificationRead(String pkgName){
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(NOTIFICATION_READ, pkgName);
		}
	}

	private void NotifiacationShow(String name){
		for (PhoneEventCallbak callback : mCallbacks) {
			callback.onPhoneEvent(NOTIFICATION_SHOW, name);
		}
	}
	
	/**
	 * Handler built on the constructing thread, so onChange runs on that thread's looper.
	 */
	private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + "=? and " + CallLog.Calls.IS_READ + "=? and " + CallLog.Calls.NEW + "=?",
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "0", "1" }, null);
			if (cursor == null) {
				return;
			}
			if(cursor.getCount() > 0) {/*漏接电话*/
				// e.g. baseline 1 and now 2 unseen missed calls: 2 > 1, so the first row's number
				// is reported; if the count stays 2 after another change, nothing fires.
				final int previousMissed = callMissedIncoming;
				callMissedIncoming = cursor.getCount();
				cursor.moveToFirst();
				if(callMissedIncoming > previousMissed){
					String number = cursor.getString(0);
					cursor.close();
					CallMissed(number);
					hasMisscall = true;
				}else {
					cursor.close();
				}
			}else {/*已读漏接电话*/
				cursor.close();
				
				cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, 
						CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "!=?", 
						new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
				if (cursor == null) {
					return;
				}
				// No unseen missed calls remain, so the baseline drops to 0 and the next missed
				// call counts as a rise.
				callMissedIncoming = 0;
				
				final int previousReaded = readedIncoming;
				readedIncoming = cursor.getCount();
				cursor.close();
				// e.g. baseline 3 seen missed calls; after the user views a new one the count is 4
				// > 3 and, if a miss was reported, CALL_MISSED_READED fires.
				if (hasMisscall && readedIncoming > previousReaded) {
					CallMissedReaded();
					hasMisscall = false;
				}
			}
		}

	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals(NOTIFICATION_CHANGED)){
				String name = intent.getStringExtra("package_name");

				// One package name is reported under another package name, for both posted and
				// removed notifications.
				String packageName = name.equals("com.tencent.minihd.qq")?"com.tencent.mobileqq":name;
				NotifiacationShow(packageName);
			}else if (action.equals(NOTIFICATION_REMOVED)){
				String name = intent.getStringExtra("package_name");
				if (isSMSIntent(name)) {
					SMSRead();
				} else {
					String packageName = name.equals("com.tencent.minihd.qq")?"com.tencent.mobileqq":name;
					notificationRead(packageName);
				}
			}
		}
	};
	
	private class PhoneCallListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String number) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Answering a ringing call sends CALL_MISSED_READED too.
				if (phoneState == TelephonyManager.CALL_STATE_RINGING) {
					CallMissedReaded();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				CallIncoming(number);
				break;
			}
			// Updated after the switch so the OFFHOOK case compares against the state before this
			// change.
			phoneState = state;
		}

	}
	
	/**
	 * True when this app's package is among the enabled notification listeners, which
	 * WatchMCollectorService needs to receive notifications.
	 */
	public boolean isNotiAccessibilityEnabled() {
		Set<String> enabledNotificationListeners = NotificationManagerCompat.getEnabledListenerPackages(mContext);
		if(enabledNotificationListeners.contains(mContext.getPackageName())){
			return true;
		}else {
			return false;
		}
    }
	//设置系统通知接口
    public void enableNotiAccessibility() {
        try {
            // Opens the system screen where the user grants notification listener access; any
            // failure to start it is only printed.
            Intent intent = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 ? new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS") : new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            mContext.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Undoes each registration made by the constructor, so it belongs once per instance; a second
	 * call would make unregisterReceiver throw. Callbacks other than the one passed stay
	 * registered.
	 */
	public void quit(PhoneEventCallbak callback) {
		unlistenSystemPhone();
		timer.cancel();
		mContext.unregisterReceiver(mReceiver);
		mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
		if(callback != null ){
			mCallbacks.remove(callback);
		}
		
	}



}
