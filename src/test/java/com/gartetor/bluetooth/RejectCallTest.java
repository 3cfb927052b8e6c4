package com.gartetor.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;
import com.gartetor.ui2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The watch's reject button while the phone rings reaches rejectCall. Android 15 has no
 * ITelephony.endCall, so here the call ends in the NoSuchMethodError rejectCall logs.
 */
@RunWith(RobolectricTestRunner.class)
public class RejectCallTest {

    @Test
    public void rejectButtonReachesRejectCallOnlyWhileRinging() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        // The call state is still idle here, so this press must not try to end a call.
        watch.press(StandInWatch.REJECT_CALL);
        phone.pass(500);
        assertFalse(endCallTried());
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager now reports a ringing call, and the pass lets the app see
        // the new state before the next press.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.pass(500);
        watch.press(StandInWatch.REJECT_CALL);
        phone.pass(500);
        assertTrue(endCallTried());
        // The logged error neither closes the main screen nor drops the watch link.
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(watch.isConnected());
    }

    private static boolean endCallTried() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FitManagerService")) {
            if (item.throwable instanceof NoSuchMethodError && item.throwable.getMessage().contains("endCall")) {
                return true;
            }
        }
        return false;
    }
}
