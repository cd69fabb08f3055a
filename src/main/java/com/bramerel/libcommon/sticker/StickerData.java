/*
 * Plain holder for one sticker's bitmap, its StickerTransform and a selection flag. StickerItem
 * creates one per sticker and swaps in the mirrored bitmap, and StickerView flips the flag so only
 * the touched sticker draws its outline and icons.
 */
package com.bramerel.libcommon.sticker;

import android.graphics.Bitmap;

/**
 * <br> ClassName:   StickerData
 * <br> Description: sticker item data
 */
public class StickerData {

    private Bitmap bitmap;
    private StickerTransform transform;
    private int alpha = 255;
    private boolean selected;

    public StickerData() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTransform(StickerTransform transform) {
        this.transform = transform;
    }

    public StickerTransform getTransform() {
        return transform;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

}
