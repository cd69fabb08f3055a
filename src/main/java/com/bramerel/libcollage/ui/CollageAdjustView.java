/*
 * Provides a panel with two seek bars that set the inner and outer collage frame gaps. Each bar's
 * progress is treated as a percentage of a 60-unit maximum gap, and the result is forwarded to the
 * single registered AdjustListener. Only the inner bar is preset, from the builder's current
 * spacing. The outer bar starts at whatever the layout defines. Changes made before a listener is
 * set are dropped.
 */
package com.bramerel.libcollage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.SeekBar;

import com.bramerel.libcollage.R;
import com.bramerel.libcollage.template.CollageTemplateBuilder;
import com.bramerel.libcommon.panel.BasePanel;

@SuppressLint("ViewConstructor")
public class CollageAdjustView extends BasePanel {

    public CollageAdjustView(@NonNull Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_collage_func_adjust;
    }

    private void init(){
        SeekBar sbInnerAdjust = findViewById(R.id.seekbar_change_inner_frame);
        // Converts the current spacing to a percentage, e.g. spacing 30 gives 30/60*100 = 50. This
        // runs before the change listener is attached, so presetting the bar does not report a
        // change.
        sbInnerAdjust.setProgress((int)(1.0f * CollageTemplateBuilder.spacing / 60 * 100));
        sbInnerAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to a gap, rounded, e.g. progress 50 gives round(0.5*60) = 30
                // and progress 33 gives round(19.8) = 20.
                int innerFrameGap = Math.round(1.0f * progress / 100 * 60);
                if(listener != null){
                    listener.onInnerFrameChanged(innerFrameGap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar sbOuterAdjust = findViewById(R.id.seekbar_change_outer_frame);
        sbOuterAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same 0–100 to 0–60 mapping as the inner bar, e.g. progress 100 gives
                // 60.
                int outerFrameGap = Math.round(1.0f * progress / 100 * 60);
                if(listener != null){
                    listener.onOuterFrameChanged(outerFrameGap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Null until setOnCollageAdjustListener is called; both bars check it on every change.
     */
    private AdjustListener listener;
    public void setOnCollageAdjustListener(AdjustListener listener){
        this.listener = listener;
    }

    public interface AdjustListener{
        void onOuterFrameChanged(int value);
        void onInnerFrameChanged(int value);
    }
}
