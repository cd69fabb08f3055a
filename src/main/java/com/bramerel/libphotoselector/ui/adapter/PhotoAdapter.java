/*
 * Shows the current album's photos in a grid, loading each one by URI with Glide and cropping it
 * to fill its cell. A tap on an item's click overlay reports that photo and its position to one
 * listener. setPhotos swaps the whole list and redraws.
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

public class PhotoAdapter<T extends Media> extends RecyclerView.Adapter<PhotoAdapter<T>.PhotoViewHolder> {
    private Context context;
    /**
     * The caller's list, held by reference with no copy. While it is null, no items are shown.
     */
    private List<T> photos;

    private OnPhotoClickListener<T> listener;

    public interface OnPhotoClickListener<T> {
        void onPhotoClick(T media, int position);
    }

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(List<T> photos) {
        this.photos = photos;
        // The new list is unrelated to the old one, so everything rebinds.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_photo_list, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder photoViewHolder, int i) {
        // Guards binds before any list is set.
        if (photos == null) {
            return;
        }
        T photo = photos.get(i);
        // Loads each photo from its URI through the Context given at construction.
        Glide.with(context).load(photo.getUri()).centerCrop().into(photoViewHolder.cover);
    }

    @Override
    public int getItemCount() {
        if (photos == null) {
            return 0;
        }

        return photos.size();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener<T> listener) {
        this.listener = listener;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        private PhotoViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.iv_icon);
            // Only the click_view child takes taps, not the whole item view.
            view.findViewById(R.id.click_view).setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // NO_POSITION means the item's place is not settled yet, and the tap is ignored.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onPhotoClick(photos.get(pos), pos);
                }
            }
        }
    }
}
