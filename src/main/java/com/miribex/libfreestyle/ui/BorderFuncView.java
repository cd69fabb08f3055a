/*
 * Builds the freestyle border panel: a horizontal swatch list filled from a fresh ColorPalette,
 * and a seek bar whose range and value are pixel counts. A tap on a swatch moves the check mark
 * and passes its ColorItem to the listener, while moving the bar passes the width. Both events are
 * dropped until setOnFreeStyleFuncBorderViewListener has been called.
 */
package com.miribex.libfreestyle.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miribex.libfreestyle.R;
import com.miribex.libfreestyle.color.ColorItem;
import com.miribex.libfreestyle.color.ColorPalette;
import com.miribex.libfreestyle.core.FreestyleDrawer;
import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.List;

/**
 * Border panel: a row of palette swatches for the outline colour and a seek bar for its width in
 * pixels. The transparent swatch means no border, because the drawer skips a colour of 0.
 */
public class BorderFuncView extends BasePanel {
    /**
     * Upper end of the seek bar, turned into pixels at setup; at density 2.0 the bar runs from 0
     * to 24.
     */
    private static final float MAX_WIDTH_DP = 12f;

    /**
     * Set after construction; setup() runs from the BasePanel constructor and only reads it later,
     * from the click and seek callbacks.
     */
    private BorderFuncListener listener;

    public BorderFuncView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_freestyle_func_border;
    }

    @Override
    protected void setup() {
        // A new palette per panel, so the swatch order, and which colour sits at index 1, comes
        // from initColors.
        ColorPalette palette = new ColorPalette();
        palette.initColors();

        RecyclerView colorList = findViewById(R.id.list_border_color);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ColorListAdapter(palette.getColors()));

        SeekBar seekBar = findViewById(R.id.seekbar_border_width);
        // Starts at the drawers' default width; set before the listener, so it reports nothing.
        seekBar.setMax(DensityUtil.dp2px(getContext(), MAX_WIDTH_DP));
        seekBar.setProgress(DensityUtil.dp2px(getContext(), FreestyleDrawer.STROKE_WIDTH_DP));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a later setProgress made from code also reaches the
                // listener.
                if (listener != null) {
                    listener.onProgressChanged(progress);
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

    public void setOnFreeStyleFuncBorderViewListener(BorderFuncListener listener) {
        this.listener = listener;
    }

    public interface BorderFuncListener {
        void onColorSelected(ColorItem colorItem);

        /**
         * The border width in pixels.
         */
        void onProgressChanged(int value);
    }

    /**
     * Swatches with one marked. White (index 1) starts marked, the drawers' default colour.
     */
    private class ColorListAdapter extends RecyclerView.Adapter<ColorHolder> {
        private List<ColorItem> colors;
        private int selectedIndex = 1;

        ColorListAdapter(List<ColorItem> colors) {
            this.colors = colors;
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freestyle_border_color, parent, false);
            return new ColorHolder(v, this);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            // INVISIBLE rather than GONE keeps the marker's space, so marking a swatch does not
            // change its layout.
            holder.checkedView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            int color = colors.get(position).getColor();
            holder.icon.setBackgroundColor(color);
            // Colour 0 paints a transparent background, so the none drawable marks the no-border
            // swatch instead of the frame.
            holder.icon.setImageResource(color == 0 ? R.drawable.freestyle_swatch_none : R.drawable.freestyle_swatch_frame);
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        private void onItemClick(int position) {
            // getAdapterPosition gives NO_POSITION while the item is being removed or its change
            // is not yet laid out; such taps are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedIndex;
            selectedIndex = position;
            // Rebinding only the old and new positions moves the check mark; tapping the already
            // marked swatch rebinds it twice and still reports the colour.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onColorSelected(colors.get(position));
            }
        }
    }

    private static class ColorHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View checkedView;

        ColorHolder(@NonNull View itemView, ColorListAdapter adapter) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedView = itemView.findViewById(R.id.checked_view);
            // The position is read at tap time, not at bind time, so it stays right after items
            // move; the static holder reaches the adapter through its argument.
            itemView.setOnClickListener(v -> adapter.onItemClick(getAdapterPosition()));
        }
    }
}
