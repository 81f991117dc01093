/*
 * Runs ControlActivity under Robolectric against a DeviceSocket on the loopback address and checks
 * what the app sends and shows. On resume the app sends "sx,", and each stick, tilt or gamepad
 * movement sends one datagram with all four channels, lx, ly, rx and ry, each mapped from 0 to 180
 * into its saved range. Fire buttons and the power switch send their own words, and "a:" and "b:"
 * values from the device drive the bar and the text. The tests also cover the privacy dialog, the
 * terms page, back-to-exit and how pause drops the socket, the sensor listener and the data
 * receiver.
 */
package com.velvetix.blgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.entity.RadianEntity;
import com.velvetix.blgproject.util.PreferencesUtil;
import com.velvetix.blgproject.util.UDPClient;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ControlActivityTest extends AppTestBase {

    @Test
    public void launcherOpensTheControlScreen() throws Exception {
        Intent launch = launcher();
        // The launcher intent resolves to ControlActivity, which the manifest holds in landscape.
        assertEquals(ControlActivity.class.getName(), launch.getComponent().getClassName());
        startAgreed();
        int[] ids = {R.id.orien_rocker, R.id.power_rocker, R.id.kaipao, R.id.kaipao2, R.id.sensor_btn,
                R.id.sc_meswitch, R.id.sc_sensor, R.id.pb_dl, R.id.tv_data, R.id.iv_menu};
        for (int id : ids) {
            assertTrue(activity.findViewById(id).isShown());
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }

    @Test
    public void privacyConsentIsAskedOnceAndStored() throws Exception {
        start();
        // With no PRIVACY saved, starting shows the consent dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back does not dismiss the consent dialog.
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.btn_confirm).performClick();
        assertFalse(privacy.isShowing());
        // Consent is stored as the Integer 1, which getParam returns because the default is an
        // Integer.
        assertEquals(1, PreferencesUtil.getInstance(app).getParam("PRIVACY", 0));
        controller.pause().stop().destroy();

        start();
        // The second start shows no new dialog, so the latest one is still the first.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingThePrivacyDialogClosesTheApp() {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).performClick();
        // Leaving the dialog finishes the activity and saves nothing, so PRIVACY reads its default
        // 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, PreferencesUtil.getInstance(app).getParam("PRIVACY", 0));
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // WebActivity's only view is its WebView, the single child of the content frame.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("terms.html"));
    }

    @Test
    public void resumeSeedsChannelsLoadsCurvesAndConnects() throws Exception {
        save("PRIVACY", 1);
        start();
        assertEquals("sx,", device.receive());
        List<ConfigureEntity> rows = DataSupport.findAll(ConfigureEntity.class);
        // After the first resume there are four rows in road order, each with range 0 to 100,
        // switch 1 and curve 101, and curves loaded from the assets.
        assertEquals(4, rows.size());
        String[] roads = {"lx", "ly", "rx", "ry"};
        for (int i = 0; i < 4; i++) {
            assertEquals(roads[i], rows.get(i).getRoad());
            assertEquals(0, rows.get(i).getNegativerudder());
            assertEquals(100, rows.get(i).getPositiverudder());
            assertEquals(1, rows.get(i).getDisjunctor());
            assertEquals(101, rows.get(i).getRadian());
        }
        int curves = DataSupport.findAll(RadianEntity.class).size();
        assertTrue(curves > 0);

        // A second resume leaves the row and curve counts unchanged.
        controller.pause().resume();
        assertEquals("sx,", device.receive());
        assertEquals(4, DataSupport.findAll(ConfigureEntity.class).size());
        assertEquals(curves, DataSupport.findAll(RadianEntity.class).size());
        // Each channel starts at the middle of its range: rx at 70 for 40 to 100.
        ConfigureEntity rx = new ConfigureEntity();
        rx.setNegativerudder(40);
        rx.updateAll("road = ?", "rx");
        controller.pause().resume();
        assertEquals("sx,", device.receive());
        // A touch at the middle sends every channel at its midpoint; lx, ly and ry are 50, midway
        // in 0 to 100.
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("lx50,ly50,rx70,ry50,", device.receive());
    }

    @Test
    public void leftStickSendsLxLyInTheirRanges() throws Exception {
        startAgreed();
        // Beyond the edge is held at the edge: right is 180.
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 2, 0);
        assertEquals("lx100,ly50,rx50,ry50,", device.receive());
        // Screen up is -1 in touch, which the stick reports as 180, so ly is 100.
        touch(R.id.orien_rocker, MotionEvent.ACTION_MOVE, 0, -1);
        assertEquals("lx50,ly100,rx50,ry50,", device.receive());
        // Lifting recentres the stick, so both channels return to 50.
        touch(R.id.orien_rocker, MotionEvent.ACTION_UP, 0, -1);
        assertEquals("lx50,ly50,rx50,ry50,", device.receive());

        // A channel whose switch is off runs reversed, within its range 20 to 100.
        ConfigureEntity lx = new ConfigureEntity();
        lx.setNegativerudder(20);
        lx.setToDefault("disjunctor");
        lx.updateAll("road = ?", "lx");
        controller.pause().resume();
        // Drains the "sx," that the resume sends, so the next receive reads the touch.
        device.receive();
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 1, 0);
        // Full right reaches the 20 end of the reversed range rather than 100.
        assertEquals("lx20,ly50,rx50,ry50,", device.receive());
    }

    @Test
    public void rightStickSendsRxRy() throws Exception {
        startAgreed();
        touch(R.id.power_rocker, MotionEvent.ACTION_DOWN, 0, -1);
        // Full up on the right stick drives ry to 100 while the left channels stay at 50.
        assertEquals("lx50,ly50,rx50,ry100,", device.receive());
    }

    @Test
    public void fireButtonsSendFire() throws Exception {
        startAgreed();
        activity.findViewById(R.id.kaipao).performClick();
        // Both fire buttons send the same word.
        assertEquals("fire,", device.receive());
        activity.findViewById(R.id.kaipao2).performClick();
        assertEquals("fire,", device.receive());
    }

    @Test
    public void powerSwitchSendsOnAndOff() throws Exception {
        startAgreed();
        activity.findViewById(R.id.sc_meswitch).performClick();
        // The first click turns the switch on; the second turns it off.
        assertEquals("on,", device.receive());
        activity.findViewById(R.id.sc_meswitch).performClick();
        assertEquals("off,", device.receive());
    }

    @Test
    public void tiltModeMovesTheLeftStickByTheAccelerometer() throws Exception {
        save("PRIVACY", 1);
        // Only created, not started, so the accelerometer can be added to the shadow SensorManager
        // before the stick registers for it.
        controller = Robolectric.buildActivity(ControlActivity.class, launcher()).create();
        activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().resume().visible();
        device.receive();
        View stick = activity.findViewById(R.id.orien_rocker);
        assertTrue(shadowOf(sensors).hasListener((SensorEventListener) stick));
        // One g along the device's y axis is full right for the stick, lx 100.
        SensorEvent tiltRight = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, SensorManager.GRAVITY_EARTH, 0}).build();

        activity.findViewById(R.id.sensor_btn).performClick();
        // In tilt mode this touch is ignored and sends nothing, so the next datagram comes from
        // the tilt.
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 0, -1);
        shadowOf(sensors).sendSensorEventToListeners(tiltRight);
        assertEquals("lx100,ly50,rx50,ry50,", device.receive());
        activity.findViewById(R.id.sensor_btn).performClick();
        // Leaving tilt mode recentres the stick and sends the midpoints; touches work again after.
        assertEquals("lx50,ly50,rx50,ry50,", device.receive());
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 0, -1);
        assertEquals("lx50,ly100,rx50,ry50,", device.receive());

        // The sc_sensor switch enters and leaves tilt mode the same way.
        activity.findViewById(R.id.sc_sensor).performClick();
        shadowOf(sensors).sendSensorEventToListeners(tiltRight);
        assertEquals("lx100,ly50,rx50,ry50,", device.receive());
        activity.findViewById(R.id.sc_sensor).performClick();
        assertEquals("lx50,ly50,rx50,ry50,", device.receive());

        controller.pause();
        // Pause unregisters the stick from the accelerometer.
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) stick));
    }

    @Test
    public void telemetryShowsInTheBarAndText() throws Exception {
        startAgreed();
        device.send("a:57,b:23");
        final ProgressBar bar = activity.findViewById(R.id.pb_dl);
        final TextView data = activity.findViewById(R.id.tv_data);
        // The a value sets the bar; the b value is shown as the label, the value and the unit.
        DeviceSocket.idleUntil(() -> bar.getProgress() == 57 && data.getText().toString().equals("name1:23%"));
        // A value that is no whole number leaves the bar as it is.
        device.send("a:5.5,b:24");
        DeviceSocket.idleUntil(() -> data.getText().toString().equals("name1:24%"));
        assertEquals(57, bar.getProgress());
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws Exception {
        start();
        // The first back press is consumed and only shows a toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("连按二次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting over a second makes the next press a first press again; the press after it,
        // within the second, finishes.
        Thread.sleep(1100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gamepadAxesSetLxLy() throws Exception {
        startAgreed();
        activity.dispatchGenericMotionEvent(gamepad(0.5f, 1f, 0f));
        // Wheel 0.5 is halfway from the middle to full right, so lx is 75; full gas drives ly to
        // 100.
        assertEquals("lx75,ly100,rx50,ry50,", device.receive());
        // Brake alone drives ly down from the middle.
        activity.dispatchGenericMotionEvent(gamepad(0f, 0f, 1f));
        assertEquals("lx50,ly0,rx50,ry50,", device.receive());
        // A centred wheel is the middle of lx's range 20 to 100.
        ConfigureEntity lx = new ConfigureEntity();
        lx.setNegativerudder(20);
        lx.updateAll("road = ?", "lx");
        controller.pause().resume();
        // Drains the "sx," sent on resume.
        device.receive();
        activity.dispatchGenericMotionEvent(gamepad(0f, 0f, 0f));
        assertEquals("lx60,ly50,rx50,ry50,", device.receive());
    }

    /**
     * Builds a one-pointer joystick-source move event carrying only the wheel, gas and brake axes,
     * which the activity takes as generic motion.
     */
    private static MotionEvent gamepad(float wheel, float gas, float brake) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_WHEEL, wheel);
        coords[0].setAxisValue(MotionEvent.AXIS_GAS, gas);
        coords[0].setAxisValue(MotionEvent.AXIS_BRAKE, brake);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void pauseClosesTheSocketAndTheNextSendOpensANewOne() throws Exception {
        startAgreed();
        // The port the app's socket sent "sx," from.
        int firstPort = device.lastSenderPort();
        final ProgressBar bar = activity.findViewById(R.id.pb_dl);
        controller.pause();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("baogaichejian.blgproject.data").putExtra("mData", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        // A data broadcast while paused leaves the bar unchanged, so nothing handles it then.
        assertTrue(bar.getProgress() != 3);
        controller.resume();
        assertEquals("sx,", device.receive());
        // The resume's "sx," comes from a different port, so pause dropped the old socket.
        assertTrue(device.lastSenderPort() != firstPort);
        device.send("a:9,b:1");
        DeviceSocket.idleUntil(() -> bar.getProgress() == 9);

        // A socket opened straight after a release keeps receiving.
        UDPClient client = UDPClient.getUDPClient(activity);
        client.release();
        // After release, this send opens a new socket and the device replies to it.
        client.send("sx,", "127.0.0.1", device.port());
        device.receive();
        device.send("a:10,b:1");
        device.send("a:11,b:1");
        // Two replies in a row both land, so the new socket keeps receiving past the first.
        DeviceSocket.idleUntil(() -> bar.getProgress() == 11);
    }
}
