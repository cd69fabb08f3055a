/*
 * Shows a horizontal list of scale options. setup creates the adapter, and the listener passed to
 * setOnScaleListener goes to that adapter, which reports each chosen Params.
 */
package com.bramerel.libcommon.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.adapter.ScaleListAdapter;
import com.bramerel.libcommon.res.Params;

@SuppressLint("ViewConstructor")
public class ScalePanel extends BasePanel {
    private ScaleListAdapter adapter;

    public ScalePanel(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        RecyclerView scaleList = findViewById(R.id.list_scale);
        scaleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ScaleListAdapter(getContext());
        scaleList.setAdapter(adapter);
    }

    /**
     * Needs setup to have run first, since the adapter is created there. The listener is kept by
     * the adapter, not by the panel.
     */
    public void setOnScaleListener(OnScaleListener listener) {
        adapter.setListener(listener);
    }

    public interface OnScaleListener {
        void onScaleSelected(Params scale);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_scale;
    }
}
