package com.gartetor.bluetooth;

import static com.ixdenix.eventlistener.PhoneEventListener.CALL_INCOMING;
import static com.ixdenix.eventlistener.PhoneEventListener.CALL_MISSED;
import static com.ixdenix.eventlistener.PhoneEventListener.CALL_MISSED_READED;
import static com.ixdenix.eventlistener.PhoneEventListener.SMS_READED;
import static com.ixdenix.eventlistener.PhoneEventListener.SMS_RECEIVED;
import static org.junit.Assert.assertEquals;

import com.gartetor.data.ContactLog;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInNotifications;
import com.gartetor.standin.StandInWatch;
import com.gartetor.ui.ReminderJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules that decide which calls, messages and notifications FitManagerService tells the watch. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFiltersTest {
    /**
     * Expected caller frames for the two stored contacts and for the unknown number 5550000.
     */
    private static final String ANNA = "24 07 16 03 41 4E 4E 41 37 00 00 00 00 00 00 00 00 00 00 00";
    private static final String BOB = "24 06 16 03 42 4F 42 EC 00 00 00 00 00 00 00 00 00 00 00 00";
    private static final String UNKNOWN = "24 0A 16 02 35 35 35 30 30 30 30 77 00 00 00 00 00 00 00 00";
    private final Config config = new Config(RuntimeEnvironment.getApplication());
    private final StandInWatch watch = new StandInWatch();
    /**
     * Set by start, which each test calls only after writing any Config it needs.
     */
    private PhoneHost phone;
    private FitManagerService service;

    /** Starts the app with the watch bound; contactlog holds Anna (_id 1) and Bob (_id 2). */
    private void start() {
        phone = new PhoneHost().main().bind(watch);
        service = phone.service(FitManagerService.class);
        ContactLog.addContact(phone.app, "Anna", "5551234", "1", "Anna");
        ContactLog.addContact(phone.app, "Bob", "5559876", "2", "Bob");
        // Clearing drops the frames sent on binding, so the lists below hold only what the test's
        // events cause.
        watch.clearReceived();
    }

    @Test
    public void callsByFilterAllContactsChosenAndSwitch() {
        start();
        event(CALL_INCOMING, "5551234");
        event(CALL_INCOMING, "5550000");   // all: an unknown caller is "?", so its number goes
        // An empty number sends nothing, while the unknown caller above got both its number frame
        // and the call frame.
        event(CALL_INCOMING, "");
        config.setPhoneFilterType(1);
        service.updatePhoneFilter();
        // Under type 1 the unknown caller and its missed call are dropped, and the contact's
        // missed call sends only 03 06 09.
        event(CALL_INCOMING, "5550000");
        event(CALL_INCOMING, "5559876");
        event(CALL_MISSED, "5550000");
        event(CALL_MISSED, "5559876");
        config.setPhoneFilterType(2);
        service.updatePhoneFilter();
        // Type 2 with only _id 1 chosen drops the second contact and passes the first.
        ContactLog.updateCallType(phone.app, new String[]{"1"});
        event(CALL_INCOMING, "5559876");
        event(CALL_INCOMING, "5551234");
        config.setPhoneEnable(false);
        event(CALL_INCOMING, "5551234");
        event(CALL_MISSED, "5551234");
        // With the phone switch off, none of these last three events reaches the watch.
        event(CALL_MISSED_READED, "");
        assertEquals(Arrays.asList(ANNA, "03 01 04", UNKNOWN, "03 01 04", BOB, "03 01 04", "03 06 09",
                ANNA, "03 01 04"), ReminderJobsTest.reminders(watch));
    }

    @Test
    public void smsByFilterAllContactsChosenAndSwitchThenRead() {
        start();
        event(SMS_RECEIVED, "5550000");
        // The first read after an unread message sends 03 14 17.
        event(SMS_READED, "");
        event(SMS_READED, "");             // nothing unread is left to mark
        config.setSMSFilterType(1);
        service.updateSMSFilter();
        // Type 1 drops the unknown sender, and the longer number still matches the contact and
        // sends 03 04 07.
        event(SMS_RECEIVED, "5550000");
        event(SMS_RECEIVED, "0005559876"); // like Bob's number after its first four digits
        config.setSMSFilterType(2);
        service.updateSMSFilter();
        ContactLog.updateSMSType(phone.app, new String[]{"2"});
        // Only _id 2 is chosen, so the first contact's message is dropped.
        event(SMS_RECEIVED, "5551234");
        event(SMS_RECEIVED, "5559876");
        config.setImEnable(false);
        // setImEnable(false) is what turns SMS reminders off here.
        event(SMS_RECEIVED, "5559876");
        assertEquals(Arrays.asList("03 04 07", "03 14 17", "03 04 07", "03 04 07"), ReminderJobsTest.reminders(watch));
    }

    @Test
    public void appAndMailChoicesStoredBeforeTheServiceStarts() {
        // Stored before start so the service begins with these choices, and only the first slot of
        // each array is set.
        config.setAppFilterType(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0});   // QQ
        config.setMailFilterType(new int[]{1, 0});                        // Email
        start();
        StandInNotifications notifications = new StandInNotifications(phone);
        notifications.post("com.tencent.minihd.qq");   // QQ HD counts as QQ
        notifications.post("com.tencent.mm");
        notifications.post("com.android.email");
        notifications.remove("com.android.email");
        notifications.remove("com.tencent.mobileqq");  // the last unread chat read
        notifications.remove("com.android.mms");       // no SMS is unread: nothing to mark
        config.setMailEnable(false);
        notifications.post("com.android.email");
        // The frames follow event order; the SMS removal and the mail post after
        // setMailEnable(false) add nothing.
        assertEquals(Arrays.asList("03 04 07", "03 03 06", "03 13 16", "03 14 17"), ReminderJobsTest.reminders(watch));
    }

    private void event(int type, String arg) {
        service.onPhoneEvent(type, arg);
        // 300 ms of host time lets each event's frames reach the watch before the next event,
        // keeping the asserted order.
        phone.pass(300);
    }
}
