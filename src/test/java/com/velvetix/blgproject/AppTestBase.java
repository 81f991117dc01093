package com.velvetix.blgproject;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.velvetix.blgproject.util.PreferencesUtil;
import com.velvetix.blgproject.util.UDPClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts ControlActivity as the launcher does, with the saved IP and port pointing at the device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    DeviceSocket device;
    ActivityController<ControlActivity> controller;
    ControlActivity activity;

    @Before
    public void pointAtDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new DeviceSocket();
        // The client is a singleton holding the first context it was given: drop the last test's.
        UDPClient.udpClient = null;
        save("SETUP_IP", "127.0.0.1");
        save("SETUP_PROT", device.port() + "");
    }

    @After
    public void closeDevice() {
        if (UDPClient.udpClient != null) {
            UDPClient.udpClient.release();
        }
        device.socket.close();
    }

    void save(String key, Object value) {
        PreferencesUtil.getInstance(app).saveParam(key, value);
    }

    /** Starts the app past the privacy dialog, and reads the "sx," that it sends on resume. */
    ControlActivity startAgreed() throws Exception {
        save("PRIVACY", 1);
        start();
        device.receive();
        return activity;
    }

    /** Touches a stick at (dx, dy) from its middle, in strokes: 1 is the edge. */
    void touch(int stickId, int action, float dx, float dy) {
        View stick = activity.findViewById(stickId);
        float stroke = Math.min(stick.getWidth(), stick.getHeight()) / 3f;
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                stick.getWidth() / 2f + dx * stroke, stick.getHeight() / 2f + dy * stroke, 0));
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    ControlActivity start() {
        controller = Robolectric.buildActivity(ControlActivity.class, launcher()).setup();
        activity = controller.get();
        return activity;
    }
}
