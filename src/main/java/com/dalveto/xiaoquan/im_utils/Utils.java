package com.dalveto.xiaoquan.im_utils;

import android.content.Context;

import java.util.UUID;

/**
 * IM 通用小工具
 */
public class Utils {

    /**
     * 字符串为 null 或 "" 时返回 true
     */
    public static boolean checkStrinIsNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 不带 "-" 的随机 uuid（32 位十六进制）
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
