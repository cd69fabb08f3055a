/*
 * Combines five action buttons for a single photo (rotate left, rotate right, mirror, flip and
 * close) with the same filter list and strength seek bar as FilterPanel. onClick forwards each
 * button tap to its own SinglePhotoEditListener method when a listener is set. Filter taps run
 * handleFilterClick, which hides the bar for position 0 and otherwise shows it or moves it to the
 * filter's threshold. That method raises onFilterSelected only when the filter object changes.
 * show and hide simply call the base panel's reset and slideOut.
 */
package com.bramerel.libcommon.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.adapter.FilterAdapter;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.util.DensityUtil;

/**
 * <p>Desc: 单张图片的编辑面板（含滤镜、旋转、翻转等） </p>
 */

public class SinglePhotoEditPanel extends BasePanel implements View.OnClickListener {
    private SinglePhotoEditListener listener;
    private SeekBar seekBar;
    /**
     * The last tapped filter, compared by reference and sent with every progress report. It is
     * null until the first tap.
     */
    private IconSource currentFilter;
    private ObjectAnimator hideAnimator;

    public SinglePhotoEditPanel(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_mirror).setOnClickListener(this);
        findViewById(R.id.btn_flip).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        // 滤镜
        slideDistance = DensityUtil.dip2px(getContext(), 50);
        seekBar = findViewById(R.id.seekbar_adjust_filter_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported only when the thumb is released.
                if (listener != null) {
                    listener.onFilterProgressChanged(currentFilter, seekBar.getProgress());
                }
            }
        });
        RecyclerView list = findViewById(R.id.list_filter);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final FilterAdapter adapter = new FilterAdapter(getContext());
        adapter.setClickListener((filter, pos) -> SinglePhotoEditPanel.this.handleFilterClick(filter, pos));
        list.setAdapter(adapter);
    }

    private void handleFilterClick(IconSource filter, int pos) {
        // Position 0 is the no-filter entry: it hides the bar yet still becomes currentFilter.
        if (pos == FILTER_NO) {
            hideSeekBar();
        } else {
            // A hide still running is cancelled, which leaves the bar hidden for showSeekBar.
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (seekBar.getVisibility() == View.VISIBLE) {
                setAdjustFilterProgress(filter.getThreshold());
            } else {
                showSeekBar(filter.getThreshold());
            }
        }
        IconSource old = currentFilter;
        currentFilter = filter;
        // This is a reference comparison, so re-tapping the current filter only re-syncs the bar
        // and raises no event.
        if (old != currentFilter && listener != null) {
            listener.onFilterSelected(currentFilter);
        }
    }

    private void setAdjustFilterProgress(int progress) {
        // Skips the update when nothing changes. From API 24 (N) on, the move is animated.
        if (progress == seekBar.getProgress()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(progress, true);
        } else {
            seekBar.setProgress(progress);
        }
    }

    private void showSeekBar(int progress) {
        if (seekBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Set before the slide-in, so the bar shows the threshold from its first frame as it rises
        // from slideDistance to 0 over 300 ms.
        seekBar.setProgress(progress);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(seekBar, "translationY", slideDistance, 0f);
        translateAnimator.setDuration(ANIMATION_DURATION);
        translateAnimator.start();
        // Marked VISIBLE at once, so during the slide-in it already counts as shown and another
        // show returns early.
        seekBar.setVisibility(View.VISIBLE);
    }

    private void hideSeekBar() {
        if (seekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        // 调整位置
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(seekBar, "translationY", 0f, slideDistance);
        translateAnimator.setDuration(ANIMATION_DURATION);
        // Kept for handleFilterClick to cancel. Cancelling an animator that has already finished
        // has no effect.
        hideAnimator = translateAnimator;
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                seekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                seekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        translateAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rotate_left) { // 逆时针旋转
            if (listener != null) {
                listener.onRotateLeft();
            }
        } else if (id == R.id.btn_rotate_right) { // 顺时针旋转
            if (listener != null) {
                listener.onRotateRight();
            }
        } else if (id == R.id.btn_mirror) { // 翻转（镜像）
            if (listener != null) {
                listener.onMirror();
            }
        } else if (id == R.id.btn_flip) {    // 翻面
            if (listener != null) {
                listener.onFlip();
            }

        } else if (id == R.id.btn_close) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_single_photo_edit;
    }

    public void show() {
        reset();
    }

    public void hide() {
        slideOut();
    }

    public void setOnSinglePhotoEditListener(SinglePhotoEditListener listener) {
        this.listener = listener;
    }

    public interface SinglePhotoEditListener {
        void onRotateLeft();

        /**
         * 选择滤镜
         */
        void onFilterSelected(IconSource filter);

        /**
         * 调整滤镜的精度
         *
         * @param progress 精度值
         */
        void onFilterProgressChanged(IconSource filter, int progress);

        void onRotateRight();

        void onMirror();

        void onFlip();

        void onClose();
    }

    private int slideDistance;
    private static final int ANIMATION_DURATION = 300;
    /**
     * List position of the no-filter item.
     */
    private static final int FILTER_NO = 0;
}
