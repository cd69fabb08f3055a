/*
 * Lists crop or scale options as icons sized per option, with the chosen option showing a
 * different image. The public constructor takes the options from CropOptionProvider, while the
 * protected one lets a subclass pass its own list. A click selects the option, redraws the old and
 * new rows, scrolls to it and reports its Params to the ScaleClickListener.
 */
package com.bramerel.libcommon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.res.catalog.CropOptionProvider;
import com.bramerel.libcommon.util.RecyclerUtil;

import java.util.List;

public class ScaleAdapter extends RecyclerView.Adapter {
    private Context context;
    private RecyclerView recyclerView;
    private List<Params> items;
    /**
     * Starts at 0, so the first option loads its selected icon before any click.
     */
    private int selectedIndex = 0;
    private ScaleClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScaleHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ScaleAdapter(Context context) {
        this(context, CropOptionProvider.getInstance().getOptions(context));
    }

    protected ScaleAdapter(Context context, List<Params> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    public ScaleHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (recyclerView == null) {
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
            }
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_scale_list, parent, false);
        return new ScaleHolder(v);
    }

    public void bindHolder(@NonNull ScaleHolder holder, int position) {
        Params params = items.get(position);
        // The holder's own layout params object is changed in place, so each bind resets the width
        // and height for the option the holder now shows.
        ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
        // Layout sizes are in pixels, so getIconWidth() and getIconHeight() are used directly.
        lp.width = params.getIconWidth();
        lp.height = params.getIconHeight();

        // The selected option loads getSelectedIcon() as its image source and the others load getName().
        String icon = position == selectedIndex ? params.getSelectedIcon() : params.getName();
        Glide.with(context)
                .load(icon)
                .into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ScaleClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Both the old and the new row are redrawn, so the old one goes back to getName() and the new
     * one loads getSelectedIcon(); for example, moving from 0 to 2 rebinds rows 0 and 2.
     */
    public void selectAt(int index) {
        int previousSelected = selectedIndex;
        selectedIndex = index;
        if (previousSelected >= 0) {
            notifyItemChanged(previousSelected);
        }
        // Redrawn and scrolled to even when index equals the previous selection.
        notifyItemChanged(selectedIndex);
        RecyclerUtil.smoothScrollToPosition(recyclerView, index);
    }

    public class ScaleHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ScaleHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ScaleAdapter.this.selectAt(position);
            if (clickListener != null) {
                // Reported only after the selection has been updated and the rows notified.
                clickListener.onScaleListItemClick(items.get(position));
            }
        }
    }

    public interface ScaleClickListener {
        void onScaleListItemClick(Params params);
    }
}
