package com.bramerel.libcommon.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bramerel.libcommon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to image files. save() is the one job behind ImageExporter.export,
 * ImageFiles.saveBitmap and ImageStorage.save: a new file in DCIM/&lt;app name&gt;/, registered
 * with the media store so that the gallery shows it.
 */
public class ImageSaver {

    /**
     * Both callbacks arrive on the main thread, whichever thread saved.
     */
    public interface SaveListener {
        void onError(Exception e);

        void onSuccess(String path, Uri uri);
    }

    /**
     * Writes bmp as JPEG to Pictures/fileName, replacing any file of that name, and returns its
     * path, or null when it could not be written.
     */
    public static String saveBitmap(String fileName, Bitmap bmp) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, fileName);
            write(bmp, Bitmap.CompressFormat.JPEG, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    static void save(Context context, Bitmap bmp, Bitmap.CompressFormat format, SaveListener listener) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    context.getString(R.string.app_name));
            String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                    : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            File file = new File(dir, System.currentTimeMillis() + extension);
            write(bmp, format, file);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extension.substring(1).replace("jpg", "jpeg"));
            values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            TaskRunner.runOnUiThread(() -> listener.onSuccess(file.getAbsolutePath(), uri));
        } catch (Exception e) {
            TaskRunner.runOnUiThread(() -> listener.onError(e));
        }
    }

    private static void write(Bitmap bmp, Bitmap.CompressFormat format, File file) throws IOException {
        if (bmp == null || bmp.isRecycled()) {
            throw new IOException("No bitmap to save");
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out)) {
                throw new IOException("Cannot encode " + file);
            }
        }
    }
}
