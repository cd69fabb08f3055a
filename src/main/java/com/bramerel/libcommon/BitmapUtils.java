package com.bramerel.libcommon;

import android.graphics.Bitmap;

/**
 * scaleBitmap and scaleDown are the same job: fit a bitmap so that its longer side is at most
 * maxSize, keeping its shape.
 */
public final class BitmapUtils {

    private BitmapUtils() {}

    /**
     * Returns a scaled copy, the bitmap itself when it is already small enough, or null for a null
     * or recycled bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxSize) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int longer = Math.max(src.getWidth(), src.getHeight());
        if (longer <= maxSize) {
            return src;
        }
        float scale = maxSize / (float) longer;
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public static Bitmap scaleDown(Bitmap src, int maxSize) {
        return scaleBitmap(src, maxSize);
    }
}
