package com.bramerel.libcommon.crop.view;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.bramerel.libcommon.crop.callback.CropResultListener;
import com.bramerel.libcommon.util.TaskRunner;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The photo under the crop frame. One finger pans, two fingers zoom (and rotate, when enabled),
 * and lifting the fingers brings the photo back over the whole frame.
 */
public class GestureCropImageView extends TransformImageView {

    /** Tells the overlay which frame ratio to draw. */
    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float ratio);
    }

    private final RectF cropRect = new RectF();
    private CropBoundsChangeListener cropBoundsChangeListener;
    private float targetAspectRatio;
    private float maxScaleMultiplier = 10f;
    private long wrapDuration = 500L;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean loaded;
    private ValueAnimator wrapAnimator;

    private float lastX, lastY, lastSpan, lastAngle;

    public GestureCropImageView(Context context) {
        super(context);
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapDuration = duration;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    /**
     * Width over height of the crop frame. 0 takes the photo's own ratio.
     */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        if (bitmap != null && cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio > 0 ? targetAspectRatio
                    : bitmap.getWidth() / (float) bitmap.getHeight());
        }
    }

    @Override
    protected void onImageDecoded(Bitmap decoded) {
        super.onImageDecoded(decoded);
        setTargetAspectRatio(targetAspectRatio);
    }

    /**
     * The frame, in this view's coordinates. The first frame after a load centres the photo over it
     * and completes the load; later frames keep the photo where it is and wrap it.
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (bitmap == null) {
            return;
        }
        baseScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        if (!loaded) {
            loaded = true;
            currentMatrix.setScale(baseScale, baseScale);
            currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * baseScale / 2,
                    cropRect.centerY() - bitmap.getHeight() * baseScale / 2);
            setImageMatrix(currentMatrix);
            if (transformListener != null) {
                transformListener.onLoadComplete();
            }
        } else {
            setImageToWrapCropBounds();
        }
    }

    /** Rotates around the centre of the frame. */
    public void postRotate(float degrees) {
        postRotate(degrees, cropRect.centerX(), cropRect.centerY());
    }

    /** Zooms around the centre of the frame to a scale relative to the fitted photo. */
    public void zoomImageToScale(float scale) {
        postScale(scale / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Zooms and moves the photo, as little as it takes, so that it covers the whole frame. In the
     * photo's own coordinates the frame is a turned rectangle, and it lies inside the photo exactly
     * when its bounding box does.
     */
    private void setImageToWrapCropBounds(boolean animate) {
        cancelAllAnimations();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF box = cropBoxInBitmap();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float zoom = Math.max(1f, Math.max(box.width() / width, box.height() / height));
        // Zooming around the frame's centre keeps that centre and shrinks the box about it.
        float halfWidth = box.width() / zoom / 2;
        float halfHeight = box.height() / zoom / 2;
        float[] shift = {
                Math.max(halfWidth, Math.min(width - halfWidth, box.centerX())) - box.centerX(),
                Math.max(halfHeight, Math.min(height - halfHeight, box.centerY())) - box.centerY()};
        currentMatrix.mapVectors(shift);
        float dx = -shift[0] * zoom;
        float dy = -shift[1] * zoom;
        float px = cropRect.centerX();
        float py = cropRect.centerY();
        if (!animate || wrapDuration <= 0) {
            postScale(zoom, px, py);
            postTranslate(dx, dy);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(wrapDuration);
        float[] done = {0f};
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            float before = done[0];
            done[0] = f;
            postTranslate(-dx * before, -dy * before);
            postScale((1 + (zoom - 1) * f) / (1 + (zoom - 1) * before), px, py);
            postTranslate(dx * f, dy * f);
        });
        wrapAnimator = animator;
        animator.start();
    }

    /** Bounding box of the frame in the decoded bitmap's pixels. */
    private RectF cropBoxInBitmap() {
        Matrix inverse = new Matrix();
        currentMatrix.invert(inverse);
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        RectF box = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            box.union(corners[i], corners[i + 1]);
        }
        return box;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded) {
            return false;
        }
        int action = event.getActionMasked();
        // The pointer going up no longer counts.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int[] ids = new int[2];
        int count = 0;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                if (count < 2) {
                    ids[count] = i;
                }
                count++;
                x += event.getX(i);
                y += event.getY(i);
            }
        }
        x /= count;
        y /= count;
        float span = 0, angle = 0;
        if (count >= 2) {
            float vx = event.getX(ids[1]) - event.getX(ids[0]);
            float vy = event.getY(ids[1]) - event.getY(ids[0]);
            span = (float) Math.hypot(vx, vy);
            angle = (float) Math.toDegrees(Math.atan2(vy, vx));
        }
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        } else if (action == MotionEvent.ACTION_MOVE) {
            postTranslate(x - lastX, y - lastY);
            if (count >= 2 && scaleEnabled && lastSpan > 0) {
                float target = Math.min(getMatrixScale() * span / lastSpan, baseScale * maxScaleMultiplier);
                postScale(target / getMatrixScale(), x, y);
            }
            if (count >= 2 && rotateEnabled) {
                postRotate(angle - lastAngle, x, y);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }

    /**
     * Writes the part of the photo inside the frame, turned as shown, to the output uri given with
     * setImageUri, at most maxResultImageSizeX x maxResultImageSizeY. The drawing and writing run
     * off the main thread; the listener is called back on it.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, CropResultListener listener) {
        setImageToWrapCropBounds(false);
        Bitmap source = bitmap;
        Uri output = outputUri;
        RectF crop = new RectF(cropRect);
        Matrix matrix = new Matrix(currentMatrix);
        RectF box = bitmap == null ? new RectF() : cropBoxInBitmap();
        float scale = getMatrixScale();
        float fit = 1f;
        if (maxResultImageSizeX > 0) {
            fit = Math.min(fit, maxResultImageSizeX * scale / crop.width());
        }
        if (maxResultImageSizeY > 0) {
            fit = Math.min(fit, maxResultImageSizeY * scale / crop.height());
        }
        int width = Math.round(crop.width() / scale * fit);
        int height = Math.round(crop.height() / scale * fit);
        ContentResolver resolver = getContext().getContentResolver();
        TaskRunner.runInBackground(() -> {
            try {
                if (source == null || width <= 0 || height <= 0) {
                    throw new IllegalStateException("No photo to crop");
                }
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                matrix.postTranslate(-crop.left, -crop.top);
                matrix.postScale(width / crop.width(), height / crop.height());
                new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                try (OutputStream out = resolver.openOutputStream(output)) {
                    if (!result.compress(format, quality, out)) {
                        throw new IOException("Cannot write " + output);
                    }
                }
                result.recycle();
                TaskRunner.runOnUiThread(() -> listener.onBitmapCropped(output, width, height,
                        Math.round(box.left), Math.round(box.top)));
            } catch (Throwable t) {
                TaskRunner.runOnUiThread(() -> listener.onCropFailure(t));
            }
        });
    }
}
