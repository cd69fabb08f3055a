/*
 * Forwards the save to ImageSaver.save unchanged, so the caller learns the saved path and uri, or
 * the error, through the listener on the main thread.
 */
package com.bramerel.libcommon.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The square editor's name for ImageSaver's save.
 */
public class ImageStorage {

    public enum SaveDirectory {
        DCIM
    }

    public static void save(Context context, Bitmap bitmap, SaveDirectory dir, Bitmap.CompressFormat format,
            ImageSaver.SaveListener listener) {
        ImageSaver.save(context, bitmap, format, listener);
    }
}
