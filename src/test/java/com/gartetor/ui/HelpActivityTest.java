package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.gartetor.standin.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help menu's guide, about screen and privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpRowsOpenGuideAboutAndPolicy() {
        PhoneHost phone = new PhoneHost().main().tap("gridview_main:9");
        assertTrue(phone.top() instanceof HelpActivity);

        phone.tap("help_user");
        assertTrue(phone.top() instanceof InstructionActivity);
        // The guide is shown as formatted text, without its HTML tags.
        assertTrue(phone.texts().contains("Bind the watch\n\nTurn on Bluetooth"));
        phone.tap("back").tap("help_about");
        assertTrue(phone.top() instanceof UserActivity);
        assertTrue(phone.texts().contains("Version 2.45"));
        phone.tap("back").tap("help_privacy_policy");

        assertEquals(2, phone.windows().size());
        assertEquals("file:////android_asset/privacypolicy_simple.html",
                shadowOf((WebView) phone.find("web_privacy_content")).getLastLoadedUrl());
        // Agreed before, so the dialog only shows the policy.
        assertTrue(!phone.texts().contains("Agree"));
    }
}
