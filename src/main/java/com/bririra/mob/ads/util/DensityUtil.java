/*
 * Returns the display density scale factor from the context's resources.
 */
package com.bririra.mob.ads.util;

import android.content.Context;

public class DensityUtil {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
