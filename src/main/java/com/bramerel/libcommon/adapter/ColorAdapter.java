/*
 * Shows the colours from ColorCatalog as swatches, each painted with its item's getIndex() value
 * as the background colour. selectedIndex starts at 0, so the first swatch shows the check view
 * until another one is chosen. A click goes through selectAt, which redraws the old and new rows
 * and scrolls, and then reports the item and its position to the ColorClickListener.
 */
package com.bramerel.libcommon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.IndexedItem;
import com.bramerel.libcommon.res.catalog.ColorCatalog;
import com.bramerel.libcommon.util.RecyclerUtil;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IndexedItem> colors;
    /**
     * Starts at 0 so the first colour is marked before any click; a negative value marks no
     * swatch.
     */
    private int selectedIndex = 0;
    private RecyclerView recyclerView;
    private ColorClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ColorAdapter(Context context) {
        this.context = context;
        colors = ColorCatalog.getInstance().getColors();
    }

    @NonNull
    public ColorHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (recyclerView == null) {
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
            }
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_graffiti_color_list, parent, false);
        return new ColorHolder(v);
    }

    public void bindHolder(@NonNull ColorHolder holder, int position) {
        IndexedItem color = colors.get(position);
        if (position == selectedIndex) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.INVISIBLE);
        }
        // getIndex() is passed straight to setBackgroundColor, so it is used as the colour int
        // itself.
        holder.icon.setBackgroundColor(color.getIndex());
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void selectAt(int position) {
        selectItem(position, true);
    }

    /**
     * There is no same-position check here, so selecting the current swatch redraws it again and
     * scrolls again.
     */
    public void selectItem(int position, boolean toCenter) {
        int previousSelected = selectedIndex;
        selectedIndex = position;
        // A negative position clears the marker without scrolling, because only non-negative
        // positions are redrawn and scrolled to.
        if (previousSelected >= 0) {
            notifyItemChanged(previousSelected);
        }
        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
            if (toCenter) {
                RecyclerUtil.smoothScrollToPosition(recyclerView, position);
            }
        }
    }

    public int getSelected() {
        return selectedIndex;
    }

    public interface ColorClickListener {
        void onColorListItemClick(IndexedItem color, int position);
    }

    public void setClickListener(ColorClickListener listener) {
        this.clickListener = listener;
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View checkedView;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedView = itemView.findViewById(R.id.checked_view);
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ColorAdapter.this.selectAt(position);
            if (clickListener != null) {
                // selectAt changes only the selection, so colors.get(position) still returns the
                // swatch that was tapped.
                clickListener.onColorListItemClick(colors.get(position), position);
            }
        }
    }
}
