package com.bramerel.libphotoselector.ui;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * 滚动辅助类
 */
public class ScrollHelper {

    /**
     * 滚动至列表中央
     *
     * @param list         目标列表
     * @param pos          目标子项
     * @param scrollDuration 控制滚动速度的参数
     * @param scrollDelay  滚动延迟时间
     */
    public static void scrollToCenter(RecyclerView list, int pos, final int scrollDuration, int scrollDelay) {
        // When list is null nothing is scheduled and the call returns at once.
        if (list == null || list.isLayoutFrozen()) {
            return;
        }

        final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();

        if (layoutManager != null) { // 有效的LayoutManager
            final LinearSmoothScroller scroller = new LinearSmoothScroller(list.getContext()) { // 创建一个Scroller

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    return scrollDuration;
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Ignores snapPreference and always centres the view in the box. Box 0..1000,
                    // view 700..900: 500 - 800 = -300, so the view moves 300 toward the start.
                    return ((boxStart + boxEnd) / 2) - ((viewStart + viewEnd) / 2); // 总是滚动到中间
                }
            };

            scroller.setTargetPosition(pos);
            // The scroll starts after scrollDelay milliseconds, on an animation frame, so an item
            // inserted just before this call has a chance to be laid out first.
            ViewCompat.postOnAnimationDelayed(list, () -> startScroll(layoutManager, scroller), scrollDelay);
        }
    }

    private static void startScroll(final RecyclerView.LayoutManager layoutManager, final RecyclerView.SmoothScroller scroller) {
        layoutManager.startSmoothScroll(scroller); // 启动滚动
    }
}
