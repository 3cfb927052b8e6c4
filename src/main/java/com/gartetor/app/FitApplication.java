/*
 * On each process start, turns the WatchMCollectorService component off and straight back on
 * through the package manager. DONT_KILL_APP on both calls keeps the running process alive through
 * the toggle.
 */
package com.gartetor.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ixdenix.eventlistener.WatchMCollectorService;

public class FitApplication extends Application {
@Override
public void onCreate() {
	super.onCreate();
	toggleNotificationListenerService();
}
private void toggleNotificationListenerService() {  
    PackageManager pm = getPackageManager();  
    pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),  
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,  
            PackageManager.DONT_KILL_APP);  
  
    // Coming right after the disable call, this leaves the component enabled, so the net state is
    // always enabled.
    pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),  
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,  
            PackageManager.DONT_KILL_APP);  
}
}
