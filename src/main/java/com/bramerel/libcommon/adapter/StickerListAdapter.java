/*
 * Shows a RecyclerView cell for each ImageItem in the list given to setStickers.
 * onCreateViewHolder inflates the cell, and onBindViewHolder has Glide load the item's name into
 * the cell's icon. Each holder's click handler reads the adapter's current listener and list at
 * the moment of the tap.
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
import com.bramerel.libcommon.panel.StickerPanel;
import com.bramerel.libcommon.res.ImageItem;

import java.util.List;

/**
 * One page of the sticker panel: a cell per sticker, showing the image its name points at. A tap
 * hands the sticker to the listener; with no listener the tap is ignored.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerHolder> {
    private Context context;
    private List<ImageItem> stickers;
    private StickerPanel.StickerListener listener;

    public StickerListAdapter(Context context) {
        this.context = context;
    }

    public void setStickers(List<ImageItem> stickers) {
        this.stickers = stickers;
    }

    public void setListener(StickerPanel.StickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_sticker_list, parent, false);
        return new StickerHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        // Glide takes getName() as the load model, so the name must be a string Glide can resolve;
        // binding only happens once stickers is set, since the count is 0 while it is null.
        Glide.with(context).load(stickers.get(position).getName()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cells are asked for before setStickers is called.
        return stickers != null ? stickers.size() : 0;
    }

    class StickerHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        StickerHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            // The listener field is read when the cell is tapped, not when the holder is made, so
            // a listener set after binding still gets the tap.
            itemView.setOnClickListener(v -> onClick());
        }

        private void onClick() {
            // getAdapterPosition gives NO_POSITION while the holder's place is unknown after a
            // data change, and the check keeps stickers.get(-1) from running.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onStickerSelected(stickers.get(position));
            }
        }
    }
}
