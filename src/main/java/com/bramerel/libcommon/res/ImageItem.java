/*
 * Titled item pointing at an image path; loadBitmap hands that path to BitmapLoader on each call,
 * with no empty check or caching.
 */
package com.bramerel.libcommon.res;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramerel.libcommon.util.BitmapLoader;

public class ImageItem extends TitledItem {

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public Bitmap loadBitmap(Context context) {
        return BitmapLoader.loadBitmap(context, getPath());
    }

}
