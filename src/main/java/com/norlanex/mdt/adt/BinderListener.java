package com.norlanex.mdt.adt;

import android.view.View;

/**
 * Hears the clicks on the views that a binder has bound.
 */
public interface BinderListener {

    void onClick(View view);
}
