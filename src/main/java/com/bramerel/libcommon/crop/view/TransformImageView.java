package com.bramerel.libcommon.crop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bramerel.libcommon.util.TaskRunner;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image view that holds the photo, its matrix and the TransformListener told of loads, rotations
 * and zooms. GestureCropImageView adds the crop frame, the gestures and the crop itself.
 */
public class TransformImageView extends ImageView {

    public interface TransformListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float angle);

        void onScale(float scale);
    }

    protected final Matrix currentMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected Bitmap bitmap;
    protected Uri outputUri;
    /**
     * The matrix scale at which the photo just covers the crop frame. getCurrentScale() is relative
     * to it, so 1 means fitted.
     */
    protected float baseScale = 1f;
    protected TransformListener transformListener;
    private int maxBitmapSize;

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformListener listener) {
        transformListener = listener;
    }

    /**
     * Largest side of the decoded photo. 0 picks the screen's diagonal, enough for any crop frame.
     */
    public void setMaxBitmapSize(int size) {
        maxBitmapSize = size;
    }

    /**
     * Decodes input off the main thread, then hands the bitmap to onImageDecoded, or the error to
     * onLoadFailure. The crop is later written to output.
     */
    public void setImageUri(@NonNull Uri input, Uri output) {
        outputUri = output;
        ContentResolver resolver = getContext().getContentResolver();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSize = maxBitmapSize > 0 ? maxBitmapSize
                : (int) Math.hypot(dm.widthPixels, dm.heightPixels);
        TaskRunner.runInBackground(() -> {
            try {
                Bitmap decoded = decode(resolver, input, maxSize);
                TaskRunner.runOnUiThread(() -> onImageDecoded(decoded));
            } catch (Exception e) {
                TaskRunner.runOnUiThread(() -> {
                    if (transformListener != null) {
                        transformListener.onLoadFailure(e);
                    }
                });
            }
        });
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSize
                || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap result;
        try (InputStream in = resolver.openInputStream(uri)) {
            result = BitmapFactory.decodeStream(in, null, options);
        }
        if (result == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return result;
    }

    protected void onImageDecoded(Bitmap decoded) {
        bitmap = decoded;
        setImageBitmap(decoded);
    }

    /** Zoom relative to the fitted photo: 1 is fitted, 2 shows half as much of it. */
    public float getCurrentScale() {
        return getMatrixScale() / baseScale;
    }

    /** Rotation of the photo in degrees, -180..180. */
    public float getCurrentAngle() {
        currentMatrix.getValues(matrixValues);
        return (float) Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X]));
    }

    protected float getMatrixScale() {
        currentMatrix.getValues(matrixValues);
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    protected void postScale(float factor, float px, float py) {
        if (factor == 1f) {
            return;
        }
        currentMatrix.postScale(factor, factor, px, py);
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onScale(getCurrentScale());
        }
    }

    protected void postRotate(float degrees, float px, float py) {
        if (degrees == 0f) {
            return;
        }
        currentMatrix.postRotate(degrees, px, py);
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onRotate(getCurrentAngle());
        }
    }

    protected void postTranslate(float dx, float dy) {
        if (dx == 0f && dy == 0f) {
            return;
        }
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }
}
