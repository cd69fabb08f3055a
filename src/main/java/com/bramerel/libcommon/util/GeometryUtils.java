package com.bramerel.libcommon.util;

/**
 * angleBetween, getAngle and calculateAngle are one job: the signed angle in degrees that turns
 * the vector center->p1 onto center->p2, positive clockwise on screen (y down), the same sense as
 * Matrix.postRotate. It lies in (-180, 180] and is 0 for a zero-length vector.
 */
public final class GeometryUtils {

    private GeometryUtils() {}

    public static float angleBetween(float[] p1, float[] p2, float[] center) {
        float x1 = p1[0] - center[0];
        float y1 = p1[1] - center[1];
        float x2 = p2[0] - center[0];
        float y2 = p2[1] - center[1];
        return (float) Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
    }

    public static float getAngle(float[] p1, float[] p2, float[] center) {
        return angleBetween(p1, p2, center);
    }

    public static float calculateAngle(float[] p1, float[] p2, float[] center) {
        return angleBetween(p1, p2, center);
    }

    /**
     * Maps seek bar progress 0..100 onto min..max, so 50 gives the midpoint. max may be below min.
     */
    public static float mapProgress(int progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }
}
