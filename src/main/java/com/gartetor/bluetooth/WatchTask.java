/*
 * A TimerTask whose run posts a message to a Handler, so the service check runs on the looper
 * thread that created the task and not on the Timer thread. On API levels above LOLLIPOP, if
 * WatchService is not running, it schedules the periodic job and starts the service directly.
 */
package com.gartetor.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public class WatchTask extends TimerTask {

	private Context mContext;
	public WatchTask(Context context) {
		mContext = context;
	}

	
	/**
	 * Handler() binds to the constructing thread's Looper, so the task must be created on a thread
	 * that has one.
	 */
	private Handler messageHandler = new Handler() {
		// 接受到消息的处理
		@Override
		public void handleMessage(Message msg) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					if (!WatchService.isServiceWork(mContext,"com.gartetor.bluetooth.WatchService")) {
						WatchService.scheduleService(mContext);
						Intent jobIntent = new Intent(mContext, WatchService.class);
						mContext.startService(jobIntent);
					}
				} 
			super.handleMessage(msg);
		}
	};

	@Override
	public void run() {
		messageHandler.sendMessage(messageHandler.obtainMessage());
	}
}
