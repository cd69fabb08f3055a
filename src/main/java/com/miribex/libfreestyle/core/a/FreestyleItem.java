/*
 * Holds one placement from a freestyleItem element: centre point, scale and rotation. Each stays
 * null or 0 when its tag is missing.
 */
package com.miribex.libfreestyle.core.a;

import android.graphics.PointF;

/**
 * 这个类用来存储单个子配置
 *
 */
public class FreestyleItem {
    private PointF centerPoint;
    private float scale;
    private float rotate;

    public void setCenterPoint(PointF pt) {
        centerPoint = pt;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public void setScale(float scaleFactor) {
        scale = scaleFactor;
    }

    public float getScale() {
        return scale;
    }

    public void setRotate(float degree) {
        rotate = degree;
    }

    public float getRotate() {
        return rotate;
    }
}
