/*
 * Lets the user pick a single image from the device's albums: tapping any photo in the
 * three-column grid passes it straight to a subclass through onImageSelected. Albums load on a
 * background thread and are posted to the UI thread, where the first album fills the grid and sets
 * the title. The album button toggles an album list that slides down over a fading mask. Choosing
 * an album swaps the grid's contents and closes the list, and back or a tap on the mask also
 * closes it before anything else happens.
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

import com.bumptech.glide.Glide;
import com.bramerel.libphotoselector.R;
import com.bramerel.libphotoselector.ui.adapter.BucketAdapter;
import com.bramerel.libphotoselector.ui.adapter.PhotoAdapter;
import com.bramerel.libphotoselector.loader.ImageAlbumLoader;
import com.bramerel.libphotoselector.media.MediaAlbum;
import com.bramerel.libphotoselector.media.MediaImage;

import java.util.List;

public abstract class AbsSingleImagePickerActivity extends AppCompatActivity implements View.OnClickListener, BucketAdapter.OnBucketClickListener<MediaImage>, PhotoAdapter.OnPhotoClickListener<MediaImage> {
    /**
     * Its visibility is the open or closed state that onClick and onBackPressed check.
     */
    private RecyclerView bucketList;
    private TextView titleView;
    /**
     * A full-screen overlay behind the album list. It fades in with the list, and tapping it
     * closes the list.
     */
    private View maskView;

    private PhotoAdapter<MediaImage> photoAdapter;
    private BucketAdapter<MediaImage> bucketAdapter;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_selector);

        // initViews must run first, because the posted loader result writes to the adapters and
        // title view it creates.
        initViews();
        loadMedia();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        titleView = findViewById(R.id.txt_title);
        findViewById(R.id.btn_album).setOnClickListener(this);

        maskView = findViewById(R.id.touch_mask_view);
        maskView.setOnClickListener(this);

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
    }

    private void loadMedia() {
        // Storage is read off the main thread. The result comes back through runOnUiThread.
        new Thread(this::loadMediaFromStorage).start();
    }

    private void loadMediaFromStorage() {
        List<MediaAlbum<MediaImage>> albums = ImageAlbumLoader.loadAlbums(getApplicationContext());
        // With no albums, nothing is posted and the grid stays empty.
        if (albums == null || albums.size() <= 0) {
            return;
        }

        // Views and adapters are only changed on the UI thread.
        runOnUiThread(() -> showDefaultBucket(albums));
    }

    private void showDefaultBucket(List<MediaAlbum<MediaImage>> buckets) {
        bucketAdapter.setBuckets(buckets);

        // The first album in loader order is the default. The list here is never empty, because
        // loadMediaFromStorage returns early otherwise.
        MediaAlbum<MediaImage> defaultAlbum = buckets.get(0);
        titleView.setText(defaultAlbum.getBucketName());
        photoAdapter.setPhotos(buckets.get(0).getMedias());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_back == id) {
            onBackPressed();
        } else if (R.id.btn_album == id) {
            // The album button toggles the list, using its current visibility as the state.
            if (bucketList.getVisibility() == View.VISIBLE) {
                hideBucketList();
            } else {
                showBucketList();
            }
        } else if (R.id.touch_mask_view == id) {
            // The mask only closes an open list. It does nothing when the list is already hidden.
            if (bucketList.getVisibility() == View.VISIBLE) {
                hideBucketList();
            }
        }
    }

    @Override
    public void onPhotoClick(MediaImage media, int position) {
        // No selection state is kept. Every tap reports the photo at once, and the subclass
        // decides what follows, such as finishing the screen.
        onImageSelected(media);
    }

    /**
     * Receives the tapped grid item, which is one of the current album's media objects.
     */
    protected abstract void onImageSelected(MediaImage image);

    @Override
    public void onBucketClick(MediaAlbum<MediaImage> album, int position) {
        // The album comes from the bucket adapter's own list at the tapped position.
        titleView.setText(album.getBucketName());
        photoAdapter.setPhotos(album.getMedias());
        hideBucketList();
    }

    private void showBucketList() {
        bucketList.setVisibility(View.VISIBLE);
        // Made visible first, then slid from one full height above down to 0 over 300 ms. Before
        // the first layout the height is 0, so the list just appears.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bucketList, "translationY", -bucketList.getHeight(), 0);
        animator.setDuration(300);
        animator.start();

        maskView.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
        alpha.setDuration(300);
        alpha.start();
    }

    private void hideBucketList() {
        // Fades from the current alpha, so closing mid-show does not jump.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(maskView, "alpha", maskView.getAlpha(), 0);
        alpha.setDuration(300);
        // Both views are hidden only when the fade ends, so the list stays VISIBLE during its 300
        // ms slide out. INVISIBLE keeps its measured height for the next show.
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

    @Override
    public void onBackPressed() {
        // An open album list takes the back press and closes instead of leaving the screen.
        if (bucketList.getVisibility() == View.VISIBLE) {
            hideBucketList();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases Glide's memory cache when the screen stops, and images reload on return.
        Glide.get(this).clearMemory();
    }
}
