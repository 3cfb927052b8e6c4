package com.gartetor.tmpscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.gartetor.standin.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Temporary smoke run of the screens helper's layouts; deleted after use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreensSmokeTmp {
    @Test
    public void screens() throws Exception {
        PhoneHost phone = new PhoneHost().main();
        String[] names = {"com.gartetor.ui.SportsDetailActivity", "com.gartetor.ui.SleepActivity"};
        int n = 10;
        for (String name : names) {
            phone.start(new Intent().setClassName(phone.app, name)).pass(1500);
            System.out.println("=== " + name + "\n" + phone.texts());
            View screen = phone.top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            FileOutputStream out = new FileOutputStream("/work/build/screens/shots/s" + (n++) + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
