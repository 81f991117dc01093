/*
 * Limits what an Android text field accepts to a number between min and max with at most two
 * decimal places, by rebuilding the text the edit would produce and parsing it.
 */
package com.velvetix.blgproject.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 自定义输入输出过滤器
 */
public class InputFilterMinMax implements InputFilter {

    private float min, max;

    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // A returned string replaces source, so a dot typed into an empty field shows as "0.".
            if (source.equals(".") && dest.toString().length() == 0) {
                return "0.";
            } else {
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    // Example: with dest "3.14" the dot is at 1 and ".14" has length 3, so typing
                    // after the dot is refused while typing before it is allowed.
                    if (mlength == 3 && dstart > index) {  //删除多余输入的字（不会显示出来）
                        return "";
                    }
                }
                // The candidate is dest with source put in place of dstart to dend. Anything
                // unparsable, such as a lone "-", falls to the catch and is rejected.
                Float input = Float.valueOf(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                // Null keeps the edit as typed; the empty string below drops it.
                if (isInRange(min, max, input))
                    return null;
            }
        } catch (Exception nfe) {
        }
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // The bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
