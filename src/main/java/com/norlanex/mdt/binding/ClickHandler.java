package com.norlanex.mdt.binding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.norlanex.mdt.adt.BinderListener;

/**
 * Handles clicks on bound ad views: between start and stop, a click opens the template's address
 * and tells the listener. Before start and after stop clicks are ignored.
 */
final class ClickHandler implements View.OnClickListener, View.OnAttachStateChangeListener {

    private final Context context;
    private final String template;
    private BinderListener listener;
    private boolean started;

    ClickHandler(Context context, String template) {
        this.context = context;
        this.template = template;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }

    void setListener(BinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (!started) {
            return;
        }
        if (!TextUtils.isEmpty(template)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(template));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                com.norlanex.mdt.utils.LogUtil.error("Click", e);
            }
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }

    // A view being attached or detached changes nothing: only clicks count.
    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
