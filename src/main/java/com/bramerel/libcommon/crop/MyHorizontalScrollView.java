/*
 * Adds one optional scroll callback to HorizontalScrollView; CropBar uses it to pass scroll
 * positions on to its ruler.
 */
package com.bramerel.libcommon.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{
    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    private OnScrollListener mScrollListener = null;
    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the base behaviour, then reports the new and previous offsets to the listener when one
     * is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }
}
