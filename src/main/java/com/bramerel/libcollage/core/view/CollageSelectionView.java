/*
 * Turns taps, long presses and handle drags over a collage into selection, edge resizing and piece
 * swapping, while drawing the selected piece's outline and a drag preview on top.
 * dispatchTouchEvent records the piece under each ACTION_DOWN. onTouchEvent then feeds the
 * GestureHandler, which selects on tap or starts a drag preview on long press, and passes other
 * touches on to that piece's drawer. Selecting a piece adds one child handle View per edge. A
 * handle's ACTION_DOWN collects the linked points and pieces that later moves shift together.
 * Indices are checked against both setCollageRes and setCollageDrawers lists.
 */
package com.bramerel.libcollage.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramerel.libcollage.R;
import com.bramerel.libcollage.core.drawer.CollageImageDrawer;
import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.model.ControlPoint;
import com.bramerel.libcollage.core.model.Edge;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.LinkedList;
import java.util.List;

public class CollageSelectionView extends FrameLayout {
    /**
     * Long side, in pixels, of the long-press preview; it is static, and each init() reassigns it
     * from 180dp.
     */
    private static int previewSize;
    /**
     * Piece under the latest ACTION_DOWN, or -1 when none.
     */
    private int touchedIndex = -1;
    private int selectedIndex = -1;
    /**
     * Selection saved at long press, so it can be restored once the drag ends.
     */
    private int pressedIndex = -1;
    /**
     * Piece being dragged after a long press; reset to -1 on every ACTION_DOWN.
     */
    private int longPressIndex = -1;
    private Template collageLayout;
    private CollagePiece selectedCell;
    private CollageImageDrawer selectedDrawer;
    private CollageView.BarVisibilityListener editorBarListener;
    private int handleWidth;
    private int handleHeight;
    /**
     * Smallest signed extent, in pixels, that moveLinkedEdges lets a piece keep across a dragged
     * edge.
     */
    private int snapThreshold;
    /**
     * A value of -1 means no move has been sampled yet in the current drag.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Filled by collectLinkedCells on a handle's ACTION_DOWN and read by moveLinkedEdges on each
     * move.
     */
    private List<ControlPoint> linkedPoints;
    private List<CollagePiece> linkedPieces;
    private List<CollageImageDrawer> drawers;
    private Paint strokePaint;
    private float corner;
    private CornerPathEffect cornerEffect;

    private GestureDetector gestureDetector;

    private Bitmap dragBitmap;
    private Paint bitmapPaint;
    private Matrix dragMatrix;

    /**
     * Piece under the finger during a long-press drag; -1 when there is none or it is the dragged
     * piece itself.
     */
    private int exchangeTargetIndex = -1;
    private OnExchangeInputSourceListener exchangeListener;

    public interface OnExchangeInputSourceListener {
        /**
         * Receives the dragged piece's index and the index it was dropped on.
         */
        public void exchangeInputSource(int src, int dst);
    }

    public void setOnExchangeInputSourceListener(OnExchangeInputSourceListener listener) {
        this.exchangeListener = listener;
    }

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tapping the already selected piece deselects it and hides the bar; tapping any other
            // valid piece selects it, adds its handles and shows the bar.
            if (isValidIndex(touchedIndex)) {
                if (collageLayout.getPieces().get(touchedIndex) == selectedCell) {
                    selectIndex(-1);
                    if (editorBarListener != null) {
                        editorBarListener.onBarHide();
                    }
                } else {
                    selectIndex(touchedIndex);
                    buildHandles(touchedIndex);
                    if (editorBarListener != null) {
                        editorBarListener.onBarShow();
                    }
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // selectIndex is reused below as a drop highlight, so the real selection is kept here
            // for ACTION_UP to restore.
            longPressIndex = touchedIndex;
            pressedIndex = selectedIndex;

            if (!isValidIndex(longPressIndex)) {
                return;
            }

            dragBitmap = drawers.get(longPressIndex).getBitmap();

            if (dragBitmap != null) {
                float curW = dragBitmap.getWidth();
                float curH = dragBitmap.getHeight();
                // Fits the preview's long side to previewSize: if previewSize were 540 px and the
                // bitmap 1080x720, scale is 0.5, giving 540x360 with offsets 270 and 180, which
                // centres the preview on the finger.
                float scale = previewSize / Math.max(curW, curH);

                float offsetX = dragBitmap.getWidth() * scale * 0.5f;
                float offsetY = dragBitmap.getHeight() * scale * 0.5f;

                dragMatrix = new Matrix();
                dragMatrix.postScale(scale, scale);
                dragMatrix.postTranslate(e.getX() - offsetX, e.getY() - offsetY);
                invalidate();
            }
        }
    }

    public CollageSelectionView(@NonNull Context context) {
        super(context);

        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, and the outline and drag preview are drawn there.
        setWillNotDraw(false);

        gestureDetector = new GestureDetector(getContext(), new GestureHandler());

        handleWidth = DensityUtil.dp2px(getContext(), 25.0F);
        handleHeight = DensityUtil.dp2px(getContext(), 25.0F);
        snapThreshold = DensityUtil.dp2px(getContext(), 15.0F);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLUE);
        strokePaint.setStrokeWidth(8);

        bitmapPaint = new Paint();
        // 0x99 is 153 of 255, about 60% opacity, so the pieces beneath stay visible through the
        // preview.
        bitmapPaint.setAlpha(0x99);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        previewSize = DensityUtil.dp2px(getContext(), 180.0F);
    }

    public void setCollageDrawers(List<CollageImageDrawer> drawers) {
        this.drawers = drawers;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before the child handles and onTouchEvent see the event, so touchedIndex is
        // set even when a handle consumes the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedIndex = findCellAt(ev.getX(), ev.getY());
            longPressIndex = -1;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // GestureDetector posts long presses after a delay, so longPressIndex becomes valid
        // partway through a gesture and only later events take the drag path.
        gestureDetector.onTouchEvent(event);

        int curLongIndex = getLongPressCollageChildViewIndex();

        // When no drag is active, the event is shifted into piece-local coordinates for the
        // drawer. The switch below reads coordinates only while dragging, so it never sees the
        // shifted values.
        if (isValidIndex(touchedIndex) && !isValidIndex(curLongIndex)) {
            CollagePiece piece = collageLayout.getPieces().get(touchedIndex);
            Rect bounds = piece.getBounds();
            event.setLocation(event.getX() - bounds.left, event.getY() - bounds.top);
            drawers.get(touchedIndex).onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                exchangeTargetIndex = -1;
                lastX = -1;
                lastY = -1;
                // Claiming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
                // arrive here.
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isValidIndex(curLongIndex)) {
                    break;
                }

                float x = event.getX();
                float y = event.getY();

                // The first move only stores a position, and deltas start from the second one.
                if (lastX != -1 && lastY != -1) {
                    float deltaX = x - lastX;
                    float deltaY = y - lastY;

                    if (dragMatrix != null) {
                        dragMatrix.postTranslate(deltaX, deltaY);
                    }

                    exchangeTargetIndex = findCellAt(x, y);

                    // Hovering over the dragged piece itself gives no drop target.
                    if (exchangeTargetIndex == curLongIndex) {
                        exchangeTargetIndex = -1;
                    }

                    // The target is highlighted through the selection outline; with -1 this clears
                    // the outline and removes the handles.
                    selectIndex(exchangeTargetIndex);
                }

                lastX = x;
                lastY = y;

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The swap is reported on ACTION_CANCEL as well as ACTION_UP, then the pre-drag
                // selection and its handles come back; a pressedIndex of -1 leaves nothing
                // selected.
                if (isValidIndex(curLongIndex)) {
                    if (isValidIndex(exchangeTargetIndex)) {
                        if (exchangeListener != null) {
                            exchangeListener.exchangeInputSource(curLongIndex, exchangeTargetIndex);
                        }
                    }

                    this.selectIndex(pressedIndex);
                    this.buildHandles(pressedIndex);
                }

                dragMatrix = null;
                dragBitmap = null;
                invalidate();

                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selectedCell != null) {
            // Corners are rounded only when a positive corner was set; otherwise any earlier
            // effect is removed from the shared paint.
            if (cornerEffect != null && corner > 0.0F) {
                strokePaint.setPathEffect(cornerEffect);
            } else {
                strokePaint.setPathEffect(null);
            }

            canvas.drawPath(selectedCell.getAbsolutePath(), strokePaint);

            // Handles are re-placed on every draw, so they follow the edges after the geometry
            // changes.
            layoutHandles(selectedCell);
        }

        if (dragBitmap != null && dragMatrix != null) {
            canvas.drawBitmap(dragBitmap, dragMatrix, bitmapPaint);
        }
    }

    public void setCorner(float corner) {
        this.corner = corner;
        cornerEffect = new CornerPathEffect(corner);
        invalidate();
    }

    public void setOnSinglePhotoEditorBarVisibilityChangeListener(CollageView.BarVisibilityListener listener) {
        editorBarListener = listener;
    }

    /**
     * A valid index caches the piece and its drawer but adds no handles, so callers follow with
     * buildHandles. An invalid index clears the selection and removes all handles.
     */
    public void selectIndex(int index) {
        selectedIndex = index;

        if (isValidIndex(index)) {
            selectedCell = collageLayout.getPieces().get(index);
            selectedDrawer = drawers.get(index);
        } else {
            selectedCell = null;
            selectedDrawer = null;
            buildHandles(-1);
        }

        invalidate();
    }

    public void clearSelection() {
        // Does nothing when nothing is selected.
        if (selectedCell != null && selectedDrawer != null) {
            selectIndex(-1);
        }
    }

    public CollageImageDrawer getCurSelectedCollageImageDrawer() {
        return selectedDrawer;
    }

    public int getLongPressCollageChildViewIndex() {
        return longPressIndex;
    }

    public int findCellAt(float x, float y) {
        // Scans from the last piece to the first, so where pieces overlap the one later in the
        // list wins; returns -1 when no piece contains the point.
        for (int i = collageLayout.getPieces().size() - 1; i >= 0; i--) {
            CollagePiece cell = collageLayout.getPieces().get(i);
            if (cell.containsPoint(x, y)) {
                return i;
            }
        }

        return -1;
    }

    public void setCollageRes(Template collageLayout) {
        this.collageLayout = collageLayout;
    }

    /**
     * Breadth-first search from the edge's start point over control points that move with that
     * edge. The tag marks a point as visited, so every tag must be null on entry, and all are
     * cleared at the end. A point's two cyclic neighbours in its own piece join when they share
     * its getEdgeY value (or getEdgeX when not vertical). A point in any piece that isSameAnchor
     * joins together with its piece, at most one point per piece per visit. The starting piece is
     * the selected one, so selectedIndex must be valid.
     */
    private void collectLinkedCells(ControlPoint start, boolean isVertical) {
        List<ControlPoint> queue = new LinkedList<>();
        List<ControlPoint> result = new LinkedList<>();
        List<CollagePiece> cells = new LinkedList<>();

        start.setTag(1);
        result.add(start);
        cells.add(collageLayout.getPieces().get(selectedIndex));
        queue.add(start);

        while (queue.size() > 0) {
            ControlPoint current = queue.remove(0);
            List<ControlPoint> points = current.getPiece().getPoints();
            // The neighbours wrap around the piece's point list: with 4 points, order 0 has up 3
            // and down 1, and order 3 has down 0.
            int upIndex = current.getOrder() - 1;
            int downIndex = current.getOrder() + 1;
            if (upIndex < 0) {
                upIndex = points.size() - 1;
            }

            ControlPoint up = points.get(upIndex);
            if (downIndex >= points.size()) {
                downIndex = 0;
            }

            ControlPoint down = points.get(downIndex);

            if (isVertical) {
                if (up != null && up.getEdgeY() == current.getEdgeY() && up.getTag() == null) {
                    up.setTag(1);
                    queue.add(up);
                    result.add(up);
                }

                if (down != null && down.getEdgeY() == current.getEdgeY() && down.getTag() == null) {
                    down.setTag(1);
                    queue.add(down);
                    result.add(down);
                }
            } else {
                if (up != null && up.getEdgeX() == current.getEdgeX() && up.getTag() == null) {
                    up.setTag(1);
                    queue.add(up);
                    result.add(up);
                }

                if (down != null && down.getEdgeX() == current.getEdgeX() && down.getTag() == null) {
                    down.setTag(1);
                    queue.add(down);
                    result.add(down);
                }
            }

            for (CollagePiece cell : collageLayout.getPieces()) {
                for (ControlPoint point : cell.getPoints()) {
                    if (current.isSameAnchor(point) && point.getTag() == null) {
                        point.setTag(1);
                        queue.add(point);
                        result.add(point);
                        cells.add(cell);
                        break;
                    }
                }
            }
        }

        for (ControlPoint p : result) {
            p.setTag(null);
        }

        linkedPoints = result;
        linkedPieces = cells;
    }

    /**
     * Old handles are always removed first. Child i is the handle for edge i, the order
     * layoutHandles relies on. An edge with neither type positive still gets a handle, just
     * without a background.
     */
    private void buildHandles(int index) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (!isValidIndex(index)) {
            return;
        }

        CollagePiece cell = collageLayout.getPieces().get(index);

        for (Edge edge : cell.getEdges()) {
            View handle = new View(getContext());
            addView(handle);

            Point midpoint = edge.getMidpoint();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handle.getLayoutParams();
            params.width = handleWidth;
            params.height = handleHeight;
            // Centres the handle on the edge midpoint: if handleWidth were 75 px and the midpoint
            // (300,200), the margins are 262 and 162.
            params.leftMargin = (int) (midpoint.x - params.width * 0.5f);
            params.topMargin = (int) (midpoint.y - params.height * 0.5f);

            if (edge.getTypeY() > 0) {
                handle.setBackgroundResource(R.drawable.drag_left_right);
            } else if (edge.getTypeX() > 0) {
                handle.setBackgroundResource(R.drawable.drag_top_down);
            }

            // One-element arrays give each handle's lambda a last raw position it can update,
            // since captured locals must be effectively final.
            final float[] lastRawX = new float[1];
            final float[] lastRawY = new float[1];

            handle.setOnTouchListener((v, motionEvent) -> onHandleTouch(handle, lastRawX, lastRawY, edge, cell, v, motionEvent));
        }
    }

    private boolean onHandleTouch(View handle, float[] lastRawX, float[] lastRawY, Edge edge,
                               CollagePiece cell, View v, MotionEvent motionEvent) {
        handle.performClick();

        // Handle touches do nothing unless a piece is selected.
        if (!isValidIndex(selectedIndex)) {
            return true;
        }

        int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Screen (raw) coordinates are used because the handle moves under the finger,
                // which would distort its local coordinates.
                lastRawX[0] = motionEvent.getRawX();
                lastRawY[0] = motionEvent.getRawY();

                // collect the control points and pieces that move together with this edge
                if (edge.getTypeY() > 0) {
                    // Edges with a positive typeY are dragged along x (the isVertical == true
                    // path); those with a positive typeX are dragged along y.
                    collectLinkedCells(edge.getStartPoint(), true);
                } else if (edge.getTypeX() > 0) {
                    collectLinkedCells(edge.getStartPoint(), false);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                float dx = rawX - lastRawX[0];
                float dy = rawY - lastRawY[0];

                if (edge.getTypeY() > 0) {
                    // The delta is truncated to whole pixels because positions are integer Points.
                    moveLinkedEdges((int)dx, true);
                } else if (edge.getTypeX() > 0) {
                    moveLinkedEdges((int)dy, false);
                }
                lastRawX[0] = rawX;
                lastRawY[0] = rawY;

                layoutHandles(cell);
                break;
            }
        }

        return true;
    }

    /**
     * Three passes: the first clamps a single delta against every linked point, the second shifts
     * each point's position and initial position by it, and the third makes each collected piece
     * update its geometry and notify its listener. If the clamp reaches 0, nothing moves.
     */
    private void moveLinkedEdges(int offset, boolean isVertical) {
        if (offset == 0) {
            return;
        }

        float delta = offset;
        for (ControlPoint point : this.linkedPoints) {
            List<ControlPoint> list = point.getPiece().getPoints();
            int prev = point.getOrder() - 1;
            if (prev < 0) {
                prev = list.size() - 1;
            }

            ControlPoint prevPoint = list.get(prev);
            int next = point.getOrder() + 1;
            if (next > list.size() - 1) {
                next = 0;
            }

            ControlPoint linkedP = list.get(next);

            // the delta is clamped so that no piece gets narrower than the snap threshold
            if (isVertical) {
                // linkedP is made the neighbour that is not on the dragged edge, so curWidth
                // measures the piece's width across that edge.
                if (prevPoint.getEdgeY() != point.getEdgeY()) {
                    linkedP = prevPoint;
                } else if (linkedP.getEdgeY() == point.getEdgeY()) {
                    // When both neighbours share the edge, linkedP is the point itself and
                    // curWidth is 0, so this point never constrains delta.
                    linkedP = point;
                }
                float curWidth = point.getPosition().x - linkedP.getPosition().x;
                float newWidth = curWidth + offset;

                if (Math.abs(newWidth) < this.snapThreshold
                        || (newWidth * curWidth) < 0) {

                    float limit = 0;
                    if ((curWidth * this.snapThreshold) > 0) {
                        limit = this.snapThreshold - (point.getPosition().x - linkedP.getPosition().x);
                    } else {
                        limit = -this.snapThreshold - (point.getPosition().x - linkedP.getPosition().x);
                    }
                    if (Math.abs(delta) > Math.abs(limit)) {
                        delta = limit;
                    }
                }
            } else {
                if (prevPoint.getEdgeX() != point.getEdgeX()) {
                    linkedP = prevPoint;
                } else if (linkedP.getEdgeX() == point.getEdgeX()) {
                    linkedP = point;
                }
                float curWidth = point.getPosition().y - linkedP.getPosition().y;
                float newWidth = curWidth + offset;

                if (Math.abs(newWidth) < this.snapThreshold || (newWidth * curWidth) < 0) {

                    float limit = 0;
                    if ((curWidth * this.snapThreshold) > 0) {
                        limit = this.snapThreshold - (point.getPosition().y - linkedP.getPosition().y);
                    } else {
                        limit = -this.snapThreshold - (point.getPosition().y - linkedP.getPosition().y);
                    }
                    if (Math.abs(delta) > Math.abs(limit)) {
                        delta = limit;
                    }
                }
            }

            // Once a piece is already at its minimum, the whole move is dropped instead of moving
            // only some of the edges.
            if (delta == 0) {
                return;
            }
        }

        for (ControlPoint point : linkedPoints) {
            if (isVertical) {
                Point curPoint = point.getPosition();
                curPoint.x += delta;

                Point initialPoint = point.getInitial();
                initialPoint.x += delta;
            } else {
                Point curPoint = point.getPosition();
                curPoint.y += delta;

                Point initialPoint = point.getInitial();
                initialPoint.y += delta;
            }
        }

        for (CollagePiece cell : linkedPieces) {
            cell.updateGeometry();
            cell.notifyListener();
        }
    }

    /**
     * Assumes child i is the handle for edge i, as buildHandles creates them, and that there are
     * no more children than edges.
     */
    private void layoutHandles(CollagePiece cell) {
        if (getChildCount() <= 0) {
            return;
        }

        List<Edge> edges = cell.getEdges();
        for (int i = 0; i < getChildCount(); i++) {
            Edge edge = edges.get(i);
            Point midpoint = edge.getMidpoint();

            View handle = getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) handle.getLayoutParams();
            params.width = handleWidth;
            params.height = handleHeight;
            params.leftMargin = (int)(midpoint.x - params.width * 0.5f);
            params.topMargin = (int)(midpoint.y - params.height * 0.5f);

            handle.setLayoutParams(params);
        }
    }

    /**
     * An index counts as valid only if it fits both the pieces and the drawers; it is always false
     * until setCollageRes and setCollageDrawers have both supplied lists.
     */
    private boolean isValidIndex(int index) {
        return collageLayout != null
                && collageLayout.getPieces() != null
                && index >= 0
                && index < collageLayout.getPieces().size()
                && drawers != null
                && index < drawers.size();
    }
}
