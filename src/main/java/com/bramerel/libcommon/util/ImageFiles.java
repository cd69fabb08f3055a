/*
 * Hands the save to ImageSaver.save with the same bitmap, format and listener; the listener then
 * hears of success or failure on the main thread.
 */
package com.bramerel.libcommon.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The freestyle editor's name for ImageSaver's save.
 */
public class ImageFiles {

    public enum Directory {
        DCIM
    }

    public static void saveBitmap(Context context, Bitmap bitmap, Directory dir, Bitmap.CompressFormat format,
            ImageSaver.SaveListener listener) {
        ImageSaver.save(context, bitmap, format, listener);
    }
}
