package com.bramerel.libcollage.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one bitmap through a matrix. setBitmap fits it to the view by the scale type, one finger
 * pans it, two fingers pinch-zoom it, and a single tap goes to the gesture listener.
 */
public class SPImageView extends View {
    private Bitmap bitmap;
    // Bitmap to view: the one drawn, changed by touches and animations.
    private final Matrix matrix = new Matrix();
    // The fit made by the scale type, before any touch.
    private final Matrix baseMatrix = new Matrix();
    private final ImageLocation imageLocation = new ImageLocation();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private ImageOptions.ScaleType scaleType = ImageOptions.ScaleType.CENTER_CROP;
    private GestureDetector tapDetector;
    private OnSPImageViewGestureListener gestureListener;
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    public SPImageView(Context context) {
        super(context);
        setupTouch();
    }

    public SPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    private void setupTouch() {
        tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTap(SPImageView.this, e);
                }
                return true;
            }
        });
    }

    /**
     * A bitmap of the same size as the shown one (a filtered copy) keeps the current pan and zoom;
     * any other bitmap is fitted anew. Null shows nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        Bitmap old = this.bitmap;
        this.bitmap = bitmap;
        if (old == null || bitmap == null || old.getWidth() != bitmap.getWidth()
                || old.getHeight() != bitmap.getHeight()) {
            fitBitmap();
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setScaleType(ImageOptions.ScaleType scaleType) {
        this.scaleType = scaleType;
        fitBitmap();
    }

    public void setOnSPImageViewGestureListener(OnSPImageViewGestureListener listener) {
        this.gestureListener = listener;
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    /**
     * CENTER_CROP covers the view and CENTER_INSIDE shows the whole bitmap; both centre it. Until
     * the view has a size the matrix stays identity, and onSizeChanged fits it then.
     */
    private void fitBitmap() {
        fitCentered(baseMatrix, bitmap, getWidth(), getHeight(), scaleType != ImageOptions.ScaleType.CENTER_INSIDE);
        matrix.set(baseMatrix);
        invalidate();
    }

    /**
     * Sets m to scale b about the centre of a w x h view, covering the view or else showing all of
     * b. It stays identity while b is missing or the view has no size.
     */
    protected static void fitCentered(Matrix m, Bitmap b, int w, int h, boolean cover) {
        m.reset();
        if (b != null && w > 0 && h > 0) {
            float sx = w * 1.0f / b.getWidth();
            float sy = h * 1.0f / b.getHeight();
            float scale = cover ? Math.max(sx, sy) : Math.min(sx, sy);
            m.setScale(scale, scale);
            m.postTranslate((w - b.getWidth() * scale) * 0.5f, (h - b.getHeight() * scale) * 0.5f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * The image follows the centre of the fingers down, and with two or more fingers it scales by
     * the change of their mean distance from that centre. Events are read in view coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A finger going up no longer counts, so the centre does not jump to the fingers left.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float span = 0;
        if (count > 1) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skip) {
                    span += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
                }
            }
            span /= count;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            if (span > 0 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, focusX, focusY);
            }
            invalidate();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        return true;
    }

    /**
     * The pivot about which animateScale(scale, ...) brings an image whose centre is at current back
     * to its centre at origin: p = (current - scale * origin) / (1 - scale). Scale must not be 1.
     */
    public float[] computeScalePivot(float[] current, float[] origin, float scale) {
        return new float[]{
                (current[0] - scale * origin[0]) / (1 - scale),
                (current[1] - scale * origin[1]) / (1 - scale)};
    }

    /**
     * Animates the image from the relative scale (sx, sy) back to 1, scaling it by 1/sx and 1/sy
     * about (px, py). With sx = getScale() / getBaseScale() it ends at the base fit's size.
     */
    public void animateScale(float sx, float sy, final float px, final float py, long ms) {
        final float endX = 1 / sx;
        final float endY = 1 / sy;
        final float[] applied = {1, 1};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ms);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float x = 1 + (endX - 1) * f;
            float y = 1 + (endY - 1) * f;
            matrix.postScale(x / applied[0], y / applied[1], px, py);
            applied[0] = x;
            applied[1] = y;
            invalidate();
        });
        animator.start();
    }

    public void animateTranslate(final float dx, final float dy, long ms) {
        final float[] applied = {0};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ms);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            matrix.postTranslate(dx * (f - applied[0]), dy * (f - applied[0]));
            applied[0] = f;
            invalidate();
        });
        animator.start();
    }

    public static class ImageOptions {
        public enum ScaleType {
            CENTER_INSIDE, CENTER_CROP
        }
    }

    public interface OnSPImageViewGestureListener {
        void onSingleTap(SPImageView view, MotionEvent e);
    }

    /**
     * Where the image stands in the view. The matrices are live: they follow every later touch.
     */
    public class ImageLocation {
        /**
         * Bitmap to view coordinates, as drawn now.
         */
        public Matrix getMatrix() {
            return matrix;
        }

        public Matrix getCurrentMatrix() {
            return getMatrix();
        }

        public float getScale() {
            return scaleOf(matrix);
        }

        /**
         * The scale of the fit made by setBitmap and the scale type.
         */
        public float getBaseScale() {
            return scaleOf(baseMatrix);
        }

        /**
         * The image centre in view coordinates at the base fit.
         */
        public float[] getOriginCenter() {
            return centerOf(baseMatrix);
        }

        public float[] getCurrentCenter() {
            return centerOf(matrix);
        }

        // A mirrored or flipped matrix has a negative determinant, so its size is taken unsigned.
        private float scaleOf(Matrix m) {
            float[] v = new float[9];
            m.getValues(v);
            return (float) Math.sqrt(Math.abs(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y]));
        }

        private float[] centerOf(Matrix m) {
            float[] p = new float[2];
            if (bitmap != null) {
                p[0] = bitmap.getWidth() * 0.5f;
                p[1] = bitmap.getHeight() * 0.5f;
            }
            m.mapPoints(p);
            return p;
        }
    }
}
