/*
 * Runs the three save paths (ImageExporter.export, ImageStorage.save and ImageSaver.saveBitmap)
 * and checks where the file lands, what it decodes to, that MediaStore lists it, and that listener
 * callbacks arrive on the main looper. The listener stores whatever the last callback reported in
 * fields that the assertions read.
 */
package com.bramerel.libcommon;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.bramerel.libcommon.util.ImageExporter;
import com.bramerel.libcommon.util.ImageSaver;
import com.bramerel.libcommon.util.ImageStorage;
import com.bramerel.testing.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String savedPath;
    private Uri savedUri;
    private Exception error;
    /**
     * Set by either callback: whether it ran on the main looper.
     */
    private boolean onMainThread;

    private final ImageSaver.SaveListener listener = new ImageSaver.SaveListener() {
        @Override
        public void onError(Exception e) {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(String path, Uri uri) {
            savedPath = path;
            savedUri = uri;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    /** The editors save from a worker thread and touch views in the callbacks. */
    private void onWorker(Runnable save) throws InterruptedException {
        // Runs the save on a new thread and joins it so the work is done, then idles the main
        // looper so any callback posted to it runs before the asserts.
        Thread worker = new Thread(save);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedCollageIsAGalleryPhotoAndTheCallbackComesOnTheMainThread() throws Exception {
        Bitmap collage = TestPhotos.ramp(60, 40);
        onWorker(() -> ImageExporter.export(context, collage, ImageExporter.ExportLocation.DCIM,
                Bitmap.CompressFormat.PNG, listener));

        assertTrue(onMainThread);
        assertNull(error);
        // The file must sit in DCIM/Collage Maker.
        File folder = new File(savedPath).getParentFile();
        assertEquals("Collage Maker", folder.getName());
        assertEquals(Environment.DIRECTORY_DCIM, folder.getParentFile().getName());
        Bitmap read = BitmapFactory.decodeFile(savedPath);
        assertEquals(60, read.getWidth());
        // PNG is lossless, so the sampled pixel must match the source exactly.
        assertEquals(collage.getPixel(45, 30), read.getPixel(45, 30));

        // The gallery lists it.
        try (Cursor cursor = context.getContentResolver().query(savedUri,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(savedPath, cursor.getString(0));
            assertEquals("image/png", cursor.getString(1));
        }
    }

    @Test
    public void missingBitmapIsReportedOnTheMainThread() throws Exception {
        // A null bitmap must end in onError, not onSuccess, and that call must still reach the
        // main thread.
        onWorker(() -> ImageStorage.save(context, null, ImageStorage.SaveDirectory.DCIM,
                Bitmap.CompressFormat.PNG, listener));

        assertNotNull(error);
        assertNull(savedPath);
        assertTrue(onMainThread);
    }

    @Test
    public void shareCopyIsRewrittenUnderOneName() {
        // Both saves use the same file name; the second, larger image must replace the first at
        // the same path and decode as a 50 px wide JPEG.
        String first = ImageSaver.saveBitmap("Collage Maker.jpg", TestPhotos.ramp(30, 20));
        String second = ImageSaver.saveBitmap("Collage Maker.jpg", TestPhotos.ramp(50, 40));

        assertEquals(first, second);
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertEquals(50, BitmapFactory.decodeFile(second, options).getWidth());
        assertEquals("image/jpeg", options.outMimeType);
    }
}
