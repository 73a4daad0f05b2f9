/*
 * Static helpers that read screen height and convert between dp and px using the display density,
 * rounding each conversion to the nearest whole number.
 */
package com.cydalin.hugeroad.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AbScreenUtils {

    /**
     * Screen height in px; with isIncludeNav the real display height, navigation bar included.
     */
    public static int getScreenHeight(Context context, boolean isIncludeNav) {
        if (!isIncludeNav) {
            // These resource metrics can leave out system decorations, so this height may be
            // smaller than the real display height below.
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2Dp(Context context, float px) {
        // Same rounding the other way: 100 px at density 3 gives 33.33 + 0.5, which becomes 33 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
