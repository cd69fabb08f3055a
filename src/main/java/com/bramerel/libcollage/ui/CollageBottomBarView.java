/*
 * Supplies the collage-specific layout, item container and item width to the shared BottomBarView.
 * The bar selects its first item as soon as either constructor finishes.
 */
package com.bramerel.libcollage.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bramerel.libcollage.R;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.util.DensityUtil;

public class CollageBottomBarView extends BottomBarView {
    public CollageBottomBarView(@NonNull Context context) {
        super(context);
        selectFirstItem();
    }

    public CollageBottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        selectFirstItem();
    }

    /**
     * Called after super so that the base class has already built the items that index 0 refers
     * to.
     */
    private void selectFirstItem(){
        setItemSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_collage_bottom_bar;
    }

    @Override
    protected int getBottomItemsContainerId() {
        return R.id.bottom_collage_items_container;
    }

    @Override
    protected int getItemWidth(){
        // Each item is the screen width divided by 5.5, truncated, e.g. 1080 px gives 196 px.
        return (int)(DensityUtil.getScreenWidth(getContext()) / 5.5f);
    }
}
