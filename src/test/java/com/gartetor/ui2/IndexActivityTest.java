/*
 * Checks the first launch of IndexActivity: agreeing stores the privacy consent at once and hands
 * over to MainActivity after a delay. Refusing leaves consent unset and raises an exit dialog, and
 * a consent already stored skips the dialog. Each test launches a fresh PhoneHost and steps the
 * clock by hand.
 */
package com.gartetor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.gartetor.bluetooth.Config;
import com.gartetor.standin.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash, the privacy consent and the hand-over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void firstRunAgreeStoresConsentAndOpensMainOneSecondLater() {
        PhoneHost phone = new PhoneHost().launch(100);
        assertTrue(phone.top() instanceof IndexActivity);
        phone.find("onclick_agree").performClick();
        assertTrue(new Config(phone.app).checkPrivacypolicy());
        // At 800 ms the splash is still on top and at 1200 ms main is, so the hand-over lands
        // between the two.
        phone.pass(800);
        assertTrue(phone.top() instanceof IndexActivity);
        phone.pass(400);
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void firstRunRefuseAsksToExitAndStoresNothing() {
        PhoneHost phone = new PhoneHost().launch(100);
        phone.find("onclick_not_agree").performClick();
        phone.pass(2000);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("是否退出Watch M", org.robolectric.Shadows.shadowOf(exit).getTitle().toString());
        assertFalse(new Config(phone.app).checkPrivacypolicy());
        assertTrue(phone.top() instanceof IndexActivity);
    }

    @Test
    public void storedConsentOpensMainWithoutDialog() {
        // Stored before launch so the first screen already finds the consent.
        new Config(org.robolectric.RuntimeEnvironment.getApplication()).agreePrivacypolicy();
        PhoneHost phone = new PhoneHost().launch(100);
        // A single window means no consent dialog was opened.
        assertEquals(1, phone.windows().size());
        phone.pass(1000);
        assertTrue(phone.top() instanceof MainActivity);
    }
}
