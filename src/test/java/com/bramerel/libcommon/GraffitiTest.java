/*
 * Draws strokes on a GraffitiView through synthetic touch events and checks the GraffitiPanel undo
 * and redo buttons against pixels of the view's bitmap, then against a scaled export. The view is
 * measured and laid out by hand at 200 x 200 because it is never attached to a window. The panel
 * must be given the view and reset before strokes count.
 */
package com.bramerel.libcommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.libcommon.drawing.GraffitiView;
import com.bramerel.libcommon.panel.GraffitiPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraffitiTest {
    private static final int RED = 0xFFFF0256; // the palette's first colour, the default

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends a horizontal stroke from x = 20 to x = 180 at height y as down, move and up events at
     * 0, 10 and 20 ms, so the pixel at x = 100 lies on the line.
     */
    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 180, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 180, y, 0));
    }

    @Test
    public void strokesDrawAndUndoRedoThemOneByOne() {
        GraffitiView view = new GraffitiView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Layout gives the view a 200 x 200 size to draw into.
        view.layout(0, 0, 200, 200);
        GraffitiPanel panel = new GraffitiPanel(activity);
        panel.setGraffitiView(view);
        View undo = panel.findViewById(R.id.btn_undo);
        View redo = panel.findViewById(R.id.btn_redo);

        stroke(view, 50);
        assertNull(view.getGraffitiBitmap()); // drawing is off until the panel shows
        // reset switches drawing on, as the null bitmap before it shows.
        panel.reset();
        stroke(view, 50);
        Bitmap drawing = view.getGraffitiBitmap();
        assertEquals(RED, drawing.getPixel(100, 50));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Moved without a change of size: the history is folded once, and later strokes still
        // come off one at a time.
        view.layout(10, 0, 210, 200);
        stroke(view, 100);
        stroke(view, 150);
        drawing = view.getGraffitiBitmap();
        assertEquals(RED, drawing.getPixel(100, 150));

        // The first undo removes only the stroke at y = 150, leaving the one at y = 100.
        undo.performClick();
        // The checks read the bitmap fetched before the clicks, so undo and redo must change that
        // same bitmap in place.
        assertEquals(0, drawing.getPixel(100, 150));
        assertEquals(RED, drawing.getPixel(100, 100));
        undo.performClick();
        assertEquals(0, drawing.getPixel(100, 100));
        assertEquals(RED, drawing.getPixel(100, 50));
        assertTrue(redo.isEnabled());

        // Redo restores only the stroke at y = 100; the one at y = 150 stays undone.
        redo.performClick();
        assertEquals(RED, drawing.getPixel(100, 100));
        assertEquals(0, drawing.getPixel(100, 150));

        // The 400 x 400 export doubles every coordinate: the stroke at (100, 100) lands at (200,
        // 200), and the undone one at y = 150 would land at y = 300, which is empty.
        Bitmap exported = view.exportBitmap(400, 400);
        assertEquals(RED, exported.getPixel(200, 200));
        assertEquals(0, exported.getPixel(200, 300));
    }
}
