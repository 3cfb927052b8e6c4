package com.gartetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInCamera;
import com.gartetor.standin.StandInWatch;
import com.gartetor.ui2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

/** The camera remote, from the main grid, with the watch's shutter button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class CameraActivityTest {
    /**
     * takeSavedPhoto expects exactly one file here, so each photo is deleted after it is checked.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    private PhoneHost phone;
    private StandInWatch watch;

    @Before
    public void connectedPhoneWithTwoCameras() {
        StandInCamera.install();
        phone = new PhoneHost().main();
        watch = new StandInWatch();
        phone.bind(watch);
        watch.clearReceived();
    }

    @Test
    public void shutterAndWatchButtonSavePhotosAndWatchFollowsTheCamera() throws Exception {
        phone.tap("gridview_main:7");
        assertTrue(phone.top() instanceof CameraActivity);
        // Opening the camera screen must have sent this byte sequence to the watch.
        assertTrue(watch.receivedHex().contains("25 01 26"));
        phone.tap("shutter");
        takeSavedPhoto();
        watch.press(StandInWatch.SHUTTER);
        phone.pass(1000);
        takeSavedPhoto();
        phone.tap("position");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        phone.tap("gallery");
        // phone.outside collects intents that leave the app; the last one must be the gallery
        // request.
        Intent gallery = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        phone.tap("back_image");
        assertTrue(phone.top() instanceof MainActivity);
        // Leaving the camera must end with this sequence as the last bytes sent to the watch.
        assertEquals("25 11 36", watch.receivedHex().get(watch.receivedHex().size() - 1));
    }

    @Test
    public void watchShutterWorksOnlyWhileTheCameraShowsAndNotDuringAShot() {
        watch.press(StandInWatch.SHUTTER);
        phone.pass(500);
        // A press while the camera screen is not shown sends no take broadcast.
        assertEquals(0, count("com.ixdenix.camrea.take"));
        phone.tap("gridview_main:7");
        watch.press(StandInWatch.SHUTTER);
        watch.press(StandInWatch.SHUTTER);
        phone.pass(1000);
        assertEquals(2, count("com.ixdenix.camrea.take"));
        // Two quick presses give two take broadcasts but only one media-scan broadcast.
        assertEquals(1, count(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        phone.tap("back_image");
        watch.press(StandInWatch.SHUTTER);
        phone.pass(500);
        assertEquals(2, count("com.ixdenix.camrea.take"));
    }

    /** Checks the one photo saved, a JPEG named by the time, and takes it away. */
    private void takeSavedPhoto() throws Exception {
        File[] photos = pictures.listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName(), photos[0].getName().matches("20\\d{12}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        // Bytes are signed, so each is masked with 0xFF before combining. 0xFF and 0xD8 give (0xFF
        // << 8) | 0xD8 = 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        assertTrue(photos[0].delete());
    }

    private int count(String action) {
        int n = 0;
        // Counts every broadcast the app has sent so far, so the counts build up over a test.
        for (Intent sent : shadowOf(phone.app).getBroadcastIntents()) {
            n += action.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }
}
