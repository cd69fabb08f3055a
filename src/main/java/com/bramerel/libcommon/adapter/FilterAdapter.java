/*
 * Lists filters from FilterCatalog, each with a name and an icon that IconSource.fetch delivers
 * through a callback. Each bind tags the icon view with the source's path, so a late callback for
 * a recycled row can be recognised and ignored. The selection is a single position that starts at
 * 0, and a click selects the row, scrolls to it and reports the filter and its position to the
 * FilterClickListener.
 */
package com.bramerel.libcommon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.catalog.FilterCatalog;
import com.bramerel.libcommon.util.RecyclerUtil;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context context;
    private RecyclerView recyclerView;
    private List<IconSource> items;
    /**
     * Position 0 is never drawn as selected, so the starting value shows no marker on any row.
     */
    private int selectedPosition = 0;
    private FilterClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterAdapter(Context context) {
        this.context = context;
        items = FilterCatalog.getInstance().getFilters(context);
    }

    @NonNull
    public FilterHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (recyclerView == null) {
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
            }
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_filter_list, parent, false);
        return new FilterHolder(v);
    }

    public void bindHolder(@NonNull FilterHolder holder, int position) {
        IconSource source = items.get(position);
        // Both cases hide the marker: the selection is 0, or this row is not the selected one. For
        // example, with selectedPosition 3 only row 3 shows it, and with 0 no row does.
        if (selectedPosition == 0 || selectedPosition != position) {
            holder.selectedView.setVisibility(View.INVISIBLE);
        } else {
            holder.selectedView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(source.getDescription());
        // The tag is set before fetch so that applyBitmap can check whether the view still belongs
        // to this source when the bitmap arrives.
        holder.icon.setTag(source.getPath());
        source.fetch(context, bitmap -> applyBitmap(holder, source, bitmap));
    }

    private static void applyBitmap(@NonNull FilterHolder holder, IconSource source, Bitmap bitmap) {
        // The tag is compared by reference with the path object set in bindHolder; if the holder
        // has since been bound to another source, the tag differs and the bitmap is not applied.
        if (holder.icon.getTag() == source.getPath()) {
            holder.icon.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(FilterClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Negative or repeated positions are not checked: the new position is always redrawn and
     * scrolled to, even when it equals the old one.
     */
    public void selectAt(int position) {
        int previousSelected = selectedPosition;
        selectedPosition = position;
        if (previousSelected >= 0) {
            notifyItemChanged(previousSelected);
        }
        notifyItemChanged(selectedPosition);
        RecyclerUtil.smoothScrollToPosition(recyclerView, position);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private View selectedView;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            selectedView = itemView.findViewById(R.id.selected_view);
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // selectAt runs first, so the row is already marked when the listener receives the
            // click.
            FilterAdapter.this.selectAt(position);
            if (clickListener != null) {
                clickListener.onFilterListItemClick(items.get(position), position);
            }
        }
    }

    public interface FilterClickListener {
        void onFilterListItemClick(IconSource filterItem, int position);
    }
}
