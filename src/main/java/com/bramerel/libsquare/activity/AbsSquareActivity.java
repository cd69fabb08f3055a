/*
 * Abstract image-editing screen. It decodes the image Uri from the launching Intent on a
 * background task, builds a blurred background from it, and shows both in a SquareView. Each
 * bottom-bar button creates its editing panel on first use, adds that panel to the bottom
 * container once, and switches to it. Each panel's listener then pushes its changes into the
 * SquareView. Crop replaces the source bitmap, and Save renders the SquareView to a PNG in DCIM
 * and passes the file path to the subclass. The adjustPending flag makes the next filter change or
 * confirmed crop reinitialize an already-created adjust panel once.
 */
package com.bramerel.libsquare.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramerel.libcommon.BitmapUtils;
import com.bramerel.libcommon.crop.CropBar;
import com.bramerel.libcommon.panel.BackgroundPanel;
import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.panel.BlurPanel;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.panel.FilterPanel;
import com.bramerel.libcommon.panel.GraffitiPanel;
import com.bramerel.libcommon.panel.ScalePanel;
import com.bramerel.libcommon.panel.StickerPanel;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.util.BitmapBlur;
import com.bramerel.libcommon.util.BitmapLoader;
import com.bramerel.libcommon.util.DeviceUtils;
import com.bramerel.libcommon.util.ImageSaver;
import com.bramerel.libcommon.util.ImageStorage;
import com.bramerel.libcommon.util.TaskRunner;
import com.bramerel.libsquare.R;
import com.bramerel.libsquare.ui.AdjustView;
import com.bramerel.libsquare.ui.EditView;
import com.bramerel.libsquare.ui.SquareBottomBarView;
import com.bramerel.libsquare.ui.SquareView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑activity
 */

public abstract class AbsSquareActivity extends AppCompatActivity implements View.OnClickListener, BottomBarView.ItemClickListener {
    private SquareView squareView;
    private ViewGroup bottomFuncContainer;
    private ViewGroup rootContainer;

    private ScalePanel scaleView;
    private StickerPanel stickerPanel;
    private BackgroundPanel bgView;
    private FilterPanel filterView;
    private AdjustView adjustView;
    private EditView editView;
    private BlurPanel blurView;
    private GraffitiPanel graffitiPanel;

    private View loadingView;

    /**
     * Taken from the Intent data. It is also the input for every crop, which reads from this Uri
     * rather than from sourceBitmap.
     */
    private Uri sourceUri;
    /**
     * Scaled-down, unblurred copy of the source. The blur panel receives it as its blurred-source
     * bitmap.
     */
    private Bitmap blurSource;
    /**
     * The bitmap being edited. It is replaced when a crop is confirmed with a usable bitmap.
     */
    private Bitmap sourceBitmap;

    /**
     * The panel switched to most recently, which is slid out when another panel is switched in.
     */
    private BasePanel currentPanel;
    /**
     * Set when the filter panel or crop bar opens while an adjust panel exists. It is cleared
     * after adjustView.init() runs once.
     */
    private boolean adjustPending;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        // initViews must run before loadSource, because showLoading uses loadingView.
        initViews();
        loadSource();
    }

    private void initViews() {
        squareView = findViewById(R.id.view_square);
        bottomFuncContainer = findViewById(R.id.bottom_func_view_container);
        rootContainer = findViewById(R.id.root_view_container);
        ((SquareBottomBarView) findViewById(R.id.bottom_bar)).setOnBottomBarListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
    }

    private void loadSource() {
        showLoading();
        // Decoding runs off the main thread, and the loading view stays visible until
        // onSourceDecoded or finish.
        TaskRunner.execute(() -> decodeSource());
    }

    /**
     * Runs on the TaskRunner thread. It touches no views itself and posts its result back to the
     * main thread.
     */
    private void decodeSource() {
        if (getIntent() != null) {
            sourceUri = getIntent().getData();
            // Target width is 720 on low-end devices and 1080 otherwise; it is passed to the
            // sampled decode.
            int outputWidth = DeviceUtils.isLowEndDevice(getApplicationContext()) ? 720 : 1080;
            sourceBitmap = BitmapLoader.loadSampled(getApplicationContext(), sourceUri, outputWidth);
            TiledImage tiledImage = new TiledImage();
            // The blurred background is built only for a successful decode. Otherwise the
            // TiledImage keeps no bitmap, and onSourceDecoded finishes the activity.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // The background comes from a copy of the source scaled down to 300. The blur with
                // radius 12 writes into a separate mutable ARGB_8888 copy, so blurSource itself
                // stays unblurred.
                blurSource = BitmapUtils.scaleDown(sourceBitmap, 300);
                Bitmap blurredCopy = blurSource.copy(Bitmap.Config.ARGB_8888, true);
                BitmapBlur.blur(blurSource, blurredCopy, 12);
                tiledImage.setBitmap(blurredCopy);
            }
            // View updates must happen on the main thread, so the SquareView setup is posted
            // there.
            TaskRunner.runOnMainThread(() -> onSourceDecoded(tiledImage));
        }
    }

    private void onSourceDecoded(TiledImage tiledImage) {
        // A null or recycled decode result shows a reselect-photo toast and closes the screen.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            Toast.makeText(this, R.string.please_reselect_photo_tip, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        squareView.setSrc(sourceBitmap);
        squareView.setBgRes(tiledImage);
        // The scale panel is the default panel shown once the image is ready.
        showScaleView();

        // Fades the SquareView from its current alpha to fully opaque over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(squareView, "alpha", squareView.getAlpha(), 1f);
        animator.setDuration(300);
        animator.start();
        hideLoading();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            saveImage();
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        int id = itemView.getId();
        if (id == R.id.btn_scale) {
            showScaleView();
        } else if (id == R.id.btn_adjust) {
            showAdjustView();
        } else if (id == R.id.btn_background) {
            showBackgroundView();
        } else if (id == R.id.btn_sticker) {
            showStickerView();
        } else if (id == R.id.btn_filter) {
            showFilterView();
        } else if (id == R.id.btn_crop) {
            startCrop();
        } else if (id == R.id.btn_edit) {
            showEditView();
        } else if (id == R.id.btn_blur) {
            showBlurView();
        } else if (id == R.id.btn_draw) {
            showGraffitiView();
        }
    }

    /**
     * Every show method follows the same pattern: create the panel and its listener once, add it
     * to the container once, then call switchPanel on every call.
     */
    private void showScaleView() {
        if (scaleView == null) {
            scaleView = new ScalePanel(this);
            scaleView.setOnScaleListener(params -> applyScale(params));
            bottomFuncContainer.addView(scaleView);
        }
        switchPanel(scaleView);
    }

    private void applyScale(Params sizeInfo) {
        squareView.setScale(sizeInfo.getScale());
    }

    private void showAdjustView() {
        if (adjustView == null) {
            adjustView = new AdjustView(this);
            adjustView.setOnAdjustListener((filter, progress, adjustMode) -> onAdjustChanged(filter, progress, adjustMode));
            bottomFuncContainer.addView(adjustView);
        }
        switchPanel(adjustView);
    }

    /**
     * Only the filter group is used; progress and adjustMode are ignored here. The work is
     * submitted to TaskRunner so the UI thread is not blocked.
     */
    private void onAdjustChanged(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filter, int progress, AdjustView.AdjustMode adjustMode) {
        TaskRunner.submit(() -> applyFilter(filter));
    }

    private void applyFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filter) {
        // Applies the filter group to the bitmap returned by getFilteredBmp, then posts the result
        // to the UI thread for display.
        Bitmap bitmap = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(squareView.getFilteredBmp(), filter);
        runOnUiThread(() -> showBitmap(bitmap));
    }

    private void showBitmap(Bitmap bitmap) {
        squareView.setBitmap(bitmap);
    }

    private void showBackgroundView() {
        if (bgView == null) {
            bgView = new BackgroundPanel(this);
            bgView.setOnBgListener(background -> applyBackground(background));
            bottomFuncContainer.addView(bgView);
        }
        switchPanel(bgView);
    }

    private void applyBackground(TiledImage background) {
        squareView.setBgRes(background);
    }

    private void showFilterView() {
        // True only if the adjust panel was created earlier. The first filter selection or
        // threshold change afterwards reinitializes it.
        adjustPending = null != adjustView;
        if (filterView == null) {
            filterView = new FilterPanel(this);
            filterView.setOnFilterListener(new FilterPanel.FilterListener() {
                @Override
                public void onFilterSelected(IconSource filter) {
                    squareView.setFilterRes(filter);
                    if (adjustPending) {
                        adjustView.init();
                        adjustPending = false;
                    }
                }

                @Override
                public void onFilterProgressChanged(IconSource filter, int threshold) {
                    // The threshold is stored on the IconSource before the filter is reapplied to
                    // the SquareView.
                    filter.setThreshold(threshold);
                    squareView.setFilterRes(filter);
                    if (adjustPending) {
                        adjustView.init();
                        adjustPending = false;
                    }
                }
            });
            bottomFuncContainer.addView(filterView);
        }
        switchPanel(filterView);
    }

    private void showStickerView() {
        if (stickerPanel == null) {
            stickerPanel = new StickerPanel(this);
            stickerPanel.setOnStickerListener(sticker -> applySticker(sticker));
            bottomFuncContainer.addView(stickerPanel);
        }
        switchPanel(stickerPanel);
    }

    private void applySticker(ImageItem sticker) {
        squareView.setStickerBitmap(sticker.loadBitmap(getApplicationContext()));
    }

    private void showEditView() {
        if (editView == null) {
            editView = new EditView(this);
            editView.setOnEditItemClickListener(new EditView.EditItemClickListener() {
                @Override
                public void centerInside() {
                    squareView.centerInside();
                }

                @Override
                public void fullSize() {
                    squareView.fullSize();

                }

                @Override
                public void mirror() {
                    squareView.mirror();
                }

                @Override
                public void flip() {
                    squareView.flip();
                }
            });
            bottomFuncContainer.addView(editView);
        }
        switchPanel(editView);
    }

    private void showBlurView() {
        if (blurView == null) {
            // The blur panel is built once, with sourceBitmap as it is at that moment.
            List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(sourceBitmap);
            blurView = new BlurPanel(this, bitmaps);
            // The blurred source is preselected only when no background has been chosen, which
            // includes the case where the background panel was never opened.
            if (bgView == null || bgView.getCurSelectedBg() == null) {
                blurView.setBlurredSrcBitmap(blurSource);
                blurView.setItemSelected(0);
            }
            blurView.setOnFuncBlurViewListener(background -> applyBlur(background));
            bottomFuncContainer.addView(blurView);
        }
        switchPanel(blurView);
    }

    private void applyBlur(TiledImage background) {
        squareView.setBgRes(background);
    }

    private void showGraffitiView() {
        if (graffitiPanel == null) {
            graffitiPanel = new GraffitiPanel(this);
            graffitiPanel.setGraffitiView(squareView.getGraffitiView());
            bottomFuncContainer.addView(graffitiPanel);
        }
        switchPanel(graffitiPanel);
    }


    /**
     * Resets the incoming panel before sliding out the previous one, then records the incoming
     * panel as current.
     */
    private void switchPanel(BasePanel view) {
        view.reset();
        if (currentPanel != null) {
            currentPanel.slideOut();

        }
        currentPanel = view;
    }

    /**
     * Creates and attaches a new CropBar on every call. Both confirm and cancel animate the bar
     * out.
     */
    private void startCrop() {
        adjustPending = null != adjustView;
        CropBar cropBar = new CropBar(getApplicationContext(), sourceUri);
        cropBar.setOnCropBarClickListener(new CropBar.CropBarListener() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                cropBar.animateOut();
                // A null or recycled crop result leaves the current source bitmap and view
                // unchanged.
                if (null == bitmap || bitmap.isRecycled()) {
                    return;
                }
                sourceBitmap = bitmap;
                squareView.setSrc(sourceBitmap);
                //crop操作影响adjust的结果
                if (adjustPending) {
                    adjustView.init();
                    adjustPending = false;
                }
            }

            @Override
            public void onCancel() {
                cropBar.animateOut();
            }
        });
        rootContainer.addView(cropBar);
        cropBar.showAnimated();
    }

    private void saveImage() {
        // The loading view covers the screen while the output is rendered and written on a
        // background task.
        showLoading();
        TaskRunner.execute(() -> writeImageToGallery());
    }

    private void writeImageToGallery() {
        // The output bitmap is rendered from the SquareView on the TaskRunner thread.
        Bitmap bitmap = squareView.createOutputBitmap();
        // Saves as PNG into DCIM. Either listener callback hides the loading view. An error shows
        // a toast, and success passes the file path to onImageSaved.
        ImageStorage.save(getApplicationContext(), bitmap, ImageStorage.SaveDirectory.DCIM,
                Bitmap.CompressFormat.PNG, new ImageSaver.SaveListener() {
                    @Override
                    public void onError(Exception e) {
                        hideLoading();
                        Toast.makeText(getApplicationContext(),
                                R.string.save_image_error_tip, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String filePath, Uri uri) {
                        hideLoading();
                        onImageSaved(filePath);
                    }
                });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Subclass hook that receives the file path of the saved image.
     */
    protected abstract void onImageSaved(String filePath);
}
