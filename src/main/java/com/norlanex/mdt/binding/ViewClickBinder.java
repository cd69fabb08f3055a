package com.norlanex.mdt.binding;

import android.content.Context;
import android.view.View;

import com.norlanex.mdt.adt.BaseBinder;
import com.norlanex.mdt.adt.BinderListener;

/**
 * One ClickHandler serves every bound view; start, stop and setListener all act on it.
 */
public final class ViewClickBinder extends BaseBinder {

	private ClickHandler binder;

    public ViewClickBinder(final Context context, final String template) {
        binder = new ClickHandler(context, template);
    }

    public void start() {
        binder.start();
    }

    public void setListener(final BinderListener listener) {
        binder.setListener(listener);
    }

    public void bindView(final View view) {
        // The same handler receives both click and attach or detach events.
        view.setOnClickListener(binder);
        view.addOnAttachStateChangeListener(binder);
    }

    public void stop() {
        binder.stop();
    }

}
