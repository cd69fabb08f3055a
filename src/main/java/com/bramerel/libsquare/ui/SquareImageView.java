package com.bramerel.libsquare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bramerel.libcollage.core.view.SPImageView;

/**
 * The photo on the square. It draws its background first, an image cropped to fill the view or
 * else a colour, then the photo through the image matrix. The photo is fitted inside at start.
 */
public class SquareImageView extends SPImageView {
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundImage;
    private final Matrix backgroundMatrix = new Matrix();
    private final Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SquareImageView(Context context) {
        super(context);
        setScaleType(ImageOptions.ScaleType.CENTER_INSIDE);
    }

    /**
     * A colour replaces the background image.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundImage = null;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundImage = bitmap;
        invalidate();
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Maps the background image to the view, scaled to cover it and centred, whatever its size.
     */
    public Matrix getBackgroundMatrix() {
        fitCentered(backgroundMatrix, backgroundImage, getWidth(), getHeight(), true);
        return backgroundMatrix;
    }

    public void centerInside() {
        setScaleType(ImageOptions.ScaleType.CENTER_INSIDE);
    }

    public void fullSize() {
        setScaleType(ImageOptions.ScaleType.CENTER_CROP);
    }

    /**
     * Turns the photo left to right about its centre.
     */
    public void mirror() {
        turnAboutCenter(-1, 1);
    }

    /**
     * Turns the photo upside down about its centre.
     */
    public void flip() {
        turnAboutCenter(1, -1);
    }

    private void turnAboutCenter(float sx, float sy) {
        float[] center = getImageLocation().getCurrentCenter();
        getImageLocation().getMatrix().postScale(sx, sy, center[0], center[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, getBackgroundMatrix(), backgroundPaint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        super.onDraw(canvas);
    }
}
