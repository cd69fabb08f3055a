/*
 * Lays out one child drawer view per collage piece at the rectangle its collage info gives, and
 * paints a background colour with an optional stretched bitmap behind them. setCollageImageDrawers
 * must run first: it replaces the children and gives each one margin-based layout params, which
 * placeDrawers and refresh later rewrite in place. refresh(true) records each drawer's current
 * rectangle and moves it toward its piece's bounds on every animation frame. The colour and image
 * fields are shared by the setters and onDraw.
 */
package com.bramerel.libcollage.core.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.bramerel.libcollage.core.drawer.CollageImageDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the piece drawers, each placed by margins at its piece's bounds (template pixels are view
 * pixels), over the background colour and the background image stretched to the view.
 */
@SuppressLint("ViewConstructor")
public class CollageImageView extends FrameLayout {
    /**
     * Index order matches the child order added in setCollageImageDrawers, and refresh pairs
     * snapshots with drawers by that index.
     */
    private List<CollageImageDrawer> drawers = new ArrayList<>();
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundImage;

    public CollageImageView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, so without this the background colour and image
        // would never paint.
        setWillNotDraw(false);
    }

    public void setCollageImageDrawers(List<CollageImageDrawer> drawers) {
        this.drawers = drawers;
        // Drops the previous drawers so only the new list is shown.
        removeAllViews();
        for (CollageImageDrawer drawer : drawers) {
            Rect bounds = drawer.getCollageInfo().getBounds();
            LayoutParams lp = new LayoutParams(bounds.width(), bounds.height());
            lp.leftMargin = bounds.left;
            lp.topMargin = bounds.top;
            addView(drawer, lp);
        }
    }

    /**
     * Moves every drawer to its piece's bounds at once, for drawers bound to new pieces whose
     * pieces tell no listener.
     */
    public void placeDrawers() {
        for (CollageImageDrawer drawer : drawers) {
            placeDrawer(drawer, drawer.getCollageInfo().getBounds());
        }
    }

    /**
     * Moves the drawers to the bounds of the pieces they were just bound to, over 300 ms when
     * animate is true.
     */
    public void refresh(boolean animate) {
        if (!animate) {
            placeDrawers();
            return;
        }
        // Snapshot of the laid-out positions before any move.
        final List<Rect> from = new ArrayList<>();
        for (CollageImageDrawer drawer : drawers) {
            from.add(new Rect(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom()));
        }
        final List<CollageImageDrawer> moving = drawers;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300L);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < moving.size(); i++) {
                Rect a = from.get(i);
                // The target is read on every frame, so bounds changed during the animation are
                // followed. For example, left 0 to 100 gives 25 at f = 0.25.
                Rect b = moving.get(i).getCollageInfo().getBounds();
                placeDrawer(moving.get(i), new Rect(
                        Math.round(a.left + (b.left - a.left) * f),
                        Math.round(a.top + (b.top - a.top) * f),
                        Math.round(a.right + (b.right - a.right) * f),
                        Math.round(a.bottom + (b.bottom - a.bottom) * f)));
            }
        });
        animator.start();
    }

    private void placeDrawer(CollageImageDrawer drawer, Rect bounds) {
        // The cast holds only for drawers added by setCollageImageDrawers, which received
        // FrameLayout params there.
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        lp.width = bounds.width();
        lp.height = bounds.height();
        lp.leftMargin = bounds.left;
        lp.topMargin = bounds.top;
        // Reassigning the params requests a new layout with the new size and margins.
        drawer.setLayoutParams(lp);
        drawer.invalidate();
    }

    public void setCorner(float corner) {
        for (CollageImageDrawer drawer : drawers) {
            drawer.setCorner(corner);
        }
    }

    /**
     * Clears the background image, so the colour shows.
     */
    public void setBgColor(int color) {
        backgroundColor = color;
        backgroundImage = null;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the colour in this view's own field for onDraw instead of setting a background
        // drawable.
        setBgColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundImage = bitmap;
        invalidate();
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour goes first so the image covers it. A null source rect stretches the whole bitmap
        // to the view.
        canvas.drawColor(backgroundColor);
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
