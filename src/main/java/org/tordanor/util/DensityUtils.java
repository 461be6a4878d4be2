package org.tordanor.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; at 320 xdpi, 10 dp gives 20 px.
        return Math.round(dp * getDensity(context));
    }

    // Scale factor derived from the physical horizontal dpi relative to the 160 dpi baseline
    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
