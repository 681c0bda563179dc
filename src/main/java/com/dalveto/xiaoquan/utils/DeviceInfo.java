/*
 * Reads the screen density and width from the context's display metrics.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;

/**
 * 屏幕参数
 */
public class DeviceInfo {

    /**
     * 屏幕密度（dp 到 px 的倍数）
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px rather than 4.
        return (int) (dp * getDensity(context) + 0.5f);
    }
}
