package com.bramerel.libcommon.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.bramerel.libcommon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to image files. save() is the one job behind ImageExporter.export,
 * ImageFiles.saveBitmap and ImageStorage.save: a new photo in DCIM/&lt;app name&gt;/, registered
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
            if (bmp == null || bmp.isRecycled() || !dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, fileName);
            write(bmp, Bitmap.CompressFormat.JPEG, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    static void save(Context context, Bitmap bmp, Bitmap.CompressFormat format, SaveListener listener) {
        try {
            if (bmp == null || bmp.isRecycled()) {
                throw new IOException("No bitmap to save");
            }
            String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                    : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            String folder = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name);
            String name = System.currentTimeMillis() + extension;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extension.substring(1).replace("jpg", "jpeg"));
            ContentResolver resolver = context.getContentResolver();
            String path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store places the file itself and hands out a stream to fill.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
            } else {
                File file = new File(Environment.getExternalStorageDirectory(), folder + File.separator + name);
                File dir = file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                write(bmp, format, new FileOutputStream(file));
                path = file.getAbsolutePath();
                values.put(MediaStore.Images.Media.DATA, path);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("The media store did not take " + name);
            }
            if (path == null) {
                write(bmp, format, resolver.openOutputStream(uri));
                try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                    cursor.moveToFirst();
                    path = cursor.getString(0);
                }
            }
            String savedPath = path;
            TaskRunner.runOnUiThread(() -> listener.onSuccess(savedPath, uri));
        } catch (Exception e) {
            TaskRunner.runOnUiThread(() -> listener.onError(e));
        }
    }

    /**
     * Encodes bmp into out and closes it.
     */
    private static void write(Bitmap bmp, Bitmap.CompressFormat format, OutputStream out) throws IOException {
        try (OutputStream stream = out) {
            if (!bmp.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, stream)) {
                throw new IOException("Cannot encode the bitmap");
            }
        }
    }
}
