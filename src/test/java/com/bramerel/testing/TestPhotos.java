package com.bramerel.testing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real photo files for the tests: a left-to-right red ramp over a top-to-bottom blue ramp, so every pixel tells where it came from. */
public final class TestPhotos {
    private TestPhotos() {
    }

    public static Bitmap ramp(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(255 * x / width, 128, 255 * y / height));
            }
        }
        return bitmap;
    }

    /** Writes a width × height ramp as PNG (lossless) to dir/name, making dir when needed. */
    public static File write(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ramp(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
