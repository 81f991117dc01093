/*
 * Launches ControlActivity under Robolectric the way the launcher would, with the device host and
 * port written into preferences first, so that they are in place before the activity is built. It
 * then keeps pumping the main looper until a deadline passes. Finally it draws the window into a
 * PNG and shuts the activity down.
 */
package com.velvetix.blgproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velvetix.blgproject.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as the launcher does, pointed at the device stand-in; no test, and
 * `mvn test` leaves it out. Run: mvn -q test-compile exec:exec@start [-Ddevice.host=127.0.0.1]
 * [-Ddevice.port=6000] [-Drun.seconds=30]. It saves a picture of the screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil.getInstance(app).saveParam("SETUP_IP", System.getProperty("device.host", "127.0.0.1"));
        PreferencesUtil.getInstance(app).saveParam("SETUP_PROT", System.getProperty("device.port", "6000"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ControlActivity> controller =
                Robolectric.buildActivity(ControlActivity.class, launch).setup();
        System.out.println("app started; sending to " + System.getProperty("device.host", "127.0.0.1")
                + ":" + System.getProperty("device.port", "6000"));

        // The deadline is in milliseconds, so the default of 30 seconds gives the current time
        // plus 30000.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("run.seconds", "30")) * 1000;
        while (System.currentTimeMillis() < end) {
            // idle() runs the tasks queued on the main thread so far, and the sleep gives other
            // threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = controller.get().getWindow().getDecorView();
        // The size comes from the w640dp-h360dp qualifiers; createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // This path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved in target/screen.png");
        controller.pause().stop().destroy();
    }
}
