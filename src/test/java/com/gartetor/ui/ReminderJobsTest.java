/*
 * Checks that call, SMS, chat-app and mail-app events reach the watch only for the contact or app
 * chosen on their settings screens, and only while that reminder is switched on. The @Before
 * method grants permissions and installs contacts, a call log and an SMS inbox. It then waits for
 * the service's contact threads, binds the watch and clears its log. Each test changes phone state
 * through call(), the call log, the inbox or StandInNotifications, then compares reminders(): the
 * watch's 03 packets and 24 .. 16 caller frames, in order of arrival.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInCallLog;
import com.gartetor.standin.StandInContacts;
import com.gartetor.standin.StandInNotifications;
import com.gartetor.standin.StandInSms;
import com.gartetor.standin.StandInWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Call, SMS, chat-app and mail-app reminders, from their screens to the watch. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * The caller frame expected when Anna rings, compared exactly as the watch received it.
     */
    private static final String ANNA_FRAME = "24 07 16 03 41 4E 4E 41 37 00 00 00 00 00 00 00 00 00 00 00";
    private final StandInWatch watch = new StandInWatch();
    private StandInCallLog callLog;
    private StandInSms sms;
    private PhoneHost phone;
    private StandInNotifications notifications;

    /**
     * A user who allowed the permissions the main screen asks for on an earlier run, with Anna and
     * Bob among the phone's ten contacts, starts the app and binds the watch.
     */
    @Before
    public void userWithContactsBindsWatch() throws InterruptedException {
        // Granting these before the app starts means the main screen asks for nothing, as on a
        // later run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE);
        StandInContacts contacts = StandInContacts.install().add("Anna", "5551234").add("Bob", "5559876");
        // Friends 3 to 10 add eight contacts to Anna and Bob, ten in all.
        for (int i = 3; i <= 10; i++) {
            contacts.add("Friend " + i, "555000" + i);
        }
        callLog = StandInCallLog.install();
        sms = StandInSms.install();
        phone = new PhoneHost();
        // Threads whose class name ends in $ContactThread are joined, so the contact copy is
        // complete before main() runs and the watch binds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$ContactThread")) {
                thread.join();   // the service mirrors the phone's contacts into contactlog
            }
        }
        phone.main().bind(watch);
        notifications = new StandInNotifications(phone);
        // Clearing after binding leaves only the packets each test causes.
        watch.clearReceived();
    }

    @Test
    public void callsFromTheChosenContactOnly() {
        phone.tap("gridview_main:1").tap("filter_number");
        assertTrue(phone.texts(), phone.texts().contains("Anna | 5551234 | Bob | 5559876"));
        // Row 0 of the contact list is Anna.
        phone.tap("contacts_list:0").tap("confirm");
        call(TelephonyManager.CALL_STATE_RINGING, "5551234");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        callLog.missed("5551234");
        phone.pass(500);
        call(TelephonyManager.CALL_STATE_RINGING, "5551234");
        call(TelephonyManager.CALL_STATE_OFFHOOK, null);
        call(TelephonyManager.CALL_STATE_RINGING, "5559876");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        phone.tap("phone_switch");
        call(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // In order: Anna ringing gives her frame and 03 01 04, and her missed call after idle
        // gives 03 06 09. Ringing and then answering gives the frame, 03 01 04 and 03 07 0A. Bob's
        // call, and Anna's call once the switch is off, give nothing.
        assertEquals(Arrays.asList(ANNA_FRAME, "03 01 04", "03 06 09", ANNA_FRAME, "03 01 04", "03 07 0A"), reminders());
    }

    @Test
    public void afterARestartAnUnseenMissedCallIsNotToldAgainAndTheChosenContactStaysChosen() {
        // Row 1 of the contact list is Bob.
        phone.tap("gridview_main:1").tap("filter_number").tap("contacts_list:1").tap("confirm");   // Bob
        callLog.missed("5559876");
        watch.leave();
        phone.pass(1000);
        watch.advertise();
        // A new PhoneHost acts as the restarted app; the watch advertised again, so it reconnects
        // within the 3 seconds passed.
        PhoneHost restarted = new PhoneHost().pass(3000);
        assertTrue(restarted.service(FitManagerService.class).isDeviceConnected());
        watch.clearReceived();
        // A call-log change after the restart, here an outgoing call, gives the app a chance to
        // report the older missed call again.
        ContentValues outgoing = new ContentValues();   // the user calls Anna
        outgoing.put(CallLog.Calls.NUMBER, "5551234");
        outgoing.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        phone.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, outgoing);
        restarted.pass(500);
        call(TelephonyManager.CALL_STATE_RINGING, "5559876");
        // Only Bob's frame and the ring packet arrive: Bob stays chosen across the restart, and
        // the old missed call is not told again.
        assertEquals(Arrays.asList("24 06 16 03 42 4F 42 EC 00 00 00 00 00 00 00 00 00 00 00 00", "03 01 04"), reminders());
    }

    @Test
    public void smsFromAContactThenItsRead() throws InterruptedException {
        phone.tap("gridview_main:0").tap("sms_view").tap("contacts_sms");
        sms.receive("5559876", "Lunch?");
        // Waits up to 100 rounds of 100 ms real time plus 100 ms looper time, until a reminder has
        // arrived and no other thread is inside PhoneEventListener.
        for (int i = 0; i < 100 && (reminders().isEmpty() || polling()); i++) {
            Thread.sleep(100);   // the inbox is polled each second of real time, off the main thread
            phone.pass(100);
        }
        // Marking the SMS read and removing the messaging notification together give the second
        // packet.
        sms.readAll();
        notifications.remove("com.android.messaging");
        assertEquals(Arrays.asList("03 04 07", "03 14 17"), reminders());
    }

    @Test
    public void chosenChatAppOnlyWhileSwitchedOnAndItsRead() {
        phone.tap("gridview_main:0").tap("app_list:1");
        notifications.post("com.tencent.mm");
        // Only the chosen app counts: the WhatsApp post adds nothing.
        notifications.post("com.whatsapp");
        notifications.remove("com.tencent.mm");
        // Once the switch is off, a post from the chosen app adds nothing.
        phone.tap("im_switch");
        notifications.post("com.tencent.mm");
        assertEquals(Arrays.asList("03 04 07", "03 14 17"), reminders());
    }

    @Test
    public void chosenMailAppAndItsRemovalOnlyWhileSwitchedOn() {
        phone.tap("gridview_main:4").tap("mail_list:1");
        notifications.post("com.google.android.gm");
        notifications.remove("com.google.android.gm");
        // A post from the other mail app adds nothing.
        notifications.post("com.android.email");
        phone.tap("mail_switch");
        notifications.post("com.google.android.gm");
        assertEquals(Arrays.asList("03 03 06", "03 13 16"), reminders());
    }

    /** Another thread is in PhoneEventListener: its SMS poll may not have noted the unread SMS yet. */
    private static boolean polling() {
        // Scans every live thread's stack; a frame of another thread in PhoneEventListener counts
        // as still polling.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread()
                        && frame.getClassName().startsWith("com.ixdenix.eventlistener.PhoneEventListener")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The phone's call state changes as Android tells its listeners; then half a second passes. */
    private void call(int state, String number) {
        // The TelephonyManager comes from the service's context, whose listeners receive the state
        // change.
        TelephonyManager telephony = phone.service(FitManagerService.class).getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(state, number);
        phone.pass(500);
    }

    private List<String> reminders() {
        return reminders(watch);
    }

    /** The reminder packets the watch got: 03 xx and the caller frame 24 .. 16. */
    public static List<String> reminders(StandInWatch watch) {
        List<String> got = new ArrayList<>();
        for (String packet : watch.receivedHex()) {
            // && binds tighter than ||, so a packet counts when it starts with 03, or when it
            // starts with 24 and has 16 as its third byte, at character 6.
            if (packet.startsWith("03 ") || packet.startsWith("24 ") && packet.startsWith("16", 6)) {
                got.add(packet);
            }
        }
        return got;
    }
}
