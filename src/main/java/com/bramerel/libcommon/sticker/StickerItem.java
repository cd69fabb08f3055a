/*
 * Wraps one sticker's StickerData to draw it and to turn touch events into moves, scales,
 * rotations, mirroring and deletion. StickerView passes it events, and each event first reaches a
 * GestureDetector whose tap listener acts on the icon flags. The action switch then sets or uses
 * those flags and the last touch point, distance and angle, which persist across the events of one
 * gesture. drawControls stores the icon rectangles in the StickerTransform, so ACTION_DOWN hit
 * tests use where the icons were last drawn. Deletion is handed to the listener rather than done
 * here.
 */
package com.bramerel.libcommon.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bramerel.libcommon.util.GeometryUtils;

/**
 * <br> ClassName:   StickerItem
 * <br> Description: sticker单个item
 */
public class StickerItem {

    private StickerData data;

    private Paint bitmapPaint;

    private Bitmap deleteIcon;
    private Bitmap zoomIcon;
    private Bitmap mirrorIcon;

    private int iconSize;
    private GestureDetector gestureDetector;

    /**
     * These record which target the current gesture started on; ACTION_DOWN sets them and
     * ACTION_UP or ACTION_CANCEL clears them.
     */
    private boolean onDeleteIcon;
    private boolean onZoomIcon;
    private boolean onMirrorIcon;
    private boolean inBody;
    /**
     * Set when a pointer goes up, so the next one-finger move only resyncs lastTouchX/Y instead of
     * jumping by the distance left behind during a pinch.
     */
    private boolean skipNextMove = false;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Zero means no baseline yet in this gesture, so the first move only records a value and
     * scaling starts from there.
     */
    private float lastDistance;
    private float lastAngle;

    private OnStickerDeleteListener listener;
    /**
     * View size at the previous layout, 0 until the first adjustForLayout call.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * 图片选择效果
     */
    private Path outlinePath;
    private Paint outlinePaint;

    public StickerItem(Context context) {
        data = new StickerData();
        data.setTransform(new StickerTransform());

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        gestureDetector = new GestureDetector(context, new TapListener());
    }

    /**
     * Bounds are reset only for the first bitmap or when the size changes, so a same-size
     * replacement keeps the current bounds; the matrix is never touched here.
     */
    public void setBitmap(@NonNull Bitmap bitmap) {
        Bitmap old = data.getBitmap();
        if (old == null) {
            data.setBitmap(bitmap);
            resetBounds();
        } else {
            int w = old.getWidth();
            int h = old.getHeight();
            int nw = bitmap.getWidth();
            int nh = bitmap.getHeight();

            data.setBitmap(bitmap);
            if (w != nw || h != nh) {
                resetBounds();
            }
        }
    }

    public void setIcons(Bitmap deleteIcon, Bitmap zoomIcon, Bitmap mirrorIcon, int iconSize) {
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.mirrorIcon = mirrorIcon;
        this.iconSize = iconSize;
    }

    /**
     * The source corners span the bitmap's full pixel size from (0,0), and the transform's matrix
     * places them on screen.
     */
    private void resetBounds() {
        StickerTransform trans = data.getTransform();
        Bitmap bitmap = data.getBitmap();
        trans.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public StickerData getData() {
        return data;
    }

    /**
     * Shifts the sticker so its center keeps the same fraction of the view's width and height. For
     * example, center x 100 in a 400-wide view that becomes 800 wide gives 100/400*800 - 100 =
     * 100, so it moves right to x 200. Only the position changes, not the size, and nothing
     * happens on the first layout while lastWidth is 0.
     */
    public void adjustForLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        if (changed) {
            int oldW = lastWidth;
            int oldH = lastHeight;
            if (oldW > 0 && oldH > 0 && (w != oldW || h != oldH)) {
                StickerData data = getData();
                float[] center = data.getTransform().getCenter();
                float deltaX = (center[0] / oldW * w) - center[0];
                float deltaY = (center[1] / oldH * h) - center[1];
                data.getTransform().translate(deltaX, deltaY);
            }
        }
        lastWidth = w;
        lastHeight = h;
    }

    /**
     * Draws the bitmap through the transform's matrix. Only a selected sticker draws its controls,
     * which also refreshes the icon hit rectangles.
     */
    public void drawSticker(Canvas canvas) {
        if (data.getBitmap() == null) {
            return;
        }
        canvas.drawBitmap(data.getBitmap(), data.getTransform().getMatrix(), bitmapPaint);
        if (data.isSelected()) {
            drawControls(canvas);
        }
    }

    public boolean onTouch(MotionEvent event) {
        StickerTransform trans = data.getTransform();
        // The detector sees the event before the switch, so on ACTION_UP the tap listener still
        // reads the icon flags that the UP case clears afterwards.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDeleteIcon = false;
                onZoomIcon = false;
                onMirrorIcon = false;
                inBody = false;
                skipNextMove = false;
                lastDistance = 0;
                lastAngle = 0;

                lastTouchX = event.getX();
                lastTouchY = event.getY();

                // Icons are tested only on an already selected sticker. StickerView marks a
                // sticker selected after this call, so the touch that selects it can only hit the
                // body. Where icon rectangles overlap, delete wins, then zoom.
                if (data.isSelected()) {
                    if (trans.getDeleteRect() != null && trans.getDeleteRect().contains(lastTouchX, lastTouchY)) {
                        onDeleteIcon = true;
                    } else if (trans.getZoomRect() != null && trans.getZoomRect().contains(lastTouchX, lastTouchY)) {
                        onZoomIcon = true;
                    } else if (trans.getMirrorRect() != null && trans.getMirrorRect().contains(lastTouchX, lastTouchY)) {
                        onMirrorIcon = true;
                    }
                }

                if (trans.containsPoint(lastTouchX, lastTouchY)) {
                    inBody = true;
                }

                // StickerView's findStickerAt uses this result to decide whether this sticker is
                // under the finger.
                return inBody || onDeleteIcon || onZoomIcon || onMirrorIcon;

            case MotionEvent.ACTION_MOVE:
                if (data.isSelected()) {
                    // Dragging the zoom icon scales by the ratio of the finger's distance from the
                    // center between moves; for example, 100 then 120 scales by 1.2. It rotates by
                    // the angle GeometryUtils.angleBetween gives for the last and current points
                    // around the center.
                    if (onZoomIcon) {
                        float x = event.getX();
                        float y = event.getY();
                        float[] start = {lastTouchX, lastTouchY};
                        float[] end = {x, y};
                        float[] stickerCenter = getData().getTransform().getCenter();
                        float angle = GeometryUtils.angleBetween(start, end, stickerCenter);

                        float centerDistance = distance(x, y, stickerCenter[0], stickerCenter[1]);
                        if (lastDistance > 0 && centerDistance > 0) {
                            float scale = centerDistance / lastDistance;
                            trans.scale(scale, scale);
                        }
                        // Angles outside -360..360 are not applied, and neither is NaN, which
                        // fails both comparisons.
                        if (angle >= -360.0f && angle <= 360.0f) {
                            trans.rotate(angle);
                        }

                        lastDistance = centerDistance;
                        lastTouchX = x;
                        lastTouchY = y;
                    } else if (event.getPointerCount() > 1) {
                        float x0 = event.getX(0);
                        float y0 = event.getY(0);
                        float x1 = event.getX(1);
                        float y1 = event.getY(1);
                        float distance = distance(x0, y0, x1, y1);
                        float angle = angle(x0, y0, x1, y1);
                        if (lastDistance > 0) {
                            float scale = distance / lastDistance;
                            trans.scale(scale, scale);
                        }
                        // A lastAngle of 0 is treated as no baseline, so the first pinch move only
                        // records the angle.
                        if (lastAngle != 0) {
                            trans.rotate(angle - lastAngle);
                        }
                        lastDistance = distance;
                        lastAngle = angle;
                    } else if (inBody) {
                        float x = event.getX();
                        float y = event.getY();
                        if (skipNextMove) {
                            skipNextMove = false;
                        } else {
                            float deltaX = x - lastTouchX;
                            float deltaY = y - lastTouchY;
                            trans.translate(deltaX, deltaY);
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                    }

                    // Any move on a selected sticker is consumed, even when no branch changed it.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onDeleteIcon = false;
                onZoomIcon = false;
                onMirrorIcon = false;
                inBody = false;
                skipNextMove = false;
                lastDistance = 0;
                lastAngle = 0;
                break;

            // Clears the pinch baselines so a later pinch starts fresh, and marks the next
            // single-finger move to be skipped.
            case MotionEvent.ACTION_POINTER_UP:
                skipNextMove = true;
                lastDistance = 0;
                lastAngle = 0;
                break;
        }

        return false;
    }

    private float distance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float angle(float x0, float y0, float x1, float y1) {
        // p lies on the horizontal line through the first pointer, so this is the angle
        // GeometryUtils.angleBetween measures at that pointer toward the second.
        float[] p = {x0 * 2, y0};
        float[] q = {x1, y1};
        float[] o = {x0, y0};
        return GeometryUtils.angleBetween(p, q, o);
    }

    /**
     * Strokes the outline through the four mapped corners, then centers an icon on three corners:
     * delete at top-left, zoom at bottom-right, mirror at bottom-left. With iconSize 90, for
     * example, each square starts 45 px left of and above its corner. Each rectangle is created
     * once, stored in the transform and updated in place on every draw.
     */
    private void drawControls(Canvas canvas) {
        initPaints();

        StickerTransform trans = data.getTransform();
        float[] topLeft = trans.getTopLeft();
        float[] topRight = trans.getTopRight();
        float[] bottomRight = trans.getBottomRight();
        float[] bottomLeft = trans.getBottomLeft();

        outlinePath.reset();
        outlinePath.moveTo(topLeft[0], topLeft[1]);
        outlinePath.lineTo(topRight[0], topRight[1]);
        outlinePath.lineTo(bottomRight[0], bottomRight[1]);
        outlinePath.lineTo(bottomLeft[0], bottomLeft[1]);
        outlinePath.lineTo(topLeft[0], topLeft[1]);
        canvas.drawPath(outlinePath, outlinePaint);

        float left = topLeft[0] - (iconSize >> 1);
        float top = topLeft[1] - (iconSize >> 1);
        float right = left + iconSize;
        float bottom = top + iconSize;
        RectF rectDel = trans.getDeleteRect();
        if (rectDel == null) {
            rectDel = new RectF();
            trans.setDeleteRect(rectDel);
        }
        rectDel.set(left, top, right, bottom);
        canvas.drawBitmap(deleteIcon, null, rectDel, null);

        left = bottomRight[0] - (iconSize >> 1);
        top = bottomRight[1] - (iconSize >> 1);
        right = left + iconSize;
        bottom = top + iconSize;
        RectF rectZoom = trans.getZoomRect();
        if (rectZoom == null) {
            rectZoom = new RectF();
            trans.setZoomRect(rectZoom);
        }
        rectZoom.set(left, top, right, bottom);
        canvas.drawBitmap(zoomIcon, null, rectZoom, null);

        left = bottomLeft[0] - (iconSize >> 1);
        top = bottomLeft[1] - (iconSize >> 1);
        right = left + iconSize;
        bottom = top + iconSize;
        RectF rectMirror = trans.getMirrorRect();
        if (rectMirror == null) {
            rectMirror = new RectF();
            trans.setMirrorRect(rectMirror);
        }
        rectMirror.set(left, top, right, bottom);
        canvas.drawBitmap(mirrorIcon, null, rectMirror, null);
    }

    /**
     * Created lazily the first time controls are drawn and reused after that.
     */
    private void initPaints() {
        if (outlinePath == null) {
            outlinePath = new Path();
        }
        if (outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setDither(true);
            outlinePaint.setColor(0xB2FFFFFF);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(3.0f);
        }
    }

    /**
     * Acts on a single tap that began on an icon. Delete is passed to the listener. Mirror draws
     * the bitmap flipped horizontally about its center into a new same-size ARGB_8888 bitmap and
     * stores it directly, leaving bounds and matrix as they were.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (onDeleteIcon) {
                if (listener != null) {
                    listener.onDelete(StickerItem.this);
                }
            } else if (onMirrorIcon) {
                Bitmap bitmap = data.getBitmap();
                Bitmap mirror = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mirrorCanvas = new Canvas(mirror);
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                mirrorCanvas.drawBitmap(bitmap, matrix, null);
                data.setBitmap(mirror);
            }

            return true;
        }
    }

    /**
     * StickerView implements this and removes the item from its list.
     */
    public interface OnStickerDeleteListener {
        void onDelete(StickerItem item);
    }

    public void setListener(OnStickerDeleteListener listener) {
        this.listener = listener;
    }
}
