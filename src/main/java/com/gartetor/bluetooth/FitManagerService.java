/*
 * Runs as a long-lived Android service that keeps a Bluetooth LE link to one watch and relays
 * phone activity to it. Bound clients reach the instance through ServerBinder and call its command
 * methods. Each command method builds bytes with AnywayEventWatch and goes through sendCmd, which
 * drops the command unless the link is up. Connection changes and packets from the watch arrive
 * through the BleManager and AnywayWatch callbacks: history records are stored locally, and button
 * events start calls, photos or call rejection. Phone events are filtered against settings and a
 * local contact table that ContactThread keeps in step with the phone's contacts, while
 * connecting, disconnecting, plan alerts and the daily time sync are posted to mHandler.
 */
package com.gartetor.bluetooth;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.lannevel.pripheral.AnywayEventWatch;
import com.lannevel.pripheral.AnywayWatch;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.eventlistener.PhoneEventListener;
import com.ixdenix.eventlistener.WatchMCollectorService;
import com.gartetor.R;
import com.gartetor.data.AlarmData;
import com.gartetor.data.ContactLog;
import com.gartetor.data.SleepLog;
import com.gartetor.database.DatabaseManger;
import com.gartetor.database.table.SportTable;
import com.gartetor.ui.PlanNotifyActivity;
import com.gartetor.ui2.MainActivity;
import com.gartetor.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FitManagerService extends Service  
	implements BleManager.BleCallback ,AnywayWatch.AnywayCallback,PhoneEventListener.PhoneEventCallbak{

	private final static String TAG="FitManagerService";
	
	Notification bleNotification;
	NotificationManager notificationManager;
	Notification lostNotification;
	/**
	 * Set from target_address when a connect message is handled and set back to null by a
	 * disconnect message.
	 */
	private BluetoothDevice connectedBluetoothDevice = null;
	
	private BleManager mBleManager;
	
	/**
	 * Link object from the last connect; sendCmd uses it only while is_connected is true, and a
	 * disconnect message clears it.
	 */
	private AnywayWatch mAnywayWatch = null;
	/**
	 * Address the next MSG_CONNECT_DEVICE uses; empty means no device, which hasConnectHistory
	 * reports as false. It is filled from the saved device at creation, by connectDevice or on
	 * reconnect, and emptied by a clean disconnect.
	 */
	private String target_address = "";
	/**
	 * True only between a connected callback and a disconnect; outgoing commands and phone event
	 * relays check it.
	 */
	private boolean is_connected = false;
	
	private final ServerBinder m_service = new ServerBinder();
	
	/**
	 * Compared against the util TYPE_ constants in needPhoneNotify and needSMSNotify; refreshed
	 * from Config by the update methods.
	 */
	private int phone_filter_type = 0;
	private int sms_filter_type =  0;
	
	/**
	 * Message codes dispatched by the switch in mHandler.
	 */
	private final static int MSG_CONNECT_DEVICE = 0;
	private final static int MSG_DISCONNECT_DEVICE = 1;
	private final static int MSG_START_ALARM = 2;
	private final static int MSG_STOP_ALARM = 3;
	private final static int MSG_CAMERA_TAKE = 4;
	private final static int MSG_PLAN_ALARM = 5;
	private final static int MSG_RELEASE_SLEEP = 6;
	private final static int MSG_SYNC_SPORT=7;
	private final static int MSG_SYNC_TIME=8;
	private final static int MSG_RECONNECT_DEVICE=9;
	private final static int AUTO_TONGBU_TIME_EVERY_DAY=10;
	/**
	 * Debounce window in milliseconds for ContactsChangeObserver.
	 */
	private final static long INEARVAL = 1000;

	/**
	 * Set true once MSG_SYNC_TIME has sent a time zone command, so later sync messages skip it;
	 * only the one-hour timer in onCreate clears it, and that timer runs once.
	 */
	private boolean isUpdate=false;
	
	private PhoneEventListener eventListener;
	private ContactsChangeObserver co_con;
	/**
	 * Orders the phone's contact rows by numeric id, the order ContactThread's merge relies on.
	 */
	private final static String PHONE_SORT = Phone._ID+" ASC";
	// contact_id is a TEXT column; ContactThread merges it with the phone's ids in number order.
	private final static String CONTACT_SORT = "CAST(contact_id AS INTEGER) ASC";
	/**
	 * Read by position in ContactThread: 0 id, 1 name, 2 number, 3 sort key.
	 */
	private final static String[] PHONE_PROJECTION=new String[]{Phone._ID,Phone.DISPLAY_NAME,
		Phone.NUMBER,Phone.SORT_KEY_PRIMARY};
	/**
	 * Read by position in ContactThread: 0 row id, 1 contact_id, 2 name, 3 number.
	 */
	private final static String[] Contact_PROJECTION=new String[]{"_id","contact_id",
		"name","number"};
	
	private final static String[] Sport_PROJECTION=new String[]{"_id","sport_year",
		"sport_month","sport_day","steps","dist_km", "dist_mile",
		"kcal","sporttime_hour","sporttime_min",
		"goal"};
	
	private final static String[] Sleep_PROJECTION=new String[]{"_id","sleep_year",
		"sleep_month","sleep_day","sleep_level","sleep_time"};
	/**
	 * Limits the Data query to rows of the phone number MIME type given in the matching args
	 * array.
	 */
	private final static String PHONE_ID_SELECTION = Data.MIMETYPE + " = ? ";
	private final static String[] PHONE_ID_SELECTION_ARGS = new String[]{Phone.CONTENT_ITEM_TYPE};
	private Ringtone ringPlayer;
	private Vibrator mVibrator;
	private final static long[] sVibratePattern = new long[] { 1000, 1000 };
	
	private Config mConfig;
	private WatchDeviceManager mWatchDeviceManager;
	private byte opt_device_byte=0x0;
	/**
	 * Package names picked in settings for chat apps and mail apps; rebuilt by updateAppFilter and
	 * updateMailFilter.
	 */
	private ArrayList<String> filterApps;
	private ArrayList<String> filterMails;
	/**
	 * Sources with unread messages, "sms" or a chat app package; entries are added only while
	 * connected and never twice, and the chat read command goes out when the list empties.
	 */
	private ArrayList<String> notReadIms;
	
	/**
	 * Result lists reused by the database read methods: each call clears and refills the same
	 * object, so a caller holding an earlier result sees it change.
	 */
	private ArrayList<OneDaySportInfo> daySportInfos=new ArrayList<OneDaySportInfo>();
	private ArrayList<OneDaySleepInfo> daySleepInfos=new ArrayList<OneDaySleepInfo>();
	/**
	 * Set and cleared by the camera on and off broadcasts; decides whether watch button packets
	 * take a photo or ring for the phone.
	 */
	private boolean isCameraOn=false;
	private boolean enterSleep=false;
    /**
     * Contact name found by the last needPhoneNotify call; onPhoneEvent reads it right after that
     * call.
     */
    private String callNameStr="";
    
	private BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
	
	
	/**
	 * The lists are created here, before onCreate, so filter updates and callback registration
	 * never see null.
	 */
	public FitManagerService() {
		super();
		filterApps = new ArrayList<String>();
		filterMails = new ArrayList<String>();
		notReadIms = new ArrayList<String>();
		mCallbacks=new ArrayList<FitManagerService.ServiceCallBack>();
		
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return m_service;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On each start this only restores the saved address while disconnected; START_STICKY asks
		// the system to recreate the service after it is killed.
		mHandler.sendEmptyMessage(MSG_RECONNECT_DEVICE);
		Intent notificationIntent = new Intent(this,
				MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		bleNotification = new Notification.Builder(this)
		.setAutoCancel(true)
		.setContentTitle("Watch M")
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.ic_launcher)
		.setWhen(System.currentTimeMillis())
		.build();
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		
		return super.onUnbind(intent);
	}



	@Override
	public void onCreate() {
		super.onCreate();
		mWatchDeviceManager = new WatchDeviceManager(this);
		mBleManager = BleManager.createBleManager(this, this);
		// initNotify must run before any connection event, since the handler and the connected
		// callback cancel notification 2 through notificationManager.
		initNotify();

		// Config must exist before the filter methods below read from it.
		mConfig = new Config(this);
		
		
		updateAppFilter();
		updateMailFilter();
		phone_filter_type = mConfig.getPhoneFilterType();
		sms_filter_type = mConfig.getSMSFilterType();
		//获取电话信息
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				// From Android 6 the contacts observer is registered only if READ_CONTACTS is
				// granted at runtime; below that, permissions are granted at install, so it is
				// registered unconditionally.
				if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

					co_con = new ContactsChangeObserver(new Handler());

					this.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, co_con);

				}

				// The phone event listener is set up on every version; its events land in
				// onPhoneEvent.
				eventListener = new PhoneEventListener(this, "com.gartetor");
				eventListener.registerEventCallback(this);
			} else {
				co_con = new ContactsChangeObserver(new Handler());
				this.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, co_con);
				eventListener = new PhoneEventListener(this, "com.gartetor");
				eventListener.registerEventCallback(this);
			}
		 ringPlayer = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	     mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	     // First full sync of the local contact table, run off the main thread.
	     ContactThread ct=new ContactThread();
	     ct.start();
	     
	     // Arms the daily broadcast; the receiver registered next is what reacts to it.
	     nextdaySyncData();
	     
	     
	     RegisterReceiver();

			// With a saved device, connecting starts at once; the address must be a valid MAC
			// string for getRemoteDevice.
			if (!"".equals(mWatchDeviceManager.mAddress)) {
				target_address = mWatchDeviceManager.mAddress;
				mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);

			}
			
			Intent notificationIntent = new Intent(this,
					MainActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                notificationIntent, 0);	      
	        
	        bleNotification = new Notification.Builder(this)
	        .setAutoCancel(true)
	        .setContentTitle("Watch M")
	        .setContentIntent(contentIntent)
	        .setSmallIcon(R.drawable.icon)
	        .setWhen(System.currentTimeMillis())
	        .build();
			
	        
		
		
		// Runs every 3 seconds, starting 3 seconds from now, on its own Timer thread.
		WatchTask wth=new WatchTask(getApplicationContext());
		new Timer().schedule(wth,3000,3000);

		// One-shot: an hour after creation it clears isUpdate and asks the handler for today's
		// sport data 15 seconds later.
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				isUpdate = false;
				mHandler.sendEmptyMessageDelayed(MSG_SYNC_SPORT, 15000);
			}
		};
		new Timer().schedule(tt, 3600000);

		toggleNotificationListenerService();
	}


	/**
	 * Turns the notification collector component off and then on again; DONT_KILL_APP keeps this
	 * process running through both changes.
	 */
	private void toggleNotificationListenerService() {
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}



	/**
	 * Sets the calendar to 23:59:59.000 of the current day and arms an RTC alarm there that
	 * repeats every INTERVAL_DAY. Both calls use the same PendingIntent, so setRepeating replaces
	 * the one-shot alarm set just before it. RTC alarms do not wake the device, so the broadcast
	 * can arrive later if it sleeps. mReceiver turns the broadcast into the new-day flag and a
	 * delayed sync message.
	 */
	public void nextdaySyncData() {
			Calendar c      = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY,23);
			c.set(Calendar.MINUTE,59);
			c.set(Calendar.SECOND,59);
			c.set(Calendar.MILLISECOND,0);
			Intent intent = new Intent("com.smartm.newday.update");
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC, c.getTimeInMillis(), sender);
			am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
	@Override
	public void onTrimMemory(int level) {
		

		super.onTrimMemory(level);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the restart request, and the next instance registers
		// its own in onCreate.
		unregisterReceiver(mReceiver);
		// Starting itself from onDestroy brings the service back after it is stopped.
		startService(new Intent(this, FitManagerService.class));
	}

	private void initNotify() {
		
		notificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);              
		Intent notificationIntent = new Intent(this,
				MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
		
	}
	
	/**
	 * Plan and alarm broadcasts, camera state, date change and the daily new-day broadcast all go
	 * to mReceiver.
	 */
	private void RegisterReceiver(){
		IntentFilter intentfilter = new IntentFilter();         
		intentfilter.addAction("com.ixdenix.broadcast.alarm");
		intentfilter.addAction("com.ixdenix.broadcast.plan");
		intentfilter.addAction("com.ixdenix.camrea.on");
		intentfilter.addAction("com.ixdenix.camrea.off");
		
		intentfilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentfilter.addAction("com.smartm.newday.update");
		registerReceiver(mReceiver, intentfilter);
	}
	
	/**
	 * Created during construction, which Android does on the main thread, so messages run there in
	 * the order posted.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_CONNECT_DEVICE:
				// The old link is dropped first; getRemoteDevice throws for an address that is not
				// a valid MAC, so target_address must hold one here.
				mAnywayWatch = null;
				connectedBluetoothDevice = adapter
						.getRemoteDevice(target_address);
				
				if (connectedBluetoothDevice != null) {
					// is_connected is not set here; it follows when onConnectionChanged reports
					// the link.
					mAnywayWatch = AnywayWatch.connectAnywayBracelet(mBleManager,
							connectedBluetoothDevice, FitManagerService.this);
					
				}
				sentNotify("Watch M", "已连接");
				break;
				case MSG_DISCONNECT_DEVICE:
					// arg1 is 1 for a clean disconnect: the saved device is wiped and persisted,
					// so no reconnect happens at the next start.
					if (msg.arg1 == 1) {
						notificationManager.cancel(2);
						target_address = "";
						mWatchDeviceManager.mAddress = "";
						mWatchDeviceManager.saveDevice();
					}
					Log.v("www","service disconnect "+mBleManager);
					if (mBleManager != null) {
						mBleManager.disconnect();
					}
					// State is reset even if the link was already down.
					is_connected = false;
					mAnywayWatch = null;
					connectedBluetoothDevice = null;
					sentNotify("Watch M", "未连接");
					break;

			case MSG_START_ALARM:
				break;
			case MSG_STOP_ALARM:

				break;
			case MSG_CAMERA_TAKE:
				System.out.println("###### MSG_CAMERA_TAKE #### received");
				sendBroadcast(new Intent("com.ixdenix.camrea.take"));
				break;
			case MSG_PLAN_ALARM:
				// setNextAlarm runs whether or not an alert was shown, so the chain of plan alarms
				// keeps going while disconnected or with events turned off.
				Plan mPlan = new Plan(FitManagerService.this);
				if(isDeviceConnected() && mConfig.getEventEnable()){
					// The watch gets the event command before the phone screen opens;
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
					byte[] cmd = AnywayEventWatch.createEventCommand();
					sendCmd(cmd);
					Intent pintent = new Intent(FitManagerService.this, PlanNotifyActivity.class);
					Bundle bundle = new Bundle();
					JSONObject planObj = mPlan.getFirstPlan();
					try {
						bundle.putString("title", planObj.getString("title"));
						bundle.putString("content", planObj.getString("content"));
						bundle.putBoolean("idle", eventListener.isPhoneIdle());
						bundle.putLong("time",planObj.getLong("time"));
						pintent.putExtras(bundle);
						pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(pintent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mPlan.setNextAlarm();
				break;

			case MSG_RELEASE_SLEEP:
				enterSleep=false;
				break;
				case MSG_SYNC_SPORT:
					refreshToGetTodaySportData();
				break;
				case MSG_SYNC_TIME:
					//只能拿到phone的时间。
					Calendar c = Calendar.getInstance();
					TimeZone timeZone = c.getTimeZone();
					// Integer division keeps whole hours, so a raw offset of 19800000 ms gives 5.
					// Example: UTC+8 gives 8, making sendZone 19.
					int phoneTimeZoneNum = timeZone.getRawOffset() / (1000 * 60 * 60);//获取时区的差
					int sendZone=11+phoneTimeZoneNum;


					int myTimeZone = mConfig.getZone();
					// With a configured zone of 19 the difference is 0 and the hour changes only
					// by the daylight value; a configured zone of 17 from UTC+8 moves it back 2
					// hours. Calendar.set rolls hours past 23 into the next day.
					sendZone = (myTimeZone - sendZone);
					int thisHour=c.get(Calendar.HOUR_OF_DAY);
					c.set(Calendar.HOUR_OF_DAY,thisHour+(sendZone*1)+mConfig.getDayLight());

					// isUpdate becomes true only if sendCmd succeeds, so a send that fails while
					// disconnected is tried again by the next sync message.
					if(!isUpdate){
						// The zone value indexes citys_short, so it must lie within that array;
						// the command carries the zone minus 11.
						isUpdate=setTimeZoneSys(c, mConfig.getZone()-11, mConfig.getDayLight(), getResources().getStringArray(R.array.citys_short)[mConfig.getZone()]);
						mConfig.setAutoTimeIsNewDay(false);
					}

					break;
				case MSG_RECONNECT_DEVICE:
					// Only restores target_address; no connect is started here.
					if(!is_connected && !"".equals(mWatchDeviceManager.mAddress)){
						target_address = mWatchDeviceManager.mAddress;
					}
					break;
				case AUTO_TONGBU_TIME_EVERY_DAY:
					// Runs only when connected with the new-day flag set. The daily broadcast and
					// disconnectDevice set the flag, and MSG_SYNC_TIME clears it when it sends a
					// zone.
					if(is_connected && mConfig.getAutoTimeIsNewDay()){
						mHandler.sendEmptyMessage(MSG_SYNC_TIME);
						refreshToGetTodaySportData();
						requestToRefreshHistorySportData();
					}
					break;

			default:
				break;
			}
		}
	};
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, final Intent intent) {
        	String action = intent.getAction();
        	if(action.equals("com.ixdenix.broadcast.plan")){

				mHandler.sendEmptyMessage(MSG_PLAN_ALARM);

        	}else if(action.equals("com.ixdenix.broadcast.alarm")){

				// alarm broadcasts are ignored here

        	}else if(action.equals("com.ixdenix.camrea.on")){
        		
        		isCameraOn = true;
        	}else if(action.equals("com.ixdenix.camrea.off")){
        		
        		isCameraOn = false;
        	}else if(action.equals(Intent.ACTION_DATE_CHANGED)){
        		
        		// The once-per-day flags that onNotify sets on history packets are reset when the
        		// date changes.
        		mConfig.setIsSportHistoryDataRefreshedToday(false);
				mConfig.setIsSleepHistoryDataRefreshedToday(false);
        	}else if(action.equals("com.smartm.newday.update")){

				mConfig.setAutoTimeIsNewDay(true);
				// 20 * 60 is 1200 milliseconds, a short delay before the
				// AUTO_TONGBU_TIME_EVERY_DAY sync.
				mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_TIME_EVERY_DAY, 20 * 60);
			}

        }
    };
	
	/**
	 * Calendar.MONTH is zero-based, so March prints as 2.
	 */
	private void showT(String label,Calendar calendar){
		Log.v("www",label+":"+calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DAY_OF_MONTH)
				+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
	}
    
    /**
     * Settings hold one int per entry of apps_package, in the same order, and a 1 keeps the
     * package at that index. Example: [1,0,1] keeps entries 0 and 2. The settings array must not
     * be longer than the resource array, and a null setting leaves the list empty.
     */
    public void updateAppFilter(){
    	filterApps.clear();
    	int[] filters = mConfig.getAppFilter();
    	if(filters != null){
    		String[] array = getResources().getStringArray(R.array.apps_package);
    		for(int i=0; i<filters.length; i++){
    			if(filters[i] == 1){
    				filterApps.add(array[i]);
    			}
    		}
    	}
    }
    
    /**
     * Same index rule as updateAppFilter, against mail_package.
     */
    public void updateMailFilter(){
    	filterMails.clear();
    	int[] filters = mConfig.getMailFilter();
    	if(filters != null){
    		String[] array = getResources().getStringArray(R.array.mail_package);
    		for(int i=0; i<filters.length; i++){
    			if(filters[i] == 1){
    				filterMails.add(array[i]);
    			}
    		}
    	}
    }
    
    public void updatePhoneFilter(){
    	phone_filter_type = mConfig.getPhoneFilterType();
    }
    
    public void updateSMSFilter(){
    	sms_filter_type = mConfig.getSMSFilterType();
    }

	
	/**
	 * Registered clients receive found devices, connection status and raw data in registration
	 * order.
	 */
	private ArrayList<ServiceCallBack> mCallbacks;
	
	/**
	 * Registering the same callback twice is ignored.
	 */
	public void registerServiceCallBack(ServiceCallBack back){
		if(!mCallbacks.contains(back))
		mCallbacks.add(back);
	}
	public void UnRegisterServiceCallBack(ServiceCallBack back){
		mCallbacks.remove(back);
	}

	/**
	 * Found devices come back through onFoundDevice, which passes each to every callback.
	 */
	public boolean startScan(){
		return mBleManager.scanBleDevice();
	}


	
	public boolean judgeBluetoothAdapterEnabled(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) 	   	  	 
			return false;
		else 
			return true;
	}
	
	public void stopScan(){
		mBleManager.stopScan();
	}
	
	/**
	 * A connect still in the queue is dropped, so only one runs, and it reads target_address when
	 * handled, which is the newest value.
	 */
	public void connectDevice(String address){
		if(mHandler.hasMessages(MSG_CONNECT_DEVICE))
			mHandler.removeMessages(MSG_CONNECT_DEVICE);
		target_address = address;
		mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
	}
	
	/**
	 * if need clean the reconnect device
	 * @param clean
	 */
	public void disconnectDevice(boolean clean){
		// Resets the device parameter byte and unread state before the disconnect message is
		// queued.
		opt_device_byte = 0x0;
		mConfig.setAutoTimeIsNewDay(true);//when disconnect,the first connect time need to sync.
		// Clearing here too turns hasConnectHistory false at once, before the handler runs.
		if(clean){
			target_address = "";
		}
		
		notReadIms.clear();
		mHandler.obtainMessage(MSG_DISCONNECT_DEVICE, clean ? 1 : 0, 0).sendToTarget();
	}
	
	public boolean isDeviceConnected(){
		return is_connected;
	}
	

	/**
	 * for client,call this function to get device parameter.
	 * @return
	 */
	public byte getDeviceNeedleInfo(){
		return opt_device_byte;
	}

	public boolean hasConnectHistory(){
		return !"".equals(target_address);
	}
	
	
    /**
     * Like every command method below, returns false without sending while disconnected or when
     * the builder returns null.
     */
    public boolean setLight(int light1){
        byte[] cmd = AnywayEventWatch.createLight(light1);
        return sendCmd(cmd);
    }
    public boolean opencamera(int start_stop){
    	byte[] cmd = AnywayEventWatch.createCamera(start_stop);
    	return sendCmd(cmd);
    }

	public boolean setGray(int gray){
		byte[] cmd=AnywayEventWatch.creategray(gray);
		return sendCmd(cmd);
	}
    
	public boolean setAlarmWhenDisconnect(boolean enable){
		byte[] cmd = AnywayEventWatch.createALARMWhenDisconnect(enable);
		return sendCmd(cmd);
	}

	public boolean setShenWhenDisconnect(boolean enable){
		byte[] cmd = AnywayEventWatch.createShenWhenDisconnect(enable);
		return sendCmd(cmd);
	}

	public boolean setElectric(){
		byte[] cmd = AnywayEventWatch.createelectric();
		Log.i("www", "resume bytes value");
		return sendCmd(cmd);
	}
	
	public boolean SearchDevice(){
		byte[] cmd = AnywayEventWatch.createSearchDeviceCommand();
		return sendCmd(cmd);
	}
	
	public boolean setTimeSys(Calendar time){
		byte[] cmd = AnywayEventWatch.createTimeSyncCommand();
		return sendCmd(cmd);
	}

	public boolean startZeroAlignment(){
		byte[] cmd = AnywayEventWatch.createZeroAlignment();
		return sendCmd(cmd);
	}

	public boolean setZeroAlignment(int hour,int min,int thingIndex){
		byte[] cmd = AnywayEventWatch.createZeroAlignmentCmd(hour,min,thingIndex);
		return sendCmd(cmd);
	}

	public boolean setTimeZoneSys(Calendar calendar,int  timezone,int isDayLight,String cityName){
		byte[] cmd = AnywayEventWatch.setTimeZone(calendar,timezone,isDayLight,cityName);
		return sendCmd(cmd);
	}

    /**
     * All three alarms go in one command, so none may be null. A disabled alarm sends 0 in place
     * of its weeks value: flag false with weeks 31 sends 0.
     */
    public boolean setAlarm(AlarmData alarmData1, AlarmData alarmData2, AlarmData alarmData3) {
        int time1h = alarmData1.hour;
        int time1m = alarmData1.min;
        int weeks1 = alarmData1.weeks;
        int time2h = alarmData2.hour;
        int time2m = alarmData2.min;
        int weeks2 = alarmData2.weeks;
        int time3h = alarmData3.hour;
        int time3m = alarmData3.min;
        int weeks3 = alarmData3.weeks;
        int active1 = alarmData1.flag ? weeks1 : 0;
        int active2 = alarmData2.flag ? weeks2 : 0;
        int active3 = alarmData3.flag ? weeks3 : 0;

        byte[] cmd = AnywayEventWatch.
                createTimeAlertCommand(time1h, time1m, active1, time2h, time2m, active2, time3h,time3m,active3);
        Log.i("alarm", cmd.toString());

        System.out.println("alarm +"+Arrays.toString(cmd));
        return sendCmd(cmd);
    }
    
    
    /**
     * Reaches the telephony binder through the hidden ServiceManager.getService by reflection and
     * asks ITelephony to end the current call. Every failure is logged or swallowed, and the
     * caller gets no result either way.
     */
    public void rejectCall(){
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
            ITelephony service = ITelephony.Stub.asInterface(binder);
            service.endCall();
        } catch (NoSuchMethodException | NoSuchMethodError e) {
           // NoSuchMethodError: the platform's ITelephony has no endCall (Android 10 and later)
           Log.d(TAG, "", e);
        } catch (ClassNotFoundException e) {
        	Log.d(TAG, "", e);
        } catch (Exception e) {
        	// other failures while ending the call are ignored
        }
    }
    
    /**
     * Dials at once through ACTION_CALL. Without CALL_PHONE it returns quietly and nothing is
     * dialed; NEW_TASK is required because the caller is a service.
     */
    private void makeCall(String num){
    	System.out.println(" ^^^^^^ it is makeCall ^^^^^^^");
    	Intent intentcall=new Intent(Intent.ACTION_CALL);
    	intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intentcall.setData(Uri.parse("tel://"+num));
    	
    	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
    	startActivity(intentcall);
		
    }
	
	/**
	 * send command to get today's SportData
	 */
	public boolean refreshToGetTodaySportData() {
		byte[] cmd = AnywayEventWatch.createRequestTodaySportDataCommand();
		return sendCmd(cmd);
	}


	/**
	 * send command to get today's SleepData
	 */
	public boolean refreshToGetTodaySleepData(){
		byte[] cmd = AnywayEventWatch.createRequestTodaySleepDataCommand();
		return sendCmd(cmd);
	}

	/**
	 * send command to get the history SportData
	 */
	public boolean requestToRefreshHistorySportData() {
			byte[] cmd = AnywayEventWatch.createRequestHistorySportDataCommand();
			return sendCmd(cmd);
	}
	/**
	 * send command to get the history SleepData
	 */
	public boolean requestToRefreshHistorySleepData() {
			byte[] cmd = AnywayEventWatch.createRequestHistorySleepDataCommand();
			return sendCmd(cmd);
	}
	
	
	/**
	 * get the sport info of one day from the local database,
	 * which is filled by 'receiveLargeSportData()'.
	 * @return
	 */
	public ArrayList<OneDaySportInfo> getMonthSportDataFromDataBase(int year,int month,int indexInMonth){
		// Clears and refills the shared daySportInfos, so the returned list is the same object
		// every call.
		daySportInfos.clear();

		String year_s = String.valueOf(year);
		String month_s = String.valueOf(month);
		String indexInMonth_s = String.valueOf(indexInMonth);
		// Rows match as text, the way receiveLargeSportData stores them: a two-digit year, and a
		// month and day with no leading zero.
		String sql = "select * from sportlog where sport_year = ? and sport_month = ? and sport_day = ? ";

		// Drops the first two characters, so 2024 becomes 24; a year with fewer than two
		// characters throws.
		year_s=year_s.substring(2);	

		Cursor cursor=null;
		DatabaseManger mDbm=DatabaseManger.getInstance(getApplicationContext());
		try {
 			// A failing query only prints its trace, and the method then returns the cleared,
 			// empty list.
 			cursor = mDbm.querySqlCursor(sql, new String[]{year_s,month_s,indexInMonth_s });
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
 		if(cursor != null && cursor.moveToFirst() ){
 			if(cursor.getCount() > 0){
 				while(!cursor.isAfterLast()){
	 					// OneDaySportInfo puts the "20" prefix back on the two-digit year.
	 					OneDaySportInfo info = new OneDaySportInfo(
	 					cursor.getString(cursor.getColumnIndex("sport_year")),
						cursor.getString(cursor.getColumnIndex("sport_month")),
						cursor.getString(cursor.getColumnIndex("sport_day")),
						cursor.getString(cursor.getColumnIndex("walk_steps")),
						cursor.getString(cursor.getColumnIndex("walk_dist_km")),
						cursor.getString(cursor.getColumnIndex("walk_dist_mile")),
						cursor.getString(cursor.getColumnIndex("walk_kcal")),
						cursor.getString(cursor.getColumnIndex("walktime_hour")),
						cursor.getString(cursor.getColumnIndex("walktime_min")),
						cursor.getString(cursor.getColumnIndex("sport_goal")));
					  daySportInfos.add(info);
					  cursor.moveToNext();
 				}  			
 			}
 			cursor.close();
 		}
 		
 		return daySportInfos;
	}
	
	

	@Deprecated
	public ArrayList<OneDaySleepInfo> getMonthSleepDataFromDataBase(String month){
		daySleepInfos.clear();
		// Expects "year-month", for example "2024-03"; any other number of parts returns an empty
		// list.
		String[] yearMonth = month.split("-");
		if(yearMonth.length == 2){
			String year = yearMonth[0];
			year=year.substring(2);	
			// The rows are those SleepLog writes in receiveLargeSleepData, the month without a
			// leading zero as it is stored.
			Cursor cursor=null;
			try {
	 			// parseInt turns "03" into "3"; a month that is not a number throws inside the
	 			// try, so the result is the empty list.
	 			cursor = getContentResolver().query(SleepLog.Sleep.CONTENT_URI, Sleep_PROJECTION, "sleep_year = ? and sleep_month = ? ",
	 					new String[]{year,Integer.toString(Integer.parseInt(yearMonth[1])) }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
 		
	 		if(cursor != null && cursor.moveToFirst() ){
	 			if(cursor.getCount() > 0){
	 				while(!cursor.isAfterLast()){
	 					  daySleepInfos.add(new OneDaySleepInfo(
	 					  cursor.getString(cursor.getColumnIndex("sleep_year")),
	 					  cursor.getString(cursor.getColumnIndex("sleep_month")),
	 					  cursor.getString(cursor.getColumnIndex("sleep_day")),
	 					  cursor.getString(cursor.getColumnIndex("sleep_level")),
	 					  cursor.getString(cursor.getColumnIndex("sleep_time"))));
						  cursor.moveToNext();
	 				}  			
	 			}
	 			cursor.close();
	 		}
 		}
 		return daySleepInfos;
	}
	

	
	/**
	 * Sends the body and sleep-detection settings together in one command.
	 */
	public boolean sendWalkingParam(int stepLengthCm,int walking_time,int walking_cal,int true_tar_step,int age,int sex,int height,int weight,int is_auto_sleep_detect,int autoSleepDetectStartMin,int autoSleepDetectEndMin,long tarsleeptime){
		byte[] cmd = AnywayEventWatch.createSettingWalkingParamCommand(stepLengthCm, walking_time, walking_cal, true_tar_step, age, sex, height, weight, is_auto_sleep_detect, autoSleepDetectStartMin, autoSleepDetectEndMin, tarsleeptime);
		return sendCmd(cmd);
	}



	public void sentNotify(String contentTitle, String contentText) {
		NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(contentTitle)
				.setContentText(contentText);
	}

	@Override
	public void onConnectionChanged(boolean isConnected, int newState,
			boolean stateChanged) {
		Log.d("www", isConnected ? "changed connect" : "changed not connect");
		// Hands off to the connect or disconnect handler, then refreshes the status notification
		// from is_connected.
		if(isConnected){
			onBleDeviceConnected(isConnected);
		}else{
			onBleDeviceDisConnect();
		}
		sentNotify("Watch M",is_connected ? "已连接" : "未连接");

	}

	private void onBleDeviceConnected(boolean isConnected) {
		if(isConnected){
			    is_connected = true;
				// A pending search alarm message is dropped once the watch is back.
				if(mHandler.hasMessages(MSG_START_ALARM))
					mHandler.removeMessages(MSG_START_ALARM);
				notificationManager.cancel(2);
				
				// Persists the address just connected so onCreate can reconnect to it next time.
				mWatchDeviceManager.mAddress = target_address;
				mWatchDeviceManager.saveDevice();
			
				for(ServiceCallBack cb : mCallbacks){
					cb.onDeviceStatusChanged(true);
				}
				//when first connected,need to sync time
				mHandler.sendEmptyMessageDelayed(AUTO_TONGBU_TIME_EVERY_DAY,20*60);

		}
	}
	
	private void onBleDeviceDisConnect() {
		Log.v("ddd","service isBleConnected "+is_connected);
		// Callbacks hear of a disconnect only if the service thought it was connected, so repeated
		// disconnect reports stay silent.
		if(is_connected){
			notReadIms.clear();
			is_connected = false;
			
			for(ServiceCallBack cb : mCallbacks){
				cb.onDeviceStatusChanged(false);
			}
		}
	}
	
	/**
	 * when getting Data from Device
	 * @param value
	 */
	private void receiveLargeSportData(byte[] value) {

		// Layout by index: 1 year, 2 month, 3 day as unsigned bytes, 4 to 6 steps, 7 and 8 km,
		// miles from 9, kcal 11 to 13, 14 hours, 15 minutes, 16 goal. onNotify checks a length of
		// at least 17 first. The & 0x00ff turns byte -1 into 255.
		String year=Integer.toString((value[1] & 0x00ff));
		String mon=Integer.toString((value[2] & 0x00ff));
		String day=Integer.toString((value[3] & 0x00ff));
		String total_step1=Long.toString(Tools.get3CharToLongFromBytes(value, 4,6));
		byte[] distKmBytes=new byte[2];
		// km is copied into its own two-byte array and read from offset 0, the same bytes as index
		// 7 of value.
		distKmBytes[0]=value[7];
		distKmBytes[1]=value[8];
		String total_dis_km=Integer.toString(Tools.get2CharToIntFromBytes(distKmBytes, 0));
		String total_dis_mile=Double.toString(Tools.get2CharToIntFromBytes(value, 9));
		String total_kcal=Double.toString(Tools.getKcal3CharToDoubleWith1PointFromBytes(value, 11,13));
		String total_sport_time_h=Integer.toString((value[14] & 0x00ff));
		String total_sport_time_m=Integer.toString((value[15] & 0x00ff));
		System.out.println("recec" + year + "-" + mon + "-" + day + "/" + total_step1
				 + "/" + total_sport_time_h + "m" + total_sport_time_m);
		String target_daily_step=Integer.toString((value[16] & 0x00ff));
		System.out.println("recec" + target_daily_step);

		// The values after the goal are fixed zeros for columns this packet does not carry.
		SportTable.insetSport(getApplicationContext(), "walktp",year, mon, day,
										total_step1, total_dis_km,total_dis_mile, total_kcal, total_sport_time_h,total_sport_time_m,
										target_daily_step,"0","0.0","0.0","0.0","0","0");	
	}
	
	/**
	 * Layout: 1 year, 2 month, 3 day, 4 level, 5 and 6 time; onNotify passes only 7-byte packets.
	 * A date already in the sleep table is skipped, so resending a day adds no second row.
	 */
	private  void receiveLargeSleepData(byte[] value){
		
		String year=Integer.toString((value[1] & 0x00ff));
		String mon=Integer.toString((value[2] & 0x00ff));
		String day=Integer.toString((value[3] & 0x00ff));
		String sleep_level=Integer.toString((value[4] & 0x00ff));
		String sleep_time=Integer.toString(Tools.get2CharToIntFromBytes(value, 5));
		Cursor c=null;
		
		c = getContentResolver().query(SleepLog.Sleep.CONTENT_URI, Sleep_PROJECTION, "sleep_year = ? and sleep_month = ? and sleep_day= ?", 
				new String[]{year,mon,day}, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return;
			}
		}
		c.close();
			SleepLog.addSleep(this, year, mon, day, sleep_level, sleep_time);
		
	}


	@Override
	public void onNotify(byte[] value) {
		// Each packet is added to the stored test string, which grows with every packet.
		String s=mConfig.getTestString();
		mConfig.setTestString("get data[] is://"+s+"\n"+Arrays.toString(value));
		
		System.out.println("onNotify data"+Arrays.toString(value));
		
		if (value == null || value.length == 0) {
			return;
		}
		
		// Sport history packets start with 0x17 and have at least 17 bytes; sleep history packets
		// are exactly 7 bytes. Either one sets the refreshed-today flag that the date change
		// broadcast clears.
		if(value[0]==(byte)0x17 && value.length >= 17) {				
			receiveLargeSportData(value);
			mConfig.setIsSportHistoryDataRefreshedToday(true);
		}else if(value.length==7&&(value[0]&0xFF)==AnywayEventWatch.SLEEP_LARGE_DATA_RECEIVED){			
			receiveLargeSleepData(value);
			mConfig.setIsSleepHistoryDataRefreshedToday(true);
		}

		// Checked separately from the history branches: button events carry their action code in
		// byte 1.
		if ((value[0] & 0xFF) == AnywayEventWatch.MCU_APP && value.length > 1) {			
			int var = value[1] & 0xFF;
			
			switch (var) {			
			case AnywayEventWatch.SEARCH_MOBILE:
				
				// While the camera screen is open the find-phone request is ignored, and the same
				// watch button takes a photo instead.
				if (!isCameraOn) {
					mHandler.obtainMessage(MSG_START_ALARM, 10, 0)
							.sendToTarget();
				}
				break;
			case AnywayEventWatch.TAKE_PHOTO:
				if (isCameraOn) {
					mHandler.sendEmptyMessage(MSG_CAMERA_TAKE);
				}
				break;
			case AnywayEventWatch.SOS:
				// An empty SOS number means nothing is dialed.
				String num=mConfig.getSOS();
				if(!"".equals(num)){
					makeCall(num);
				}
				break;
			case AnywayEventWatch.REJECT_CALL:
				// Rejecting is tried only while the phone listener reports a call in progress.
				if (eventListener.isPhoneOn()) {
					rejectCall();
				}
				break;
			}
		}
	}


	@Override
	public void onFoundDevice(BluetoothDevice dev, int rssi, byte[] scanRecord) {
		for(ServiceCallBack cb : mCallbacks){
			cb.onDeviceFound(dev,rssi);
		}
	}

	
	/**
	 * Trims, then removes every ASCII space: " 138 0013 " becomes "1380013". Other whitespace
	 * inside the number is kept.
	 */
	private String removeSpace(String src){
		src = src.trim();
		src = src.replace(" ", "");
		return src;
	}
	
	
	/**
	 * 判断是否需要发送来电
	 * @param phone
	 * @return
	 */
	private boolean needPhoneNotify(String phone){
		
		// callNameStr is reset first, so a false result never leaves the previous caller's name.
		// All and contacts modes look up the exact number: a match gives the stored name and true.
		// With no match, all mode uses "?" and returns true, and contacts mode returns false.
		// Filter mode needs a row with that number and call_type "1". Matching is exact, so a
		// number stored in another format is not found.
		Log.v("www", "phone_filter_type is "+phone_filter_type);
		String callName="";
		callNameStr="";
		
		if (phone==null || "".equals(phone)) return false;
		
		if(phone_filter_type == util.TYPE_ALL || phone_filter_type == util.TYPE_CONTACTS){
			//all or contacts: get contact name from local db
			System.out.println("******** it is TYPE_CONTACTS type ******");
			Cursor c = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, "number = ?", 
					new String[]{phone}, null);
			if (c == null || c.getCount() == 0) {
				if (phone_filter_type == util.TYPE_ALL) {
					//type all: unknown callers are shown as ?
					callName="?";
					callNameStr=callName;
					if (c != null) {
						c.close();
					}
					return true;
				}
				System.out.println("***** contact cursor is null ********");
			} else {
				if(c.moveToFirst()){
					callName = c.getString(c.getColumnIndex("name"));					
					System.out.println("^^^^ name is ^^^^^:"+callName);
				}
				callNameStr=callName;
				c.close();
				return true;
			}
			c.close();
			return false;
		}else{
			//filter: only contacts with call_type == 1, if none return false
			Cursor c2 = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, 
					"number = ? and call_type = ?", new String[]{phone,"1"}, CONTACT_SORT);
			if (c2 == null || c2.getCount() == 0) {
				c2.close();
				return false;
		    } else {
		    	if(c2.moveToFirst()){
		    		callName = c2.getString(c2.getColumnIndex("name"));
		    		System.out.println("*** name is ****:"+callName);
		    	}
		    	callNameStr=callName;
		    	c2.close();
		    	return true;		    
		    }		
		}
	}
	/**
	 * 判断是否需要发送短信
	 * @param number
	 * @return
	 */
	private boolean needSMSNotify(String number){
		
		// All mode accepts any non-empty number without a lookup. Contacts mode accepts a row
		// whose number equals the sender or ends with Tools.parseValidNumber of it, and filter
		// mode also requires sms_type "1". A null cursor counts as no match.
		System.out.println("^^^^^^ needSMSNotify ^^^^^^^ number is :"+number);
		Cursor c = null;
		if (number == null || "".equals(number)) {
			return false;
		}
		if (sms_filter_type == util.TYPE_ALL) {
			System.out.println("^^^^^^ sms_filter_type is TYPE_ALL ^^^^^^^");
			return true;
		} else if (sms_filter_type == util.TYPE_CONTACTS) {
			System.out.println("^^^^^^ sms_filter_type is TYPE_CONTACTS ^^^^^^");
			
			c = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, "number = ? or number like ?", 
					new String[] { number, "%"+ Tools.parseValidNumber(number)}, null);
									
			if (c == null) {
				System.out.println("^^^^^^ sms contact cursor is null ,return false ^^^^^");
				return false;
			}
			if (c.getCount() == 0) {
				System.out.println("^^^^^^^ sms contact count is 0 ,return false ^^^^^^");
				c.close();
				return false;
			} else {
				System.out.println("^^^^^^^ sms contact count is not 0, return true ^^^^^^");
				c.close();
				return true;
			}
		} else { // filter type
			System.out.println("^^^^^^^^ sms_filter_type is ^^^^TYPE_FILTER ^^^^^^");
			c = getContentResolver().query(ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, 
					"sms_type = ? and (number = ? or number like ?)",
					new String[]{"1",number,"%"+Tools.parseValidNumber(number)},CONTACT_SORT);
			if (c == null) {
				System.out.println("^^^^^ filter cursor is null ^^^^,return false ^^^^^");
				return false;
			}
			if (c.getCount() == 0) {
				System.out.println("^^^^^^ filter cursor count is 0, return false ^^^^^");
				c.close();
				return false;
			} else {
				System.out.println("^^^^^^ filter cursor count is not 0, return true ^^^^");
				c.close();
				return true;
			}
		}
	}

	@Override
	public void onPhoneEvent(int type, String name) {
		Log.v("phoneEvent", "event: "+type+"    "+name);
		// Nothing is relayed while disconnected, and notReadIms is left unchanged.
		if(!isDeviceConnected()){
			return;
		}
		
		switch (type) {
		case PhoneEventListener.CALL_INCOMING: // incoming call
			
			
			if(!mConfig.getPhoneEnable()) {
				return;
			}
			
			
			// Sends the caller's name and number first, then the generic incoming call command.
			if(needPhoneNotify(name)){
				byte[] cmd = AnywayEventWatch.createCallIncomingWithName(callNameStr,name);
				sendCmd(cmd);
            				
				cmd = AnywayEventWatch.createCallIncomingCommand();
				sendCmd(cmd);
            	
				
			}
			break;
		case PhoneEventListener.CALL_MISSED: // missed call
			if(!mConfig.getPhoneEnable()) {
				return;
			}
			if(needPhoneNotify(name)){
				byte[] cmd = AnywayEventWatch.createCallMissedCommand();
				sendCmd(cmd);
			}
			break;
		case PhoneEventListener.SMS_RECEIVED: // sms
			
			if(!mConfig.getImEnable()) return;
			
			if(needSMSNotify(name)){
				byte[] cmd = AnywayEventWatch.createChatCommand();
				sendCmd(cmd);
				
				 if(!notReadIms.contains("sms")){
					 if(is_connected){
						 notReadIms.add("sms");
					 }
				 }
			}
			break;
		case PhoneEventListener.NOTIFICATION_SHOW: // notification of a mail or chat app

			// Mail is checked first and returns, so a package in both lists is treated only as
			// mail.
			if(mConfig.getMailEnable() && filterMails.contains(name)){
				byte[] cmd = AnywayEventWatch.createMailCommand();
				sendCmd(cmd);
				return;
			}
			
			if(mConfig.getImEnable() && filterApps.contains(name)){
				String temp = name;
				Log.v("phoneEvent", "IM chat");
				byte[] cmd = AnywayEventWatch.createChatCommand();
				sendCmd(cmd);
				 if(!notReadIms.contains(temp)){
					 if(is_connected){
						 notReadIms.add(temp);
					 }
				 }			
			}
			break;
		case PhoneEventListener.SMS_READED: // sms read

			// SMS and chat reads both go through readIms, which sends the chat read command only
			// when no unread source is left.
			readIms("sms");
			break;
		case PhoneEventListener.NOTIFICATION_READ: // notification of a mail or chat app read
			if(mConfig.getMailEnable() && filterMails.contains(name)){
				byte[] cmd = AnywayEventWatch.createMailReadCommand(); //email read
				sendCmd(cmd);
				return;
			}
			
			if(mConfig.getImEnable() && filterApps.contains(name)){
				readIms(name);
				return;
			}
			break;

			case PhoneEventListener.CALL_MISSED_READED: // answered call

				if(!mConfig.getPhoneEnable()) {
					return;
				}
                Log.d("yuhang", "call picked");
				byte[] cmd = AnywayEventWatch.createCallMissedReadedCommand();
				sendCmd(cmd);
				break;
		default:
			break;
	}		
	}
    
	/** Takes a read SMS ("sms") or chat app off the unread list; the last one tells the watch. */
	private void readIms(String name){
		// Example: with "sms" and one chat app unread, reading the SMS leaves one entry and sends
		// nothing; reading the app then empties the list and sends the command. A name not in the
		// list is ignored.
		if(notReadIms.contains(name)){
			deleteNotReadIms(name);
			if (notReadIms.size() == 0) {
				byte[] cmd = AnywayEventWatch.createChatReadCommand();
				sendCmd(cmd);
			}
		}
	}

	private void deleteNotReadIms(String name){
		// Callers check contains first, so the index is never -1.
		int position = notReadIms.indexOf(name);		
		notReadIms.remove(position);
	}

	/**
	 * Every outgoing command passes here; a null command or a closed link returns false without
	 * sending.
	 */
	private boolean sendCmd(byte[]cmd){
		if(cmd  == null) 
			return false;
		if(is_connected){
			Log.v("www","protol start send");
			return mAnywayWatch.sendCommand(cmd);
		}
		return false;
	}
	
	public void sendTestCmd(){
		byte[] cmd = AnywayEventWatch.createMailCommand();
		sendCmd(cmd);
	}
	/**
	 * Mirrors the phone's contacts into the ContactLog table; it needs both READ_CONTACTS and
	 * CALL_PHONE and stops silently without either.
	 */
	class ContactThread extends Thread{
		@Override
		public void run() {
			
			if (ContextCompat.checkSelfPermission(FitManagerService.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			if (ContextCompat.checkSelfPermission(FitManagerService.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			super.run();
			Cursor ccur = FitManagerService.this.getContentResolver().query(Phone.CONTENT_URI, 
					PHONE_PROJECTION, PHONE_ID_SELECTION, PHONE_ID_SELECTION_ARGS, PHONE_SORT);
			if(ccur == null)
				return;
			Cursor cc1 = FitManagerService.this.getContentResolver().query(ContactLog.Contact.CONTENT_URI, 
					Contact_PROJECTION,null,null, CONTACT_SORT);
			if(cc1 == null){
				ccur.close();
				return;
			}			
			ccur.moveToFirst();
			cc1.moveToFirst();
			int phoneId,storedId;
			// merge the phone contacts (sorted by id) into the local contact table (sorted by contact_id)
			while(!cc1.isAfterLast() && !ccur.isAfterLast()){
				// Two-pointer merge over two ascending id streams. Example: phone ids 1,3,4
				// against stored 1,2,4 updates 1, removes 2 because 3 > 2, adds 3 because 3 < 4,
				// and updates 4.
				phoneId = ccur.getInt(0);
				storedId = cc1.getInt(1);
				if(phoneId == storedId){
					ContactLog.updateContact(FitManagerService.this,cc1.getString(0),ccur.getString(1),
							removeSpace(ccur.getString(2)),ccur.getString(3));
					ccur.moveToNext();
					cc1.moveToNext();
				}else if(phoneId > storedId){
					// A stored id below the current phone id cannot come up later in the phone
					// cursor, so its row is removed.
					ContactLog.removeContact(FitManagerService.this, cc1.getString(0));
					cc1.moveToNext();
				}else{
					// A phone id below the stored id is new and gets a row, with the phone row id
					// kept as its contact_id.
					ContactLog.addContact(FitManagerService.this, ccur.getString(1),
							removeSpace(ccur.getString(2)),ccur.getString(0),ccur.getString(3));
					ccur.moveToNext();
				}
			}
            
			// Stored rows left after the phone cursor ends no longer exist on the phone and are
			// removed.
			if(!cc1.isAfterLast()){
				do{
					ContactLog.removeContact(FitManagerService.this, cc1.getString(0));
				}while(cc1.moveToNext());
			}
			
			
			// Phone rows left after the stored cursor ends are new and are added.
			if(!ccur.isAfterLast()){
				do{
					ContactLog.addContact(FitManagerService.this, ccur.getString(1),
							removeSpace(ccur.getString(2)),ccur.getString(0),ccur.getString(3));
				}while(ccur.moveToNext());
			}		
			
			cc1.close();
			
			// Re-reads the table only to log each stored number.
			Cursor cc2= getContentResolver().query(ContactLog.Contact.CONTENT_URI, 
					Contact_PROJECTION,null,null, CONTACT_SORT);
			while(cc2.moveToNext()){
				Log.v("www","contact "+cc2.getString(3));
			}
			cc2.close();
			
			ccur.close();
		}
	}
	/**
	 * Time of the last accepted contacts change; it starts at construction, so a change in the
	 * first second is also ignored.
	 */
	private long lastTime = System.currentTimeMillis();
	private class ContactsChangeObserver extends ContentObserver{

        public ContactsChangeObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            // Changes closer than INEARVAL (1000 ms) to the last accepted one are dropped: changes
            // at 0, 400 and 1200 ms start syncs at 0 and 1200. Each accepted change starts its own
            // ContactThread.
            long tempTime = System.currentTimeMillis();
            if(tempTime - lastTime < INEARVAL)
                return;
            lastTime = tempTime;
            ContactThread ct=new ContactThread();
		     ct.start();
            
        }
}
	
	
	
	
	

	/**
	 * Implemented by bound clients and added with registerServiceCallBack.
	 */
	public interface ServiceCallBack{
		void onDeviceFound(BluetoothDevice device, int rssi);
		void onDeviceStatusChanged(boolean isConneted);
		void onceDataReceived(byte[] value);
	}
	
	@Override
	public void onceDataReceived(byte[] value) {
		// Raw data from the watch is recorded in the test string and passed unchanged to every
		// registered callback.
		String s=mConfig.getTestString();
		mConfig.setTestString("get data[] is://"+s+"\n"+Arrays.toString(value));
		System.out.println("datareceived onceDataReceived"+Arrays.toString(value));
		for(ServiceCallBack cb : mCallbacks){
			cb.onceDataReceived(value);
		}		
	}
	
	/**
	 * Local binder: clients cast the IBinder from onBind and call getServiceInterface to reach
	 * this instance directly.
	 */
	public class ServerBinder extends Binder{
		public FitManagerService  getServiceInterface(){
	        return FitManagerService.this;
		}
	}
	
	/**
	 * One day's sport figures as text; the year comes from the database as two digits and gains
	 * "20", so "24" becomes "2024".
	 */
	public class OneDaySportInfo {
		public String year;
		public String month;
		public String day;
		public String steps;
		public String dis_km;
		public String dis_mile;
		public String kcal;
		public String sport_h;
		public String sport_m;
		public String goal;

		public OneDaySportInfo(String year, String month, String day,
				String steps, String dis_km,String dis_mile,String kcal, String sport_h, String sport_m, String goal) {
			this.year = "20"+year;
			this.month = month;
			this.day = day;
			this.steps = steps;
			this.dis_km = dis_km;
			this.dis_mile = dis_mile;
			this.kcal = kcal;
			this.sport_h = sport_h;
			this.sport_m = sport_m;
			this.goal = goal;
		}
	}

	/**
	 * One sleep record as text, with the same "20" year prefix as OneDaySportInfo.
	 */
	public class OneDaySleepInfo {
		public String year;
		public String month;
		public String day;
		public String sleep_level;
		public String sleep_time;

		public OneDaySleepInfo(String year, String month, String day, String sleep_level,String sleep_time) {
			this.year ="20"+year;
			this.month = month;
			this.day = day;
			this.sleep_level = sleep_level;
			this.sleep_time = sleep_time;
		}
	}

}
