/*
 * Drives a StickerView laid out at 400 x 400 with synthetic touch events and checks the
 * StickerTransform of its first sticker. One finger drags the sticker, dragging the bottom-right
 * icon turns it about its centre, and tapping the top-left icon removes it. Two fingers spread it,
 * and a second finger put down again must measure against its own starting spread. The icons only
 * get hit positions after a draw, so each icon gesture is preceded by one. A last test checks the
 * limit of 20 stickers and the toast naming it.
 */
package com.bramerel.libcommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.libcommon.sticker.StickerTransform;
import com.bramerel.libcommon.sticker.StickerView;
import com.bramerel.testing.TestTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.bramerel.testing.TestTouch.SECOND_DOWN;
import static com.bramerel.testing.TestTouch.SECOND_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * One activity per test instance supplies the context for each view built below.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends a single-pointer event whose down time and event time are both now, then recycles it,
     * since MotionEvent.obtain takes events from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drawing places the corner icons where a finger can hit them. */
    private static void draw(StickerView view) {
        // The bitmap matches the view's 400 x 400 bounds and is discarded once drawn.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    private static StickerView laidOut(Activity activity) {
        StickerView view = new StickerView(activity);
        // Exact specs plus a layout give the view its size without a window, which is why a new
        // sticker is centred at (200, 200).
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    @Test
    public void stickerIsAddedMovedTurnedAndDeleted() {
        StickerView view = laidOut(activity);
        view.addSticker(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        assertEquals(1, view.getStickers().size());
        StickerTransform transform = view.getStickers().get(0).getData().getTransform();
        assertArrayEquals(new float[] {200, 200}, transform.getCenter(), 0.01f);

        // The drag starts inside the 100 x 60 sticker and moves by (50, 30), so the centre goes
        // from (200, 200) to (250, 230).
        touch(view, MotionEvent.ACTION_DOWN, 210, 190);
        touch(view, MotionEvent.ACTION_MOVE, 260, 220);
        touch(view, MotionEvent.ACTION_UP, 260, 220);
        assertArrayEquals(new float[] {250, 230}, transform.getCenter(), 0.01f);

        // Dragging the zoom icon (bottom-right corner) a quarter turn clockwise about the centre
        // turns the sticker with it, without scaling.
        draw(view);
        // With centre (250, 230) and half-size (50, 30), the bottom-right icon sits at (300, 260).
        // Moving it to (220, 280) turns the offset (50, 30) into (-30, 50), which has the same
        // length, so the scale stays 1.
        touch(view, MotionEvent.ACTION_DOWN, 300, 260);
        touch(view, MotionEvent.ACTION_MOVE, 220, 280);
        touch(view, MotionEvent.ACTION_UP, 220, 280);
        // The top-left offset (-50, -30) turns the same way into (30, -50), giving (280, 180).
        assertArrayEquals(new float[] {280, 180}, transform.getTopLeft(), 0.01f);
        assertArrayEquals(new float[] {220, 280}, transform.getBottomRight(), 0.01f);
        // (270, 270) is offset (20, 40) from the centre: past the unturned half-height of 30 but
        // within the turned 50. (295, 235), at offset (45, 5), lies beyond the turned half-width
        // of 30.
        assertTrue(transform.containsPoint(270, 270)); // inside only once turned
        assertFalse(transform.containsPoint(295, 235));

        draw(view);
        touch(view, MotionEvent.ACTION_DOWN, 280, 180); // the delete icon, top-left corner
        touch(view, MotionEvent.ACTION_UP, 280, 180);
        assertEquals(0, view.getStickers().size());
    }

    /** Fingers on the line y = 200 at the given x. */
    private static void fingers(View view, int action, float... xs) {
        // Each finger gets its own point, and TestTouch.event receives the points in the order
        // given.
        float[][] points = new float[xs.length][];
        for (int i = 0; i < xs.length; i++) {
            points[i] = new float[]{xs[i], 200};
        }
        MotionEvent event = TestTouch.event(SystemClock.uptimeMillis(), action, points);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void secondFingerPutDownAgainStartsAFreshPinch() {
        StickerView view = laidOut(activity);
        view.addSticker(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        StickerTransform transform = view.getStickers().get(0).getData().getTransform();

        // In the first pinch the spread between x 200 and x 250 grows from 50 to 100, doubling the
        // 100 px width to 200.
        fingers(view, MotionEvent.ACTION_DOWN, 200);
        fingers(view, SECOND_DOWN, 200, 250);
        fingers(view, MotionEvent.ACTION_MOVE, 200, 250);
        fingers(view, MotionEvent.ACTION_MOVE, 200, 300); // spread 50 to 100: twice the size
        fingers(view, SECOND_UP, 200, 300);
        // The finger comes back at 220, a spread of 20. A final width of 200 shows this pinch
        // starts from 20; measuring 20 against the earlier 100 would have scaled the sticker by
        // 0.2.
        fingers(view, SECOND_DOWN, 200, 220);
        fingers(view, MotionEvent.ACTION_MOVE, 200, 220); // a new pinch, not yet moved
        fingers(view, MotionEvent.ACTION_UP, 200);
        assertEquals(200, transform.getTopRight()[0] - transform.getTopLeft()[0], 0.01f);
    }

    @Test
    public void twentyStickersAtMost() {
        StickerView view = laidOut(activity);
        // The 21st addition goes past the limit, so the count stays at 20 and a toast reports it.
        for (int i = 0; i < 21; i++) {
            view.addSticker(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        assertEquals(20, view.getStickers().size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("20"));
    }
}
