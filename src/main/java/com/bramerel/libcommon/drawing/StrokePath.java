/*
 * Extends Path with the color and width it was drawn with, so stored strokes can be replayed with
 * their own paint settings.
 */
package com.bramerel.libcommon.drawing;

import android.graphics.Path;

public class StrokePath extends Path {

    private int color;
    private int width;

    public void setColor(int color){
        this.color = color;
    }

    public int getColor(){
        return this.color;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public int getWidth(){
        return this.width;
    }
}
