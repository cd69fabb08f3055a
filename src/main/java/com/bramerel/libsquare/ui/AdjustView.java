/*
 * Lets the user tune eight image adjustments with one seek bar and collects them into a single
 * GPUImageFilterGroup. Tapping a bar item switches currentMode and moves the seek bar to that
 * mode's saved progress. Releasing the seek bar stores the progress, sets the matching filter's
 * value, and adds that filter to the group the first time it is used. It then hands the whole
 * group to the OnAdjustListener. The per-mode progress ints and applied flags are the shared
 * state; init() resets both and replaces the group, and it depends on setup() having found the bar
 * and seek bar.
 */
package com.bramerel.libsquare.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;

import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.util.GeometryUtils;
import com.bramerel.libsquare.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class AdjustView extends BasePanel implements BottomBarView.ItemClickListener {
    private SquareAdjustSelectedBarView selectedBar;
    private SeekBar seekBar;
    private AdjustMode currentMode = AdjustMode.BRIGHTNESS;
    /**
     * Holds only the filters the user has touched since the last init(), in the order they were
     * first adjusted; the same instance is passed to every onAdjust call until init() swaps in a
     * new one.
     */
    private GPUImageFilterGroup adjustFilter;
    /**
     * Each filter is created once per view and reused across init() calls; only its membership in
     * the current group is reset.
     */
    private GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
    private GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
    private GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
    private GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
    private GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
    private GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
    private GPUImageHighlightShadowFilter highlightFilter = new GPUImageHighlightShadowFilter();
    /**
     * Highlight and shadow share type GPUImageHighlightShadowFilter but are set through different
     * setters: setHighlights for highlight, setShadows for shadow.
     */
    private GPUImageHighlightShadowFilter shadowFilter = new GPUImageHighlightShadowFilter();

    /**
     * Each flag guards one filter so it is added to adjustFilter at most once; without it every
     * release of the seek bar would append another copy of the same filter to the group.
     */
    private boolean brightnessApplied;
    private boolean contrastApplied;
    private boolean saturationApplied;
    private boolean exposureApplied;
    private boolean sharpenApplied;
    private boolean whiteBalanceApplied;
    private boolean highlightApplied;
    private boolean shadowApplied;

    private OnAdjustListener adjustListener;

    /**
     * Saved seek bar positions per mode, restored when that mode is selected again. Six modes
     * start at 50 and highlight and shadow at 0, the same values init() restores.
     */
    private int brightnessProgress = 50;
    private int contrastProgress = 50;
    private int saturationProgress = 50;
    private int exposureProgress = 50;
    private int sharpenProgress = 50;
    private int whiteBalanceProgress = 50;
    private int highlightProgress = 0;
    private int shadowProgress = 0;

    public enum AdjustMode{
        BRIGHTNESS,
        CONTRAST,
        SATURATION,
        EXPOSURE,
        SHARPEN,
        WHITE_BALANCE,
        HIGHLIGHT,
        SHADOW
    }

    public AdjustView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // The group exists from setup on, so the apply methods can add to it before any init()
        // call.
        adjustFilter = new GPUImageFilterGroup();
        selectedBar = findViewById(R.id.adjust_selected_bar_view);
        selectedBar.setItemSelected(0);
        selectedBar.setOnBottomBarListener(this);
        seekBar = findViewById(R.id.seekbar_adjust_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Work is done only when the finger lifts, not in onProgressChanged, so a drag
                // produces one filter update and one listener call instead of one per step.
                int progress = seekBar.getProgress();
                switch (currentMode){
                    case BRIGHTNESS: {
                        brightnessProgress = progress;
                        applyBrightness(progress);
                    }
                    break;

                    case CONTRAST: {
                        contrastProgress = progress;
                        applyContrast(progress);
                    }
                    break;

                    case SATURATION: {
                        saturationProgress = progress;
                        applySaturation(progress);
                    }
                    break;

                    case EXPOSURE: {
                        exposureProgress = progress;
                        applyExposure(progress);
                    }
                    break;

                    case SHARPEN: {
                        sharpenProgress = progress;
                        applySharpen(progress);
                    }
                    break;

                    case WHITE_BALANCE: {
                        whiteBalanceProgress = progress;
                        applyWhiteBalance(progress);
                    }
                    break;

                    case HIGHLIGHT: {
                        highlightProgress = progress;
                        applyHighlight(progress);
                    }
                    break;

                    case SHADOW: {
                        shadowProgress = progress;
                        applyShadow(progress);
                    }
                    break;
                }
                // The listener receives the whole group, not just the changed filter, plus the raw
                // progress of the active mode; with no listener the filter state is still updated,
                // just silently.
                if(adjustListener != null) {
                    adjustListener.onAdjust(adjustFilter, progress, currentMode);
                }
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.view_func_square_adjust;
    }


    @Override
    public void onItemClick(View view, int position) {
        // Matching is by view id, so position is not used; an id that matches none of the eight
        // buttons leaves the mode and the seek bar unchanged.
        final int id = view.getId();
        if(id == R.id.btn_brightness){
            currentMode = AdjustMode.BRIGHTNESS;
            // Setting progress from code does not trigger onStopTrackingTouch, so switching modes
            // only moves the thumb and applies nothing.
            seekBar.setProgress(brightnessProgress);
        }
        else if(id == R.id.btn_contrast){
            currentMode = AdjustMode.CONTRAST;
            seekBar.setProgress(contrastProgress);
        }
        else if(id == R.id.btn_saturation){
            currentMode = AdjustMode.SATURATION;
            seekBar.setProgress(saturationProgress);
        }
        else if(id == R.id.btn_exposure){
            currentMode = AdjustMode.EXPOSURE;
            seekBar.setProgress(exposureProgress);
        }
        else if(id == R.id.btn_sharpen){
            currentMode = AdjustMode.SHARPEN;
            seekBar.setProgress(sharpenProgress);
        }
        else if(id == R.id.btn_white_balance){
            currentMode = AdjustMode.WHITE_BALANCE;
            seekBar.setProgress(whiteBalanceProgress);
        }
        else if(id == R.id.btn_highlight){
            currentMode = AdjustMode.HIGHLIGHT;
            seekBar.setProgress(highlightProgress);
        }
        else if(id == R.id.btn_shadow){
            currentMode = AdjustMode.SHADOW;
            seekBar.setProgress(shadowProgress);
        }
    }


    /**
     * The value is set before the first add, so the filter joins the group already holding the
     * chosen brightness; later calls only update the value on the instance already in the group.
     */
    private void applyBrightness(int progress){
        // GeometryUtils.mapProgress converts the seek bar position using the bounds -0.5 and 0.5
        // given here; each apply method passes its own bounds for its filter's setter.
        float value = GeometryUtils.mapProgress(progress, -0.5f, 0.5f);
        brightnessFilter.setBrightness(value);
        if(!brightnessApplied) {
            adjustFilter.addFilter(brightnessFilter);
            brightnessApplied = true;
        }
    }

    private void applyContrast(int progress){
        float value = GeometryUtils.mapProgress(progress,  0f, 2f);
        contrastFilter.setContrast(value);
        if(!contrastApplied) {
            adjustFilter.addFilter(contrastFilter);
            contrastApplied = true;
        }
    }

    private void applySaturation(int progress){
        float value = GeometryUtils.mapProgress(progress, 0f, 2f);
        saturationFilter.setSaturation(value);
        if(!saturationApplied) {
            adjustFilter.addFilter(saturationFilter);
            saturationApplied = true;
        }
    }

    private void applyExposure(int progress){
        float value = GeometryUtils.mapProgress(progress, -1f, 1f);
        exposureFilter.setExposure(value);
        if(!exposureApplied) {
            adjustFilter.addFilter(exposureFilter);
            exposureApplied = true;
        }
    }

    private void applySharpen(int progress){
        float value = GeometryUtils.mapProgress(progress, -4f, 4f);
        sharpenFilter.setSharpness(value);
        if(!sharpenApplied) {
            adjustFilter.addFilter(sharpenFilter);
            sharpenApplied = true;
        }
    }

    private void applyWhiteBalance(int progress){
        float value = GeometryUtils.mapProgress(progress, -100f, 100f);
        // White balance drives only the tint, with bounds -100 and 100; the filter's temperature
        // is not set anywhere in this view.
        whiteBalanceFilter.setTint(value);
        if(!whiteBalanceApplied) {
            adjustFilter.addFilter(whiteBalanceFilter);
            whiteBalanceApplied = true;
        }
    }

    private void applyHighlight(int progress){
        // The bounds are passed high first (1, then 0), the reverse of the order shadow uses (0,
        // then 1).
        float value = GeometryUtils.mapProgress(progress, 1f, 0f);
        highlightFilter.setHighlights(value);
        if(!highlightApplied) {
            adjustFilter.addFilter(highlightFilter);
            highlightApplied = true;
        }
    }

    private void applyShadow(int progress){
        float value = GeometryUtils.mapProgress(progress, 0f, 1f);
        shadowFilter.setShadows(value);
        if(!shadowApplied) {
            adjustFilter.addFilter(shadowFilter);
            shadowApplied = true;
        }
    }

    /**
     * Returns every mode to its starting progress and starts a fresh, empty group; the flags are
     * cleared together with the group swap so each filter is added again to the new group on its
     * next use. It reads selectedBar and seekBar, which are only assigned in setup().
     */
    public void init(){
        brightnessProgress = 50;
        contrastProgress = 50;
        saturationProgress = 50;
        exposureProgress = 50;
        sharpenProgress = 50;
        whiteBalanceProgress = 50;
        highlightProgress = 0;
        shadowProgress = 0;

        brightnessApplied = false;
        contrastApplied = false;
        saturationApplied = false;
        exposureApplied = false;
        sharpenApplied = false;
        whiteBalanceApplied = false;
        highlightApplied = false;
        shadowApplied = false;

        adjustFilter = new GPUImageFilterGroup();

        selectedBar.setItemSelected(0);
        selectedBar.scrollToItem(0, false);
        // No listener call is made here, so the caller sees the empty group only with the next
        // finished adjustment.
        seekBar.setProgress(brightnessProgress);
    }

    /**
     * Called once per finished seek bar drag with the shared group, the new progress and the mode
     * it applies to.
     */
    public interface OnAdjustListener{
        void onAdjust(GPUImageFilterGroup filter, int progress, AdjustMode adjustMode);
    }

    /**
     * A new listener takes effect from the next release; passing null stops notifications.
     */
    public void setOnAdjustListener(OnAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }
}
