/*
 * Stand-in for the BlurEffect library, which no registry serves: blurs a copy of a bitmap with a
 * box blur, run across and then down, each pixel the mean of its neighbours within the radius.
 */
package com.npi.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = sentBitmap.copy(config, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] across = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, across, w, h, radius, true);
        blurLines(across, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row (or each column) of src into dst with a sliding window of 2 * radius + 1
     * pixels; the edge pixels stand in for those outside the image.
     */
    private static void blurLines(int[] src, int[] dst, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int length = rows ? w : h;
        int step = rows ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = rows ? line * w : line;
            int[] sums = new int[4];
            for (int k = -radius; k <= radius; k++) {
                add(sums, src[start + clamp(k, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | sums[3] / window;
                add(sums, src[start + clamp(i - radius, length) * step], -1);
                add(sums, src[start + clamp(i + radius + 1, length) * step], 1);
            }
        }
    }

    private static void add(int[] sums, int color, int sign) {
        sums[0] += sign * (color >>> 24);
        sums[1] += sign * ((color >> 16) & 0xFF);
        sums[2] += sign * ((color >> 8) & 0xFF);
        sums[3] += sign * (color & 0xFF);
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
