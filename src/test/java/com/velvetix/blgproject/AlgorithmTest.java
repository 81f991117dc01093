/*
 * Checks Algorithm's curve and median maths against channel rows written through LitePal after the
 * app has seeded them, and checks transformFB's stepping, clamping and flipping with fixed
 * arguments.
 */
package com.velvetix.blgproject;

import static org.junit.Assert.assertEquals;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.util.Algorithm;

import org.junit.Test;

public class AlgorithmTest extends AppTestBase {

    /**
     * Overwrites one road's row with the given curve and median and both rudders at 90; LitePal's
     * updateAll skips fields left at default values, so turning the switch off needs setToDefault.
     */
    private static void setChannel(String road, int radian, int median, boolean on) {
        ConfigureEntity row = new ConfigureEntity();
        row.setRadian(radian);
        row.setMedian(median);
        row.setPositiverudder(90);
        row.setNegativerudder(90);
        if (!on) {
            row.setToDefault("disjunctor");
        }
        row.updateAll("road = ?", road);
    }

    @Test
    public void channelMathsUseTheStoredRowsAndCurves() throws Exception {
        // Starting the app seeds the four channel rows that setChannel updates.
        startAgreed();
        setChannel("lx", 102, 10, true);
        setChannel("ly", 103, 10, false);
        setChannel("rx", 101, 0, true);

        assertEquals(168, Algorithm.radianOut(135, "lx"));
        assertEquals(12, Algorithm.radianOut(45, "lx"));
        assertEquals(180, Algorithm.radianOut(180, "lx"));
        assertEquals(102, Algorithm.radianOut(135, "ly"));
        assertEquals(135, Algorithm.radianOut(135, "rx"));
        assertEquals(90, Algorithm.radianOut(90, "lx"));

        assertEquals(100, Algorithm.getMedian("lx"));
        assertEquals(80, Algorithm.getMedian("ly"));
        // A road with no row gives 90.
        assertEquals(90, Algorithm.getMedian("none"));
    }

    @Test
    public void transformFBStepsFromTheMiddleClampsAndFlips() {
        assertEquals(94, Algorithm.transformFB(180, "lx", 45f, 0, 9, 9, 1));
        assertEquals(86, Algorithm.transformFB(180, "lx", -45f, 0, 9, 9, 1));
        assertEquals(95, Algorithm.transformFB(180, "lx", 0f, 5, 9, 9, 1));
        assertEquals(86, Algorithm.transformFB(180, "lx", 45f, 0, 9, 9, 0));
        assertEquals(0, Algorithm.transformFB(400, "lx", 0f, 0, 9, 9, 0));
        assertEquals(0, Algorithm.transformFB(180, "lx", 0f, -100, 9, 9, 1));
    }
}
