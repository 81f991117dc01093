/*
 * Checks three rules without starting the app: which strings IpUtil.judgeIp accepts as an IPv4
 * address, how InputFilterMinMax treats typed text, and which local broadcasts a UDPClient makes
 * from the datagrams it receives.
 */
package com.velvetix.blgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;

import com.velvetix.blgproject.util.InputFilterMinMax;
import com.velvetix.blgproject.util.IpUtil;
import com.velvetix.blgproject.util.UDPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void judgeIpTakesFourDottedNumbersUpTo255() {
        assertTrue(IpUtil.judgeIp("127.0.0.1"));
        // Leading zeros pass; three parts, five parts, an empty part, a letter, 256 and a
        // four-digit part each fail.
        assertTrue(IpUtil.judgeIp("010.0.0.255"));
        assertFalse(IpUtil.judgeIp("1.2.3"));
        assertFalse(IpUtil.judgeIp("1.2.3.4.5"));
        assertFalse(IpUtil.judgeIp("1.2.3."));
        assertFalse(IpUtil.judgeIp("1.2.3.a"));
        assertFalse(IpUtil.judgeIp("1.2.3.256"));
        assertFalse(IpUtil.judgeIp("1111.222.333.4"));
    }

    /**
     * Types text at the end of dest; the filter returns null to keep the typing as it is, and
     * otherwise a replacement, here "" to drop it.
     */
    private static CharSequence filter(InputFilterMinMax filter, String dest, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannableString(dest), dest.length(), dest.length());
    }

    @Test
    public void inputFilterKeepsValuesInRangeWithTwoDecimals() {
        InputFilterMinMax filter = new InputFilterMinMax(0.0F, 225.0F);
        // A lone point becomes "0."; a second decimal is kept and a third is dropped.
        assertEquals("0.", filter(filter, "", "."));
        assertNull(filter(filter, "1.2", "5"));
        assertEquals("", filter(filter, "1.25", "5"));
        // A minus sign is dropped, since negatives fall below 0.
        assertEquals("", filter(filter, "", "-"));
        // Bounds given the other way round hold the same range.
        assertNull(filter(new InputFilterMinMax("225", "0"), "22", "5"));
        assertEquals("", filter(new InputFilterMinMax("225", "0"), "22", "6"));
    }

    @Test
    public void telemetrySendsTheFirstValueOnChangeAndTheSecondEveryTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly rather than through getUDPClient; the device sends to its socket's local
        // port.
        UDPClient client = new UDPClient(app);
        int port = client.getSocket().getLocalPort();
        List<Intent> sent = new ArrayList<>();
        IntentFilter actions = new IntentFilter("baogaichejian.blgproject.data");
        actions.addAction("baogaichejian.blgproject.data2");
        BroadcastReceiver collector = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(collector, actions);
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Four datagrams give five broadcasts: the first sends a 57 and b 23, the second
            // repeats a so only b 24 goes out, "x,b:9" gives only b, and "a:58" gives only a.
            for (String data : new String[]{"a:57,b:23", "a:57,b:24", "x,b:9", "a:58"}) {
                device.send(new DatagramPacket(data.getBytes(), data.length(), InetAddress.getLoopbackAddress(), port));
            }
            DeviceSocket.idleUntil(() -> sent.size() == 5);
            String[] expected = {"mData57", "mData223", "mData224", "mData29", "mData58"};
            for (int i = 0; i < 5; i++) {
                // Each intent carries either mData, for a, or mData2, for b; the expected strings
                // join the key and the value.
                String key = sent.get(i).hasExtra("mData") ? "mData" : "mData2";
                assertEquals(expected[i], key + sent.get(i).getStringExtra(key));
            }
        } finally {
            // Released in finally so the client's socket closes and the receiver is removed even
            // when an assertion fails.
            client.release();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(collector);
        }
    }
}
