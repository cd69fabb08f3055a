/*
 * Shows the picked photos in a strip, each with a delete button. The list is shared with the
 * owner, which does the actual removal and notifies this adapter. The adapter only reports which
 * entry's delete button was tapped. setSelectedPhotos binds the list, and later changes reach it
 * through item-level notifications from the owner.
 */
package com.bramerel.libphotoselector.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramerel.libphotoselector.R;
import com.bramerel.libphotoselector.media.Media;

import java.util.List;

public class SelectedPhotoAdapter<T extends Media> extends RecyclerView.Adapter<SelectedPhotoAdapter<T>.SelectedViewHolder> {
    private Context context;
    /**
     * The same list object the owner edits, so its size and order are what the strip shows. While
     * it is null, no items are shown.
     */
    private List<T> selectedPhotos;

    private OnSelectedClickListener<T> listener;

    public interface OnSelectedClickListener<T> {
        void onSelectedDelete(T media, int position);
    }

    public SelectedPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPhotos(List<T> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
        // Called once when the owner creates the list, and later edits rely on item notifications.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_selected_photo_list, viewGroup, false);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder selectedViewHolder, int i) {
        // Guards binds before a list is bound.
        if (selectedPhotos == null) {
            return;
        }
        T photo = selectedPhotos.get(i);
        // Each thumbnail is loaded from the photo's URI and cropped to fill its cell.
        Glide.with(context).load(photo.getUri()).centerCrop().into(selectedViewHolder.cover);
    }

    @Override
    public int getItemCount() {
        if (selectedPhotos == null) {
            return 0;
        }

        return selectedPhotos.size();
    }

    public void setOnSelectedClickListener(OnSelectedClickListener<T> listener) {
        this.listener = listener;
    }

    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        private SelectedViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.iv_icon);
            // Only the delete button reports taps, not the thumbnail.
            view.findViewById(R.id.btn_delete).setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                // Checks both the position and the list bounds, so a tap on an item that is still
                // animating out is dropped. This matters because the listener removes by this
                // index.
                if (pos >= 0 && selectedPhotos != null && pos < selectedPhotos.size()) {
                    listener.onSelectedDelete(selectedPhotos.get(pos), pos);
                }
            }
        }
    }
}
