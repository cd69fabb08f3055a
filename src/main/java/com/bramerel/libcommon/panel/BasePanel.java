/*
 * Base for panels that inflate their own layout into themselves when constructed, then call
 * setup() for subclass wiring. Panels slide up from, or down past, their own height over 300 ms.
 * reset() hides the panel and posts slideIn so that getHeight() is read after layout.
 */
package com.bramerel.libcommon.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BasePanel extends FrameLayout {
    public BasePanel(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // setup() runs inside this superclass constructor, before a subclass's field initialisers,
        // so any field that setup() assigns and that also has an initialiser is overwritten
        // afterwards.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        setup();
    }

    public void reset() {
        setVisibility(INVISIBLE);
        // Posting defers slideIn until after the pending layout, so getHeight() gives the real
        // height for the starting offset.
        post(this::slideIn);
    }

    private void slideIn() {
        // Alpha is restored because slideOut fades the panel to 0.
        setAlpha(1.0f);
        setTranslationY(getHeight());
        // Stops any animation still running, such as a slideOut, before the slide-in starts; the
        // null listener means nothing hides the panel when this one ends.
        animate().cancel();
        animate()
                .translationY(0)
                .setDuration(300)
                .setListener(null)
                .start();
        // Made visible only after the starting offset is set, so the panel first appears pushed
        // down by its full height.
        setVisibility(VISIBLE);
    }

    /**
     * Slides the panel down by its own height while fading it out, then hides it when the
     * animation ends; slideIn restores both alpha and position.
     */
    public void slideOut() {
        animate()
                .translationY(getHeight())
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                })
                .start();
    }

    protected void setup() {
    }

    protected abstract int getLayoutId();
}
