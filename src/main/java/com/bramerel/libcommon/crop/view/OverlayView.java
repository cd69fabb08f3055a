/*
 * Keeps the crop frame in cropRect and reports copies of it through OverlayViewChangeListener.
 * updateCropRect centres a frame of the target ratio in the padded area whenever the ratio or size
 * changes. onDraw dims outside the frame, or outside its inscribed circle, then draws the grid and
 * border. onTouchEvent moves the edges picked on ACTION_DOWN and reports the frame when the finger
 * lifts. Until a positive ratio and a non-empty padded size are both known, cropRect stays empty,
 * so nothing is drawn and touches are refused.
 */
package com.bramerel.libcommon.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the photo: dims what is outside it and draws its border and grid. The frame
 * is the largest rectangle of the target ratio inside the padding; with freestyle crop on, its
 * edges and corners can be dragged.
 */
public class OverlayView extends View {

    /** Called with the new frame when it is laid out or a drag ends. */
    public interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    /**
     * Bit flags held in draggedEdges; a corner sets one horizontal and one vertical flag, for
     * example LEFT | TOP = 3.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    /**
     * About 24 dp in pixels: how near an edge a touch must land to grab it, and half the smallest
     * side a drag may leave.
     */
    private final float touchSlop;
    private OverlayViewChangeListener listener;
    private float targetAspectRatio;
    private boolean freestyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int dimmedColor;
    private int gridRows = 2;
    private int gridColumns = 2;
    /**
     * Set on ACTION_DOWN and read on every ACTION_MOVE of the same gesture; 0 means no edge is
     * held.
     */
    private int draggedEdges;

    public OverlayView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
        touchSlop = 24 * getResources().getDisplayMetrics().density;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        this.listener = listener;
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    /** Dims outside the circle inside the frame rather than outside the frame. */
    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    /** Number of lines across the frame; 2 divides it in thirds. */
    public void setCropGridRowCount(int count) {
        gridRows = count;
        invalidate();
    }

    public void setCropGridColumnCount(int count) {
        gridColumns = count;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTargetAspectRatio(float ratio) {
        // A ratio of 0 or below makes updateCropRect return early, so the previous frame stays.
        targetAspectRatio = ratio;
        updateCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is only known after layout, so a ratio set earlier first yields a frame here.
        updateCropRect();
    }

    private void updateCropRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (targetAspectRatio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Example: a padded area of 1000 x 800 at ratio 1.5 gives frameWidth = min(1000, 1200) =
        // 1000 and frameHeight = 666.7, so the frame is inset 66.7 from the top and bottom of the
        // padded area.
        float frameWidth = Math.min(width, height * targetAspectRatio);
        float frameHeight = frameWidth / targetAspectRatio;
        float left = getPaddingLeft() + (width - frameWidth) / 2;
        float top = getPaddingTop() + (height - frameHeight) / 2;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);
        invalidate();
        if (listener != null) {
            // The listener gets a copy, so changing it does not move the frame.
            listener.onCropRectUpdated(new RectF(cropRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect.isEmpty()) {
            return;
        }
        // save and restore limit the difference clip to the dimming; without them the grid and the
        // inner half of the border would be clipped away.
        canvas.save();
        if (circleDimmedLayer) {
            circle.reset();
            // The radius is half the shorter side, so in a non-square frame the frame's ends
            // outside the circle are dimmed as well.
            circle.addCircle(cropRect.centerX(), cropRect.centerY(),
                    Math.min(cropRect.width(), cropRect.height()) / 2, Path.Direction.CW);
            canvas.clipPath(circle, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (showCropGrid) {
            for (int i = 1; i <= gridRows; i++) {
                // Example: gridRows 2 and a frame height of 300 put lines at 100 and 200 below the
                // top.
                float y = cropRect.top + cropRect.height() * i / (gridRows + 1);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumns; i++) {
                float x = cropRect.left + cropRect.width() * i / (gridColumns + 1);
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }

    /** Drags the edges near the finger; touches elsewhere go on to the photo. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The edge lines are extended only by the slop past the frame's corners, so a
                // touch level with an edge but far beyond the frame grabs nothing.
                boolean alongX = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
                boolean alongY = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
                draggedEdges = 0;
                // If a touch is within slop of both left and right, left wins; the same holds for
                // top over bottom.
                if (alongY && Math.abs(x - cropRect.left) < touchSlop) {
                    draggedEdges |= LEFT;
                } else if (alongY && Math.abs(x - cropRect.right) < touchSlop) {
                    draggedEdges |= RIGHT;
                }
                if (alongX && Math.abs(y - cropRect.top) < touchSlop) {
                    draggedEdges |= TOP;
                } else if (alongX && Math.abs(y - cropRect.bottom) < touchSlop) {
                    draggedEdges |= BOTTOM;
                }
                // Returning false on ACTION_DOWN means this view receives no more events of that
                // gesture.
                return draggedEdges != 0;
            case MotionEvent.ACTION_MOVE:
                // The frame stays inside the padding and at least two touch widths across.
                float min = 2 * touchSlop;
                if ((draggedEdges & LEFT) != 0) {
                    // Each edge moves on its own, so the target ratio is not kept. Example:
                    // padding 20, right 500, min 48: x = 10 gives left 20, and x = 480 gives left
                    // 452.
                    cropRect.left = Math.max(getPaddingLeft(), Math.min(x, cropRect.right - min));
                }
                if ((draggedEdges & RIGHT) != 0) {
                    cropRect.right = Math.min(getWidth() - getPaddingRight(), Math.max(x, cropRect.left + min));
                }
                if ((draggedEdges & TOP) != 0) {
                    cropRect.top = Math.max(getPaddingTop(), Math.min(y, cropRect.bottom - min));
                }
                if ((draggedEdges & BOTTOM) != 0) {
                    cropRect.bottom = Math.min(getHeight() - getPaddingBottom(), Math.max(y, cropRect.top + min));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Moves only redraw, so the listener sees one update per drag, when the finger
                // lifts or the gesture is cancelled.
                if (listener != null) {
                    listener.onCropRectUpdated(new RectF(cropRect));
                }
                return true;
            // Other actions, such as a second finger, are consumed without changing the frame.
            default:
                return true;
        }
    }
}
