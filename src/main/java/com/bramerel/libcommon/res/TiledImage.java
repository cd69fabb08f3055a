/*
 * Produces a background bitmap for a titled item. A bitmap set directly, or else the image at
 * secondaryPath, is returned as is. Only when neither exists is the image at primaryPath repeated
 * to fill the requested size. A colour value with its own set flag, and a Builder that fills name,
 * paths, colour and description, sit alongside.
 */
package com.bramerel.libcommon.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.bramerel.libcommon.util.BitmapLoader;

public class TiledImage extends TitledItem {

    private String primaryPath;

    private String secondaryPath;

    private Bitmap bitmap;

    /**
     * Until setColor is called, this reads -1. colorSet tells an explicit -1 apart from the unset
     * default.
     */
    private int color = -1;

    private boolean colorSet;

    public void setPrimaryPath(String primaryPath) {
        this.primaryPath = primaryPath;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    private Bitmap loadPrimaryBitmap(Context context) {
        if (TextUtils.isEmpty(getPrimaryPath())) {
            return null;
        } else {
            return BitmapLoader.loadBitmap(context, getPrimaryPath());
        }
    }

    public void setSecondaryPath(String secondaryPath) {
        this.secondaryPath = secondaryPath;
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    private Bitmap loadSecondaryBitmap(Context context) {
        // A bitmap given through setBitmap wins over secondaryPath; a loaded secondary image is
        // not stored, so each tile call loads it again.
        if (bitmap != null) {
            return bitmap;
        }
        if (TextUtils.isEmpty(getSecondaryPath())) {
            return null;
        } else {
            return BitmapLoader.loadBitmap(context, getSecondaryPath());
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Returns the secondary bitmap if present; otherwise tiles the primary bitmap, centred, over width x height.
    public Bitmap tile(Context context, int width, int height) {
        Bitmap bmp = loadSecondaryBitmap(context);
        if (bmp != null) {
            return bmp;
        }
        bmp = loadPrimaryBitmap(context);
        // A missing or recycled primary bitmap gives null instead of a drawn result.
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // Rounds up so the tiles cover the full size: a width of 250 with tiles 100 wide leaves
        // 250 % 100 = 50, so 2 + 1 = 3 columns, while a width of 200 gives exactly 2.
        int columns = width % bmpWidth == 0 ? width / bmpWidth : width / bmpWidth + 1;
        int rows = height % bmpHeight == 0 ? height / bmpHeight : height / bmpHeight + 1;

        // Negative when the tiles overhang, which centres the grid: 250 - 3 * 100 = -50, halved to
        // -25, so columns start at -25, 75 and 175 and 25 px are cut from each side.
        float x = (width - (bmpWidth * columns)) / 2.0F;
        float y = (height - (bmpHeight * rows)) / 2.0F;

        // The output has the requested width and height whatever the tile size; parts of edge
        // tiles outside it fall off the canvas.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // No Paint is passed, so each tile is drawn unscaled at its own size.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                float left = i * bmpWidth + x;
                float top = j * bmpHeight + y;
                canvas.drawBitmap(bmp, left, top, null);
            }
        }
        return result;
    }

    public void setColor(int color) {
        this.color = color;
        this.colorSet = true;
    }

    public int getColor() {
        return color;
    }

    public boolean isColorSet() {
        return colorSet;
    }

    /**
     * build returns the instance the Builder holds, so with-calls made after build still change
     * that object.
     */
    public static class Builder {

        private TiledImage tiledImage;

        public Builder() {
            this.tiledImage = new TiledImage();
        }

        public Builder withName(String name) {
            tiledImage.setName(name);
            return this;
        }

        public Builder withPrimaryPath(String primaryPath) {
            tiledImage.setPrimaryPath(primaryPath);
            return this;
        }

        public Builder withSecondaryPath(String secondaryPath) {
            tiledImage.setSecondaryPath(secondaryPath);
            return this;
        }

        /**
         * Goes through setColor, so colorSet becomes true even when the value passed is -1.
         */
        public Builder withColor(int color) {
            tiledImage.setColor(color);
            return this;
        }

        public Builder withDescription(String description) {
            tiledImage.setDescription(description);
            return this;
        }

        public TiledImage build() {
            return tiledImage;
        }

    }

}
