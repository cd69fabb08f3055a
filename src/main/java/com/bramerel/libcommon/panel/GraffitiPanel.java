/*
 * Controls a GraffitiView that is attached after construction: brush width from a seek bar, colour
 * from a colour list, an eraser toggle, and undo and redo buttons. Every control checks paintView
 * for null, so the panel changes nothing until setGraffitiView is called. Undo and redo start
 * disabled and are enabled only through the view's UndoRedoListener. The eraser and the colour
 * list share state: choosing a colour turns the eraser off, and the eraser saves and restores the
 * list's selection.
 */
package com.bramerel.libcommon.panel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.drawing.GraffitiView;
import com.bramerel.libcommon.adapter.ColorAdapter;
import com.bramerel.libcommon.res.IndexedItem;
import com.bramerel.libcommon.res.catalog.ColorCatalog;
import com.bramerel.libcommon.util.DensityUtil;

public class GraffitiPanel extends BasePanel {
    public GraffitiPanel(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_graffiti;
    }

    @Override
    protected void setup() {
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(view -> GraffitiPanel.this.onUndoClick(view));
        redoButton = findViewById(R.id.btn_redo);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(view -> GraffitiPanel.this.onRedoClick(view));
        View eraserButton = findViewById(R.id.btn_eraser);
        SeekBar seekBar = findViewById(R.id.seekbar_change_paint_width);
        // A progress of 25 out of 100 maps to 15 dp, equal to DEFAULT_PAINT_WIDTH_DP, so the bar
        // starts in step with the width that setGraffitiView applies.
        seekBar.setProgress(25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (paintView != null) {
                    paintView.setShowPaintWidthTips(true);
                    // The width is progress/100 of 60 dp, so progress 50 gives 30 dp before the
                    // pixel conversion. It is updated live, and the width tips stay shown until
                    // the thumb is released.
                    paintView.setPaintWidth(DensityUtil.dip2px(getContext(), progress * 1f / PAINT_WIDTH_MAX_PROGRESS * MAX_PAINT_WIDTH));
                    paintView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (paintView != null) {
                    paintView.setShowPaintWidthTips(false);
                    paintView.invalidate();
                }
            }
        });

        RecyclerView graffitiColorList = findViewById(R.id.graffiti_color_list);
        graffitiColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final ColorAdapter graffitiColorAdapter = new ColorAdapter(getContext());
        // eraserButton is captured so that picking a colour can clear its selected state.
        graffitiColorAdapter.setClickListener((item, pos) -> GraffitiPanel.this.onColorSelected(eraserButton, item, pos));
        graffitiColorList.setAdapter(graffitiColorAdapter);

        eraserButton.setOnClickListener(view -> GraffitiPanel.this.toggleEraser(eraserButton, graffitiColorAdapter, view));
    }

    private View undoButton;
    private View redoButton;

    private void onUndoClick(View view) {
        if (paintView != null) {
            paintView.undo();
        }
    }

    private void onRedoClick(View view) {
        if (paintView != null) {
            paintView.redo();
        }
    }

    /**
     * Must be called after setup, because the undo and redo callbacks write to buttons that setup
     * looks up.
     */
    public void setGraffitiView(GraffitiView graffitiView) {
        this.paintView = graffitiView;
        this.paintView.setPaintWidth(DensityUtil.dip2px(getContext(), DEFAULT_PAINT_WIDTH_DP));
        // The default colour is entry 0 of the catalogue, so the catalogue must hold at least one
        // colour.
        this.paintView.setDrawColor(ColorCatalog.getInstance().getColors().get(DEFAULT_COLOR_INDEX).getIndex());
        paintView.setUndoRedoListener(new GraffitiView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enable) {
                undoButton.setEnabled(enable);
            }

            @Override
            public void onRedoStateChanged(boolean enable) {
                redoButton.setEnabled(enable);
            }
        });
    }

    private void onColorSelected(View eraser, IndexedItem colorItem, int pos) {
        if (paintView != null) {
            paintView.setEraser(false);
            eraser.setSelected(false);
            paintView.setDrawColor(colorItem.getIndex());
        }
    }

    /**
     * The colour-list position saved when the eraser turns on and restored when it turns off; it
     * is 0 until then.
     */
    private int positionBeforeEraser = 0;

    private void toggleEraser(View button, ColorAdapter adapter, View target) {
        if (paintView != null) {
            // The state is read back from the view after the flip, so the button and the list
            // follow what the view reports.
            paintView.setEraser(!paintView.getEraser());
            button.setSelected(paintView.getEraser());
            if (paintView.getEraser()) {
                positionBeforeEraser = adapter.getSelected();
                // -1 clears the list's selection while the eraser is on.
                adapter.selectItem(-1, false);
            } else {
                adapter.selectAt(positionBeforeEraser);
            }
        }
    }

    @Override
    public void reset() {
        // Paired with slideOut: the view gets true here and false there, so its touch interception
        // follows these two calls.
        super.reset();
        if (paintView != null) {
            paintView.setInterceptTouchEvent(true);
        }
    }

    @Override
    public void slideOut() {
        super.slideOut();
        if (paintView != null) {
            paintView.setInterceptTouchEvent(false);
        }
    }

    private GraffitiView paintView;

    private static final float MAX_PAINT_WIDTH = 60f;
    private static final float DEFAULT_PAINT_WIDTH_DP = 15f;
    private static final int PAINT_WIDTH_MAX_PROGRESS = 100;
    public static final int DEFAULT_COLOR_INDEX = 0;
}
