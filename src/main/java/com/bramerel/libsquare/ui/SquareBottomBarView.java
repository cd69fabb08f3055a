/*
 * Configures BottomBarView for the main square editing bar: its layout, its item container, an
 * item width derived from the screen width, and an initial state set in both constructors.
 */
package com.bramerel.libsquare.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libsquare.R;

public class SquareBottomBarView extends BottomBarView {


    public SquareBottomBarView(@NonNull Context context) {
        super(context);
        init();
    }

    public SquareBottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs after the superclass constructor; it selects item 0 and registers btn_crop through
     * setCannotSelectedItemView.
     */
    private void init(){
        setItemSelected(0);
        setCannotSelectedItemView(R.id.btn_crop);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_square_bottom_bar;
    }

    @Override
    protected int getBottomItemsContainerId() {
        return R.id.bottom_square_items_container;
    }

    @Override
    protected int getItemWidth() {
        // Dividing by 5.5 fits five and a half item widths across the screen; a 1080 px wide
        // screen gives 1080 / 5.5 = 196.36, truncated to 196.
        final Context context = getContext();
        float screenWidth = DensityUtil.getScreenWidth(context);
        return (int)(screenWidth / 5.5f);
    }
}
