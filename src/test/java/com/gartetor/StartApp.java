package com.gartetor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInCamera;
import com.gartetor.standin.StandInViewAnimator;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): runs the app from its launcher intent with the stand-in watch in
 * range and Bluetooth on, lets time pass as on a phone, then taps the view ids given in -Dtaps (comma separated),
 * printing the screen's texts and saving target/screen-N.png after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = {StandInCamera.class, StandInViewAnimator.class})
public class StartApp {

    @Test
    public void start() throws IOException {
        // A phone with Bluetooth on and a camera, the watch in range: bound_watch, device_list:0 binds it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInCamera.install();
        new StandInWatch().advertise();
        PhoneHost phone = new PhoneHost();
        phone.launch(3000);
        show(phone, 0, "start");
        String taps = System.getProperty("taps", "");
        int step = 1;
        for (String tap : taps.split(",")) {
            if (!tap.trim().isEmpty() && phone.top() != null) {
                phone.tap(tap.trim()).pass(2000);
                show(phone, step++, "tap " + tap.trim());
            }
        }
    }

    private static void show(PhoneHost phone, int step, String what) throws IOException {
        System.out.println("=== " + step + ": " + what);
        System.out.print(phone.texts());
        if (phone.top() == null) {
            System.out.println("(the app has closed)");
            return;
        }
        View screen = phone.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View window : phone.windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
