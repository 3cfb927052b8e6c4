/*
 * Bridges the system notification listener to PhoneEventListener through broadcasts limited to
 * this app's package. Its events only arrive once the user has granted notification access.
 */
package com.ixdenix.eventlistener;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Forwards each posted notification's package name to PhoneEventListener as NOTIFICATION_CHANGED,
 * and each removed one's as NOTIFICATION_REMOVED.
 */
public class WatchMCollectorService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        //获取通知消息的包名
        String pkgName = sbn.getPackageName();
        Log.w("notificationservice","NotificationPosted of app package name is " + pkgName);

        // Notifications without a package name are dropped.
        if (pkgName != null) {
             // Action string must equal PhoneEventListener's NOTIFICATION_CHANGED for the receiver
             // to match it.
             Intent intent = new Intent("com.ixdenix.notificationchanged");
            // Restricting to this package lets the not-exported receiver in PhoneEventListener
            // receive it.
            intent.setPackage(getPackageName());
            intent.putExtra("package_name", pkgName);
            sendBroadcast(intent);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding and unbinding keep the default behavior and only add a log line.
        IBinder iBinder = super.onBind(intent);
        Log.w("notificationservice","reBind notification service");
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean onUnbind = super.onUnbind(intent);
        Log.w("notificationservice","unBind notification service");
        return onUnbind;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String pkgName = sbn.getPackageName();
        if (pkgName != null) {
            // Must equal PhoneEventListener's NOTIFICATION_REMOVED; removals from SMS packages
            // become SMS_READED there.
            Intent intent = new Intent("com.ixdenix.notificationremoved");
            intent.setPackage(getPackageName());
            intent.putExtra("package_name", pkgName);
            sendBroadcast(intent);
        }
    }
}
