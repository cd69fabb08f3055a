/*
 * Exercises panels inside a Robolectric activity. Items are clicked after layOut binds them, and
 * the TiledImage a listener reports is checked through its tile size and pixels. Further tests
 * cover photos arriving by broadcast or onUriPicked, taps made during a data change, a listener
 * set after sticker pages exist, and BottomBarView scrolling. Blur results come back
 * asynchronously, so tests wait with waitFor or poll the main message queue.
 */
package com.bramerel.libcommon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.bramerel.libcommon.panel.BackgroundPanel;
import com.bramerel.libcommon.panel.BlurPanel;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.panel.FilterPanel;
import com.bramerel.libcommon.panel.GraffitiPanel;
import com.bramerel.libcommon.panel.ScalePanel;
import com.bramerel.libcommon.panel.StickerPanel;
import com.bramerel.libcommon.res.ImageItem;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
    /**
     * Last background reported by a panel listener.
     */
    private TiledImage picked;

    /**
     * Measures and lays out the list at exactly 1080 x 300 so its layout manager binds item views,
     * then returns the view at pos, which is null if that position was not laid out.
     */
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
            // Each tile pixel maps to the image at offset (+22, +13) modulo 48; for example (99,
            // 69) maps to (121 % 48, 82 % 48) = (25, 34).
            assertEquals(image.getPixel((p[0] + 22) % 48, (p[1] + 13) % 48), tile.getPixel(p[0], p[1]));
        }
    }

    /**
     * Builds a 400 x 200 bitmap, black on the left and white from x = 200, so once it is scaled to
     * 300 wide the edge sits at x = 150.
     */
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

    /**
     * Asks for a 1 x 1 tile; the checks below expect the whole blurred bitmap back, such as 300 x
     * 150.
     */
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
        // x = 130 is 20 px from the edge, beyond radius 12, so it stays black; x = 141 is 9 px
        // away, inside the radius, so it turns a dark grey.
        assertEquals(Color.BLACK, blurred.getPixel(130, 75));
        int grey = Color.red(blurred.getPixel(141, 75));
        assertTrue(String.valueOf(grey), grey > 0 && grey < 128);
        // The caller's photo must stay unblurred.
        assertEquals(Color.BLACK, photo.getPixel(199, 100));
        assertEquals(0, panel.getSelectedPos());

        SeekBar strength = panel.findViewById(R.id.seekbar_change_blur_size);
        strength.setProgress(50);
        picked = null;
        // setProgress does not fire the end of a drag, so the listener's onStopTrackingTouch is
        // called directly to start a new blur.
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        waitFor(() -> picked != null);
        // At radius 6, x = 141 lies 9 px from the edge and so is outside the blur.
        assertEquals(Color.BLACK, pickedBitmap().getPixel(141, 75)); // radius 6 now

        // A new source from the caller is blurred at its own size.
        panel.setBlurredSrcBitmap(TestPhotos.ramp(100, 100));
        picked = null;
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        waitFor(() -> picked != null);
        // The 100 px ramp keeps its own width rather than being scaled to 300.
        assertEquals(100, pickedBitmap().getWidth());

        // "None" must report colour -1 and clear the selection to -1.
        panel.findViewById(R.id.btn_none).performClick();
        assertEquals(-1, picked.getColor());
        assertEquals(-1, panel.getSelectedPos());
    }

    @Test
    public void photoFromThePickerIsBlurredAndAddedToTheList() throws Exception {
        // Points MediaProvider at the temporary folder and registers it under "media", so
        // ImageAlbumLoader finds Camera/a.png as the only album.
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
        // The picked photo becomes a second list item and is reported as the background.
        waitFor(() -> picked != null && list.getAdapter().getItemCount() == 2);

        // The 600 x 400 photo comes out at 300 x 200, keeping its 3:2 shape.
        assertEquals(300, pickedBitmap().getWidth());
        assertEquals(200, pickedBitmap().getHeight());
        assertEquals(1, panel.getSelectedPos());
    }

    @Test
    public void twoPhotosPickedAtOnceAreBothAdded() throws Exception {
        BlurPanel panel = new BlurPanel(activity, Collections.singletonList(halfBlackHalfWhite()));
        RecyclerView list = panel.findViewById(R.id.blur_list);
        layOut(list, 0);
        // Records the main queue's size so the loop below can tell when both loads have posted.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();

        panel.onUriPicked(Uri.fromFile(TestPhotos.write(folder.getRoot(), "a.png", 600, 400)));
        panel.onUriPicked(Uri.fromFile(TestPhotos.write(folder.getRoot(), "b.png", 400, 600)));
        // Both loads post their two results before the main thread runs the first.
        for (int i = 0; i < 1000 && queue.internalGetSize() < queued + 4; i++) {
            Thread.sleep(10);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        int[] widths = new int[3];
        for (int i = 1; i < 3; i++) {
            ImageView icon = layOut(list, i).findViewById(R.id.icon);
            widths[i] = ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
        }
        // Both photos end up 300 px on their longer side: 600 x 400 gives 300 wide and 400 x 600
        // gives 200 wide.
        assertEquals(300, widths[1]);
        assertEquals(200, widths[2]);
        // The last photo added is the one selected.
        assertEquals(2, panel.getSelectedPos());
    }

    /** A tap while a list is updating, when its item has no position, is dropped. */
    @Test
    public void tapsWhileAListUpdatesAreDropped() {
        List<Object> taps = new ArrayList<>();
        BlurPanel blur = new BlurPanel(activity, Collections.singletonList(halfBlackHalfWhite()));
        blur.setOnFuncBlurViewListener(taps::add);
        ScalePanel scale = new ScalePanel(activity);
        scale.setOnScaleListener(taps::add);
        RecyclerView[] lists = {blur.findViewById(R.id.blur_list),
                scale.findViewById(R.id.list_scale),
                new FilterPanel(activity).findViewById(R.id.list_filter),
                new GraffitiPanel(activity).findViewById(R.id.graffiti_color_list)};
        for (RecyclerView list : lists) {
            View item = layOut(list, 0);
            // After notifyDataSetChanged the held item has no adapter position until the next
            // layout, so its click must be ignored.
            list.getAdapter().notifyDataSetChanged();
            item.performClick();
        }
        assertEquals(-1, blur.getSelectedPos());
        assertTrue(taps.isEmpty());
    }

    @Test
    public void stickerListenerSetLateReachesEveryPage() {
        StickerPanel panel = new StickerPanel(activity);
        // Attaching the panel and idling the looper lets the pager build its pages.
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = panel.findViewById(R.id.pager_sticker);
        // The pager holds exactly two pages at this point.
        assertEquals(2, pager.getChildCount()); // the first group's page and the next one

        List<ImageItem> taps = new ArrayList<>();
        // The listener is set after the pages exist, yet a tap on page 0 must still reach it.
        panel.setOnStickerListener(taps::add);
        layOut((RecyclerView) pager.getChildAt(0), 0).performClick();
        assertEquals(1, taps.size());
    }

    @Test
    public void bottomBarCentresAnItemFromAnyScroll() {
        // The anonymous subclass supplies the layout, the item container and a 200 px item width
        // that scrollToItem uses.
        BottomBarView bar = new BottomBarView(activity) {
            @Override
            protected int getLayoutId() {
                return R.layout.view_collage_bottom_bar;
            }

            @Override
            protected int getBottomItemsContainerId() {
                return R.id.bottom_collage_items_container;
            }

            @Override
            protected int getItemWidth() {
                return 200;
            }
        };
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 100);
        HorizontalScrollView scroll = (HorizontalScrollView) bar.getChildAt(0);

        // Item 7's centre, 7 * 200 + 100 = 1500, minus half the 600 px bar gives 1200, which is
        // clamped to the largest scroll, 1600 - 600 = 1000.
        bar.scrollToItem(7, false);
        assertEquals(1000, scroll.getScrollX()); // the end: 8 items of 200 px in 600 px
        // Item 1's centre, 300, minus 300 gives scroll 0.
        bar.scrollToItem(1, false); // its centre, 300, is the bar's own
        assertEquals(0, scroll.getScrollX());
    }
}
