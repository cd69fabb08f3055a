package com.bramerel.libcommon.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolling helpers for the panels' lists. A null list or a position outside the list is ignored,
 * since the adapters only learn their list once a holder has been created.
 */
public final class RecyclerUtil {

    private RecyclerUtil() {}

    /**
     * Jumps so that the item at pos is the first one shown.
     */
    public static void scrollToPosition(RecyclerView rv, int pos) {
        if (!isValid(rv, pos)) {
            return;
        }
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        } else {
            rv.scrollToPosition(pos);
        }
    }

    /**
     * Scrolls smoothly until the item at pos sits in the middle of the list.
     */
    public static void smoothScrollToPosition(RecyclerView rv, int pos) {
        if (!isValid(rv, pos)) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(rv.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(pos);
        rv.getLayoutManager().startSmoothScroll(scroller);
    }

    private static boolean isValid(RecyclerView rv, int pos) {
        return rv != null && rv.getLayoutManager() != null && rv.getAdapter() != null
                && pos >= 0 && pos < rv.getAdapter().getItemCount();
    }
}
