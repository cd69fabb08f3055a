/*
 * Runs the freestyle collage editor screen. It loads the media items passed in the launching
 * Intent on a background task through TaskRunner, then gives the resulting bitmaps and the first
 * layout config to the FreestyleView. Bottom-bar buttons switch between tool panels that are built
 * on first use and push their choices into that view. One panel is current at a time, and the
 * single-photo edit bar temporarily slides it out. Saving renders a full-size bitmap on a
 * background task, writes it as PNG to DCIM and hands the file path to the subclass.
 */
package com.miribex.libfreestyle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.libfreestyle.R;
import com.miribex.libfreestyle.color.ColorItem;
import com.miribex.libfreestyle.core.FreestyleView;
import com.miribex.libfreestyle.core.a.FreestyleConfig;
import com.miribex.libfreestyle.core.a.FreestyleLoader;
import com.miribex.libfreestyle.ui.BorderFuncView;
import com.miribex.libfreestyle.ui.FreestyleBottomBarView;
import com.bramerel.libcommon.panel.BackgroundPanel;
import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.panel.BlurPanel;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.panel.FilterPanel;
import com.bramerel.libcommon.panel.GraffitiPanel;
import com.bramerel.libcommon.panel.ScalePanel;
import com.bramerel.libcommon.panel.SinglePhotoEditPanel;
import com.bramerel.libcommon.panel.StickerPanel;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.res.TiledImageGroup;
import com.bramerel.libcommon.res.catalog.BackgroundGroupProvider;
import com.bramerel.libcommon.util.ImageFiles;
import com.bramerel.libcommon.util.ImageSaver;
import com.bramerel.libcommon.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFreestyleActivity extends AppCompatActivity implements View.OnClickListener, FreestyleView.EditBarVisibilityListener, BottomBarView.ItemClickListener {

    private View loadingView;

    private FreestyleView freestyleView;

    private ViewGroup bottomFuncContainer;
    private ScalePanel ratioView;
    private StickerPanel stickerView;
    private BackgroundPanel bgView;
    private FilterPanel filterView;
    private BorderFuncView borderView;
    private BlurPanel blurView;
    private GraffitiPanel graffitiView;
    /**
     * Panel currently shown in the bottom container. It is first assigned when loading ends,
     * because onDataLoaded opens the ratio panel. showEditBar and hideEditBar dereference it, so
     * they depend on that first assignment.
     */
    private BasePanel currentFuncView;

    /**
     * Created on the first showEditBar and reused afterwards. Its visibility is how the activity
     * tells whether single-photo editing is open.
     */
    private SinglePhotoEditPanel singlePhotoEditView;
    private ViewGroup singlePhotoEditContainer;

    /**
     * Assigned on the background task in loadFreestyleData. onDataLoaded and showBlurPanel read
     * its bitmaps afterwards.
     */
    private FreestyleLoader loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_freestyle);

        initViews();

        // Loading starts only after initViews, because it shows loadingView and later fills
        // freestyleView.
        loadMediaAsync();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        loadingView = findViewById(R.id.view_loading);
        bottomFuncContainer = findViewById(R.id.bottom_func_view_container);
        singlePhotoEditContainer = findViewById(R.id.single_photo_edit_view_container);

        FreestyleBottomBarView view = findViewById(R.id.bottom_bar);
        view.setOnBottomBarListener(this);


        freestyleView = findViewById(R.id.freestyle_view);
        // Lets the collage layer open and close the single-photo edit bar through this activity's
        // showEditBar and hideEditBar.
        freestyleView.setOnSinglePhotoEditBarVisibilityChangeListener(this);
    }

    private void loadMediaAsync() {
        showLoading();

        //run task
        TaskRunner.runInBackground(() -> loadFreestyleData());
    }

    private void loadFreestyleData() {
        Intent intent = getIntent();

        // The parcelables stored under this key go to FreestyleLoader unchanged as a raw
        // ArrayList. A missing extra yields null.
        ArrayList items = intent.getParcelableArrayListExtra("key_selected_media_items");

        loader = new FreestyleLoader(getApplicationContext(), items);
        loader.loadConfigs();

        //onDataLoaded
        runOnUiThread(() -> onDataLoaded());
    }

    private void onDataLoaded() {
        freestyleView.setImages(loader.getBitmaps());
        List<FreestyleConfig> freestyleList = loader.getConfigs();
        // Only the first config is used as the initial layout. get(0) throws
        // IndexOutOfBoundsException if the loader produced none.
        freestyleView.setFreestyleRes(freestyleList.get(0));

        // Opening the ratio panel here makes it the first currentFuncView.
        showRatioPanel();

        hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            onSaveClicked();
        }
    }

    /**
     * Dispatches on the clicked item's view id. The position argument is not used.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        int id = itemView.getId();
        if (id == R.id.btn_background) {
            showBackgroundPanel();
        } else if (id == R.id.btn_ratio) {
            showRatioPanel();
        } else if (id == R.id.btn_border) {
            showBorderPanel();
        } else if (id == R.id.btn_filter) {
            showFilterPanel();
        } else if (id == R.id.btn_sticker) {
            showStickerPanel();
        } else if (id == R.id.btn_blur) {
            showBlurPanel();
        } else if (id == R.id.btn_draw) {
            showGraffitiPanel();
        }
    }

    /**
     * Opens the edit bar only if it is not already visible. On first use it builds the panel and
     * its listener and adds it to its container. The current bottom panel slides out while the bar
     * is shown.
     */
    @Override
    public void showEditBar() {
        if (singlePhotoEditView == null || singlePhotoEditView.getVisibility() != View.VISIBLE) {
            if (singlePhotoEditView == null) {
                singlePhotoEditView = new SinglePhotoEditPanel(this);
                singlePhotoEditView.setOnSinglePhotoEditListener(new SinglePhotoEditPanel.SinglePhotoEditListener() {
                    @Override
                    public void onRotateLeft() {
                        // The rotation buttons turn the selection a quarter turn: -90 degrees for
                        // left and +90 for right.
                        freestyleView.rotate(-90f);
                    }

                    @Override
                    public void onRotateRight() {
                        freestyleView.rotate(90f);
                    }

                    @Override
                    public void onMirror() {
                        freestyleView.flipHorizontal();
                    }

                    @Override
                    public void onFlip() {
                        freestyleView.flipVertical();
                    }

                    @Override
                    public void onFilterSelected(IconSource res) {
                        freestyleView.applyEditRes(res);
                    }

                    @Override
                    public void onFilterProgressChanged(IconSource res, int progress) {
                        // The threshold is stored on the same IconSource before it is applied
                        // again, so the resource object itself carries the slider value.
                        res.setThreshold(progress);

                        freestyleView.applyEditRes(res);
                    }

                    @Override
                    public void onClose() {
                        hideEditBar();
                    }
                });

                singlePhotoEditContainer.addView(singlePhotoEditView);
            }

            singlePhotoEditView.show();

            currentFuncView.slideOut();
        }
    }

    /**
     * Acts only if the edit bar is visible. It then resets the current bottom panel and clears the
     * selection in the collage.
     */
    @Override
    public void hideEditBar() {
        if (singlePhotoEditView != null && singlePhotoEditView.getVisibility() == View.VISIBLE) {
            singlePhotoEditView.hide();

            currentFuncView.reset();

            freestyleView.resetEdit();
        }
    }

    /**
     * Each show*Panel method builds its panel on first use, wires its listener to freestyleView
     * and adds it to bottomFuncContainer once. Later calls reuse the same instance and only switch
     * to it.
     */
    private void showBackgroundPanel() {
        if (bgView == null) {

            //bg view
            bgView = new BackgroundPanel(this);
            bgView.setOnBgListener(new BackgroundPanel.BgListener() {
                @Override
                public void onBackgroundSelected(TiledImage background) {
                    AbsFreestyleActivity.this.onBackgroundSelected(background);
                }
            });

            //default bg
            TiledImageGroup group = BackgroundGroupProvider.getInstance().getGroups(this).get(0);
            // The preselected background is the first tile of the first group from
            // BackgroundGroupProvider. get(0) throws if either list is empty.
            TiledImage bg = group.getTiledImages().get(0);
            bgView.setCurSelectedBg(bg);

            bottomFuncContainer.addView(bgView);
        }

        switchFuncView(bgView);
    }

    private void onBackgroundSelected(TiledImage background) {
        freestyleView.setBgRes(background);
    }

    private void showStickerPanel() {
        if (stickerView == null) {
            stickerView = new StickerPanel(this);
            stickerView.setOnStickerListener(new StickerPanel.StickerListener() {
                @Override
                public void onStickerSelected(ImageItem sticker) {
                    AbsFreestyleActivity.this.onStickerSelected(sticker);
                }
            });

            bottomFuncContainer.addView(stickerView);
        }

        switchFuncView(stickerView);
    }

    private void onStickerSelected(ImageItem sticker) {
        // The sticker bitmap is loaded inside this callback before it is handed to the sticker
        // layer.
        freestyleView.addSticker(sticker.loadBitmap(getApplicationContext()));
    }

    private void showRatioPanel() {
        if (ratioView == null) {
            ratioView = new ScalePanel(this);
            ratioView.setOnScaleListener(new ScalePanel.OnScaleListener() {
                @Override
                public void onScaleSelected(Params scale) {
                    AbsFreestyleActivity.this.onRatioSelected(scale);
                }
            });
            bottomFuncContainer.addView(ratioView);
        }

        switchFuncView(ratioView);
    }

    private void onRatioSelected(Params ratio) {
        // Only the scale value of Params is used. A scale of zero or less makes FreestyleView fill
        // its whole area.
        freestyleView.setRatio(ratio.getScale());
    }

    private void showBorderPanel() {
        if (borderView == null) {
            borderView = new BorderFuncView(this);
            borderView.setOnFreeStyleFuncBorderViewListener(new BorderFuncView.BorderFuncListener() {
                @Override
                public void onColorSelected(ColorItem colorItem) {
                    freestyleView.setBorderColor(colorItem.getColor());
                }

                @Override
                public void onProgressChanged(int width) {
                    freestyleView.setBorderWidth(width);
                }
            });

            bottomFuncContainer.addView(borderView);
        }

        switchFuncView(borderView);
    }

    private void showFilterPanel() {
        if (filterView == null) {
            filterView = new FilterPanel(this);
            filterView.setOnFilterListener(new FilterPanel.FilterListener() {
                @Override
                public void onFilterSelected(IconSource res) {
                    freestyleView.applyFilter(res);
                }

                @Override
                public void onFilterProgressChanged(IconSource res, int progress) {
                    res.setThreshold(progress);

                    freestyleView.applyFilter(res);
                }
            });

            bottomFuncContainer.addView(filterView);
        }

        switchFuncView(filterView);
    }

    private void showBlurPanel() {
        if (blurView == null) {
            // Built with the loader's bitmaps, so this panel can only be opened after loading has
            // finished.
            blurView = new BlurPanel(this, loader.getBitmaps());

            blurView.setOnFuncBlurViewListener(new BlurPanel.BlurListener() {
                @Override
                public void onBlurSelected(TiledImage tiledImage) {
                    AbsFreestyleActivity.this.onBlurSelected(tiledImage);
                }
            });

            bottomFuncContainer.addView(blurView);
        }

        switchFuncView(blurView);
    }

    /**
     * Background and blur choices both go through setBgRes, so whichever was picked last replaces
     * the other.
     */
    private void onBlurSelected(TiledImage item) {
        freestyleView.setBgRes(item);
    }

    private void showGraffitiPanel() {
        if (graffitiView == null) {
            graffitiView = new GraffitiPanel(this);
            // The graffiti panel drives the FreestyleView's own graffiti layer directly instead of
            // receiving callbacks.
            graffitiView.setGraffitiView(freestyleView.getGraffitiView());

            bottomFuncContainer.addView(graffitiView);
        }

        switchFuncView(graffitiView);
    }

    /**
     * Resets the incoming panel before sliding the old one out. If the panel already shown is
     * chosen again, current and currentFuncView are the same object, so it is reset and then slid
     * out.
     */
    private void switchFuncView(BasePanel current) {
        current.reset();

        if (currentFuncView != null) {
            currentFuncView.slideOut();
        }

        currentFuncView = current;
    }

    private void onSaveClicked() {
        showLoading();

        //run task
        TaskRunner.runInBackground(() -> saveImage());
    }

    private void saveImage() {
        // Output size comes from the current ratio, with the shorter side 1080 pixels, independent
        // of screen size.
        Bitmap bitmap = freestyleView.createFullSizeBitmap();
        ImageFiles.saveBitmap(getApplicationContext(), bitmap, ImageFiles.Directory.DCIM, Bitmap.CompressFormat.PNG, new ImageSaver.SaveListener() {
            @Override
            public void onError(Exception e) {
                //onError
                hideLoading();

                Toast.makeText(getApplicationContext(), R.string.save_image_error_tip, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String filePath, Uri mediaUri) {
                //onSuccess
                hideLoading();

                // Subclasses decide what follows a successful save. They receive the file path,
                // not the media Uri.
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

    @Override
    public void onBackPressed() {
        // Back first closes an open edit bar. Only when none is open does it leave the screen.
        if(singlePhotoEditView != null && singlePhotoEditView.getVisibility() == View.VISIBLE){
            hideEditBar();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Called after a successful save with the path of the written file.
     */
    protected abstract void onImageSaved(String savedFilePath);
}
