/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.gartetor.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TestLogReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
