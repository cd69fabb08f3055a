package com.bramerel.libcollage.core.view;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bramerel.testing.TestTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.bramerel.testing.TestTouch.SECOND_DOWN;
import static com.bramerel.testing.TestTouch.SECOND_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SPImageViewTest {
    private SPImageView view;

    @Before
    public void setUp() {
        view = new SPImageView(RuntimeEnvironment.getApplication());
        // 200 x 100 in a 100 x 100 view: the default fit covers the view at scale 1, centred.
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);
    }

    /** Sends one event whose fingers stand at xy = {x0, y0, x1, y1, ...}. */
    private void touch(int action, float... xy) {
        float[][] points = new float[xy.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{xy[2 * i], xy[2 * i + 1]};
        }
        MotionEvent event = TestTouch.event(SystemClock.uptimeMillis(), action, points);
        view.onTouchEvent(event);
        event.recycle();
    }


    private void pinch(float fromHalfSpan, float toHalfSpan, float cx, float cy) {
        touch(MotionEvent.ACTION_DOWN, cx - fromHalfSpan, cy);
        touch(SECOND_DOWN, cx - fromHalfSpan, cy, cx + fromHalfSpan, cy);
        touch(MotionEvent.ACTION_MOVE, cx - toHalfSpan, cy, cx + toHalfSpan, cy);
        touch(SECOND_UP, cx - toHalfSpan, cy, cx + toHalfSpan, cy);
        touch(MotionEvent.ACTION_UP, cx - toHalfSpan, cy);
    }

    @Test
    public void pinchScalesAboutTheFingersAndOneFingerPans() {
        SPImageView.ImageLocation location = view.getImageLocation();
        assertEquals(1f, location.getBaseScale(), 1e-4);

        // Fingers 20 px apart spread to 60 px about (30, 50): three times the size about that point.
        pinch(10, 30, 30, 50);
        assertEquals(3f, location.getScale(), 1e-3);
        float[] center = location.getCurrentCenter();
        assertEquals(30 + (50 - 30) * 3, center[0], 0.01);
        assertEquals(50, center[1], 0.01);

        // One finger drags the image by its own movement, keeping the scale.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 25, 5);
        touch(MotionEvent.ACTION_UP, 25, 5);
        assertEquals(3f, location.getScale(), 1e-3);
        assertEquals(90 + 15, location.getCurrentCenter()[0], 0.01);
        assertEquals(50 - 5, location.getCurrentCenter()[1], 0.01);

        // The drawer's export and the square editor read the same live matrix.
        assertSame(location.getMatrix(), location.getCurrentMatrix());
        float[] p = {100, 50};
        location.getMatrix().mapPoints(p);
        assertEquals(105, p[0], 0.01);
    }

    @Test
    public void animateScaleAtThePivotReturnsAZoomedOutImageToItsFit() {
        SPImageView.ImageLocation location = view.getImageLocation();
        // Zoomed out to half size about (70, 40) and dragged, as the share screen's preview may be.
        pinch(20, 10, 70, 40);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 42, 61);
        touch(MotionEvent.ACTION_UP, 42, 61);
        float s = location.getScale() / location.getBaseScale();
        assertEquals(0.5f, s, 1e-3);

        float[] pivot = view.computeScalePivot(location.getCurrentCenter(), location.getOriginCenter(), s);
        view.animateScale(s, s, pivot[0], pivot[1], 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(location.getBaseScale(), location.getScale(), 1e-3);
        assertEquals(50, location.getCurrentCenter()[0], 0.05);
        assertEquals(50, location.getCurrentCenter()[1], 0.05);

        // animateTranslate moves by exactly the offset asked for.
        view.animateTranslate(-7, 12, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(43, location.getCurrentCenter()[0], 0.05);
        assertEquals(62, location.getCurrentCenter()[1], 0.05);
    }

    @Test
    public void singleTapReachesTheListenerAndANewSizeIsFittedAgain() {
        SPImageView[] tapped = new SPImageView[1];
        view.setOnSPImageViewGestureListener((v, e) -> tapped[0] = v);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertSame(view, tapped[0]);

        // CENTER_INSIDE shows the whole 200 x 100 bitmap: half size, centred.
        view.setScaleType(SPImageView.ImageOptions.ScaleType.CENTER_INSIDE);
        assertEquals(0.5f, view.getImageLocation().getScale(), 1e-4);
        pinch(10, 20, 50, 50);
        // A filtered copy of the same size keeps the zoom; a rotated one is fitted anew.
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(1f, view.getImageLocation().getScale(), 1e-3);
        view.setBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertEquals(0.5f, view.getImageLocation().getScale(), 1e-4);
    }
}
