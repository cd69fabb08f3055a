package com.bramerel.libcommon.adapter;

import android.content.Context;

import com.bramerel.libcommon.panel.ScalePanel;
import com.bramerel.libcommon.res.catalog.ScaleCatalog;

/**
 * The scale panel's list: the crop ratio list shown over ScaleCatalog's aspect ratios.
 */
public class ScaleListAdapter extends ScaleAdapter {

    public ScaleListAdapter(Context context) {
        super(context, ScaleCatalog.getInstance().getScales(context));
    }

    public void setListener(ScalePanel.OnScaleListener listener) {
        setClickListener(params -> listener.onScaleSelected(params));
    }
}
