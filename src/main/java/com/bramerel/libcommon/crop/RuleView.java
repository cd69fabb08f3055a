package com.bramerel.libcommon.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The rotation ruler, the wide content of a horizontal scroll view: ticks for the values 0..18,
 * with half a screen of blank space on each side so that every value can reach the middle. The
 * value under the middle is reported as the view scrolls.
 */
public class RuleView extends View {
    private static final int MAX_VALUE = 18;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private final float unitWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HorizontalScrollView scrollView;
    private OnValueChangeListener listener;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        unitWidth = 24 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHorizontalScrollView(HorizontalScrollView view) {
        scrollView = view;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Scrolls so that value is in the middle, once the scroll view is laid out. */
    public void setDefaultScaleValue(float value) {
        if (scrollView != null) {
            scrollView.post(() -> scrollView.scrollTo(Math.round(value * unitWidth), 0));
        }
    }

    /** The scroll view's scroll x is how far the middle is from value 0. */
    public void onHorizontalScroll(int l, int t, int oldl, int oldt) {
        if (listener != null) {
            listener.onValueChange(l / unitWidth);
        }
    }

    /** The scroll view spans the screen, so the blank space on each side is half the screen. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDisplayMetrics().widthPixels + Math.round(unitWidth * MAX_VALUE);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** A long tick with its angle every 15 degrees, a short one every 5. */
    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - unitWidth * MAX_VALUE) / 2;
        float bottom = getHeight();
        for (int i = 0; i <= MAX_VALUE; i++) {
            float x = start + i * unitWidth;
            boolean major = i % 3 == 0;
            canvas.drawLine(x, bottom, x, bottom * (major ? 0.5f : 0.75f), paint);
            if (major) {
                canvas.drawText((i - MAX_VALUE / 2) * 5 + "°", x, bottom * 0.4f, paint);
            }
        }
    }
}
