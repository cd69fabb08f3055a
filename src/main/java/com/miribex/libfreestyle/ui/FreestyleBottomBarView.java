package com.miribex.libfreestyle.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.miribex.libfreestyle.R;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.util.DensityUtil;

/**
 * Bottom bar for the freestyle screen. Ratio is the first item and starts selected, because the
 * screen opens the ratio panel first.
 */
public class FreestyleBottomBarView extends BottomBarView {
    public FreestyleBottomBarView(@NonNull Context context) {
        super(context);
        selectFirstItem();
    }

    public FreestyleBottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        selectFirstItem();
    }

    private void selectFirstItem() {
        setItemSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_freestyle_bottom_bar;
    }

    @Override
    protected int getBottomItemsContainerId() {
        return R.id.bottom_freestyle_items_container;
    }

    @Override
    protected int getItemWidth() {
        return (int) (DensityUtil.getScreenWidth(getContext()) / 5.5f);
    }
}
