/*
 * Shows a list of bitmaps supplied by the caller and draws a check view on the one at
 * selectedPosition. setBitmaps only stores the list and does not notify, and the adapter reports
 * zero items until a list is set. A click selects the row, scrolls to it and passes its bitmap to
 * the BlurClickListener.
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

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.util.RecyclerUtil;

import java.util.List;

public class BlurAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Bitmap> bitmaps;
    private BlurClickListener clickListener;
    /**
     * -1 means nothing is selected, so no row shows the check view.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BlurHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BlurAdapter(Context context) {
        this.context = context;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @NonNull
    public BlurHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Stores the parent RecyclerView on the first creation, for the scroll in selectItem.
        if (recyclerView == null) {
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
            }
        }

        View v = LayoutInflater.from(context).inflate(R.layout.item_blur_list, parent, false);
        return new BlurHolder(v);
    }

    public void bindHolder(@NonNull BlurHolder holder, int position) {
        holder.icon.setImageBitmap(bitmaps.get(position));
        if (position == selectedPosition) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE here, so the check view is taken out of layout for
            // unselected rows.
            holder.checkedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return bitmaps != null ? bitmaps.size() : 0;
    }

    public void selectAt(int position) {
        selectItem(position, true);
    }

    public void selectItem(int position, boolean toCenter) {
        // Selecting the current position again returns early, so a second tap neither redraws nor
        // scrolls.
        if (position == selectedPosition) {
            return;
        }

        int previousSelected = selectedPosition;
        selectedPosition = position;

        // Only non-negative positions are redrawn, so passing -1 clears the selection: the old row
        // loses its check view and nothing scrolls.
        if (previousSelected >= 0) {
            notifyItemChanged(previousSelected);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
            if (toCenter) {
                RecyclerUtil.smoothScrollToPosition(recyclerView, position);
            }
        }
    }

    public int getSelected() {
        return selectedPosition;
    }

    public interface BlurClickListener {
        void onBlurItemClick(Bitmap bitmap);
    }

    public void setClickListener(BlurClickListener listener) {
        this.clickListener = listener;
    }

    class BlurHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View checkedView;

        private BlurHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedView = itemView.findViewById(R.id.checked_view);
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            int position = getAdapterPosition();
            // The click is dropped while the holder has no valid adapter position, so bitmaps.get
            // is never called with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectAt(position);
            if (clickListener != null) {
                clickListener.onBlurItemClick(bitmaps.get(position));
            }
        }
    }
}
