/*
 * Keeps one Matrix that places a sticker's bitmap on screen and caches where that matrix maps the
 * bitmap's four corners and center. setBounds sets the source rectangle. Each translate, scale or
 * rotate posts onto the matrix and then remaps the cached points, so those points follow every
 * change made through these methods. The getters return the internal arrays, which change in
 * place. It also holds the icon hit rectangles that StickerItem writes while drawing.
 */
package com.bramerel.libcommon.sticker;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.bramerel.libcommon.util.GeometryUtils;

/**
 * <br> ClassName:   StickerTransform
 * <br> Description: sticker 变形封装
 */
public class StickerTransform {

    private Matrix matrix = new Matrix();

    /**
     * Bitmap-space points; the topLeft through center fields below hold their screen-space images.
     */
    private float[] srcTopLeft = new float[2];
    private float[] srcTopRight = new float[2];
    private float[] srcBottomLeft = new float[2];
    private float[] srcBottomRight = new float[2];
    private float[] srcCenter = new float[2];

    private float[] topLeft = new float[2];
    private float[] topRight = new float[2];
    private float[] bottomLeft = new float[2];
    private float[] bottomRight = new float[2];
    private float[] center = new float[2];

    private RectF deleteRect;
    private RectF zoomRect;
    private RectF mirrorRect;

    public StickerTransform() {
    }

    public void setBounds(int left, int top, int right, int bottom) {
        srcTopLeft[0] = left;
        srcTopLeft[1] = top;
        srcTopRight[0] = right;
        srcTopRight[1] = top;
        srcBottomLeft[0] = left;
        srcBottomLeft[1] = bottom;
        srcBottomRight[0] = right;
        srcBottomRight[1] = bottom;
        srcCenter[0] = (right - left) * 0.5f;
        srcCenter[1] = (bottom - top) * 0.5f;
        updatePoints();
    }

    public float[] getTopLeft() {
        return topLeft;
    }

    public float[] getTopRight() {
        return topRight;
    }

    public float[] getBottomLeft() {
        return bottomLeft;
    }

    public float[] getBottomRight() {
        return bottomRight;
    }

    public float[] getCenter() {
        return center;
    }

    void setDeleteRect(RectF rect) {
        deleteRect = rect;
    }

    public RectF getDeleteRect() {
        return deleteRect;
    }

    void setZoomRect(RectF rect) {
        zoomRect = rect;
    }

    public RectF getZoomRect() {
        return zoomRect;
    }

    void setMirrorRect(RectF rect) {
        mirrorRect = rect;
    }

    public RectF getMirrorRect() {
        return mirrorRect;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Must run after every matrix change, or the corners, center and containsPoint go stale.
     */
    public void updatePoints() {
        matrix.mapPoints(topLeft, srcTopLeft);
        matrix.mapPoints(topRight, srcTopRight);
        matrix.mapPoints(bottomLeft, srcBottomLeft);
        matrix.mapPoints(bottomRight, srcBottomRight);
        matrix.mapPoints(center, srcCenter);
    }

    public void translate(float x, float y) {
        matrix.postTranslate(x, y);
        updatePoints();
    }

    public void scale(float scaleX, float scaleY) {
        // Scaling and rotation pivot on the current screen center, so the sticker grows or turns
        // in place.
        matrix.postScale(scaleX, scaleY, center[0], center[1]);
        updatePoints();
    }

    public void rotate(float angle) {
        matrix.postRotate(angle, center[0], center[1]);
        updatePoints();
    }

    /**
     * Rotates the touch point and the bottom-right corner about the top-left corner by the angle
     * GeometryUtils.angleBetween reports between the left edge and a vertical through the
     * top-left. It then checks that the point lies between top-left and bottom-right on both axes,
     * in either order, so mirrored or flipped orientations still match.
     */
    public boolean containsPoint(float x, float y) {
        float angle = GeometryUtils.angleBetween(bottomLeft, new float[]{topLeft[0], bottomLeft[1]}, topLeft);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, topLeft[0], topLeft[1]);
        float[] tl = new float[]{x, y};
        matrix.mapPoints(tl);
        float[] br = new float[]{bottomRight[0], bottomRight[1]};
        matrix.mapPoints(br);

        return ((tl[0] >= topLeft[0] && tl[0] <= br[0]) || (tl[0] >= br[0] && tl[0] <= topLeft[0]))
                && ((tl[1] >= topLeft[1] && tl[1] <= br[1] || (tl[1] >= br[1] && tl[1] <= topLeft[1])));
    }
}
