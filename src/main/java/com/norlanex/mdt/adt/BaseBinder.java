package com.norlanex.mdt.adt;

import android.view.View;

/**
 * Binds ad views to a handler, which works between start and stop and tells its listener.
 */
public abstract class BaseBinder {

    public abstract void start();

    public abstract void stop();

    public abstract void setListener(BinderListener listener);

    public abstract void bindView(View view);
}
