package com.bramerel.libcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bramerel.libcommon.BitmapUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets, files and content uris. Every method returns null, never throws,
 * when the source is missing or cannot be decoded: background codes such as "C1" are passed in
 * as paths and must simply give nothing.
 */
public final class BitmapLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private BitmapLoader() {}

    /**
     * path is asset-relative ("bg/fork/fork1.png"), or a file:///android_asset/ uri, an absolute
     * file path, or a file:// or content:// uri.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            InputStream in;
            if (path.startsWith(ASSET_PREFIX)) {
                in = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else if (path.startsWith("/")) {
                in = new FileInputStream(path);
            } else if (path.startsWith("file://") || path.startsWith("content://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(path));
            } else {
                in = context.getAssets().open(path);
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes uri so that its longer side is at most maxSize.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxSize) {
        if (uri == null) {
            return null;
        }
        return decode(() -> context.getContentResolver().openInputStream(uri), maxSize);
    }

    public static Bitmap loadSampled(Context context, Uri uri, int size) {
        return loadBitmap(context, uri, size);
    }

    /**
     * Decodes the file at filePath so that its longer side is at most targetSize.
     */
    public static Bitmap loadBitmap(String filePath, int targetSize) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return decode(() -> new FileInputStream(filePath), targetSize);
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * Reads the size first, decodes with the largest power-of-two sample that keeps the longer side
     * at or above maxSize, then scales the rest of the way down.
     */
    private static Bitmap decode(Source source, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longer = Math.max(options.outWidth, options.outHeight);
            if (longer <= 0) {
                return null;
            }
            int sample = 1;
            while (longer / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = source.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            return BitmapUtils.scaleBitmap(bitmap, maxSize);
        } catch (Exception e) {
            return null;
        }
    }
}
