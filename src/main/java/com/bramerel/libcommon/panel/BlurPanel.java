/*
 * Lets the user blur a picture for use as a background, taken either from the bitmaps given to the
 * constructor or from a photo picker. Picks, URI loads and seek-bar releases are all submitted to
 * one single-thread executor, so they run one after another in submission order. Each task puts
 * the picture in blurredSource, keeps a mutable ARGB_8888 copy in blurredCopy, and calls
 * applyBlur, which blurs and posts the result to the main thread for the listener. A picked URI
 * comes back through the local broadcast receiver, which initViews registers and
 * onDetachedFromWindow unregisters.
 */
package com.bramerel.libcommon.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bramerel.libcommon.BitmapUtils;
import com.bramerel.libcommon.R;
import com.bramerel.libcommon.activity.BlurPhotoPickerActivity;
import com.bramerel.libcommon.adapter.BlurAdapter;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.util.BitmapBlur;
import com.bramerel.libcommon.util.BitmapLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ViewConstructor")
public class BlurPanel extends BasePanel implements View.OnClickListener {

    private BlurListener listener;

    private List<Bitmap> bitmaps;
    private BlurAdapter adapter;

    private Context context;
    /**
     * Queued tasks run one at a time, so they never overlap on blurredSource and blurredCopy.
     */
    private ExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public BlurPanel(@NonNull Context context, List<Bitmap> bitmaps) {
        super(context);
        this.context = context;
        this.bitmaps = new ArrayList<>(bitmaps);
        // Field initializers have already run at this point, so blurScale is 1 and the receiver
        // and executor exist when initViews uses them.
        initViews();
    }

    public void initViews() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                receiver, new IntentFilter("android.pick.blur.image"));

        findViewById(R.id.btn_none).setOnClickListener(this);
        findViewById(R.id.btn_add_photo).setOnClickListener(this);
        RecyclerView blurList = findViewById(R.id.blur_list);
        blurList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BlurAdapter(getContext());
        adapter.setBitmaps(bitmaps);
        blurList.setAdapter(adapter);

        adapter.setClickListener(bitmap -> BlurPanel.this.onBitmapPicked(bitmap));

        SeekBar seekBar = findViewById(R.id.seekbar_change_blur_size);
        // The seek bar position is the scale times 100, so the default scale of 1 starts it at
        // 100.
        seekBar.setProgress((int) (blurScale * 100f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb changes the scale; for example, progress 40 gives 0.4.
                // A re-blur is queued only while the list has a selection, and -1 means none.
                blurScale = seekBar.getProgress() / 100f;
                if (adapter != null && adapter.getSelected() != -1) {
                    executor.submit(() -> BlurPanel.this.applyBlur());
                }
            }
        });
    }

    /**
     * Fraction of the maximum radius of 12 used by applyBlur, set from seek-bar progress divided
     * by 100.
     */
    private float blurScale = 1f;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_none) {
            clearBlur();
        } else if (id == R.id.btn_add_photo) {
            openPhotoPicker();
        }
    }


    /**
     * Sends a background with colour -1 and clears the adapter selection. Both happen only when a
     * listener is set.
     */
    private void clearBlur() {
        if (listener != null) {
            TiledImage background = new TiledImage();
            background.setColor(-1);
            listener.onBlurSelected(background);
            adapter.selectAt(-1);
        }
    }


    /**
     * Casts context to Activity, so the panel must be built with an Activity context. The value 16
     * is the request code.
     */
    private void openPhotoPicker() {
        ((Activity) context).startActivityForResult(new Intent(context, BlurPhotoPickerActivity.class), 16);
    }


    /**
     * Ignores other actions and intents without the URI extra. A URI that is present is queued for
     * loading through onUriPicked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("android.pick.blur.image".equals(intent.getAction())) {
                Uri uri = intent.getParcelableExtra("key_blur_image_uri");
                if (uri != null) {
                    BlurPanel.this.onUriPicked(uri);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After shutdown, queued tasks still finish but the executor accepts no new ones.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        executor.shutdown();
    }


    private void onBitmapPicked(Bitmap src) {
        if (!isUsable(src)) {
            return;
        }
        executor.submit(() -> BlurPanel.this.prepareBitmap(src));
    }

    private void prepareBitmap(Bitmap src) {
        // Scaled with size argument 300 before blurring. A null or recycled result ends the task
        // with no callback.
        blurredSource = BitmapUtils.scaleBitmap(src, 300);
        if (!isUsable(blurredSource)) {
            return;
        }
        blurredCopy = blurredSource.copy(Bitmap.Config.ARGB_8888, true);
        applyBlur();
    }

    public void onUriPicked(Uri uri) {
        executor.submit(() -> BlurPanel.this.loadUri(uri));
    }

    private void loadUri(Uri uri) {
        blurredSource = BitmapLoader.loadBitmap(context, uri, 300);
        if (!isUsable(blurredSource)) {
            return;
        }
        blurredCopy = blurredSource.copy(Bitmap.Config.ARGB_8888, true);
        applyBlur();
        // The list holds at most 24 bitmaps. After that, a loaded photo is still blurred and sent
        // but is not added as an item.
        if (bitmaps.size() >= 24) {
            return;
        }
        // Adapter changes are posted to the main thread, with the bitmap this load made.
        Bitmap loaded = blurredSource;
        new Handler(Looper.getMainLooper()).post(() -> BlurPanel.this.appendBitmap(loaded));
    }

    /**
     * Runs on the main thread. The new bitmap is appended and selected, so a later seek-bar
     * release finds a selection and re-blurs.
     */
    private void appendBitmap(Bitmap loaded) {
        bitmaps.add(loaded);
        adapter.notifyItemInserted(bitmaps.size() - 1);
        adapter.selectAt(bitmaps.size() - 1);
    }

    private Bitmap blurredCopy;
    private Bitmap blurredSource;

    /**
     * Runs on the executor thread, after a pick and for the seek bar.
     * Radius example: progress 50 gives scale 0.5 and r 6. Progress 8 gives 0.96 and r 0, so the
     * unblurred source is sent.
     */
    private void applyBlur() {
        // r runs from 0 at scale 0 to 12 at scale 1; for example, progress 25 gives 0.25 and r 3.
        int r = (int) (blurScale * 12);
        Bitmap bitmap = null;
        if (r < 1) {
            bitmap = blurredSource;
        } else {
            // setBlurredSrcBitmap clears blurredCopy, so a copy matching the new source is made
            // here on first use.
            if (blurredCopy == null) {
                blurredCopy = blurredSource.copy(Bitmap.Config.ARGB_8888, true);
            }
            BitmapBlur.blur(blurredSource, blurredCopy, r);
            bitmap = blurredCopy;
        }

        if (!isUsable(bitmap)) {
            return;
        }
        TiledImage background = new TiledImage();
        // The bitmap is the shared blurredCopy object, which later calls reuse until a new pick
        // replaces it.
        background.setBitmap(bitmap);
        new Handler(Looper.getMainLooper()).post(() -> BlurPanel.this.notifyListener(background));
    }

    private void notifyListener(TiledImage background) {
        if (listener != null) {
            listener.onBlurSelected(background);
        }
    }

    public void setOnFuncBlurViewListener(BlurListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_blur;
    }

    private boolean isUsable(Bitmap b) {
        return b != null && !b.isRecycled();
    }

    /**
     * Sets the source for later seek-bar re-blurs. Clearing blurredCopy makes applyBlur build a
     * matching copy on its next run.
     */
    public void setBlurredSrcBitmap(Bitmap bitmap) {
        this.blurredSource = bitmap;
        this.blurredCopy = null;
    }

    public int getSelectedPos() {
        if (adapter != null) {
            return adapter.getSelected();
        }
        return -1;
    }

    public void setItemSelected(int pos) {
        if (adapter != null) {
            adapter.selectItem(pos, false);
        }
    }

    public interface BlurListener {
        void onBlurSelected(TiledImage background);
    }
}
