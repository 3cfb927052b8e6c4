/*
 * Shows a plan reminder as a floating window over other apps, with the screen turned on over the
 * lock screen. onCreate loads the default alarm ringtone and the vibrator, then reads title,
 * content, time and idle from the intent extras. If overlay drawing is allowed, or the device is
 * below Android M, addView shows those texts; otherwise the overlay-permission settings page is
 * opened. Sound and vibration start only when the idle flag is set and less than a second has
 * passed since the time extra. Delayed handler messages stop the alarm at 28 seconds and close
 * everything at 30; the confirm button does both at once.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.R;

import java.util.Calendar;

public class PlanNotifyActivity extends Activity{

	private static final int MSG_REMOVE_VIEW=1;
	private static final int MSG_STOP_ALARM=2;
	/**
	 * Used with repeat index 0 below, so the one-second wait and one-second buzz loop from the
	 * start until cancel() is called.
	 */
	private static final long[] sVibratePattern = new long[] { 1000, 1000 };
	private View planView;
	/**
	 * Set only once the overlay is attached, so the removal paths never remove a view that was
	 * never added.
	 */
	private boolean hasView;
	private Ringtone ringPlayer;
	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private Vibrator mVibrator;

	/**
	 * MSG_REMOVE_VIEW removes the overlay if one was added, silences a still-playing alarm and
	 * finishes the activity; MSG_STOP_ALARM only silences and leaves the screen open.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REMOVE_VIEW:
				if(hasView){
					wm.removeView(planView);
				}
				if(ringPlayer.isPlaying()){
					ringPlayer.stop();
					mVibrator.cancel();
				}
				finish();
				break;
			case MSG_STOP_ALARM:
				ringPlayer.stop();
				mVibrator.cancel();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context appCon = getApplicationContext();

		Window window = this.getWindow();
		//锁屏状态下显示
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		//点亮屏幕并保持常亮
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ringPlayer = RingtoneManager.getRingtone(this, notificationSound);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		
		Bundle bundle = getIntent().getExtras();

		if(bundle!=null){
			String title = bundle.getString("title");
			String content = bundle.getString("content");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.canDrawOverlays(appCon)){
					addView(title, content);
				}else{
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:"+getPackageName()));
					// Opens the system page where overlay drawing can be granted to this package;
					// the reminder view is not shown on this path.
					startActivityForResult(intent, 11);
					// No overlay here, but the ring and vibration still stop and the screen closes.
					mHandler.sendEmptyMessageDelayed(MSG_STOP_ALARM, 28*1000);
					mHandler.sendEmptyMessageDelayed(MSG_REMOVE_VIEW, 30*1000);
				}
			}else{
				addView(title, content);
			}

			long time = bundle.getLong("time");
			Calendar c=Calendar.getInstance();
			long cTime = c.getTimeInMillis();

			// Elapsed milliseconds since the time in the extras; for example, a time 500 ms before
			// now gives 500, which is under the 1000 ms limit below.
			int subTime = (int) (cTime-time);

			System.out.println("****** time in bundle is *****:"+time+"***** time in Calendar is ***"+cTime+"***** subTime is *****:"+subTime);
			boolean isIdle = bundle.getBoolean("idle");

			// Both conditions must hold; a reminder delivered a second or more late still shows
			// its text but makes no sound or vibration.
			if(isIdle&&subTime<1000){
				ringPlayer.play();
				mVibrator.vibrate(sVibratePattern,0);
			}
		}


	}

	/**
	 * Inflates plan_alarm, fills in the title and content, adds it to the window manager as a
	 * centred, wrap-content overlay, and schedules the timed stop and close messages, so it is
	 * meant to run once per activity.
	 */
	private void addView(String title, String content) {
		LayoutInflater inflater = LayoutInflater.from(this);

		planView = inflater.inflate(R.layout.plan_alarm, null);

		Button confirm = planView.findViewById(R.id.confirm);
		TextView titleView = planView.findViewById(R.id.title);
		TextView contentView = planView.findViewById(R.id.content);

		titleView.setText(title);
		contentView.setText(content);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);



		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dropping the pending close message keeps the handler from removing the view and
				// finishing a second time after the user has already closed it.
				if(mHandler.hasMessages(MSG_REMOVE_VIEW)){
					mHandler.removeMessages(MSG_REMOVE_VIEW);
				}

				ringPlayer.stop();
				mVibrator.cancel();


				if (hasView) {
					wm.removeView(planView);
				}
				if (ringPlayer.isPlaying()) {
					ringPlayer.stop();
					mVibrator.cancel();
				}
				finish();
			}
		});

		wmlp = new WindowManager.LayoutParams();
		// TYPE_PHONE draws above other apps, which is why canDrawOverlays is checked first on M
		// and later.
		wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;

		wmlp.format = PixelFormat.RGBA_8888;
		wmlp.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wmlp.gravity = Gravity.CENTER;
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wm.addView(planView, wmlp);
		hasView=true;

		// The ringing stops two seconds before the overlay is removed and the activity finishes.
		mHandler.sendEmptyMessageDelayed(MSG_STOP_ALARM, 28*1000);
		mHandler.sendEmptyMessageDelayed(MSG_REMOVE_VIEW, 30*1000);
	}

}
