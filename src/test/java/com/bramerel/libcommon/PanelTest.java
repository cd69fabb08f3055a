package com.bramerel.libcommon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.bramerel.libcommon.panel.BackgroundPanel;
import com.bramerel.libcommon.panel.BlurPanel;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.util.BitmapLoader;
import com.bramerel.libphotoselector.loader.ImageAlbumLoader;
import com.bramerel.testing.TestPhotos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background and blur panels hand out backgrounds made from real bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private TiledImage picked;

    static View layOut(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    @Test
    public void tappedBackgroundTilesItsImageCentredOverTheArea() {
        BackgroundPanel panel = new BackgroundPanel(activity);
        panel.setOnBgListener(bg -> picked = bg);
        RecyclerView list = panel.findViewById(R.id.list_bg);

        layOut(list, 5).performClick(); // the "Art" group opens below itself
        layOut(list, 6).performClick(); // its first image

        assertNotNull(picked);
        assertSame(picked, panel.getCurSelectedBg());
        Bitmap image = BitmapLoader.loadBitmap(activity, "bg/fork/fork1.png");
        Bitmap tile = picked.tile(activity, 100, 70);
        assertEquals(100, tile.getWidth());
        // Three copies across 100 px start at (100 - 3 * 48) / 2 = -22; two down 70 px at -13.
        int[][] points = {{0, 0}, {30, 10}, {50, 35}, {99, 69}};
        for (int[] p : points) {
            assertEquals(image.getPixel((p[0] + 22) % 48, (p[1] + 13) % 48), tile.getPixel(p[0], p[1]));
        }
    }

    private static Bitmap halfBlackHalfWhite() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < 200; y++) {
            for (int x = 200; x < 400; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        return bitmap;
    }

    private Bitmap pickedBitmap() {
        return picked.tile(activity, 1, 1);
    }

    @Test
    public void blurPanelBlursTheTappedPhotoByTheChosenStrength() throws Exception {
        Bitmap photo = halfBlackHalfWhite();
        BlurPanel panel = new BlurPanel(activity, Collections.singletonList(photo));
        panel.setOnFuncBlurViewListener(bg -> picked = bg);
        RecyclerView list = panel.findViewById(R.id.blur_list);

        layOut(list, 0).performClick();
        waitFor(() -> picked != null);

        // Scaled to 300 x 150 and blurred with radius 12: the edge at x = 150 turns grey over
        // 12 px on each side, while the photo itself stays sharp.
        Bitmap blurred = pickedBitmap();
        assertEquals(300, blurred.getWidth());
        assertEquals(150, blurred.getHeight());
        assertEquals(Color.BLACK, blurred.getPixel(130, 75));
        int grey = Color.red(blurred.getPixel(141, 75));
        assertTrue(String.valueOf(grey), grey > 0 && grey < 128);
        assertEquals(Color.BLACK, photo.getPixel(199, 100));
        assertEquals(0, panel.getSelectedPos());

        SeekBar strength = panel.findViewById(R.id.seekbar_change_blur_size);
        strength.setProgress(50);
        picked = null;
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        waitFor(() -> picked != null);
        assertEquals(Color.BLACK, pickedBitmap().getPixel(141, 75)); // radius 6 now

        panel.findViewById(R.id.btn_none).performClick();
        assertEquals(-1, picked.getOrder());
        assertEquals(-1, panel.getSelectedPos());
    }

    @Test
    public void photoFromThePickerIsBlurredAndAddedToTheList() throws Exception {
        System.setProperty(MediaProvider.FOLDER_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestPhotos.write(new File(folder.getRoot(), "Camera"), "a.png", 600, 400);
        BlurPanel panel = new BlurPanel(activity, Collections.singletonList(halfBlackHalfWhite()));
        panel.setOnFuncBlurViewListener(bg -> picked = bg);
        RecyclerView list = panel.findViewById(R.id.blur_list);
        layOut(list, 0);

        // What BlurPhotoPickerActivity sends for the tapped gallery photo.
        Intent intent = new Intent("android.pick.blur.image");
        intent.putExtra("key_blur_image_uri", ImageAlbumLoader.loadAlbums(activity).get(0).getCoverUri());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        waitFor(() -> picked != null && list.getAdapter().getItemCount() == 2);

        assertEquals(300, pickedBitmap().getWidth());
        assertEquals(200, pickedBitmap().getHeight());
        assertEquals(1, panel.getSelectedPos());
    }
}
