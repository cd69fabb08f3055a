/*
 * Shows a horizontal list of backgrounds and keeps the chosen one as the adapter's selection.
 * setup builds the list and creates the adapter that the other methods read. The listener is
 * handed to the adapter as a method reference, so a tap on an item reaches
 * BgListener.onBackgroundSelected directly.
 */
package com.bramerel.libcommon.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.adapter.BackgroundAdapter;
import com.bramerel.libcommon.res.TiledImage;

@SuppressLint("ViewConstructor")
public class BackgroundPanel extends BasePanel {
    private BackgroundAdapter adapter;

    public BackgroundPanel(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_bg;
    }

    @Override
    protected void setup() {
        RecyclerView bgList = findViewById(R.id.list_bg);
        bgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BackgroundAdapter(getContext());
        bgList.setAdapter(adapter);
    }

    /**
     * Needs setup to have run first, since the adapter is created there.
     */
    public void setOnBgListener(BgListener listener) {
        adapter.setClickListener(listener::onBackgroundSelected);
    }

    public interface BgListener {
        void onBackgroundSelected(TiledImage background);
    }

    /**
     * 设置当前选中状态的背景
     */
    public void setCurSelectedBg(TiledImage background) {
        if (adapter != null) {
            adapter.setSelectedItem(background);
        }
    }

    /**
     * Returns null before setup, while there is no adapter yet.
     */
    public TiledImage getCurSelectedBg() {
        if (adapter != null) {
            return adapter.getSelectedItem();
        }
        return null;
    }
}
