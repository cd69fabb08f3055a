/*
 * Lets the user pick up to twelve images from the device's albums and hands the chosen list to a
 * subclass through onImagesSelected. On create it sets up three lists: a three-column grid of the
 * current album's photos, an album list that slides down over a fading mask, and a horizontal
 * strip of picked photos. Albums load on a background thread and are posted back to the UI thread,
 * where the first album is shown. Tapping a grid photo appends it to selectedPhotos, a list shared
 * with the strip's adapter. Tapping a delete button in the strip removes the photo, and each
 * change refreshes the counter.
 */
package com.bramerel.libphotoselector.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramerel.libphotoselector.R;
import com.bramerel.libphotoselector.ui.ScrollHelper;
import com.bramerel.libphotoselector.ui.adapter.BucketAdapter;
import com.bramerel.libphotoselector.ui.adapter.PhotoAdapter;
import com.bramerel.libphotoselector.ui.adapter.SelectedPhotoAdapter;
import com.bramerel.libphotoselector.loader.ImageAlbumLoader;
import com.bramerel.libphotoselector.media.MediaAlbum;
import com.bramerel.libphotoselector.media.MediaImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsMultiImagePickerActivity extends AppCompatActivity implements View.OnClickListener, BucketAdapter.OnBucketClickListener<MediaImage>, PhotoAdapter.OnPhotoClickListener<MediaImage>, SelectedPhotoAdapter.OnSelectedClickListener<MediaImage> {
    /**
     * The selection cap. onPhotoClick refuses to add once the list holds this many, and
     * updateCount shows it as the denominator, e.g. "3 / 12".
     */
    private static final int SELECT_IMAGE_MAX = 12;

    private RecyclerView bucketList;
    private TextView titleView;
    private View maskView;

    private TextView countView;
    private TextView tipView;
    private RecyclerView selectedPhotoList;

    private PhotoAdapter<MediaImage> photoAdapter;
    private BucketAdapter<MediaImage> bucketAdapter;
    private SelectedPhotoAdapter<MediaImage> selectedAdapter;
    /**
     * Created on the first photo tap and given to selectedAdapter as the same list object, so adds
     * and removes here are what the strip draws. It stays null until then, and updateCount and the
     * start button treat null as zero.
     */
    private List<MediaImage> selectedPhotos;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_selector);

        // initViews must run before loadMedia, because the loader's UI-thread callback uses the
        // adapters and title view created there.
        initViews();
        loadMedia();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        titleView = findViewById(R.id.txt_title);
        findViewById(R.id.btn_album).setOnClickListener(this);

        maskView = findViewById(R.id.touch_mask_view);
        maskView.setOnClickListener(this);

        findViewById(R.id.btn_start).setOnClickListener(this);
        countView = findViewById(R.id.txt_count);
        tipView = findViewById(R.id.txt_select_photo_tip);

        RecyclerView photoList = findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoAdapter<>(this);
        photoAdapter.setOnPhotoClickListener(this);
        photoList.setAdapter(photoAdapter);

        bucketList = findViewById(R.id.bucket_list);
        bucketList.setLayoutManager(new LinearLayoutManager(this));
        bucketAdapter = new BucketAdapter<>(this);
        bucketAdapter.setOnBucketClickListener(this);
        bucketList.setAdapter(bucketAdapter);

        selectedPhotoList = findViewById(R.id.selected_photo_list);
        LinearLayoutManager manager = new LinearLayoutManager(AbsMultiImagePickerActivity.this, LinearLayoutManager.HORIZONTAL, false);
        selectedPhotoList.setLayoutManager(manager);

        selectedAdapter = new SelectedPhotoAdapter<>(this);
        selectedAdapter.setOnSelectedClickListener(this);
        selectedPhotoList.setAdapter(selectedAdapter);

        // Shows "0 / 12" with the empty-selection tip visible before anything is picked.
        updateCount();
    }

    private void loadMedia() {
        // Album loading reads storage, so it runs off the main thread. The method reference keeps
        // the activity referenced until the thread ends.
        new Thread(this::loadMediaFromStorage).start();
    }

    private void loadMediaFromStorage() {
        List<MediaAlbum<MediaImage>> albums = ImageAlbumLoader.loadAlbums(getApplicationContext());
        // With no albums, the grid and album list stay empty and the title keeps whatever the
        // layout set.
        if (albums == null || albums.size() <= 0) {
            return;
        }
        // Adapters and views may only be changed on the UI thread, so the result is posted there.
        runOnUiThread(() -> showDefaultBucket(albums));
    }

    private void showDefaultBucket(List<MediaAlbum<MediaImage>> buckets) {
        bucketAdapter.setBuckets(buckets);

        // The first album in loader order is the default. loadMediaFromStorage only calls this
        // with a non-empty list.
        MediaAlbum<MediaImage> defaultAlbum = buckets.get(0);
        titleView.setText(defaultAlbum.getBucketName());
        photoAdapter.setPhotos(defaultAlbum.getMedias());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_back == id) {
            onBackPressed();
        } else if (R.id.btn_start == id) {
            // A null or empty selection shows a toast and does not call the subclass.
            if (selectedPhotos == null || selectedPhotos.size() <= 0) {
                Toast.makeText(this, R.string.album_no_select_photo_tip, Toast.LENGTH_SHORT).show();
                return;
            }

            // The live selection list is passed as is, so later taps in this screen still change
            // what the subclass received.
            onImagesSelected(selectedPhotos);
        } else if (R.id.btn_album == id) {
            if (bucketList.getVisibility() == View.VISIBLE) {
                hideBucketList();
            } else {
                showBucketList();
            }
        } else if (R.id.touch_mask_view == id) {
            if (bucketList.getVisibility() == View.VISIBLE) {
                hideBucketList();
            }
        }
    }

    @Override
    public void onPhotoClick(MediaImage media, int position) {
        if (selectedPhotos == null) {
            // The adapter is bound to this exact list once. Later edits use item-level
            // notifications instead of rebinding.
            selectedPhotos = new ArrayList<>();
            selectedAdapter.setSelectedPhotos(selectedPhotos);
        }

        // Checked before adding, so with 12 already selected a 13th tap only shows a toast.
        // Nothing checks for duplicates, so tapping the same photo twice adds it twice.
        if (selectedPhotos.size() >= SELECT_IMAGE_MAX) {
            Toast.makeText(this, R.string.album_max_select_photo_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        selectedPhotos.add(media);
        // A new item always lands at index size - 1. For example, the third pick inserts item 2,
        // and the strip centres it after 120 ms with a 250 ms scroll.
        selectedAdapter.notifyItemInserted(selectedPhotos.size() - 1);
        ScrollHelper.scrollToCenter(selectedPhotoList, selectedPhotos.size() - 1, 250, 120);
        updateCount();
    }

    @Override
    public void onSelectedDelete(MediaImage media, int position) {
        // The position comes from the strip adapter, which checks it against this same list, so
        // removing by index drops the entry that was shown.
        selectedPhotos.remove(position);
        selectedAdapter.notifyItemRemoved(position);
        updateCount();
    }

    /**
     * Recomputes the counter text and the visibility of the empty-selection tip from the current
     * selection. It runs at setup and after every add or remove.
     */
    private void updateCount() {
        int count = 0;
        if (selectedPhotos != null) {
            count = selectedPhotos.size();
        }

        if (count == 0) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        countView.setText(String.format(Locale.getDefault(), "%d / %d", count, SELECT_IMAGE_MAX));
    }

    /**
     * Called only from the start button, and only with at least one image.
     */
    protected abstract void onImagesSelected(List<MediaImage> images);

    @Override
    public void onBucketClick(MediaAlbum<MediaImage> album, int position) {
        // A null album is ignored, leaving the grid, title and album list as they were.
        if (album == null) {
            return;
        }

        titleView.setText(album.getBucketName());
        photoAdapter.setPhotos(album.getMedias());
        hideBucketList();
    }

    @Override
    public void onBackPressed() {
        // While the album list is open, back closes it instead of leaving the screen.
        if (bucketList.getVisibility() == View.VISIBLE) {
            hideBucketList();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases Glide's in-memory image cache once the screen is no longer visible, so images
        // are loaded again on return.
        Glide.get(this).clearMemory();
    }

    private void showBucketList() {
        bucketList.setVisibility(View.VISIBLE);
        // Visibility is set first so the list draws while it slides from one full height above
        // down to its resting place. getHeight is 0 before the first layout, and then the list
        // simply appears.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bucketList, "translationY", -bucketList.getHeight(), 0);
        animator.setDuration(300);
        animator.start();

        maskView.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
        alpha.setDuration(300);
        alpha.start();
    }

    private void hideBucketList() {
        // The fade starts from the current alpha, so hiding during a show does not jump to full
        // opacity.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", maskView.getAlpha(), 0);
        alpha.setDuration(300);
        // The views become INVISIBLE only when the fade ends, so the list stays VISIBLE while it
        // slides out. INVISIBLE keeps its laid-out height, which lets the next show use getHeight.
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                maskView.setVisibility(View.INVISIBLE);
                bucketList.setVisibility(View.INVISIBLE);
            }
        });
        alpha.start();

        ObjectAnimator animator = ObjectAnimator.ofFloat(bucketList, "translationY", 0, -bucketList.getHeight());
        animator.setDuration(300);
        animator.start();
    }
}
