package com.bramerel.libcommon.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop view: the photo with the crop frame over it. The frame follows the photo's target ratio,
 * and the photo follows the frame.
 */
public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        overlayView.setPadding(padding, padding, padding, padding);
        addView(cropImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayView.setOverlayViewChangeListener(rect -> cropImageView.setCropRect(rect));
        cropImageView.setCropBoundsChangeListener(ratio -> overlayView.setTargetAspectRatio(ratio));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
