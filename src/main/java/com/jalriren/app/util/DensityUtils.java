package com.jalriren.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算
 */
public class DensityUtils {

    /** 屏幕宽度（像素），init后有效 */
    public static int screenWidth;

    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    /**
     * 按init时取得的密度换算
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
