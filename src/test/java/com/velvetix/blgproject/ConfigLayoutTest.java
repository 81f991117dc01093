/*
 * Drives the settings dialog opened from the menu button. It must show the saved connection,
 * range, switch and data-label values, and save every edited field when closed by its back button.
 * It must refuse empty or malformed IPs, empty ports and minimums above maximums with a toast
 * while staying open, and keep range fields within 0 to 225 as they are typed.
 */
package com.velvetix.blgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.util.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigLayoutTest extends AppTestBase {

    /**
     * Opens settings on a started, agreed app and returns the dialog that the menu click showed.
     */
    private Dialog openSettings() throws Exception {
        startAgreed();
        activity.findViewById(R.id.iv_menu).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        return settings;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void settingsShowSavedValuesAndSaveThemAll() throws Exception {
        Dialog settings = openSettings();
        assertEquals("127.0.0.1", text(settings, R.id.et_config_ip));
        assertEquals(device.port() + "", text(settings, R.id.et_config_prot));
        assertEquals("0", text(settings, R.id.et_lx_min));
        assertEquals("100", text(settings, R.id.et_ry_max));
        assertEquals("name1", text(settings, R.id.et_data_name1));
        assertEquals("%", text(settings, R.id.et_data_company1));
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.sc_ry_max)).isChecked());

        // A second device on a new port shows that the saved port is used: the next "sx," reaches
        // it.
        DeviceSocket newDevice = new DeviceSocket();
        type(settings, R.id.et_config_prot, newDevice.port() + "");
        type(settings, R.id.et_lx_min, "20");
        type(settings, R.id.et_data_name1, "speed");
        type(settings, R.id.et_data_company1, "km");
        // Turns ry's switch off; the later checks read it back as disjunctor 0 while untouched rx
        // stays 1.
        settings.findViewById(R.id.sc_ry_max).performClick();
        settings.findViewById(R.id.iv_back).performClick();

        // Waits, running the main looper, until the dialog has closed before reading the rows.
        DeviceSocket.idleUntil(() -> !settings.isShowing());
        assertEquals("sx,", newDevice.receive());
        assertEquals(20, DBUtil.getConfigure("lx").getNegativerudder());
        // Only the minimum was edited, so lx's maximum keeps its saved 100.
        assertEquals(100, DBUtil.getConfigure("lx").getPositiverudder());
        assertEquals(0, DBUtil.getConfigure("ry").getDisjunctor());
        assertEquals(1, DBUtil.getConfigure("rx").getDisjunctor());
        // The new device replies to the address the "sx," came from; the text then joins the new
        // name, the b value and the new unit.
        newDevice.send("a:1,b:5");
        TextView data = activity.findViewById(R.id.tv_data);
        DeviceSocket.idleUntil(() -> data.getText().toString().equals("speed:5km"));
        newDevice.socket.close();
    }

    @Test
    public void refusedSavesKeepTheDialogAndWriteNoRow() throws Exception {
        Dialog settings = openSettings();
        type(settings, R.id.et_config_ip, "");
        // A full back press with an empty IP is refused with exactly one toast.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("ip为空，请配置ip", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        type(settings, R.id.et_config_ip, "1.2.3");
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals("ip不合法，请检查ip地址是否正确", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.et_config_ip, "127.0.0.1");
        type(settings, R.id.et_config_prot, "");
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals("端口为空，请配置端口", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.et_config_prot, device.port() + "");
        // lx from 0 to 50 is valid; ry's minimum 60 above its maximum 40 is what gets refused.
        type(settings, R.id.et_lx_max, "50");
        type(settings, R.id.et_ry_min, "60");
        type(settings, R.id.et_ry_max, "40");
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals("最小值不能大于最大值！", ShadowToast.getTextOfLatestToast());

        // After a pause the dialog is still open and lx's maximum is still 100 though 50 was
        // typed: a refused save writes none of the fields.
        Thread.sleep(200);
        assertTrue(settings.isShowing());
        ConfigureEntity lx = DBUtil.getConfigure("lx");
        assertEquals(100, lx.getPositiverudder());
    }

    @Test
    public void rangeFieldsTakeOnly0To225() throws Exception {
        Dialog settings = openSettings();
        EditText max = settings.findViewById(R.id.et_lx_max);
        max.setText("");
        max.append("2");
        max.append("2");
        // Appending 6 would make 226, above 225, so it is dropped.
        max.append("6");
        assertEquals("22", max.getText().toString());
        max.append("5");
        assertEquals("225", max.getText().toString());
        // A digit put in front is checked as the number it makes.
        max.setText("20");
        max.getText().insert(0, "3");
        assertEquals("20", max.getText().toString());
    }
}
