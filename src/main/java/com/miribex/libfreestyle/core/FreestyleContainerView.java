/*
 * Shows a stack of images as drawers on one canvas and routes touches to them. Drawers are drawn
 * in list order, so the last one is on top. A touch down picks the topmost drawer that reports a
 * hit, moves it to the end and shows its controls; the rest of that gesture goes only to that
 * drawer. Filters run in background tasks on each drawer's source image, and the result is set
 * back on the UI thread. A layout config places drawers by index once the view has a size, and
 * exportBitmap redraws everything at a chosen output size.
 */
package com.miribex.libfreestyle.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.libfreestyle.R;
import com.miribex.libfreestyle.core.a.FreestyleConfig;
import com.miribex.libfreestyle.core.a.FreestyleItem;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libcommon.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmallLookupFilter;

public class FreestyleContainerView extends View implements FreestyleDrawer.DrawerListener {

    /**
     * Sets both drawing order and hit order: index 0 is at the bottom and the last entry is on
     * top.
     */
    private List<FreestyleDrawer> drawers = new ArrayList<>();
    /**
     * The drawer that gets every touch event after ACTION_DOWN. It is null when the last down hit
     * nothing.
     */
    private FreestyleDrawer selectedDrawer;
    private Bitmap deleteIcon;
    private Bitmap zoomIcon;
    private int iconSize;

    /**
     * Selection as it stood before the current ACTION_DOWN, and whether its controls were showing.
     * onDrawerTapped checks these to turn a repeat tap into a deselect.
     */
    private FreestyleDrawer pressedDrawer;
    private boolean wasSelectedOnDown;

    /**
     * Kept even when it can't be applied yet. resApplied tells onLayout whether it still has to
     * apply it.
     */
    private FreestyleConfig freeStyleRes;
    private boolean resApplied;

    private FreestyleView.EditBarVisibilityListener editBarListener;

    public FreestyleContainerView(@NonNull Context context) {
        super(context);
        loadIcons();
    }

    private void loadIcons() {
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_del);
        zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_zoom);
        // 30dp in pixels, used as the full side of each icon square.
        iconSize = DensityUtil.dp2px(getContext(), 30.0f);
    }

    /**
     * A null list leaves the current drawers in place. Any other list, empty included, replaces
     * them all and drops the selection. Each bitmap becomes a drawer that shares this view's icons
     * and reports back to this view.
     */
    public void setImages(List<Bitmap> images) {
        if (images == null) {
            return;
        }
        drawers.clear();
        selectedDrawer = null;
        for (Bitmap bitmap : images) {
            FreestyleDrawer drawer = new FreestyleDrawer(getContext());
            drawer.setImage(bitmap);
            drawer.setIcons(deleteIcon, zoomIcon, iconSize);
            drawer.setListener(this);
            drawers.add(drawer);
        }
        invalidate();
    }

    /**
     * The resource is loaded off the UI thread. Each drawer is then filtered in its own background
     * task, and the result is applied back on the UI thread. The drawers are copied here, on the UI
     * thread, so the tasks never read the list that the UI thread changes.
     */
    public void applyResAsync(final IconSource iconSource) {
        if (iconSource == null) return;
        final List<FreestyleDrawer> targets = new ArrayList<>(drawers);

        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                applyResToDrawers(iconSource, targets);
            }
        });
    }

    private void applyResToDrawers(IconSource iconSource, List<FreestyleDrawer> targets) {
        // Runs in a background task. The lookup bitmap is loaded once and shared by all the
        // per-drawer tasks started below.
        Bitmap lookupTable = iconSource.loadBitmap(getContext());
        for (int i = 0; i < targets.size(); i++) {
            // The drawer is copied to a final local so the runnable can capture it.
            final FreestyleDrawer drawer = targets.get(i);
            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    applyFilterToDrawer(drawer, lookupTable, iconSource);
                }
            });
        }
    }

    /**
     * A missing or recycled lookup table falls back to the plain filter class. Otherwise tables
     * narrower than 100px use one class and wider ones use the other. The threshold is divided by
     * 100, so 40 becomes 0.4.
     */
    private void applyFilterToDrawer(final FreestyleDrawer drawer, Bitmap lookupTable, IconSource iconSource) {
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
        if (lookupTable == null || lookupTable.isRecycled()) {
            filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter();
        } else {
            if (lookupTable.getWidth() < 100) {
                SmallLookupFilter smallFilter = new SmallLookupFilter();
                smallFilter.setIntensity(iconSource.getThreshold() / 100.0f);
                smallFilter.setBitmap(lookupTable);
                filter = smallFilter;
            } else {
                GPUImageLookupFilter largeFilter = new GPUImageLookupFilter();
                largeFilter.setIntensity(iconSource.getThreshold() / 100.0f);
                largeFilter.setBitmap(lookupTable);
                filter = largeFilter;
            }
        }
        // Filters the drawer's source bitmap, not its display bitmap, so picking another filter
        // replaces the earlier effect.
        final Bitmap output = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(drawer.getState().getBitmap(), filter);
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDrawerBitmap(drawer, output);
            }
        });
    }

    private void setDrawerBitmap(FreestyleDrawer drawer, Bitmap bitmap) {
        // updateImage keeps the drawer's current bounds when the filtered bitmap has the same
        // size, so the transform set by gestures still fits.
        drawer.updateImage(bitmap);
        invalidate();
    }

    public void applySelectedRes(final IconSource iconSource) {
        // Does nothing when no drawer is selected. Unlike applyResAsync, only one drawer is
        // filtered, in a single background task.
        if (iconSource == null || selectedDrawer == null) return;
        final FreestyleDrawer drawer = selectedDrawer;

        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                applySelectedResFilter(drawer, iconSource);
            }
        });
    }

    private void applySelectedResFilter(final FreestyleDrawer drawer, IconSource iconSource) {
        // Picks the filter by the same rules as applyFilterToDrawer.
        Bitmap lookupTable = iconSource.loadBitmap(getContext());
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
        if (lookupTable == null || lookupTable.isRecycled()) {
            filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter();
        } else {
            if (lookupTable.getWidth() < 100) {
                SmallLookupFilter smallFilter = new SmallLookupFilter();
                smallFilter.setIntensity(iconSource.getThreshold() / 100.0f);
                smallFilter.setBitmap(lookupTable);
                filter = smallFilter;
            } else {
                GPUImageLookupFilter largeFilter = new GPUImageLookupFilter();
                largeFilter.setIntensity(iconSource.getThreshold() / 100.0f);
                largeFilter.setBitmap(lookupTable);
                filter = largeFilter;
            }
        }

        // The drawer is the one selected when the filter was picked, even if the selection has
        // changed since.
        final Bitmap selectedBitmap = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(drawer.getState().getBitmap(), filter);
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDrawerBitmap(drawer, selectedBitmap);
            }
        });
    }

    public void flipSelectedHorizontal() {
        // Each of these three calls does nothing without a selection, and passes this view to the
        // transform's animation method.
        if (selectedDrawer != null) {
            selectedDrawer.getState().getTransform().animateFlipHorizontal(this);
        }
    }

    public void flipSelectedVertical() {
        if (selectedDrawer != null) {
            selectedDrawer.getState().getTransform().animateFlipVertical(this);
        }
    }

    public void rotateSelected(float degrees) {
        if (selectedDrawer != null) {
            selectedDrawer.getState().getTransform().animateRotate(degrees, this);
        }
    }

    /**
     * A color of 0 stops the outline from being drawn on screen, because FreestyleDrawer.draw
     * skips it then.
     */
    public void setColorForAll(int color) {
        for (FreestyleDrawer drawer : drawers) {
            drawer.setStrokeColor(color);
        }
        invalidate();
    }

    /**
     * A width of 0 hides the outline both on screen and in exportBitmap.
     */
    public void setStrokeWidthForAll(int strokeWidth) {
        for (FreestyleDrawer drawer : drawers) {
            drawer.setStrokeWidth(strokeWidth);
        }
        invalidate();
    }

    public void setOnSinglePhotoEditBarVisibilityChangeListener(FreestyleView.EditBarVisibilityListener listener) {
        this.editBarListener = listener;
    }

    /**
     * Returns the live list, so changes made through it affect drawing and hit order.
     */
    public List<FreestyleDrawer> getFreestyleDrawers() {
        return drawers;
    }

    public void setFreeStyleRes(FreestyleConfig res) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        freeStyleRes = res;
        // Before the first layout the size is 0, so the config is only stored and onLayout applies
        // it later. A null config clears the stored one.
        if (viewWidth == 0 || viewHeight == 0 || res == null) return;

        for (int i = 0; i < drawers.size(); i++) {
            FreestyleDrawer drawer = drawers.get(i);
            DrawerState state = drawer.getState();
            TransformHelper t = state.getTransform();
            // Each drawer starts from a reset transform, so earlier gestures are dropped, and
            // takes the config item at its own index.
            t.reset();
            // The center point is a fraction of the view size. With a 1000x800 view and center
            // (0.5, 0.25) the target is (500, 200); a mapped center at (100, 150) then gives a
            // translation of (400, 50).
            FreestyleItem item = res.getItems().get(i);

            //position
            t.translate(viewWidth * item.getCenterPoint().x - t.getMappedCenter()[0],
                    viewHeight * item.getCenterPoint().y - t.getMappedCenter()[1]);

            //scale
            float maxWidth = viewWidth;
            float maxHeight = viewHeight;
            float bitmapWidth = state.getDisplayBitmap().getWidth();
            float bitmapHeight = state.getDisplayBitmap().getHeight();
            // Fits the bitmap within scale times the view size on both axes, so the tighter axis
            // decides. A 1000x800 view, scale 0.4 and an 800x400 bitmap give min(400/800, 320/400)
            // = min(0.5, 0.8) = 0.5.
            float scaleFactor = Math.min(maxWidth * item.getScale() / bitmapWidth, maxHeight * item.getScale() / bitmapHeight);
            t.scale(scaleFactor, scaleFactor);

            //rotate
            float angle = (float) Math.toDegrees(item.getRotate());
            // The item's rotation is read as radians, so 1.5708 becomes about 90 degrees.
            t.rotate(angle);
        }
        // Marks the config as placed, so later layout passes don't reset the user's gestures.
        resApplied = true;
        invalidate();
    }

    @Override
    public void onDrawerRemoved(FreestyleDrawer drawer) {
        // Reached from the drawer's tap detector when its delete icon was tapped. Only the selected
        // drawer shows that icon, so the selection goes with it.
        drawers.remove(drawer);
        selectedDrawer = null;
    }

    @Override
    public void onDrawerTapped(FreestyleDrawer freestyleDrawer) {
        // Counts as a deselect only when the tapped drawer was already selected with controls
        // showing before this gesture's down. The down shows them again, so tapping the same
        // drawer a second time hides them. A first tap only shows the edit bar.
        if (freestyleDrawer == pressedDrawer && wasSelectedOnDown && freestyleDrawer.getState().isControlsVisible()) {
            freestyleDrawer.getState().setControlsVisible(false);
            invalidate();

            if (editBarListener != null) {
                editBarListener.hideEditBar();
            }
        } else if (editBarListener != null) {
            editBarListener.showEditBar();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Drawers hear only about layouts that changed the bounds, and only once the view has a
        // positive size.
        if (!changed) {
            return;
        }

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Applies a config that was stored before the view was measured. Once it succeeds,
        // resApplied stops this from running again.
        if (!resApplied && freeStyleRes != null) {
            setFreeStyleRes(freeStyleRes);
        }

        for (FreestyleDrawer drawer : drawers) {
            // When the size changes, each drawer keeps its center at the same fraction of the
            // view.
            drawer.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint order is list order, so the drawer moved to the end on selection is drawn last and
        // shows on top.
        for (FreestyleDrawer drawer : drawers) {
            drawer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no drawers the touch goes to the default View handling.
        if (drawers == null || drawers.isEmpty()) {
            return super.onTouchEvent(event);
        }

        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The previous selection is saved before hit testing, so onDrawerTapped can tell a
            // repeat tap from a new one.
            pressedDrawer = selectedDrawer;
            if (pressedDrawer != null) {
                wasSelectedOnDown = pressedDrawer.getState().isControlsVisible();
            } else {
                wasSelectedOnDown = false;
            }

            // Each drawer tested gets this down through onTouch, which resets its gesture flags
            // and feeds its tap detector, until one reports a hit.
            selectedDrawer = findDrawerAt(event);

            // When the selection changes, the old drawer hides its controls and the new one shows
            // them. Tapping the same drawer again shows controls that a tap had hidden.
            if (pressedDrawer != selectedDrawer) {
                if (pressedDrawer != null) {
                    pressedDrawer.getState().setControlsVisible(false);
                }
                if (selectedDrawer != null) {
                    selectedDrawer.getState().setControlsVisible(true);

                    // bring the newly selected drawer to the top
                    drawers.remove(selectedDrawer);
                    drawers.add(selectedDrawer);
                }
            } else if (selectedDrawer != null) {
                if (!selectedDrawer.getState().isControlsVisible()) {
                    selectedDrawer.getState().setControlsVisible(true);
                }
            }

            invalidate();

            if (selectedDrawer == null && editBarListener != null) {
                editBarListener.hideEditBar();
            }
            // Returning false on a down that hit nothing means Android sends this view no more
            // events for that gesture.
            return selectedDrawer != null;
        } else if (selectedDrawer != null) {
            // Moves, pointer changes and the up go only to the selected drawer, so the flags it
            // set at the down stay in effect.
            final boolean handled = selectedDrawer.onTouch(event);
            invalidate();
            return handled;
        }
        return false;
    }

    public void clearSelection() {
        // Does nothing when the selected drawer's controls are already hidden, and in that case
        // the selection stays set.
        if (selectedDrawer != null && selectedDrawer.getState().isControlsVisible()) {
            selectedDrawer.getState().setControlsVisible(false);
            selectedDrawer = null;
            invalidate();
        }
    }

    // topmost drawer first
    private FreestyleDrawer findDrawerAt(MotionEvent event) {
        FreestyleDrawer drawer;
        for (int i = drawers.size() - 1; i >= 0; i--) {
            drawer = drawers.get(i);
            if (drawer.onTouch(event)) {
                return drawer;
            }
        }
        return null;
    }

    public Bitmap exportBitmap(int outputWidth, int outputHeight) {
        if (drawers == null || drawers.isEmpty()) {
            return null;
        }

        // Draws onto a new transparent ARGB_8888 bitmap of the requested size, which this view
        // does not keep.
        final Bitmap result = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawARGB(0, 0, 0, 0);

        // Maps view coordinates to output pixels. A 540x960 view exported at 1080x1920 gives a
        // scale of 2.0 on both axes.
        final float scaleX = (1.0f * outputWidth) / getWidth();
        final float scaleY = (1.0f * outputHeight) / getHeight();

        for (FreestyleDrawer drawer : drawers) {
            final DrawerState state = drawer.getState();
            Matrix m = state.getTransform().getMatrix();
            Matrix currentMatrix = new Matrix();
            currentMatrix.set(m);
            // Copies the drawer's on-screen matrix before scaling it, so the view's own transforms
            // stay as they are.
            currentMatrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(state.getDisplayBitmap(), currentMatrix, paint);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY);

            Paint outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setDither(true);
            outlinePaint.setColor(state.getStrokeColor());
            outlinePaint.setStyle(Paint.Style.STROKE);
            // The stroke grows with the smaller axis scale, so a 12px stroke at scales 2.0 and 1.5
            // becomes 18px.
            outlinePaint.setStrokeWidth(state.getStrokeWidth() * Math.min(scaleX, scaleY));
            Path p = new Path();
            // Uses the path last built by the drawer's on-screen draw, in view coordinates. A
            // drawer whose outline was never drawn has an empty path here.
            state.getOutline().transform(scaleMatrix, p);
            // Skipped at width 0, as on screen, or a hairline would be stroked along an outline that
            // is no longer drawn.
            if (state.getStrokeWidth() > 0) {
                canvas.drawPath(p, outlinePaint);
            }
        }

        return result;
    }
}
