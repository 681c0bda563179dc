/*
 * Blurs with running-sum box blurs. Each pass blurs every row from pixels into temp, then every
 * column from temp back into pixels, so the result ends in pixels. Alpha, red, green and blue are
 * averaged separately.
 */
package com.dalveto.xiaoquan.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊（用作头像背景）：横向、纵向各做两遍均值模糊，效果接近高斯模糊，耗时与半径无关。
 */
public class FastBlur {

    private static final int PASSES = 2;

    /**
     * @param sentBitmap        原图
     * @param radius            模糊半径（像素），小于 1 时不模糊
     * @param canReuseInBitmap  true 时直接在原图上模糊（原图须可修改），false 时模糊一份拷贝
     * @return 模糊后的图片
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            // A bitmap with no readable config is copied as ARGB_8888. The copy is mutable so that
            // setPixels works on it.
            Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
            bitmap = sentBitmap.copy(config, true);
        }
        // Even when no blur is done, the copy is still returned when reuse is false.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, temp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(temp, pixels, x, w, h, radius);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 对一行（或一列）做均值模糊：n 个像素位于 start, start + step, ...，超出边界的取边上的像素
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int n, int radius) {
        int window = radius * 2 + 1;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            // This primes the window centred on the first pixel, repeating the edge pixel past the
            // ends: radius 2 at index 0 reads indices 0, 0, 0, 1, 2.
            int p = src[start + clamp(i, n) * step];
            sumA += p >>> 24;
            sumR += (p >> 16) & 0xff;
            sumG += (p >> 8) & 0xff;
            sumB += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            dst[start + i * step] = (sumA / window) << 24 | (sumR / window) << 16 | (sumG / window) << 8 | (sumB / window);
            // Slides the window one step for the next pixel: the pixel at i - radius leaves and
            // the one at i + radius + 1 enters.
            int out = src[start + clamp(i - radius, n) * step];
            int in = src[start + clamp(i + radius + 1, n) * step];
            sumA += (in >>> 24) - (out >>> 24);
            sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sumB += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : i >= n ? n - 1 : i;
    }
}
