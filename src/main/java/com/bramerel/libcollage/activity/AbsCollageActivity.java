/*
 * Runs the collage editor. On create it shows a loading view, builds layouts and scaled bitmaps
 * from the intent's selected media on a background task, and then, on the UI thread, shows the
 * first layout in the CollageView. Bottom-bar buttons open function panels. Each panel is created
 * once, added to one container and swapped in by switchPanel, which tracks the shown panel in
 * currentPanel. Tapping a photo raises a per-photo edit panel that hides the current panel until
 * it is closed or back is pressed. Saving exports the collage as a PNG to DCIM and hands the path
 * to the subclass through onImageSaved.
 */
package com.bramerel.libcollage.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramerel.libcollage.R;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcollage.core.view.CollageView;
import com.bramerel.libcollage.template.CollageTemplateBuilder;
import com.bramerel.libcollage.ui.CollageAdjustView;
import com.bramerel.libcollage.ui.CollageBottomBarView;
import com.bramerel.libcollage.ui.CollageTemplateView;
import com.bramerel.libcommon.panel.BackgroundPanel;
import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.panel.BlurPanel;
import com.bramerel.libcommon.panel.BottomBarView;
import com.bramerel.libcommon.panel.FilterPanel;
import com.bramerel.libcommon.panel.GraffitiPanel;
import com.bramerel.libcommon.panel.ScalePanel;
import com.bramerel.libcommon.panel.SinglePhotoEditPanel;
import com.bramerel.libcommon.panel.StickerPanel;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.res.catalog.BackgroundGroupProvider;
import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libcommon.util.ImageExporter;
import com.bramerel.libcommon.util.ImageSaver;
import com.bramerel.libcommon.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCollageActivity extends AppCompatActivity implements View.OnClickListener, CollageView.BarVisibilityListener, BottomBarView.ItemClickListener {

    /**
     * Central canvas driven by every panel; it also supplies the collage rect, the graffiti layer
     * and the exported bitmap.
     */
    private CollageView collageView;
    //模版视图
    private CollageTemplateView templateView;
    //缩放视图
    private ScalePanel scaleView;
    //背景视图
    private BackgroundPanel bgView;
    //单张照片操作视图
    private SinglePhotoEditPanel singlePhotoEditView;
    //拼图功能载体
    private ViewGroup funcContainer;
    //单张照片操作视图载体
    private ViewGroup singleEditContainer;
    /**
     * Visible while layouts are being built and while a save is in progress.
     */
    private View loadingView;
    /**
     * Assigned on a background thread in createGenerator. The template and blur panels and
     * applyScale read it, so they rely on building having finished.
     */
    private CollageTemplateBuilder generator;
    //贴纸视图
    private StickerPanel stickerView;
    //滤镜视图
    private FilterPanel filterView;
    //拼图调整视图
    private CollageAdjustView adjustView;
    //模糊视图
    private BlurPanel blurView;
    //涂鸦视图
    private GraffitiPanel graffitiView;
    //当前视图
    private BasePanel currentPanel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        // Views must be bound first, because loadCollage immediately shows loadingView.
        bindViews();
        loadCollage();
    }

    private void loadCollage() {
        showLoading();
        // Decoding bitmaps and parsing layout assets is kept off the UI thread.
        TaskRunner.runInBackground(this::createGenerator);
    }

    private void createGenerator() {
        // Selected sources as passed by the launching screen under this extra key.
        ArrayList<CollageSource> data = getIntent().getParcelableArrayListExtra("key_selected_media_items");
        // The main layouts are a square of screen width, and the thumbnails are 60dp squares
        // converted to pixels.
        int width = DensityUtil.getScreenWidth(getApplicationContext());
        int thumbWidth = DensityUtil.dpToPx(getApplicationContext(), 60.0F);
        generator = new CollageTemplateBuilder(getApplicationContext(), data, width, width, thumbWidth, thumbWidth);
        generator.buildTemplates();
        // Switches back to the UI thread, since showCollage touches views.
        runOnUiThread(this::showCollage);
    }

    private void showCollage() {
        List<Bitmap> bitmaps = generator.getBitmaps();
        // The bitmap list is empty when no source decoded (or none had order 0); the user is told
        // to reselect and the screen closes.
        if (bitmaps == null || bitmaps.isEmpty()) {
            Toast.makeText(this, R.string.please_reselect_photo_tip, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        collageView.setSrcBitmaps(generator.getBitmaps());
        // The first built layout becomes the starting layout.
        collageView.setCollageRes(generator.getTemplates().get(0));
        // Opens the template panel as the first panel, which also sets currentPanel.
        showTemplatePanel();
        hideLoading();
    }

    private void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        funcContainer = findViewById(R.id.bottom_func_view_container);
        // Bottom-bar clicks arrive in onItemClick.
        CollageBottomBarView bottomBarView = findViewById(R.id.bottom_bar);
        bottomBarView.setOnBottomBarListener(this);
        singleEditContainer = findViewById(R.id.single_photo_edit_view_container);
        collageView = findViewById(R.id.collage_view);
        // CollageView calls onBarShow and onBarHide as a single photo is selected or released.
        collageView.setOnSinglePhotoEditorBarVisibilityChangeListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Chooses the panel by the clicked button's id; the position is not used.
        int viewId = view.getId();
        if (viewId == R.id.btn_template) {
            showTemplatePanel();
        } else if (viewId == R.id.btn_adjust) {
            showAdjustPanel();
        } else if (viewId == R.id.btn_background) {
            showBackgroundPanel();
        } else if (viewId == R.id.btn_scale) {
            showScalePanel();
        } else if (viewId == R.id.btn_filter) {
            showFilterPanel();
        } else if (viewId == R.id.btn_sticker) {
            showStickerPanel();
        } else if (viewId == R.id.btn_blur) {
            showBlurPanel();
        } else if (viewId == R.id.btn_draw) {
            showDrawPanel();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_save) {
            saveCollage();
        }
    }

    @Override
    public void onBarShow() {
        if (singlePhotoEditView != null && singlePhotoEditView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (singlePhotoEditView == null) {
            // Created on first use and added to its own container once; later calls reuse it.
            singlePhotoEditView = new SinglePhotoEditPanel(this);
            singlePhotoEditView.setOnSinglePhotoEditListener(new SinglePhotoEditPanel.SinglePhotoEditListener() {
                @Override
                public void onRotateLeft() {
                    collageView.rotateLeft();
                }

                @Override
                public void onRotateRight() {
                    collageView.rotateRight();
                }

                @Override
                public void onMirror() {
                    collageView.flipHorizontal();
                }

                @Override
                public void onFlip() {
                    collageView.flipVertical();
                }

                @Override
                public void onFilterSelected(IconSource filter) {
                    // Uses applySelectedFilter, while the bottom filter panel uses applyFilter.
                    collageView.applySelectedFilter(filter);
                }

                @Override
                public void onFilterProgressChanged(IconSource filter, int progress) {
                    // The slider value is stored on the filter object before the filter is
                    // reapplied, so the same IconSource carries its strength.
                    filter.setThreshold(progress);
                    collageView.applySelectedFilter(filter);
                }

                @Override
                public void onClose() {
                    // Closing goes through onBarHide so the function panel is restored and the
                    // selection cleared.
                    onBarHide();
                }
            });
            singleEditContainer.addView(singlePhotoEditView);
        }
        // reset brings the edit panel into view. The function panel only slides out and stays in
        // currentPanel, so onBarHide can bring it back.
        singlePhotoEditView.reset();
        currentPanel.slideOut();
    }

    @Override
    public void onBarHide() {
        // Does nothing unless the edit panel is showing.
        if (singlePhotoEditView != null && singlePhotoEditView.getVisibility() == View.VISIBLE) {
            singlePhotoEditView.slideOut();
            // reset on the remembered panel shows it again, the same way switchPanel shows a new
            // panel.
            currentPanel.reset();
            // Drops the photo selection so that tapping it again raises the edit panel anew.
            collageView.clearSelection();
        }
    }

    private void showTemplatePanel() {
        if (templateView == null) {
            // Receives the generator, from which its layout choices come.
            templateView = new CollageTemplateView(this, generator);
            templateView.setOnTemplateListener(this::applyTemplate);
            funcContainer.addView(templateView);
        }
        switchPanel(templateView);
    }

    private void applyTemplate(Template template) {
        collageView.setCollageRes(template);
    }

    private void showAdjustPanel() {
        if (adjustView == null) {
            adjustView = new CollageAdjustView(this);
            adjustView.setOnCollageAdjustListener(new CollageAdjustView.AdjustListener() {
                @Override
                public void onOuterFrameChanged(int width) {
                    // Outer and inner frame widths go straight to the canvas as the sliders move.
                    collageView.setOuterWidth(width);
                }

                @Override
                public void onInnerFrameChanged(int width) {
                    collageView.setInnerWidth(width);
                }
            });
            funcContainer.addView(adjustView);
        }
        switchPanel(adjustView);
    }

    private void showBackgroundPanel() {
        if (bgView == null) {
            bgView = new BackgroundPanel(this);
            bgView.setOnBgListener(this::applyBackground);
            // Starts with the first tiled image of the first background group marked as selected.
            bgView.setCurSelectedBg(BackgroundGroupProvider.getInstance()
                    .getGroups(this).get(0).getTiledImages().get(0));
            funcContainer.addView(bgView);
        }
        switchPanel(bgView);
    }

    private void applyBackground(TiledImage bg) {
        collageView.setBgRes(bg);
    }

    private void showStickerPanel() {
        if (stickerView == null) {
            stickerView = new StickerPanel(this);
            stickerView.setOnStickerListener(this::applySticker);
            funcContainer.addView(stickerView);
        }
        switchPanel(stickerView);
    }

    private void applySticker(ImageItem sticker) {
        // The sticker bitmap is loaded with the application context and placed on the canvas.
        collageView.addSticker(sticker.loadBitmap(getApplicationContext()));
    }

    private void showScalePanel() {
        if (scaleView == null) {
            scaleView = new ScalePanel(this);
            scaleView.setOnScaleListener(this::applyScale);
            funcContainer.addView(scaleView);
        }
        switchPanel(scaleView);
    }

    private void applyScale(Params ratio) {
        // Applies the new aspect ratio first, so that getCollageRect reflects it.
        collageView.setScale(ratio.getScale());
        Rect des = collageView.getCollageRect();
        // With no rect yet, the other layouts keep their old size.
        if (des == null) {
            return;
        }
        // Resizing of the remaining layouts runs later through TaskRunner instead of inside this
        // callback.
        TaskRunner.runDelayed(() -> resizeTemplates(des));
    }

    private void resizeTemplates(Rect des) {
        List<Template> templates = generator.getTemplates();
        for (Template template : templates) {
            // Every layout except the one on screen is resized to the new rect, so switching
            // layouts later fits the new ratio.
            if (template != collageView.getCollageRes()) {
                template.resize(des.width(), des.height());
            }
        }
    }

    private void showFilterPanel() {
        if (filterView == null) {
            filterView = new FilterPanel(this);
            filterView.setOnFilterListener(new FilterPanel.FilterListener() {
                @Override
                public void onFilterSelected(IconSource filter) {
                    collageView.applyFilter(filter);
                }

                @Override
                public void onFilterProgressChanged(IconSource filter, int progress) {
                    filter.setThreshold(progress);
                    collageView.applyFilter(filter);
                }
            });
            funcContainer.addView(filterView);
        }
        switchPanel(filterView);
    }

    private void showBlurPanel() {
        if (blurView == null) {
            // Receives the source bitmaps to build blurred backgrounds from.
            blurView = new BlurPanel(this, generator.getBitmaps());
            blurView.setOnFuncBlurViewListener(this::applyBlurBackground);
            funcContainer.addView(blurView);
        }
        switchPanel(blurView);
    }

    private void applyBlurBackground(TiledImage tiledImage) {
        // A blurred image is set as the background exactly like a normal background.
        collageView.setBgRes(tiledImage);
    }

    private void showDrawPanel() {
        if (graffitiView == null) {
            graffitiView = new GraffitiPanel(this);
            // Connects the panel to the canvas's own graffiti layer so strokes draw onto the
            // collage.
            graffitiView.setGraffitiView(collageView.getGraffitiView());
            funcContainer.addView(graffitiView);
        }
        switchPanel(graffitiView);
    }

    private void switchPanel(BasePanel panel) {
        // reset shows the chosen panel before the previous one slides out, and the chosen panel
        // then becomes current.
        panel.reset();
        if (currentPanel != null) {
            currentPanel.slideOut();
        }
        currentPanel = panel;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void saveCollage() {
        // The loading view stays up until one of the save callbacks hides it.
        showLoading();
        collageView.exportBitmap(new CollageView.ExportCallback() {
            @Override
            public void onError(Throwable e) {
                // Error handling is moved to the UI thread because it hides a view and shows a
                // toast.
                runOnUiThread(this::showSaveError);
            }

            // Referenced above as this::showSaveError, which resolves to this anonymous class's
            // own method.
            private void showSaveError() {
                hideLoading();
                Toast.makeText(getApplicationContext(), R.string.save_image_error_tip, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final Bitmap bitmap) {
                Context context = getApplicationContext();
                // Writes the exported bitmap as a PNG under DCIM; the listener reports the saved
                // path or an error.
                ImageExporter.export(context, bitmap, ImageExporter.ExportLocation.DCIM, Bitmap.CompressFormat.PNG, new ImageSaver.SaveListener() {
                    @Override
                    public void onError(Exception e) {
                        hideLoading();
                        Toast.makeText(getApplicationContext(), R.string.save_image_error_tip, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String imagePath, Uri uri) {
                        // The subclass gets the saved path before the loading view is hidden.
                        onImageSaved(imagePath);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Subclass hook called with the file path after a successful save.
     */
    protected abstract void onImageSaved(String imagePath);

    @Override
    public void onBackPressed() {
        // Back first closes the per-photo edit panel and restores the function panel; only
        // otherwise does it leave the screen.
        if (singlePhotoEditView != null && singlePhotoEditView.getVisibility() == View.VISIBLE) {
            onBarHide();
            return;
        }
        super.onBackPressed();
    }
}
