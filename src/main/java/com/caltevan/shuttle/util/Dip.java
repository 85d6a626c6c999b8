/*
 * Converts dp to pixels and pixels to sp with the screen's display metrics.
 */
package com.caltevan.shuttle.util;

import android.content.Context;

public class Dip {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole pixel: 7dp at
        // density 1.5 is 10.5, giving 11.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
