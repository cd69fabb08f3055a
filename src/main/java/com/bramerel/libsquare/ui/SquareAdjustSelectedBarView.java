/*
 * Binds the generic BottomBarView to the adjust mode selection layout and names the container that
 * holds its items. It overrides only these two ids, so all selection and click behaviour comes
 * from BottomBarView.
 */
package com.bramerel.libsquare.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libsquare.R;

public class SquareAdjustSelectedBarView extends BottomBarView  {

    public SquareAdjustSelectedBarView(@NonNull Context context) {
        super(context);
    }

    public SquareAdjustSelectedBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_square_adjust_selected_bar;
    }

    @Override
    protected int getBottomItemsContainerId() {
        return R.id.adjust_selected_bar_container;
    }
}
