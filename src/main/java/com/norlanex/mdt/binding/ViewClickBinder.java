/*
 * Wires views to one ClickHandler built from the context and template. start, stop and setListener
 * are forwarded to that handler unchanged.
 */
package com.norlanex.mdt.binding;

import android.content.Context;
import android.view.View;

import com.norlanex.mdt.adt.BaseBinder;
import com.norlanex.mdt.adt.BinderListener;

public final class ViewClickBinder extends BaseBinder {

	private ClickHandler clickHandler;

    public ViewClickBinder(final Context context, final String template) {
        clickHandler = new ClickHandler(context, template);
    }

    public void start() {
        clickHandler.start();
    }

    public void setListener(final BinderListener listener) {
        clickHandler.setListener(listener);
    }

    /**
     * The handler is shared, so it receives clicks and attach and detach events from every view
     * bound here; view must be non-null.
     */
    public void bindView(final View view) {
        view.setOnClickListener(clickHandler);
        view.addOnAttachStateChangeListener(clickHandler);
    }

    public void stop() {
        clickHandler.stop();
    }

}
