/*
 * Keeps the transform of one item drawn inside a container view, together with the on-screen
 * positions of its corners and centre. setBounds fixes the untransformed rectangle. translate,
 * scale, rotate and reset change two matrices alike and then re-map the points, which the getters
 * expose and containsPoint uses. The animated rotate and flips run a 300 ms ValueAnimator that
 * rebuilds the matrix from a snapshot on each frame and invalidates the container. A shared
 * animating flag drops any new animation request until the running one ends.
 */
package com.miribex.libfreestyle.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.bramerel.libcommon.util.GeometryUtils;

public class TransformHelper {

    /**
     * Full transform, including any flip. The flips change only this matrix, so it can differ from
     * displayMatrix.
     */
    private Matrix matrix = new Matrix();
    /**
     * Gets the same translations, scales and rotations as matrix but never a flip. Only this
     * matrix is used to compute the mapped points.
     */
    private Matrix displayMatrix = new Matrix();
    /**
     * Set true right after an animator starts and cleared in its onAnimationEnd. While it is true,
     * all three animate methods return at once.
     */
    private boolean animating;
    private float[] srcTopLeft = new float[2];
    private float[] srcTopRight = new float[2];
    private float[] srcBottomLeft = new float[2];
    private float[] srcBottomRight = new float[2];
    /**
     * Half width and half height of the bounds. It is mapped as a point to give mappedCenter and
     * is used as the pivot of the flips.
     */
    private float[] halfSize = new float[2];
    /**
     * Results of updateMappedPoints. The getters return these arrays themselves, so a caller's
     * reference sees new values after every transform call.
     */
    private float[] mappedTopLeft = new float[2];
    private float[] mappedTopRight = new float[2];
    private float[] mappedBottomLeft = new float[2];
    private float[] mappedBottomRight = new float[2];
    private float[] mappedCenter = new float[2];
    private RectF deleteIconRect;
    private RectF zoomIconRect;

    /**
     * Each corner shares one coordinate with two others, hence the chained assignments. For
     * example, bounds (0, 0, 200, 100) give halfSize (100, 50), and with identity matrices
     * mappedCenter becomes (100, 50).
     */
    public void setBounds(int left, int top, int right, int bottom) {
        srcTopLeft[0] = srcBottomLeft[0] = left;
        srcTopLeft[1] = srcTopRight[1] = top;
        srcTopRight[0] = srcBottomRight[0] = right;
        srcBottomLeft[1] = srcBottomRight[1] = bottom;
        halfSize[0] = (right - left) * 0.5f;
        halfSize[1] = (bottom - top) * 0.5f;
        updateMappedPoints();
    }

    public float[] getMappedTopLeft() {
        return mappedTopLeft;
    }

    public float[] getMappedTopRight() {
        return mappedTopRight;
    }

    public float[] getMappedBottomLeft() {
        return mappedBottomLeft;
    }

    public float[] getMappedBottomRight() {
        return mappedBottomRight;
    }

    public float[] getMappedCenter() {
        return mappedCenter;
    }

    public void setDeleteIconRect(RectF rect) {
        this.deleteIconRect = rect;
    }

    public RectF getDeleteIconRect() {
        return deleteIconRect;
    }

    public void setZoomIconRect(RectF rect) {
        this.zoomIconRect = rect;
    }

    public RectF getZoomIconRect() {
        return zoomIconRect;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    // Map src anchor points to dst anchor points by matrix,
    // these anchor points also include the center point.
    public void updateMappedPoints() {
        displayMatrix.mapPoints(mappedTopLeft, srcTopLeft);
        displayMatrix.mapPoints(mappedTopRight, srcTopRight);
        displayMatrix.mapPoints(mappedBottomLeft, srcBottomLeft);
        displayMatrix.mapPoints(mappedBottomRight, srcBottomRight);
        displayMatrix.mapPoints(mappedCenter, halfSize);
    }

    public void reset() {
        // Both matrices go back to identity, which drops any flip as well, so the mapped points
        // then equal the source points.
        matrix.set(new Matrix());
        displayMatrix.set(new Matrix());
        updateMappedPoints();
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        displayMatrix.postTranslate(dx, dy);
        updateMappedPoints();
    }

    public void scale(float sx, float sy) {
        // The pivot is the on-screen centre, so the item grows or shrinks in place. For example,
        // sx = sy = 2 keeps mappedCenter fixed while each corner moves twice as far from it.
        matrix.postScale(sx, sy, mappedCenter[0], mappedCenter[1]);
        displayMatrix.postScale(sx, sy, mappedCenter[0], mappedCenter[1]);
        updateMappedPoints();
    }

    public void rotate(float degrees) {
        matrix.postRotate(degrees, mappedCenter[0], mappedCenter[1]);
        displayMatrix.postRotate(degrees, mappedCenter[0], mappedCenter[1]);
        updateMappedPoints();
    }

    public void animateRotate(final float degrees, final View containerView) {
        if (animating) {
            return;
        }

        // Snapshots of the starting transforms. Each frame restarts from them, so the angle is not
        // added up frame after frame.
        Matrix cacheMatrix = new Matrix(matrix);
        Matrix cacheDisplayMatrix = new Matrix(displayMatrix);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(animation -> applyRotation(
                cacheMatrix,
                cacheDisplayMatrix,
                degrees,
                containerView,
                animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
        animating = true;
    }

    private void applyRotation(Matrix cacheMatrix, Matrix cacheDisplayMatrix, float rotation, View container, ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        matrix.set(cacheMatrix);
        displayMatrix.set(cacheDisplayMatrix);
        // A 90 degree call at animated fraction 0.5 gives the snapshot plus 45 degrees, and at
        // fraction 1 the full 90 degrees. Rotating about mappedCenter leaves that point fixed, so
        // the pivot stays the same across frames.
        matrix.postRotate(rotation * progress, mappedCenter[0], mappedCenter[1]);
        displayMatrix.postRotate(rotation * progress, mappedCenter[0], mappedCenter[1]);
        updateMappedPoints();
        // A null container is accepted: the matrices still change but nothing is invalidated.
        if (container != null) {
            container.invalidate();
        }
    }

    public void animateFlipHorizontal(final View containerView) {
        if (animating) {
            return;
        }
        
        Matrix cacheMatrix = new Matrix(matrix);
        Matrix flipMatrix = new Matrix();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(animation -> applyHorizontalFlip(flipMatrix, cacheMatrix, containerView, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
        animating = true;
    }

    private void applyHorizontalFlip(Matrix flipMatrix, Matrix currentMatrix, View container, ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // The x scale runs from 1 to -1. It is 1 at fraction 0 and 0 at fraction 0.5, where the
        // item collapses to a vertical line. At the end it is -1, a mirror image about the bounds'
        // vertical centre line.
        flipMatrix.setScale(1f - (progress * 2f), 1f, halfSize[0], halfSize[1]);
        // postConcat places the flip before the cached transform. The item is therefore mirrored
        // in its own untransformed frame, and any earlier rotation still applies on top.
        flipMatrix.postConcat(currentMatrix);
        // Only matrix is set. displayMatrix and the mapped points keep their values, so the
        // corners, centre and containsPoint are unaffected by the flip.
        matrix.set(flipMatrix);
        if (container != null) {
            container.invalidate();
        }
    }

    public void animateFlipVertical(final View containerView) {
        if (animating) {
            return;
        }
        Matrix cacheMatrix = new Matrix(matrix);
        Matrix flipMatrix = new Matrix();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(animation -> applyVerticalFlip(flipMatrix, cacheMatrix, containerView, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
        animating = true;
    }

    private void applyVerticalFlip(Matrix flipMatrix, Matrix currentMatrix, View container, ValueAnimator animation) {
        float progress = animation.getAnimatedFraction();
        // Same scheme as the horizontal flip, applied on the y axis: the y scale goes 1, 0, -1
        // across the animation.
        flipMatrix.setScale(1f, 1f - (progress * 2f), halfSize[0], halfSize[1]);
        flipMatrix.postConcat(currentMatrix);
        matrix.set(flipMatrix);
        if (container != null) {
            container.invalidate();
        }
    }

    // Rotates the touch point and the opposite corner back around the top-left corner,
    // then tests the point against the resulting axis-aligned box.
    public boolean containsPoint(float x, float y) {
        float angle = GeometryUtils.getAngle(
                mappedBottomLeft,
                new float[]{mappedTopLeft[0], mappedBottomLeft[1]},
                mappedTopLeft);
        PointF topLeft = new PointF(mappedTopLeft[0], mappedTopLeft[1]);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(angle, topLeft.x, topLeft.y);
        float[] points = new float[]{x, y};
        rotateMatrix.mapPoints(points);
        float[] bottomRight = new float[]{mappedBottomRight[0], mappedBottomRight[1]};
        rotateMatrix.mapPoints(bottomRight);
        // Each axis test accepts either order of the two corners, because after rotation the
        // bottom-right corner may lie left of or above the top-left one. Points exactly on an edge
        // count as inside.
        return (((points[0] >= topLeft.x && points[0] <= bottomRight[0])
                || (points[0] >= bottomRight[0] && points[0] <= topLeft.x))
                && ((points[1] >= topLeft.y && points[1] <= bottomRight[1])
                || (points[1] >= bottomRight[1] && points[1] <= topLeft.y)));
    }
}
