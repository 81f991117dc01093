package com.velvetix.blgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.entity.RadianEntity;
import com.velvetix.blgproject.util.PreferencesUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ControlActivityTest extends AppTestBase {

    @Test
    public void launcherOpensTheControlScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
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
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.btn_confirm).performClick();
        assertFalse(privacy.isShowing());
        assertEquals(1, PreferencesUtil.getInstance(app).getParam("PRIVACY", 0));
        controller.pause().stop().destroy();

        start();
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingThePrivacyDialogClosesTheApp() {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).performClick();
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
        touch(R.id.orien_rocker, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("lx50,ly50,rx70,ry50,", device.receive());
    }
}
