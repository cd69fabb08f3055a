package com.bramerel.testing;

import android.os.SystemClock;
import android.view.MotionEvent;

/** Touch events of one or more fingers, for the views that pinch, drag and tap. */
public final class TestTouch {
    /** A second finger going down while the first stays, and lifting again. */
    public static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    public static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private TestTouch() {
    }

    /** An event at the current clock, from a gesture begun at down, with finger i at points[i] = {x, y}. */
    public static MotionEvent event(long down, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
