/*
 * Passes the context, bitmap, format and listener straight to ImageSaver.save, so the outcome
 * arrives later through the listener on the main thread.
 */
package com.bramerel.libcommon.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The collage editor's name for ImageSaver's save.
 */
public class ImageExporter {

    public enum ExportLocation {
        DCIM
    }

    public static void export(Context context, Bitmap bitmap, ExportLocation loc, Bitmap.CompressFormat format,
            ImageSaver.SaveListener listener) {
        ImageSaver.save(context, bitmap, format, listener);
    }
}
