/*
 * Palette entry holding one ARGB color int. The color is -1 until setColor stores a value and sets
 * colorSet.
 */
package com.miribex.libfreestyle.color;

import com.bramerel.libcommon.res.TitledItem;

public class ColorItem extends TitledItem {
    private boolean colorSet;
    private int color = -1;

    public ColorItem() {

    }

    public void setColor(int color) {
        this.color = color;
        colorSet = true;
    }

    public int getColor() {
        return color;
    }
}
