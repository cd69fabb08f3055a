/*
 * Base for a horizontally scrolling bar of items, with at most one item selected. Construction
 * inflates the subclass layout, tags each child of the items container with its index and routes
 * its clicks to onClick. onClick reports the position to the listener, then marks the item
 * selected unless it is the view set as unselectable. Selection lives in selectedView and is shown
 * through each view's selected state. scrollToItem centres an item in the HorizontalScrollView
 * that must be the container's parent.
 */
package com.bramerel.libcommon.panel;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * <p>Desc: 底部的view、可滚动View </p>
 */

public abstract class BottomBarView extends FrameLayout implements View.OnClickListener {

    private ViewGroup itemsContainer; // 当前主页面底部的item容器
    private HorizontalScrollView scrollView;

    /**
     * These are called from the superclass constructor before subclass fields are initialised, so
     * both must return values that do not depend on subclass state.
     */
    protected abstract int getLayoutId();

    protected abstract int getBottomItemsContainerId();

    private View cannotSelectedView; // 不可用(item)的view
    private View selectedView;  // 当前选择的view
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public BottomBarView(@NonNull Context context) {
        super(context);
        init();
    }

    public BottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        itemsContainer = findViewById(getBottomItemsContainerId());
        // The cast fails unless the container sits directly inside a HorizontalScrollView, and
        // scrollToItem relies on that.
        scrollView = (HorizontalScrollView) itemsContainer.getParent();

        int itemWidth = getItemWidth();

        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View item = itemsContainer.getChildAt(i);
            // The tag is the child index, read back in onClick. Only children present at
            // construction are tagged.
            item.setTag(i);
            item.setOnClickListener(this);
            // The default of 0 keeps each item's layout width; any other value overrides it.
            if (itemWidth != 0) {
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.width = itemWidth;
                item.setLayoutParams(params);
            }
        }
    }

    /**
     * item View的宽度
     */
    protected int getItemWidth() {
        return 0;
    }


    public void onClick(View itemView) {
        // A tap on the current selection is ignored entirely, including by the listener.
        if (itemView == selectedView) {
            return;
        }
        int position = (int) itemView.getTag();
        if (listener != null) {
            listener.onItemClick(itemView, position);
        }
        // The listener still hears taps on the unselectable item, but the selection stays where it
        // was.
        if (itemView != cannotSelectedView) {
            setItemSelected(position);
        }
    }

    /**
     * 设置item为选中状态
     *
     * @param position item的位置
     */
    public void setItemSelected(int position) {
        if (position >= 0 && position < itemsContainer.getChildCount()) {
            View itemView = itemsContainer.getChildAt(position);
            setItemViewSelected(itemView);
        }
    }

    /**
     * 设置item view为选中状态。
     */
    public void setItemViewSelected(View itemView) {
        if (itemView == null || itemView == selectedView) {
            return;
        }
        // The old selection is cleared before the new one is set, so only the new item keeps the
        // selected state.
        View oldSelectedView = selectedView;
        selectedView = itemView;
        if (oldSelectedView != null) {
            oldSelectedView.setSelected(false);
        }
        selectedView.setSelected(true);
    }

    public void setItemViewSelected(@IdRes int resId) {
        // Searches the whole subtree. An unknown id gives null, which setItemViewSelected ignores.
        View itemView = itemsContainer.findViewById(resId);
        setItemViewSelected(itemView);
    }

    /**
     * 设置不可用(item)的view
     */
    public void setCannotSelectedItemView(View itemView) {
        // Only one view can be unselectable; a later call replaces it, and null clears it.
        this.cannotSelectedView = itemView;
    }

    public void setCannotSelectedItemView(@IdRes int resId) {
        View itemView = itemsContainer.findViewById(resId);
        setCannotSelectedItemView(itemView);
    }

    /**
     * 设置item为不可选取状态
     *
     * @param position 位置
     */
    public void setItemCannotSelected(int position) {
        if (position >= 0 && position < itemsContainer.getChildCount()) {
            View itemView = itemsContainer.getChildAt(position);
            setCannotSelectedItemView(itemView);
        }
    }

    /**
     * 将指定position的item滚动到中间位置
     *
     * @param position 要被滚动到中间位置的 position
     */
    public void scrollToItem(int position, boolean smooth) {
        // position must be a valid child index.
        View view = itemsContainer.getChildAt(position);
        // Example: an item spanning 200 to 300 in a 400-pixel-wide scroll view has its centre at
        // 250, which gives scrollX 50.
        float x = view.getLeft() + view.getRight();
        x *= 0.5f;
        int scrollViewW = scrollView.getWidth();
        int scrollX = (int) (x - scrollViewW * 0.5);
        if (scrollX == scrollView.getScrollX()) { // already at the center position.
            return;
        }
        if (smooth) {
            scrollView.smoothScrollTo(scrollX, 0);
        } else {
            scrollView.scrollTo(scrollX, 0);
        }
    }

    public void setOnBottomBarListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
