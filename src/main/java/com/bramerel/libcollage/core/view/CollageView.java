/*
 * Builds and edits a photo collage by stacking four child layers (pieces, selection, stickers,
 * freehand drawing) inside one centered rectangle that keeps a chosen width-to-height ratio. Each
 * template piece gets one CollageImageDrawer. Drawer i, piece i and srcBitmaps i refer to the same
 * slot. Callers must pass bitmaps through setSrcBitmaps before setCollageRes or setCollage,
 * because both return early without them. The first of those calls builds the drawers, and later
 * calls update them in place. Filtering, background tiling and export are handed to TaskRunner,
 * and bitmap results for drawers are posted back through runOnUiThread.
 */
package com.bramerel.libcollage.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramerel.libcollage.core.drawer.CollageImageDrawer;
import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcommon.drawing.GraffitiView;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.sticker.StickerData;
import com.bramerel.libcommon.sticker.StickerItem;
import com.bramerel.libcommon.sticker.StickerView;
import com.bramerel.libcommon.util.DeviceUtils;
import com.bramerel.libcommon.util.RectAnimator;
import com.bramerel.libcommon.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmallLookupFilter;

public class CollageView extends FrameLayout {
    /**
     * Current template, null until setCollageRes runs. Its pieces give each drawer its bounds, and
     * applyScale resizes it to match the collage rectangle.
     */
    private Template collageRes;
    /**
     * Unedited image for each slot, indexed like the drawers. The caller's list is stored as is,
     * so swaps, rotations and flips below change that same list.
     */
    private List<Bitmap> srcBitmaps;
    /**
     * Null until the first setCollage or setCollageRes. Whether it is null decides if those
     * methods build new drawers or update existing ones.
     */
    private List<CollageImageDrawer> collageImageDrawers;

    private CollageImageView collageImageView;
    private CollageSelectionView collageTouchMaskView;
    private StickerView stickerView;
    private GraffitiView graffitiView;

    /**
     * Width divided by height of the collage area. For example, 1.5 gives a landscape area and 1.0
     * a square.
     */
    private float scale = 1.0f;
    /**
     * Last rectangle computed in this view's coordinates, and the start point of the scale
     * animation. It stays null until the first real layout.
     */
    private Rect collageRect;
    /**
     * Lets onLayout size the children only once. Later size changes go through applyScale.
     */
    private boolean laidOut;

    public CollageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CollageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CollageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates all four layers here, but they are added to the hierarchy only when setCollageRes
     * first builds the drawers.
     */
    private void initViews() {
        collageImageView = new CollageImageView(getContext());
        collageTouchMaskView = new CollageSelectionView(getContext());
        stickerView = new StickerView(getContext());
        graffitiView = new GraffitiView(getContext());

        // A swap from the selection layer moves images between two slots without touching their
        // pieces.
        collageTouchMaskView.setOnExchangeInputSourceListener((index1, index2) -> {
            swapBitmaps(index1, index2);
        });
    }

    /**
     * Swaps both the displayed bitmap and the source bitmap, so later filters and rotations work
     * on the image that moved. For example, after swapping 0 and 2, drawer 0 shows the former
     * image 2 and srcBitmaps 0 holds it too.
     */
    private void swapBitmaps(int index1, int index2) {
        CollageImageDrawer drawer1 = collageImageDrawers.get(index1);
        CollageImageDrawer drawer2 = collageImageDrawers.get(index2);
        Bitmap bmpTmp = drawer1.getBitmap();
        drawer1.setBitmap(drawer2.getBitmap());
        drawer2.setBitmap(bmpTmp);

        Bitmap bmp1 = srcBitmaps.get(index1);
        Bitmap bmp2 = srcBitmaps.get(index2);
        srcBitmaps.set(index1, bmp2);
        srcBitmaps.set(index2, bmp1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 必须等当前View布局完成后才能得到视图边界尺寸
        if (laidOut || !changed || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Set before the children are resized, so the layout passes triggered by their new layout
        // params return at once.
        laidOut = true;

        Rect collageRect = computeCollageRect(scale);
        layoutViews(collageRect);
        this.collageRect = collageRect;
    }

    /**
     * If drawers already exist, this only recolors them, and the template must have at least as
     * many pieces as there are drawers. Otherwise it builds one drawer per piece, which needs a
     * source bitmap for each piece, and adds just the image layer.
     */
    public void setCollage(Template res, int color) {
        if (res == null || srcBitmaps == null)
            return;

        if (collageImageDrawers != null) {
            for (int i = 0; i < collageImageDrawers.size(); i++) {
                CollageImageDrawer imageView = collageImageDrawers.get(i);
                CollagePiece collageInfo = res.getPieces().get(i);
                imageView.setCollageColor(collageInfo, color);
            }
            if (collageImageView != null) {
                collageImageView.placeDrawers();
            }
        } else {
            collageImageDrawers = new ArrayList<>();
            for (int i = 0; i < res.getPieces().size(); i++) {
                CollagePiece collageInfo = res.getPieces().get(i);

                CollageImageDrawer imageView = new CollageImageDrawer(getContext());
                imageView.setCollageColor(collageInfo, color);
                imageView.setIndexAtCollage(i);
                imageView.setBitmap(srcBitmaps.get(i));
                collageImageDrawers.add(imageView);
            }
            if (collageImageView != null) {
                addView(collageImageView);
            }
            if (collageImageView != null) {
                collageImageView.setCollageImageDrawers(collageImageDrawers);
            }
            // From here on, the selection-based edits (rotate, flip, selected filter, corner on
            // the selection layer) return early or skip that layer, because they check this field.
            collageTouchMaskView = null;
        }
    }

    /**
     * Stores the list reference itself, not a copy.
     */
    public void setSrcBitmaps(List<Bitmap> bitmaps) {
        srcBitmaps = bitmaps;
    }

    /**
     * The update path loops over the existing drawers, so a new template needs at least as many
     * pieces as there are drawers. Each new piece gets its drawer as listener, and the old
     * template's pieces are detached first so they stop notifying the drawers.
     */
    public void setCollageRes(Template res) {
        if (res == null || srcBitmaps == null) {
            return;
        }

        Template oldRes = this.collageRes;
        this.collageRes = res;
        if (collageImageDrawers != null) {
            // 更新Bitmap选区
            for (int i = 0; i < collageImageDrawers.size(); i++) {
                if (oldRes != null) {
                    oldRes.getPieces().get(i).setListener(null);
                }
                CollageImageDrawer drawer = collageImageDrawers.get(i);
                CollagePiece pieceInfo = res.getPieces().get(i);
                pieceInfo.setListener(drawer);
                drawer.setCollageInfo(pieceInfo);
            }
            if (collageImageView != null) {
                // Animates only when both the old and the new template allow it. When the drawers
                // were built by setCollage, oldRes is null here, so the change is applied without
                // animation.
                boolean animatable = this.collageRes.isAnimatable() && oldRes != null && oldRes.isAnimatable();
                collageImageView.refresh(animatable);
            }
            if (collageTouchMaskView != null) {
                collageTouchMaskView.setCollageRes(res);
                // Index -1 selects no piece, so no selection survives a template change.
                collageTouchMaskView.selectIndex(-1);
            }
        } else {
            // The build path needs srcBitmaps to hold at least one bitmap per piece, or the get
            // below throws.
            collageImageDrawers = new ArrayList<>();
            for (int i = 0; i < res.getPieces().size(); i++) {
                CollagePiece pieceInfo = res.getPieces().get(i);
                pieceInfo.clearListener();
                CollageImageDrawer drawer = new CollageImageDrawer(getContext());
                drawer.setCollageInfo(pieceInfo);
                drawer.setIndexAtCollage(i);
                drawer.setBitmap(srcBitmaps.get(i));
                pieceInfo.setListener(drawer);
                collageImageDrawers.add(drawer);
            }

            // 添加视图顺序很重要，先添加的会被后面的遮挡
            if (collageImageView != null) {
                addView(collageImageView);
            }
            if (collageTouchMaskView != null) {
                addView(collageTouchMaskView);
            }
            if (stickerView != null) {
                addView(stickerView);
            }
            if (graffitiView != null) {
                addView(graffitiView);
            }

            // Drawers are handed over only after the layers are added, in the same order as
            // layoutViews sizes them.
            if (collageImageView != null) {
                collageImageView.setCollageImageDrawers(collageImageDrawers);
            }
            if (collageTouchMaskView != null) {
                collageTouchMaskView.setCollageRes(res);
                collageTouchMaskView.setCollageDrawers(collageImageDrawers);
                collageTouchMaskView.selectIndex(-1);
            }
        }
    }

    /**
     * A solid color is applied at once. A tiled image is generated by a TaskRunner load task
     * instead.
     */
    public void setBgRes(TiledImage res) {
        if (res == null) return;
        if (res.isColorSet()) {
            if (collageImageView != null) {
                collageImageView.setBgColor(res.getColor());
            }
        } else {
            TaskRunner.runLoadTask(() -> loadBgBitmap(res));
        }
    }

    private void loadBgBitmap(TiledImage res) {
        // Tiles to the whole view's current size, not the collage rectangle. Export later
        // stretches this bitmap to the output size.
        Bitmap bitmap = res.tile(getContext(), getWidth(), getHeight());
        TaskRunner.runOnUiThread(() -> applyBgImage(bitmap));
    }

    private void applyBgImage(Bitmap bitmap) {
        if (collageImageView != null) {
            collageImageView.setBackgroundImage(bitmap);
        }
    }

    public void applyFilter(IconSource res) {
        if (res == null) {
            return;
        }
        TaskRunner.runFilterTask(() -> applyFilterToAll(res));
    }

    /**
     * Loads the lookup asset once and shares it across one filter task per piece.
     */
    private void applyFilterToAll(IconSource res) {
        Bitmap assetBmp = res.loadBitmap(getContext());
        // Reads the drawer list inside the task, so drawers must exist by the time it runs.
        for (int i = 0; i < collageImageDrawers.size(); i++) {
            int finalI = i;
            TaskRunner.runFilterTask(() -> applyFilterAt(finalI, assetBmp, res));
        }
    }

    private void applyFilterAt(int i, Bitmap assetBmp, IconSource res) {
        CollageImageDrawer drawer = collageImageDrawers.get(i);
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
        // A missing or recycled asset selects the plain GPUImageFilter. An asset narrower than 100 px
        // selects SmallLookupFilter, and a wider one selects GPUImageLookupFilter. The threshold is divided by 100, so 75 becomes
        // 0.75.
        if (assetBmp == null || assetBmp.isRecycled()) {
            filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter();
        } else if (assetBmp.getWidth() < 100) {
            float threshold = res.getThreshold();
            SmallLookupFilter smallFilter = new SmallLookupFilter();
            smallFilter.setIntensity(threshold / 100);
            smallFilter.setBitmap(assetBmp);
            filter = smallFilter;
        } else {
            float threshold = res.getThreshold();
            GPUImageLookupFilter largeFilter = new GPUImageLookupFilter();
            largeFilter.setIntensity(threshold / 100);
            largeFilter.setBitmap(assetBmp);
            filter = largeFilter;
        }
        // Filters from the source bitmap and gives the result only to the drawer. A new filter
        // therefore replaces the old one instead of stacking on top of it.
        Bitmap ret = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(srcBitmaps.get(i), filter);

        TaskRunner.runOnUiThread(() -> assignDrawerBitmap(drawer, ret));
    }

    private static void assignDrawerBitmap(CollageImageDrawer drawer, Bitmap bitmap) {
        drawer.setBitmap(bitmap);
    }

    /**
     * Captures the selected drawer now, so a selection change during filtering still updates the
     * originally selected piece.
     */
    public void applySelectedFilter(IconSource res) {
        if (collageTouchMaskView == null)
            return;
        CollageImageDrawer drawer = collageTouchMaskView.getCurSelectedCollageImageDrawer();
        if (res == null || drawer == null) {
            return;
        }
        TaskRunner.runFilterTask(() -> applyFilterTo(res, drawer));
    }

    /**
     * Uses the same asset-width rule as applyFilterAt. The source is looked up by the drawer's
     * slot index, so after a swap it filters the image now in that slot.
     */
    private void applyFilterTo(IconSource res, CollageImageDrawer drawer) {
        Bitmap assetBmp = res.loadBitmap(getContext());
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
        if (assetBmp == null || assetBmp.isRecycled()) {
            filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter();
        } else if (assetBmp.getWidth() < 100) {
            float threshold = res.getThreshold();
            SmallLookupFilter smallFilter = new SmallLookupFilter();
            smallFilter.setIntensity(threshold / 100);
            smallFilter.setBitmap(assetBmp);
            filter = smallFilter;
        } else {
            float threshold = res.getThreshold();
            GPUImageLookupFilter largeFilter = new GPUImageLookupFilter();
            largeFilter.setIntensity(threshold / 100);
            largeFilter.setBitmap(assetBmp);
            filter = largeFilter;
        }
        // As with the full filter, srcBitmaps keeps the unfiltered image.
        Bitmap ret = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(srcBitmaps.get(drawer.getIndexAtCollage()), filter);

        TaskRunner.runOnUiThread(() -> setDrawerBitmap(drawer, ret));
    }

    private static void setDrawerBitmap(CollageImageDrawer drawer, Bitmap bitmap) {
        drawer.setBitmap(bitmap);
    }

    /**
     * Same as applyScale with animation turned on.
     */
    public void setScale(float scale) {
        applyScale(scale, true);
    }

    /**
     * A ratio of zero or less means "use the view's own shape". For example, a 1080 by 1920 view
     * gives 0.5625. collageRes is used here, so setCollageRes must have run first.
     */
    public void applyScale(float scale, boolean animate) {
        this.scale = scale > 0 ? scale : getWidth() * 1.f / getHeight();

        Rect rect = computeCollageRect(this.scale);
        Rect oldRect = this.collageRect;
        this.collageRect = rect;

        if (collageTouchMaskView != null) {
            // Clears the selection, since the piece bounds are about to change.
            collageTouchMaskView.selectIndex(-1);
        }
        if (!animate) {
            layoutViews(rect);
            collageRes.resize(rect.width(), rect.height());
            return;
        }
        // Animates over 300 ms from the previous rectangle. Each frame re-lays out the layers and
        // resizes the template.
        RectAnimator.of(oldRect, rect)
                .setDuration(300L)
                .setUpdateListener(this::onScaleAnimated)
                .start();
    }

    private void onScaleAnimated(RectAnimator animator, Rect rect) {
        layoutViews(rect);
        collageRes.resize(rect.width(), rect.height());
    }

    /**
     * Rotates the selected slot's source image a quarter turn with a negative angle, which turns
     * it counter-clockwise in Android's y-down canvas. The new bitmap replaces both the source and
     * the displayed image, so any filter shown on that piece is dropped.
     */
    public void rotateLeft() {
        if (collageTouchMaskView == null)
            return;
        CollageImageDrawer drawer = collageTouchMaskView.getCurSelectedCollageImageDrawer();
        if (drawer == null)
            return;
        Bitmap originalImage = srcBitmaps.get(drawer.getIndexAtCollage());
        if (originalImage == null || originalImage.isRecycled()) {
            return;
        }

        int w = originalImage.getWidth();
        int h = originalImage.getHeight();

        Bitmap bmp = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Matrix matrix = new Matrix();
        // First moves the image's center (w/2, h/2) onto the new bitmap's center (h/2, w/2), then
        // rotates about that point. For example, a 400 by 300 image becomes 300 by 400: it shifts
        // by (-50, +50) so its center (200, 150) lands on (150, 200).
        matrix.postTranslate(h / 2.f - w / 2.f, w / 2.f - h / 2.f);
        matrix.postRotate(-90f, h / 2.f, w / 2.f);
        canvas.drawBitmap(originalImage, matrix, null);
        srcBitmaps.set(drawer.getIndexAtCollage(), bmp);
        drawer.setBitmap(bmp);
    }

    /**
     * Same as rotateLeft, but with a positive 90 degrees, which turns the image clockwise on
     * screen.
     */
    public void rotateRight() {
        if (collageTouchMaskView == null)
            return;
        CollageImageDrawer drawer = collageTouchMaskView.getCurSelectedCollageImageDrawer();
        if (drawer == null)
            return;
        Bitmap originalImage = srcBitmaps.get(drawer.getIndexAtCollage());
        if (originalImage == null || originalImage.isRecycled()) {
            return;
        }

        int w = originalImage.getWidth();
        int h = originalImage.getHeight();

        Bitmap bmp = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Matrix matrix = new Matrix();
        matrix.postTranslate(h / 2.f - w / 2.f, w / 2.f - h / 2.f);
        matrix.postRotate(90f, h / 2.f, w / 2.f);
        canvas.drawBitmap(originalImage, matrix, null);
        srcBitmaps.set(drawer.getIndexAtCollage(), bmp);
        drawer.setBitmap(bmp);
    }

    /**
     * Mirrors the source image of the selected slot left to right. The result replaces both the
     * source and the displayed image.
     */
    public void flipHorizontal() {
        if (collageTouchMaskView == null)
            return;
        CollageImageDrawer drawer = collageTouchMaskView.getCurSelectedCollageImageDrawer();

        if (drawer == null)
            return;

        Bitmap originalImage = srcBitmaps.get(drawer.getIndexAtCollage());
        if (originalImage == null || originalImage.isRecycled()) {
            return;
        }
        int w = originalImage.getWidth();
        int h = originalImage.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Matrix matrix = new Matrix();
        // Scaling x by -1 about w/2 maps x to w - x. For example, with w = 400, column 0 lands at
        // 400 and column 100 at 300.
        matrix.postScale(-1, 1, w / 2f, h / 2f);
        canvas.drawBitmap(originalImage, matrix, null);
        srcBitmaps.set(drawer.getIndexAtCollage(), bmp);
        drawer.setBitmap(bmp);
    }

    /**
     * Mirrors the selected slot's image top to bottom, replacing both the source and the displayed
     * image.
     */
    public void flipVertical() {
        if (collageTouchMaskView == null)
            return;
        CollageImageDrawer drawer = collageTouchMaskView.getCurSelectedCollageImageDrawer();

        if (drawer == null)
            return;

        Bitmap originalImage = srcBitmaps.get(drawer.getIndexAtCollage());
        if (originalImage == null || originalImage.isRecycled()) {
            return;
        }
        int w = originalImage.getWidth();
        int h = originalImage.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Matrix matrix = new Matrix();
        // Scaling y by -1 about h/2 maps y to h - y, with the size unchanged.
        matrix.postScale(1, -1, w / 2f, h / 2f);
        canvas.drawBitmap(originalImage, matrix, null);
        srcBitmaps.set(drawer.getIndexAtCollage(), bmp);
        drawer.setBitmap(bmp);
    }

    public void clearSelection() {
        if (collageTouchMaskView != null) {
            collageTouchMaskView.clearSelection();
        }
    }

    /**
     * Forwards the listener to the selection layer, and does nothing if that layer has been
     * dropped.
     */
    public void setOnSinglePhotoEditorBarVisibilityChangeListener(BarVisibilityListener listener) {
        if (collageTouchMaskView != null) {
            collageTouchMaskView.setOnSinglePhotoEditorBarVisibilityChangeListener(listener);
        }
    }

    /**
     * Null until the first layout. After that it holds the latest value set by applyScale, which
     * may be an animation's end point.
     */
    public Rect getCollageRect() {
        return collageRect;
    }

    public void addSticker(Bitmap bitmap) {
        if (stickerView != null) {
            stickerView.addSticker(bitmap);
        }
    }

    /**
     * Fits the ratio inside the view, centered. A ratio wider than the view fills the width,
     * otherwise it fills the height. Both callers pass the scale field, which the size math reads
     * directly. For example, a 1080 by 1920 view with scale 1 takes the first branch: 1080 by 1080
     * with 420 px above and below, giving (0, 420, 1080, 1500).
     */
    private Rect computeCollageRect(float ratio) {
        Rect rect = new Rect();
        int viewW = getWidth(), viewH = getHeight();
        int collageW, collageH;
        if (ratio > 1.f * viewW / viewH) {
            collageH = Math.round(viewW / scale);
            collageW = viewW;
        } else {
            collageW = Math.round(viewH * scale);
            collageH = viewH;
        }
        int hPadding = Math.round((viewW - collageW) * 0.5f);
        int vPadding = Math.round((viewH - collageH) * 0.5f);
        rect.left = hPadding;
        rect.top = vPadding;
        rect.right = rect.left + collageW;
        rect.bottom = rect.top + collageH;
        return rect;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Has no effect until setCollageRes has set a template.
     */
    public void setOuterWidth(int outerWidth) {
        if (collageRes != null) {
            collageRes.applyPadding(outerWidth);
        }
    }

    public void setInnerWidth(int innerWidth) {
        if (collageRes != null) {
            collageRes.applySpacing(innerWidth);
        }
    }

    /**
     * Applies the same radius to the image layer and to the selection layer.
     */
    public void setCorner(int pixelSize) {
        if (collageImageView != null) {
            collageImageView.setCorner(pixelSize);
        }
        if (collageTouchMaskView != null) {
            collageTouchMaskView.setCorner(pixelSize);
        }
    }

    /**
     * All four layers share one rectangle, so sticker and drawing coordinates line up with the
     * pieces.
     */
    private void layoutViews(Rect rect) {
        if (collageImageView != null) {
            layoutView(collageImageView, rect);
        }
        if (collageTouchMaskView != null) {
            layoutView(collageTouchMaskView, rect);
        }
        if (stickerView != null) {
            layoutView(stickerView, rect);
        }
        if (graffitiView != null) {
            layoutView(graffitiView, rect);
        }
    }

    private void layoutView(View view, Rect rect) {
        setViewBounds(view, rect.width(), rect.height(), rect.left, rect.top);
    }

    /**
     * Expresses the bounds as a fixed size plus left and top margins in FrameLayout params. The
     * cast requires that any params already set on the child are margin params.
     */
    private void setViewBounds(View v, int w, int h, int leftMargin, int topMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        lp.width = w;
        lp.height = h;
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;

        v.setLayoutParams(lp);
    }

    public CollageImageView getCollageImageView() {
        return collageImageView;
    }

    public CollageSelectionView getCollageTouchMaskView() {
        return collageTouchMaskView;
    }

    public GraffitiView getGraffitiView() {
        return graffitiView;
    }

    public Template getCollageRes() {
        return collageRes;
    }

    /**
     * The callback is called from inside the export task. Nothing in this class posts it to the UI
     * thread.
     */
    public void exportBitmap(ExportCallback callback) {
        TaskRunner.runExportTask(() -> exportScaled(callback));
    }

    /**
     * The shorter side is 720 px on low-end devices and 1080 px otherwise, and the other side
     * follows the ratio. For example, scale 1.5 gives 1620 by 1080, scale 0.5 gives 1080 by 2160,
     * and scale 1 gives 1080 by 1080.
     */
    private void exportScaled(ExportCallback callback) {
        final int baseSize;
        if (DeviceUtils.isLowEndDevice(getContext())) {
            baseSize = 720;
        } else {
            baseSize = 1080;
        }
        int width, height;
        if (scale > 1) {
            width = (int) (baseSize * scale);
            height = baseSize;
        } else {
            width = baseSize;
            height = (int) (baseSize / scale);
        }
        renderCollage(width, height, callback);
    }

    /**
     * Paints in stacking order: background color, stretched background image, pieces, stickers,
     * then the drawing. Any failure, including running out of memory for the bitmap, goes to
     * onError.
     */
    private void renderCollage(int w, int h, ExportCallback callback) {
        try {
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(collageImageView.getBackgroundColor());
            Bitmap backgroundImage = collageImageView.getBackgroundImage();
            if (backgroundImage != null) {
                canvas.drawBitmap(backgroundImage, null, new Rect(0, 0, w, h), null);
            }
            int count = collageImageDrawers.size();
            // Piece bounds are in the template's base coordinates. For example, a base width of
            // 1000 exported at 1080 gives an xRatio of 1.08.
            float xRatio = 1.f * w / collageRes.getBaseWidth();
            float yRatio = 1.f * h / collageRes.getBaseHeight();
            for (int i = 0; i < collageImageDrawers.size(); i++) {
                CollageImageDrawer drawer = collageImageDrawers.get(i);
                CollagePiece piece = drawer.getCollageInfo();
                RectF rect = new RectF(piece.getBounds());
                RectF newRect = new RectF();
                Matrix matrix = new Matrix();
                matrix.postScale(xRatio, yRatio);
                matrix.mapRect(newRect, rect);
                // Each drawer renders its piece at the exact output size of that piece's
                // rectangle.
                Bitmap pieceLayer = drawer.renderBitmap((int) newRect.width(), (int) newRect.height());
                canvas.drawBitmap(pieceLayer, null, newRect, paint);
                // Reported after each piece, using its index. With three pieces this gives 0, 33
                // and 66, and onSuccess signals the end.
                callback.onProgress((int) (i * 1.f / count * 100));
            }

            List<StickerItem> stickers = stickerView.getStickers();
            for (StickerItem sticker : stickers) {
                StickerData data = sticker.getData();
                Matrix mat = new Matrix();
                mat.set(data.getTransform().getMatrix());
                // Keeps each sticker's own transform, then applies the same output ratios as the
                // pieces.
                mat.postScale(xRatio, yRatio);
                canvas.drawBitmap(data.getBitmap(), mat, paint);
            }

            // The drawing layer is exported directly at the output size and drawn at the origin.
            Bitmap graffiti = graffitiView.exportBitmap(w, h);
            if (graffiti != null) {
                canvas.drawBitmap(graffiti, 0, 0, null);
            }

            if (callback != null) {
                callback.onSuccess(bmp);
            }
        } catch (Throwable t) {
            callback.onError(t);
        }
    }

    /**
     * Listener that gets passed through to the selection layer.
     */
    public interface BarVisibilityListener {
        void onBarShow();

        void onBarHide();
    }

    /**
     * Only onSuccess must be implemented. Progress and errors default to doing nothing.
     */
    public interface ExportCallback {
        default void onProgress(int progress) {
        }

        void onSuccess(Bitmap bitmap);

        default void onError(Throwable t) {
        }
    }
}
