/*
 * Keeps one image, its transform and its stroke settings in a DrawerState. It draws the image with
 * an outline and, while controls are visible, a delete icon and a zoom icon at two corners. The
 * container feeds it touch events: a down records whether the body or an icon was hit, later moves
 * drag, pinch or turn the transform, and a GestureDetector turns a single tap into a remove or tap
 * callback. drawIcons writes the icon hit rectangles and onTouch reads them, so hits follow the
 * last drawn position.
 */
package com.miribex.libfreestyle.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libcommon.util.GeometryUtils;

/**
 * One image with its transform, an outline and two icons: delete at the mapped top-left corner,
 * zoom at the bottom-right. Gesture state is kept per drawer.
 */
public class FreestyleDrawer {

    public interface DrawerListener {
        void onDrawerRemoved(FreestyleDrawer drawer);
        void onDrawerTapped(FreestyleDrawer drawer);
    }

    /**
     * Default outline width in dp, turned into pixels once per drawer in the constructor.
     */
    public static int STROKE_WIDTH_DP = 4;

    private DrawerListener drawerListener;

    private Paint paint;
    private Paint outlinePaint;

    private GestureDetector gestureDetector;

    private Bitmap deleteIconBitmap;
    private Bitmap zoomIconBitmap;
    private int iconSize;

    private DrawerState state;
    /**
     * View size from the previous layout. It is 0 until the first layout, which is only recorded.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * Previous single-finger position, plus the last pinch distance and angle. A distance or angle
     * of 0 means nothing is recorded yet.
     */
    private float lastTouchX, lastTouchY;
    private float lastDistance, lastAngle;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel. The tap listener reads them before they are
     * cleared.
     */
    private boolean deleteTouched, zoomTouched, bodyTouched;
    /**
     * Set when one of several fingers lifts, so the next drag move only records the new position
     * instead of jumping to where the remaining finger is.
     */
    private boolean skipNextMove;

    public FreestyleDrawer(Context context) {
        state = new DrawerState();
        state.setTransform(new TransformHelper());
        state.setStrokeColor(Color.WHITE);
        state.setStrokeWidth(DensityUtil.dp2px(context, STROKE_WIDTH_DP));
        state.setOutline(new Path());

        paint = new Paint();
        paint.setAntiAlias(true);

        gestureDetector = new GestureDetector(context, new TapGestureListener());

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        // The paint starts from the state's values. The two setters below keep both in step,
        // because screen drawing reads the paint and export reads the state.
        outlinePaint.setColor(state.getStrokeColor());
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(state.getStrokeWidth());
    }

    public void setStrokeColor(int color) {
        outlinePaint.setColor(color);
        state.setStrokeColor(color);
    }

    public void setStrokeWidth(int strokeWidth) {
        outlinePaint.setStrokeWidth(strokeWidth);
        state.setStrokeWidth(strokeWidth);
    }

    /**
     * iconSize is the full side of each icon square, centered on its corner. For example, 60
     * spans from the corner minus 30 to the corner plus 30.
     */
    public void setIcons(Bitmap deleteIcon, Bitmap zoomIcon, int iconSize) {
        this.deleteIconBitmap = deleteIcon;
        this.zoomIconBitmap = zoomIcon;
        this.iconSize = iconSize;
    }

    /**
     * The original is kept as the source for filters. The display bitmap is what gets drawn and
     * measured.
     */
    public void setImage(@NonNull Bitmap bitmap) {
        state.setBitmap(bitmap);
        updateImage(bitmap);
    }

    public void updateImage(@NonNull Bitmap bitmap) {
        Bitmap oldBitmap = state.getDisplayBitmap();
        // The first image sets the bounds. A later image keeps them unless its size differs, so a
        // filter result of the same size keeps the drawer's placement.
        if (oldBitmap == null) {
            state.setDisplayBitmap(bitmap);
            resetBounds();
        } else {
            int oldWidth = oldBitmap.getWidth();
            int oldHeight = oldBitmap.getHeight();
            int newWidth = bitmap.getWidth();
            int newHeight = bitmap.getHeight();

            state.setDisplayBitmap(bitmap);
            if (oldWidth != newWidth || oldHeight != newHeight) {
                resetBounds();
            }
        }
    }

    private void resetBounds() {
        final TransformHelper t = state.getTransform();
        Bitmap bitmap = state.getDisplayBitmap();
        // Bounds are the bitmap's pixel rectangle from the origin, for example 0,0 to 800,600 for
        // an 800x600 bitmap.
        t.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public DrawerState getState() {
        return state;
    }

    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // The drawer moves only on a real size change that follows an earlier layout.
        if(changed && lastWidth > 0 && lastHeight > 0 && (w != lastWidth || h != lastHeight)) {
            TransformHelper t = state.getTransform();

            float[] center = t.getMappedCenter();
            float cx = center[0];
            float cy = center[1];

            // The center keeps its fraction of the view. Center x 500 in a 1000px view becomes 400
            // when the view shrinks to 800, a translation of -100.
            float px = (cx / lastWidth) * w;
            float py = (cy / lastHeight) * h;
            t.translate(px - cx, py - cy);
        }
        lastWidth = w;
        lastHeight = h;
    }

    public void draw(Canvas canvas) {
        if (state.getDisplayBitmap() == null) return;


        // Draws the image first, then the outline, then the icons, so the icons sit on top.
        canvas.drawBitmap(state.getDisplayBitmap(), state.getTransform().getMatrix(), paint);

        // Color 0 is fully transparent, so the outline is skipped instead of drawn invisibly. The
        // stored outline path is then not rebuilt either.
        if (state.getStrokeWidth() > 0 && state.getStrokeColor() != 0) {
            drawOutline(canvas);
        }

        if (state.isControlsVisible()) {
            drawIcons(canvas);
        }
    }

    public boolean onTouch(MotionEvent event) {
        final TransformHelper t = state.getTransform();

        // The detector sees each event before the switch. So on ACTION_UP, onSingleTapUp still
        // reads the flags set at the down, and the UP case clears them only afterwards.
        gestureDetector.onTouchEvent(event);

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                deleteTouched = false;
                zoomTouched = false;
                bodyTouched = false;
                skipNextMove = false;
                lastDistance = 0;
                lastAngle = 0;

                final float x = event.getX();
                lastTouchX = x;
                final float y = event.getY();
                lastTouchY = y;

                // Icon hits count only while controls are shown, and delete wins over zoom where
                // the squares overlap. Both rects stay null until drawIcons first runs.
                if (state.isControlsVisible()) {
                    if (t.getDeleteIconRect() != null && t.getDeleteIconRect().contains(x, y)) {
                        deleteTouched = true;
                    } else if (t.getZoomIconRect() != null && t.getZoomIconRect().contains(x, y)) {
                        zoomTouched = true;
                    }
                }
                // The body is tested on its own, so a point on an icon that also lies inside the
                // image sets both flags.
                if (t.containsPoint(x, y)) {
                    bodyTouched = true;
                }

                // A down that touches neither the body nor a visible icon returns false, and
                // findDrawerAt treats that as a miss.
                return bodyTouched || deleteTouched || zoomTouched;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Clearing distance and angle makes the next two-finger move only record them
                // again, and skipNextMove stops a jump once one finger is left.
                skipNextMove = true;
                lastDistance = 0;
                lastAngle = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                deleteTouched = false;
                zoomTouched = false;
                bodyTouched = false;
                skipNextMove = false;
                lastDistance = 0;
                lastAngle = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves do nothing while controls are hidden. The zoom icon comes first, then a
                // second finger, then a body drag.
                if (state.isControlsVisible()) {
                    if (zoomTouched) {
                        final float x = event.getX();
                        final float y = event.getY();

                        final float[] p1 = new float[]{lastTouchX, lastTouchY};
                        final float[] p2 = new float[]{x, y};
                        // Zoom-icon drags scale and rotate around the mapped center of the image.
                        final float[] m = getState().getTransform().getMappedCenter();

                        // p1 is the previous touch, so the angle is worked out again from the last
                        // point on each move and applied as that move's rotation.
                        final float angle = GeometryUtils.calculateAngle(p1, p2, m);
                        final float dist = distance(x, y, m[0], m[1]);
                        if (lastDistance > 0 && dist > 0) {
                            // scale
                            float dr = dist / lastDistance;
                            t.scale(dr, dr);
                        }

                        // ignore out-of-range or NaN angles
                        if (-360.0f <= angle && angle <= 360.0f) {
                            t.rotate(angle);
                        }

                        lastDistance = dist;
                        lastTouchX = x;
                        lastTouchY = y;
                    } else if (event.getPointerCount() > 1) {
                        // two fingers
                        final float x1 = event.getX(0);
                        final float y1 = event.getY(0);
                        final float x2 = event.getX(1);
                        final float y2 = event.getY(1);
                        final float dist = distance(x1, y1, x2, y2);
                        final float angle = angleBetween(x1, y1, x2, y2);

                        // Both values are 0 until the first two-finger move records them, and again
                        // after a finger lifts. An angle of exactly 0 also counts as unrecorded.
                        if (lastDistance > 0) {
                            // scale
                            float dr = dist / lastDistance;
                            // Fingers moving from 200px to 150px apart scale by 0.75.
                            t.scale(dr, dr);
                        }
                        if (lastAngle != 0) {
                            // rotation
                            float da = angle - lastAngle;
                            // Rotation is the change in the two-finger angle since the last move,
                            // so 30 then 45 rotates by 15.
                            t.rotate(da);
                        }
                        lastDistance = dist;
                        lastAngle = angle;
                    } else if (bodyTouched) {
                        // move
                        final float x = event.getX();
                        final float y = event.getY();

                        if (skipNextMove) {
                            skipNextMove = false;
                        } else {
                            // Translation follows the finger's change since the last event, so
                            // moving from (100, 100) to (110, 95) shifts the image by (10, -5).
                            float dx = x - lastTouchX;
                            float dy = y - lastTouchY;
                            t.translate(dx, dy);
                        }

                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    // Any move while controls are visible counts as handled, even one that changed
                    // nothing.
                    return true;
                }
            }
        }
        return false;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    private float angleBetween(float x1, float y1, float x2, float y2) {
        // Uses the first finger as the center and passes GeometryUtils.calculateAngle a reference
        // point with the same y as that finger.
        float[] p1 = new float[]{x1 * 2, y1};
        float[] p2 = new float[]{x2, y2};
        float[] center = new float[]{x1, y1};
        return GeometryUtils.calculateAngle(p1, p2, center);
    }

    private void drawOutline(Canvas canvas) {
        final TransformHelper t = state.getTransform();
        final float[] tl = t.getMappedTopLeft();
        final float[] bl = t.getMappedBottomLeft();
        final float[] tr = t.getMappedTopRight();
        final float[] br = t.getMappedBottomRight();

        android.graphics.Path path = state.getOutline();
        // The shared outline path is rebuilt from the four mapped corners on each draw, and
        // exportBitmap reuses this last version.
        path.reset();
        path.moveTo(tl[0], tl[1]);
        path.lineTo(tr[0], tr[1]);
        path.lineTo(br[0], br[1]);
        path.lineTo(bl[0], bl[1]);
        path.lineTo(tl[0], tl[1]);
        path.close();

        canvas.drawPath(path, outlinePaint);
    }

    private void drawIcons(Canvas canvas) {
        final TransformHelper t = state.getTransform();
        final float[] tl = t.getMappedTopLeft();
        final float[] br = t.getMappedBottomRight();

        // iconSize >> 1 is half the side, which centers the square on the corner.
        float destLeft = (tl[0] - (iconSize >> 1));
        float destTop = (tl[1] - (iconSize >> 1));
        // For an odd size such as 61, half is 30, so the square runs from the corner minus 30 to
        // the corner plus 31.
        float destRight = (destLeft + iconSize);
        float destBottom = (destTop + iconSize);

        RectF dest = t.getDeleteIconRect();
        // The icon rects are created once, stored on the transform and updated in place on each
        // draw. onTouch hit-tests against them.
        if (dest == null) {
            dest = new RectF();
            t.setDeleteIconRect(dest);
        }
        dest.set(destLeft, destTop, destRight, destBottom);
        // A null source rect draws the whole icon bitmap scaled into the square.
        canvas.drawBitmap(deleteIconBitmap, null, dest, null);

        destLeft = (br[0] - (iconSize >> 1));
        destTop = (br[1] - (iconSize >> 1));
        destRight = (destLeft + iconSize);
        destBottom = (destTop + iconSize);

        dest = t.getZoomIconRect();
        if (dest == null) {
            dest = new RectF();
            t.setZoomIconRect(dest);
        }
        dest.set(destLeft, destTop, destRight, destBottom);
        canvas.drawBitmap(zoomIconBitmap, null, dest, null);
    }

    public void setListener(DrawerListener listener) {
        this.drawerListener = listener;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (drawerListener != null) {
                // Delete wins over a body tap. A down that hit only the zoom icon reports nothing.
                if (deleteTouched) {
                    drawerListener.onDrawerRemoved(FreestyleDrawer.this);
                } else if (bodyTouched) {
                    drawerListener.onDrawerTapped(FreestyleDrawer.this);
                }
            }

            return true;
        }
    }

}
