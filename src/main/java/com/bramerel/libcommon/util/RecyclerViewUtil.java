package com.bramerel.libcommon.util;

import android.support.v7.widget.RecyclerView;

/**
 * The same scrolling as RecyclerUtil, under the name the template list uses.
 */
public final class RecyclerViewUtil {

    private RecyclerViewUtil() {}

    public static void scrollToPosition(RecyclerView rv, int pos) {
        RecyclerUtil.scrollToPosition(rv, pos);
    }
}
