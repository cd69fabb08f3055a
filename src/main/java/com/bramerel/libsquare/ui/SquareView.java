/*
 * Shows a photo inside a box of a chosen aspect ratio, lets stickers and drawing sit on top of it,
 * and renders all layers into one output bitmap. The image, sticker and graffiti child views are
 * always laid out on the same bounds, a rectangle of ratio scale centred in this view. src is kept
 * as the unfiltered input: lookup filters run from it on a background thread and post their result
 * back to the UI thread, and getFilteredBmp falls back to it. createOutputBitmap picks an output
 * size from the device class and scale, and renderBitmap scales each layer from view pixels to
 * that size.
 */
package com.bramerel.libsquare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.libcommon.drawing.GraffitiView;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.sticker.StickerData;
import com.bramerel.libcommon.sticker.StickerItem;
import com.bramerel.libcommon.sticker.StickerView;
import com.bramerel.libcommon.util.DeviceUtils;
import com.bramerel.libcommon.util.RectAnimator;
import com.bramerel.libcommon.util.TaskRunner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmallLookupFilter;

public class SquareView extends FrameLayout {

    private SquareImageView imageView;
    private StickerView stickerView;
    private GraffitiView graffitiView;
    private Bitmap src;
    private Bitmap filteredBmp;
    /**
     * Width divided by height of the visible box; 1.0 is square, and values below 1 are taller
     * than wide.
     */
    private float scale = 1.0f;
    /**
     * Set on the first usable layout so the initial placement happens once; later size changes do
     * not re-run it.
     */
    private boolean layoutDone;

    public SquareView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Children are added in drawing order, so stickers are drawn over the image and graffiti over
     * both.
     */
    private void initViews(){
        imageView = new SquareImageView(getContext());
        addView(imageView);
        stickerView = new StickerView(getContext());
        addView(stickerView);
        graffitiView = new GraffitiView(getContext());
        addView(graffitiView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both dimensions must be positive because computeRect divides the width by the height.
        if(!layoutDone && changed && getWidth() > 0 && getHeight() > 0){
            layoutDone = true;
            Rect r = computeRect(scale);
            layoutViews(r);
        }
    }

    /**
     * Null or recycled bitmaps are ignored and the previous source is kept. src is the input for
     * every filter and for applyScale with a scale of 0 or less. A new source drops the filtered
     * bitmap of the old one, so later adjustments start from the new source.
     */
    public void setSrc(Bitmap src){
        if(src == null || src.isRecycled()){
            return;
        }
        this.src = src;
        filteredBmp = null;

        if(imageView != null){
            imageView.setBitmap(src);
        }
    }

    /**
     * Shows a bitmap without touching src or filteredBmp, so later filters still start from src.
     */
    public void setBitmap(Bitmap bitmap){
        if(imageView != null){
            imageView.setBitmap(bitmap);
        }
    }

    /**
     * Before any filter has run on the current src this falls back to src and keeps it.
     */
    public Bitmap getFilteredBmp() {
        if(filteredBmp == null){
            filteredBmp = src;
        }
        return filteredBmp;
    }

    public void setBgRes(final TiledImage bgRes){
        if(bgRes == null || imageView == null){
            return;
        }
        // A set colour is applied directly as the background colour. Otherwise the tile is built
        // off the UI thread at the current width and height, then posted back to the UI thread to
        // be set.
        if(bgRes.isColorSet()){
            imageView.setBackgroundColor(bgRes.getColor());
        }
        else {
            TaskRunner.runInBackground(() -> applyBackgroundRes(bgRes));
        }
    }

    private void applyBackgroundRes(final TiledImage bgRes){
        Bitmap bmp = bgRes.tile(getContext(), getWidth(), getHeight());
        TaskRunner.runOnUiThread(() -> applyBackgroundImage(bmp));
    }

    private void applyBackgroundImage(Bitmap bmp){
        imageView.setBackgroundImage(bmp);
    }

    /**
     * Always animates; call applyScale with false to jump straight to the new bounds.
     */
    public void setScale(float scale){
        applyScale(scale, true);
    }

    /**
     * A scale of 0 or less means use src's own ratio, for example a 4000 x 3000 source gives 4000
     * / 3000 = 1.333. This branch needs a src to have been set.
     */
    public void applyScale(float s, boolean anim){
        if(s <= 0.0f){
            scale = src.getWidth() * 1.0f / src.getHeight();
        }else {
            scale = s;
        }
        Rect r = computeRect(scale);
        if(!anim){
            layoutViews(r);
        }
        else{
            // The animation starts from the image view's current bounds, and the three children
            // are laid out on the target rectangle only through the listener.
            RectAnimator.of(new Rect(imageView.getLeft(), imageView.getTop(),
                    imageView.getRight(), imageView.getBottom()), r)
                    .setDuration(300L)
                    .setListener((animator, toRect) -> onScaleAnimationEnd(animator, toRect))
                    .start();
        }
    }

    private void onScaleAnimationEnd(RectAnimator anim, Rect toRect){
        layoutViews(toRect);
    }

    /**
     * Does nothing until a src exists, since every filter is applied to src.
     */
    public void setFilterRes(final IconSource res){
        if(res == null || imageView == null || src == null){
            return;
        }
        TaskRunner.runInBackground(() -> applyFilterRes(res));
    }


    /**
     * Runs on a background thread and posts the result to the UI thread. Loaded bitmaps narrower
     * than 100 px go through SmallLookupFilter, wider ones through GPUImageLookupFilter, and both get threshold / 100 (80 becomes
     * 0.8). The input is always src, so choosing another filter replaces the last one instead of
     * stacking on it. A failed load shows src unfiltered.
     */
    private void applyFilterRes(IconSource res) {
        final Bitmap bmp = res.loadBitmap(getContext());
        if(bmp != null && !bmp.isRecycled()){
            if(bmp.getWidth() < 100){
                SmallLookupFilter smallFilter = new SmallLookupFilter();
                smallFilter.setIntensity(res.getThreshold() / 100f);
                smallFilter.setBitmap(bmp);
                filteredBmp = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(src, smallFilter);
            }
            else{
                GPUImageLookupFilter largeFilter = new GPUImageLookupFilter();
                largeFilter.setIntensity(res.getThreshold() / 100f);
                largeFilter.setBitmap(bmp);
                filteredBmp = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(src, largeFilter);
            }
        }
        else{
            filteredBmp = src;
        }
        TaskRunner.runOnUiThread(() -> applyFilteredBitmap());
    }

    private void applyFilteredBitmap(){
        imageView.setBitmap(filteredBmp);
    }

    public void setStickerBitmap(Bitmap sticker){
        if(sticker == null || stickerView == null){
            return;
        }
        stickerView.addSticker(sticker);
    }

    public GraffitiView getGraffitiView() {
        return graffitiView;
    }

    public void centerInside(){
        if(imageView != null){
            imageView.centerInside();
        }
    }

    public void fullSize(){
        if(imageView != null){
            imageView.fullSize();
        }
    }

    public void mirror(){
        if(imageView != null){
            imageView.mirror();
        }
    }

    public void flip(){
        if(imageView != null){
            imageView.flip();
        }
    }

    /**
     * Fits the largest box of the given ratio inside the view and centres it. With a 1080 x 1440
     * view and scale 1.0, 1.0 > 0.75, so the box is width-bound: w = 1080, h = 1080, left = 0, top
     * = 180. With scale 0.5 the box is height-bound: h = 1440, w = 720, left = 180, top = 0.
     */
    private Rect computeRect(float scale){
        Rect r = new Rect();
        final int width = getWidth();
        final int height = getHeight();
        int w = 0;
        int h = 0;
        if(scale > (width * 1.0f / height)){
            w = width;
            h = Math.round( w / this.scale);
        }
        else{
            h = height;
            w = Math.round(h * this.scale);
        }
        // 计算边界
        int left = Math.round((width - w) * 0.5f);
        int top = Math.round((height - h) * 0.5f);
        r.left = left;
        r.top = top;
        r.right = r.left + w;
        r.bottom = r.top + h;
        return r;
    }

    private void layoutViews(Rect rect){
        layoutView(imageView, rect);
        layoutView(stickerView, rect);
        layoutView(graffitiView, rect);
    }

    private void layoutView(View view, Rect r){
        setViewBounds(view, r.width(), r.height(), r.left, r.top);
    }

    /**
     * In this FrameLayout the margins place the child at the rect's top-left corner, and width and
     * height fix its size; a child without params gets the default ones first.
     */
    private void setViewBounds(View view, int width, int height, int leftMargin, int topMargin){
        if(view == null){
            return;
        }
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        if(params == null){
            params = generateDefaultLayoutParams();
        }
        params.width = width;
        params.height = height;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    /**
     * 根据设备和视图的缩放系数来计算输出图片的尺寸。
     */
    public Bitmap createOutputBitmap(){
        // The short side is 1080 px, or 720 px on low-end devices, and the long side follows
        // scale: scale 1.5 gives 1620 x 1080, and scale 0.75 gives 1080 x 1440. The division is
        // truncated, so scale 0.7 at 720 gives 720 x 1028. A scale of exactly 1 takes the else
        // branch and stays square.
        final boolean low = DeviceUtils.isLowEndDevice(getContext());
        int size = 1080;
        if(low){
            size = 720;
        }

        int width = size;
        int height = size;

        if(scale > 1.0f){
            width = (int)(size * scale);
        }
        else {
            height = (int)(size / scale);
        }
        return renderBitmap(width, height);
    }

    /**
     * Draws the layers in on-screen order: the background image or colour, the displayed bitmap
     * with its current matrix, each sticker in list order, then the graffiti. Any Throwable,
     * including running out of memory for the target, is printed and null is returned, so callers
     * must handle null.
     */
    public Bitmap renderBitmap(int width, int height){
        Bitmap target;
        try{
            target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(target);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The draw filter turns on anti-aliasing and bitmap filtering for every draw,
            // including the background and graffiti calls that pass no paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // These are the ratios from the image view's on-screen size to the output size; an
            // image view 540 px wide rendered at 1080 gives sx = 2. Each layer's own matrix is in
            // view pixels, and postScale applies these ratios after it.
            float sx = width * 1.0f / imageView.getWidth();
            float sy = height * 1.0f / imageView.getHeight();
            if(imageView.getBackgroundImage() != null){
                Matrix backgroundMatrix = new Matrix();
                backgroundMatrix.set(imageView.getBackgroundMatrix());
                backgroundMatrix.postScale(sx, sy);
                canvas.drawBitmap(imageView.getBackgroundImage(), backgroundMatrix, null);
            }
            else{
                canvas.drawColor(imageView.getBackgroundColor());
            }

            Matrix filteredImageMatrix = new Matrix();
            filteredImageMatrix.set(imageView.getImageLocation().getCurrentMatrix());
            filteredImageMatrix.postScale(sx, sy);
            canvas.drawBitmap(imageView.getBitmap(), filteredImageMatrix, p);

            for(StickerItem item : stickerView.getStickers()){
                StickerData data = item.getData();
                Matrix stickerMatrix = new Matrix();
                stickerMatrix.set(data.getTransform().getMatrix());
                stickerMatrix.postScale(sx, sy);
                canvas.drawBitmap(data.getBitmap(), stickerMatrix, p);
            }
            // 涂鸦
            Bitmap graffiti = graffitiView.exportBitmap(width, height);
            if(graffiti != null){
                canvas.drawBitmap(graffiti, 0, 0, null);
            }
            return target;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
}
