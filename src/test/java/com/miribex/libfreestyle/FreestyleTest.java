/*
 * Robolectric tests of the collage screen and its parts: the loader that decodes photos and picks
 * a layout config, the config parser, the photo view's gestures, deletion and replacement, late
 * background work, borders, panel switching and saving. Every photo is a real PNG ramp written to
 * a per-test temporary folder, so a rendered pixel shows which part of which photo landed there.
 * The backgroundWork rule makes TaskRunner jobs run inline unless a test installs its own queue.
 * Screen tests go through open(), which waits for the loading view to go GONE before any check.
 */
package com.miribex.libfreestyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.util.TaskRunner;
import com.bramerel.testing.BackgroundWorkOnTestThread;
import com.bramerel.testing.TestPhotos;
import com.miribex.libfreestyle.activity.AbsFreestyleActivity;
import com.miribex.libfreestyle.core.FreestyleContainerView;
import com.miribex.libfreestyle.core.FreestyleDrawer;
import com.miribex.libfreestyle.core.FreestyleView;
import com.miribex.libfreestyle.core.TransformHelper;
import com.miribex.libfreestyle.core.a.ConfigParser;
import com.miribex.libfreestyle.core.a.FreestyleConfig;
import com.miribex.libfreestyle.core.a.FreestyleItem;
import com.miribex.libfreestyle.core.a.FreestyleLoader;
import com.miribex.libfreestyle.ui.BorderFuncView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.bramerel.testing.TestLooper.waitFor;
import static com.bramerel.testing.TestTouch.SECOND_DOWN;
import static com.bramerel.testing.TestTouch.SECOND_UP;
import static com.bramerel.testing.TestTouch.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap pixels, canvas drawing and PNG encoding real, and the pixel
 * assertions below rely on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleTest {
    /**
     * photos() writes its files here; names repeat when one test asks twice for the same count,
     * and the later call then overwrites the earlier files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * TaskRunner jobs run on the test thread as soon as they are handed over; the late-work test
     * swaps in its own queue, and this rule's after() installs a fresh pool either way.
     */
    @Rule
    public BackgroundWorkOnTestThread backgroundWork = new BackgroundWorkOnTestThread();

    /**
     * Concrete subclass so Robolectric can build the abstract activity; it keeps the path passed
     * to onImageSaved so the save test can poll for it.
     */
    public static class Screen extends AbsFreestyleActivity {
        String saved;

        @Override
        protected void onImageSaved(String savedFilePath) {
            saved = savedFilePath;
        }
    }

    /**
     * Writes count ramps of width × height and wraps each file path as a CollageSource name; names
     * are count_i.png, so photos(3, 300, 200) followed by photos(3, 30, 20) writes 3_0.png to
     * 3_2.png twice.
     */
    private ArrayList<CollageSource> photos(int count, int width, int height) throws Exception {
        ArrayList<CollageSource> sources = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CollageSource source = new CollageSource();
            source.setName(TestPhotos.write(folder.getRoot(), count + "_" + i + ".png", width, height).getPath());
            sources.add(source);
        }
        return sources;
    }

    /**
     * setup().visible() takes the activity through create, start and resume and makes its window
     * visible, so views get real sizes; every screen gets 300 × 200 ramps, and waitFor turns the
     * main looper until the loading view is GONE.
     */
    private Screen open(int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class);
        intent.putParcelableArrayListExtra("key_selected_media_items", photos(count, 300, 200));
        Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().visible().get();
        View loading = screen.findViewById(R.id.view_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // One more second of looper time runs what the screen posts after the loading view hides,
        // before any size or pixel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /**
     * The photo layer is the view's child at index 1; every cast to FreestyleContainerView in
     * these tests depends on that order.
     */
    private static FreestyleContainerView photoLayer(Screen screen) {
        FreestyleView view = screen.findViewById(R.id.freestyle_view);
        return (FreestyleContainerView) view.getChildAt(1);
    }

    /**
     * Compares red, green and blue each within tolerance and ignores alpha; e.g. the middle of a
     * 300 × 200 ramp is (255·150/300, 128, 255·100/200) = (127, 128, 127) after integer division,
     * and near(that, 127, 128, 127, 12) holds.
     */
    private static boolean near(int color, int r, int g, int b, int tolerance) {
        return Math.abs(Color.red(color) - r) <= tolerance && Math.abs(Color.green(color) - g) <= tolerance
                && Math.abs(Color.blue(color) - b) <= tolerance;
    }

    @Test
    public void loaderDecodesThePhotosAndPicksTheConfigForTheirCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        FreestyleLoader loader = new FreestyleLoader(context, photos(3, 300, 200));
        loader.loadConfigs();

        assertEquals(3, loader.getBitmaps().size());
        // At 300 px the loader keeps the width photos() wrote, so no downscaling happens at this
        // size.
        assertEquals(300, loader.getBitmaps().get(0).getWidth());
        assertEquals(1, loader.getConfigs().size());
        FreestyleConfig config = loader.getConfigs().get(0);
        assertEquals("freestyle/img3/n1/", config.getFolder());
        List<FreestyleItem> items = config.getItems();
        assertEquals(3, items.size());
        assertEquals(0.5f, items.get(2).getCenterPoint().x, 1e-6);
        assertEquals(0.75f, items.get(2).getCenterPoint().y, 1e-6);
        assertEquals(0.08f, items.get(0).getRotate(), 1e-6);

        // Every photo count the picker allows gets a config with a usable place for each photo.
        for (int count = 1; count <= 12; count++) {
            // 30 × 20 photos keep the twelve rounds cheap, since only the places are checked, not
            // the pixels.
            FreestyleLoader each = new FreestyleLoader(context, photos(count, 30, 20));
            each.loadConfigs();
            List<FreestyleItem> places = each.getConfigs().get(0).getItems();
            // A config may hold more places than photos but never fewer; the message names the
            // round, e.g. "img7", when it fails.
            assertTrue("img" + count, places.size() >= count);
            for (FreestyleItem item : places) {
                assertNotNull(item.getCenterPoint());
                assertTrue(item.getScale() > 0);
            }
        }
    }

    /**
     * The expected attribute makes the test pass only when parse throws NumberFormatException for
     * the non-numeric total.
     */
    @Test(expected = NumberFormatException.class)
    public void aConfigWhoseTotalIsNoNumberFailsToParse() throws Exception {
        ConfigParser.parse(new ByteArrayInputStream("<freestyle><freestyleTotal>three</freestyleTotal></freestyle>".getBytes()),
                new FreestyleConfig());
    }

    @Test
    public void screenPlacesThePhotosAtTheirConfigPlaces() throws Exception {
        Screen screen = open(3);
        FreestyleView view = screen.findViewById(R.id.freestyle_view);

        // Rendering at 400 × 400 turns the fractional centres into pixels: 0.25·400 = 100 and
        // 0.75·400 = 300, the three points checked below.
        Bitmap out = view.renderBitmap(400, 400);

        // img3: centres at (0.25,0.25), (0.75,0.25), (0.5,0.75); the middle of each photo's ramp
        // shows there, and the canvas between them stays white.
        assertTrue(near(out.getPixel(100, 100), 127, 128, 127, 12));
        assertTrue(near(out.getPixel(300, 100), 127, 128, 127, 12));
        assertTrue(near(out.getPixel(200, 300), 127, 128, 127, 12));
        // (200, 100) lies halfway between the two upper centres and (80, 300) to the left of the
        // lower one; both must be exactly white, not just near it.
        assertEquals(Color.WHITE, out.getPixel(200, 100));
        assertEquals(Color.WHITE, out.getPixel(80, 300));
    }

    /**
     * Returns a new point offset by (dx, dy) and leaves p as it is, so one start point can seed
     * several finger positions.
     */
    private static float[] at(float[] p, float dx, float dy) {
        return new float[]{p[0] + dx, p[1] + dy};
    }

    /**
     * Angle of the mapped top edge in degrees from atan2(dy, dx); screen y grows downward, so a
     * positive angle is a clockwise turn, e.g. 0 for an unturned photo and +90 after a quarter
     * turn clockwise, when the edge points straight down.
     */
    private static float edgeAngle(TransformHelper t) {
        // getMappedTopRight is the mapped (right, top) corner: the top edge runs to it.
        float[] a = t.getMappedTopLeft();
        float[] b = t.getMappedTopRight();
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }

    /**
     * Length of the mapped top edge, i.e. the photo's on-screen width: it grows with scale and
     * stays the same under rotation.
     */
    private static float edgeLength(TransformHelper t) {
        float[] a = t.getMappedTopLeft();
        float[] b = t.getMappedTopRight();
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    /**
     * Drawer 2 is touched at its centre, drawer 0 is a photo no gesture touches; readings are
     * cloned before the gestures so they keep the starting values.
     */
    @Test
    public void dragPinchAndTwistChangeOnlyTheTouchedPhoto() throws Exception {
        Screen screen = open(3);
        FreestyleView view = screen.findViewById(R.id.freestyle_view);
        FreestyleContainerView layer = photoLayer(screen);
        List<FreestyleDrawer> drawers = layer.getFreestyleDrawers();
        TransformHelper touched = drawers.get(2).getState().getTransform();
        TransformHelper other = drawers.get(0).getState().getTransform();
        float[] otherCentre = other.getMappedCenter().clone();
        float[] c = touched.getMappedCenter().clone();
        // The mapped centre is in the layer's coordinates; adding the layer's left and top gives
        // the same point in the freestyle view, which receives the events.
        float[] onScreen = {c[0] + layer.getLeft(), c[1] + layer.getTop()};

        // Drag: one finger moves the photo by as much as the finger moved.
        long down = SystemClock.uptimeMillis();
        // All events of one gesture share the same down time; the finger moves by (30, 20), and
        // the centre must move by the same.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, onScreen));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, at(onScreen, 30, 20)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at(onScreen, 30, 20)));
        assertEquals(c[0] + 30, touched.getMappedCenter()[0], 0.5f);
        assertEquals(c[1] + 20, touched.getMappedCenter()[1], 0.5f);

        // Pinch: fingers twice as far apart give a photo twice as large, about its centre.
        float[] f1 = at(onScreen, 20, 10);
        float width = edgeLength(touched);
        float angle = edgeAngle(touched);
        float[] centre = touched.getMappedCenter().clone();
        down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, f1));
        // f1 sits 20, 10 from the dragged centre, still on the photo; the second finger starts
        // (10, 10) from it, √200 ≈ 14.1 px at 45°, the first MOVE repeats those places to set the
        // baseline, and the next puts it at (20, 20), 28.3 px at the same 45°, so the scale
        // doubles and the angle holds.
        view.dispatchTouchEvent(event(down, SECOND_DOWN, f1, at(f1, 10, 10)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, 10, 10)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, 20, 20)));
        assertEquals(2 * width, edgeLength(touched), 0.5f);
        assertEquals(angle, edgeAngle(touched), 0.5f);
        // Scaling about the photo's centre leaves that centre in place, so its x is compared as
        // well.
        assertEquals(centre[0], touched.getMappedCenter()[0], 0.5f);

        // Twist: the second finger turns a quarter clockwise about the first, and so does the photo.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, -20, 20)));
        view.dispatchTouchEvent(event(down, SECOND_UP, f1, at(f1, -20, 20)));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, f1));
        // The second finger went from (20, 20) to (-20, 20) relative to the first: with y downward
        // that is 45° to 135°, +90° clockwise, while the distance stays 28.3 px, so the size
        // holds.
        assertEquals(angle + 90, edgeAngle(touched), 0.5f);
        assertEquals(2 * width, edgeLength(touched), 0.5f);

        // The untouched photo is held to 0.01 px, far tighter than the touched one, since nothing
        // should move it at all.
        assertEquals(otherCentre[0], other.getMappedCenter()[0], 0.01f);
        assertEquals(otherCentre[1], other.getMappedCenter()[1], 0.01f);
    }

    /** A bare photo view of count 300x200 ramps, all at the top-left corner; its photo layer is child 1. */
    private static FreestyleView bareView(int count) {
        // The view is made straight from the application context outside any activity; the tests
        // send events to its photo layer, not to the view.
        FreestyleView view = new FreestyleView(RuntimeEnvironment.getApplication());
        List<Bitmap> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add(TestPhotos.ramp(300, 200));
        }
        view.setImages(images);
        return view;
    }

    /**
     * A down and an up at the same point with nothing between, sharing one down time; the layer
     * takes this as a tap.
     */
    private static void tap(View layer, float x, float y) {
        long down = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{x, y}));
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{x, y}));
    }

    @Test
    public void aSecondFingerPutDownAfreshTakesOverThePinchWithoutAJump() throws Exception {
        // One photo at the top-left, so every finger lands on it; (100, 100) is inside its 300 ×
        // 200 area.
        FreestyleView view = bareView(1);
        View layer = view.getChildAt(1);
        TransformHelper t = ((FreestyleContainerView) layer).getFreestyleDrawers().get(0).getState().getTransform();
        float[] f1 = {100, 100};
        long down = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, f1));
        // A first pinch that changes nothing: the move repeats the down positions and the second
        // finger lifts, leaving width and angle as the baseline.
        layer.dispatchTouchEvent(event(down, SECOND_DOWN, f1, at(f1, 10, 10)));
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, 10, 10)));
        layer.dispatchTouchEvent(event(down, SECOND_UP, f1, at(f1, 10, 10)));
        float width = edgeLength(t);
        float angle = edgeAngle(t);

        // The new finger lands farther off and at another angle: its first move only measures.
        layer.dispatchTouchEvent(event(down, SECOND_DOWN, f1, at(f1, -30, 40)));
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, -30, 40)));
        // The new second finger is at (-30, 40), 50 px away at about 127°, against 14.1 px at 45°
        // before; measuring against the old pair would jump the size by 50/14.1 ≈ 3.5 and turn the
        // photo.
        assertEquals(width, edgeLength(t), 0.5f);
        assertEquals(angle, edgeAngle(t), 0.5f);
        // Moving to (-60, 80) doubles 50 px to 100 px in the same direction, so the width doubles
        // and the angle stays.
        layer.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, f1, at(f1, -60, 80)));
        assertEquals(2 * width, edgeLength(t), 0.5f);
    }

    /**
     * Two 300 × 200 photos at the top-left, so a tap at (150, 100), the centre of both, hits the
     * top one, drawer 1.
     */
    @Test
    public void editsNoLongerReachADeletedOrReplacedPhoto() throws Exception {
        FreestyleView view = bareView(2);
        FreestyleContainerView layer = (FreestyleContainerView) view.getChildAt(1);
        List<FreestyleDrawer> drawers = layer.getFreestyleDrawers();
        FreestyleDrawer deleted = drawers.get(1);

        // A tap selects the top photo and shows its icons; a tap on the delete icon at its
        // top-left corner removes it.
        tap(layer, 150, 100);
        layer.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        tap(layer, 0, 0);
        // drawers went from 2 to 1 without being fetched again, so it is the layer's own list, not
        // a copy; the later get(0) calls rely on that.
        assertEquals(1, drawers.size());
        view.rotate(90f);
        // A second of looper time lets any rotation work queued on the main looper finish before
        // the angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The deleted drawer keeps angle 0 though the view turned 90°, so rotate no longer reaches
        // it.
        assertEquals(0f, edgeAngle(deleted.getState().getTransform()), 0.5f);

        FreestyleDrawer replaced = drawers.get(0);
        tap(layer, 150, 100);
        // setImages replaces the selected photo while the old drawer 0 is still held in replaced.
        view.setImages(List.of(TestPhotos.ramp(300, 200)));
        view.rotate(90f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, edgeAngle(replaced.getState().getTransform()), 0.5f);

        // Selecting the new photo and rotating shows rotate still works: drawers.get(0) now holds
        // another drawer, at 90°, while replaced stayed at 0.
        tap(layer, 150, 100);
        view.rotate(90f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, edgeAngle(drawers.get(0).getState().getTransform()), 0.5f);
    }

    /**
     * Runs queued tasks oldest first; tasks queued by a running task are taken in the same loop
     * because the list is checked again each round, and the final idle delivers what they posted
     * to the main looper.
     */
    private static void runPending(List<Runnable> pending) {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundWorkThatEndsLateLandsWhereItWasAskedFor() throws Exception {
        List<Runnable> pending = new ArrayList<>();
        // Tasks now wait in pending until a step runs them, so the order of UI changes and
        // finished work is set by hand.
        TaskRunner.setExecutor(pending::add);
        FreestyleView view = bareView(3);
        List<FreestyleDrawer> drawers = ((FreestyleContainerView) view.getChildAt(1)).getFreestyleDrawers();

        // A filter for all photos; the photos are replaced while its per-photo tasks wait.
        view.applyFilter(new IconSource());
        // Only the first queued task runs here; whatever it queues stays in pending until the
        // photos have been replaced.
        pending.remove(0).run();
        view.setImages(List.of(TestPhotos.ramp(300, 200)));
        // fresh is the display bitmap of the replacing photo; it must survive the late tasks of
        // the earlier filter.
        Bitmap fresh = drawers.get(0).getState().getDisplayBitmap();
        runPending(pending);
        assertSame(fresh, drawers.get(0).getState().getDisplayBitmap());

        // A filter from the edit bar, which closes before the filter has run.
        tap(view.getChildAt(1), 150, 100);
        // The selected photo gets a filter from the edit bar, and resetEdit closes the bar before
        // any queued task runs.
        view.applyEditRes(new IconSource());
        view.resetEdit();
        runPending(pending);
        // After the queue runs, drawer 0 shows a bitmap other than fresh, so a filter asked for
        // before the bar closed still lands.
        assertNotSame(fresh, drawers.get(0).getState().getDisplayBitmap());

        // A picture background, then a colour before the picture is tiled: the colour stays.
        FreestyleView plain = new FreestyleView(RuntimeEnvironment.getApplication());
        // A second view with no photos, used only for its background.
        TiledImage picture = new TiledImage();
        picture.setBitmap(TestPhotos.ramp(40, 40));
        plain.setBgRes(picture);
        // The colour is set while the picture's tiling still waits in pending; after the queue
        // runs the centre pixel must be exactly blue, so the late picture did not replace the
        // colour.
        plain.setBgRes(new TiledImage.Builder().withColor(Color.BLUE).build());
        runPending(pending);
        assertEquals(Color.BLUE, plain.renderBitmap(40, 40).getPixel(20, 20));
    }

    @Test
    public void theViewsBorderColourAndWidthReachEveryPhoto() throws Exception {
        FreestyleView view = bareView(2);
        // No looper idle or draw is needed: both values are on every drawer's state once the
        // setters return.
        view.setBorderColor(Color.RED);
        view.setBorderWidth(7);
        for (FreestyleDrawer drawer : ((FreestyleContainerView) view.getChildAt(1)).getFreestyleDrawers()) {
            assertEquals(Color.RED, drawer.getState().getStrokeColor());
            assertEquals(7, drawer.getState().getStrokeWidth());
        }
    }

    @Test
    public void borderPanelSetsColourAndWidthAndTheClearSwatchRemovesTheBorder() throws Exception {
        Screen screen = open(3);
        FreestyleView view = screen.findViewById(R.id.freestyle_view);
        FreestyleContainerView layer = photoLayer(screen);
        // Clicking the border button and idling a second opens the border panel inside the bottom
        // container.
        screen.findViewById(R.id.btn_border).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup panels = screen.findViewById(R.id.bottom_func_view_container);
        BorderFuncView border = null;
        // Scans the container's children for the border panel; if several matched, the last would
        // win.
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i) instanceof BorderFuncView) {
                border = (BorderFuncView) panels.getChildAt(i);
            }
        }
        assertNotNull(border);
        RecyclerView swatches = border.findViewById(R.id.list_border_color);
        SeekBar width = border.findViewById(R.id.seekbar_border_width);

        // Swatch 4 is grey 0xFF777777; the width is in pixels, and the view is drawn at 1:1.
        swatches.findViewHolderForAdapterPosition(4).itemView.performClick();
        width.setProgress(12);
        // Rendering at the layer's own size keeps the mapped corner coordinates equal to pixel
        // positions in the render.
        int w = layer.getWidth();
        int h = layer.getHeight();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap out = view.renderBitmap(w, h);

        // Midpoint of the lowest photo's top edge: a 12 px band of grey across it.
        TransformHelper t = layer.getFreestyleDrawers().get(2).getState().getTransform();
        // Midpoint of the mapped top-left and top-right corners, rounded to the nearest pixel.
        int x = Math.round((t.getMappedTopLeft()[0] + t.getMappedTopRight()[0]) / 2);
        int y = Math.round((t.getMappedTopLeft()[1] + t.getMappedTopRight()[1]) / 2);
        assertTrue(near(out.getPixel(x, y), 0x77, 0x77, 0x77, 4));
        // Grey both 4 px above and 4 px below means the 12 px band straddles the edge instead of
        // lying only inside or outside the photo.
        assertTrue(near(out.getPixel(x, y - 4), 0x77, 0x77, 0x77, 4));
        assertTrue(near(out.getPixel(x, y + 4), 0x77, 0x77, 0x77, 4));

        // The transparent swatch: no border, the canvas and the photo meet at the edge.
        swatches.findViewHolderForAdapterPosition(0).itemView.performClick();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        out = view.renderBitmap(w, h);
        // With the clear swatch the pixel 4 px above the edge is exactly white canvas.
        assertEquals(Color.WHITE, out.getPixel(x, y - 4));
        // 2 px inside the top edge at its midpoint the ramp shows about half red, green 128 and
        // almost no blue, since blue rises from 0 at the photo's top row.
        assertTrue(near(out.getPixel(x, y + 2), 128, 128, 0, 16));

        // Grey again at width 0: the edge saves as without a border, with no hairline on it.
        swatches.findViewHolderForAdapterPosition(4).itemView.performClick();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Width 0 is set after grey is picked; an Android Paint stroke of width 0 draws a
        // one-pixel hairline, so the row just above the edge must match the borderless render kept
        // in out.
        width.setProgress(0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(out.getPixel(x, y - 1), view.renderBitmap(w, h).getPixel(x, y - 1));
    }

    @Test
    public void switchingPanelsKeepsThePictureSize() throws Exception {
        // Width and height are taken once after open(), and each of the seven panels, opened one
        // after another in this order, must leave both unchanged.
        Screen screen = open(3);
        View view = screen.findViewById(R.id.freestyle_view);
        int width = view.getWidth();
        int height = view.getHeight();

        // The sticker panel is the tallest; the ratio panel after it is shorter.
        for (int button : new int[]{R.id.btn_background, R.id.btn_border, R.id.btn_filter, R.id.btn_sticker,
                R.id.btn_ratio, R.id.btn_blur, R.id.btn_draw}) {
            screen.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(width, view.getWidth());
            assertEquals(height, view.getHeight());
        }
    }

    @Test
    public void saveWritesTheCanvasAndHandsOnThePath() throws Exception {
        Screen screen = open(2);
        screen.findViewById(R.id.btn_save).performClick();
        // waitFor turns the main looper until onImageSaved has stored the path.
        waitFor(() -> screen.saved != null);

        Bitmap saved = BitmapFactory.decodeFile(screen.saved);
        // The saved image is 1080 × 1080 whatever size the view has on the test screen.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        assertTrue(new File(screen.saved).length() > 0);
    }
}
