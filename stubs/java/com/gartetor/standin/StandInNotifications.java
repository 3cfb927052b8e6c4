// Stand-in for the system's notification service as the app's listener sees it (see README).
package com.gartetor.standin;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.ixdenix.eventlistener.WatchMCollectorService;

/**
 * Stand-in for the system's notification service as the app's notification listener sees it:
 * other apps' notifications are posted to and removed from WatchMCollectorService, which the
 * system binds once the user has given the app notification access.
 */
public class StandInNotifications {
    private final PhoneHost phone;

    public StandInNotifications(PhoneHost phone) {
        this.phone = phone;
    }

    /** The app with this package name shows a notification; then half a second passes. */
    public void post(String packageName) {
        phone.service(WatchMCollectorService.class).onNotificationPosted(notification(packageName));
        phone.pass(500);
    }

    /** The user reads or dismisses that app's notification; then half a second passes. */
    public void remove(String packageName) {
        phone.service(WatchMCollectorService.class).onNotificationRemoved(notification(packageName));
        phone.pass(500);
    }

    private static StatusBarNotification notification(String packageName) {
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
