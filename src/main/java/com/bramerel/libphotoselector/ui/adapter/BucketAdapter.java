/*
 * Shows albums as rows with a cover image, a name and an item count in parentheses. Tapping a row
 * reports that album and its current position to the one registered listener. The owner replaces
 * the whole list through setBuckets, which redraws every row.
 */
package com.bramerel.libphotoselector.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramerel.libphotoselector.R;
import com.bramerel.libphotoselector.media.Media;
import com.bramerel.libphotoselector.media.MediaAlbum;

import java.util.List;
import java.util.Locale;

public class BucketAdapter<T extends Media> extends RecyclerView.Adapter<BucketAdapter<T>.BucketViewHolder> {
    private Context context;
    /**
     * Held by reference, with no copy. While it is null the adapter reports zero rows.
     */
    private List<MediaAlbum<T>> buckets;

    private OnBucketClickListener<T> listener;

    public interface OnBucketClickListener<T extends Media> {
        void onBucketClick(MediaAlbum<T> album, int position);
    }

    public BucketAdapter(Context context) {
        this.context = context;
    }

    public void setBuckets(List<MediaAlbum<T>> buckets) {
        this.buckets = buckets;
        // A full redraw, since the new list may share nothing with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BucketViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_bucket_list, viewGroup, false);
        return new BucketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BucketViewHolder bucketViewHolder, int i) {
        // Covers binds before any list is set. getItemCount is 0 then, so this path should not
        // normally be reached.
        if (buckets == null) {
            return;
        }
        MediaAlbum<T> bucket = buckets.get(i);
        // Uses the Context given at construction to load the album cover, cropped to fill the
        // square.
        Glide.with(context).load(bucket.getCoverUri()).centerCrop().into(bucketViewHolder.cover);
        bucketViewHolder.nameView.setText(bucket.getBucketName());
        // The count is shown in parentheses, e.g. 42 items gives "(42)".
        bucketViewHolder.countView.setText(String.format(Locale.getDefault(), "(%d)", bucket.getCount()));
    }

    @Override
    public int getItemCount() {
        if (buckets == null) {
            return 0;
        }

        return buckets.size();
    }

    public void setOnBucketClickListener(OnBucketClickListener<T> listener) {
        this.listener = listener;
    }

    class BucketViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView nameView;
        private TextView countView;

        private BucketViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.iv_icon);
            nameView = view.findViewById(R.id.txt_name);
            countView = view.findViewById(R.id.txt_count);

            // The whole row is the tap target.
            view.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns NO_POSITION while a change is pending layout, and
                // such taps are dropped instead of indexing the list.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onBucketClick(buckets.get(pos), pos);
                }
            }
        }
    }
}
