/*
 * Interpolates each of a rect's four edges linearly between start and end copies as a 0-to-1
 * ValueAnimator runs. It hands a fresh rect to the update listener every frame and a copy of the
 * end rect to the end listener. The setters return this, so calls chain from of() to start().
 * Listeners are read at each callback, not captured at start.
 */
package com.bramerel.libcommon.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;

/**
 * Moves a rect from one place to another, edge by edge, and reports the rect of every frame and
 * the end. A null start means there is nowhere to come from, so the rect starts at its end.
 */
public class RectAnimator {

    private final Rect from;
    private final Rect to;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private AnimatorUpdateListener updateListener;
    private AnimatorEndListener endListener;

    private RectAnimator(Rect from, Rect to) {
        // Both rects are copied, so the caller may reuse its own; a null start copies the end, so
        // every frame reports the end rect.
        this.from = from != null ? new Rect(from) : new Rect(to);
        this.to = new Rect(to);
        animator.addUpdateListener(animation -> onFrame(animation.getAnimatedFraction()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    // The end rect is also reported when the animator is cancelled, since
                    // ValueAnimator calls onAnimationEnd then too.
                    endListener.onAnimationEnd(RectAnimator.this, new Rect(RectAnimator.this.to));
                }
            }
        });
    }

    public static RectAnimator of(Rect from, Rect to) {
        return new RectAnimator(from, to);
    }

    public static RectAnimator ofRect(Rect from, Rect to) {
        return of(from, to);
    }

    public RectAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public RectAnimator setUpdateListener(AnimatorUpdateListener listener) {
        this.updateListener = listener;
        return this;
    }

    public RectAnimator setListener(AnimatorEndListener listener) {
        this.endListener = listener;
        return this;
    }

    public void start() {
        animator.start();
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    private void onFrame(float f) {
        if (updateListener != null) {
            // Each edge rounds from + (to - from) * f: a left edge going from 10 to 110 gives 35
            // at f 0.25.
            updateListener.updateFrame(this, new Rect(
                    Math.round(from.left + (to.left - from.left) * f),
                    Math.round(from.top + (to.top - from.top) * f),
                    Math.round(from.right + (to.right - from.right) * f),
                    Math.round(from.bottom + (to.bottom - from.bottom) * f)));
        }
    }

    public interface AnimatorUpdateListener {
        void updateFrame(RectAnimator animator, Rect rect);
    }

    public interface AnimatorEndListener {
        void onAnimationEnd(RectAnimator animator, Rect rect);
    }
}
