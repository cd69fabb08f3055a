/*
 * Holds the values for one drawer. FreestyleDrawer writes them, and the container view reads them
 * for selection, filtering and export. There is no logic here: each field has a plain getter and
 * setter, and each starts as null, false or 0 until it is set.
 */
package com.miribex.libfreestyle.core;

import android.graphics.Bitmap;
import android.graphics.Path;

/**
 * Plain holder. bitmap is the source image; displayBitmap is the displayed one. controlsVisible
 * decides whether the icons are drawn and can be hit.
 */
public class DrawerState {

    /**
     * Set only by the drawer's setImage and used as the filter input, so a new filter replaces the
     * last result instead of stacking on it.
     */
    private Bitmap bitmap;
    private Bitmap displayBitmap;
    private TransformHelper transform;
    private boolean controlsVisible;

    private int strokeWidth;
    private int strokeColor;

    /**
     * Rebuilt in view coordinates each time the drawer draws its outline on screen. exportBitmap
     * scales this last built path.
     */
    private Path outline;

    public DrawerState() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDisplayBitmap(Bitmap displayBitmap) {
        this.displayBitmap = displayBitmap;
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    public void setTransform(TransformHelper transformHelper) {
        this.transform = transformHelper;
    }

    public TransformHelper getTransform() {
        return transform;
    }

    public void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public void setOutline(Path path) {
        this.outline = path;
    }

    public Path getOutline() {
        return outline;
    }
}
