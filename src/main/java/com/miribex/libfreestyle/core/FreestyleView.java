/*
 * Composes the collage from four stacked children added in order: a background ImageView, the
 * collage container, a sticker layer and a graffiti layer, with later ones drawn on top. All four
 * are sized and placed to one centered crop rect computed from the aspect ratio. That rect is
 * recomputed on layout and animated when the ratio changes. The background is either a solid color
 * set at once or a tiled bitmap loaded asynchronously, and currentBgRes is used to drop results
 * that arrive late. renderBitmap redraws the same layers into an off-screen bitmap for saving.
 */
package com.miribex.libfreestyle.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.libfreestyle.core.a.FreestyleConfig;
import com.bramerel.libcommon.drawing.GraffitiView;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.sticker.StickerData;
import com.bramerel.libcommon.sticker.StickerItem;
import com.bramerel.libcommon.sticker.StickerView;
import com.bramerel.libcommon.util.RectAnimator;
import com.bramerel.libcommon.util.TaskRunner;

import java.util.List;

public class FreestyleView extends FrameLayout {
    private ImageView backgroundImage;
    private FreestyleContainerView freestyleLayer;
    private StickerView stickerLayer;
    private GraffitiView graffitiLayer;
    /**
     * Width divided by height of the crop rect, where 1.0 gives a square. It also sets the output
     * shape in createFullSizeBitmap.
     */
    private float ratio = 1.0f;
    private Bitmap backgroundBitmap;
    /**
     * Crop rect last applied or targeted. setRatio uses it as the start of the animation.
     */
    private Rect lastRect;
    /**
     * Fill painted first by renderBitmap. Only a color background updates it, so a bitmap
     * background keeps the last color beneath it, which is white at first.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * The background chosen last. A tiled bitmap that is ready only after another choice is dropped.
     */
    private TiledImage currentBgRes;

    public FreestyleView(@NonNull Context context) {
        super(context);

        initChildViews();
    }

    public FreestyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initChildViews();
    }

    public FreestyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initChildViews();
    }

    private void initChildViews() {
        //加载bg的initial view
        backgroundImage = new ImageView(getContext());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundImage);

        freestyleLayer = new FreestyleContainerView(getContext());
        addView(freestyleLayer);

        stickerLayer = new StickerView(getContext());
        addView(stickerLayer);

        graffitiLayer = new GraffitiView(getContext());
        addView(graffitiLayer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //初始化布局，layoutRat不能为0.
        if (changed && getWidth() > 0 && getHeight() > 0) {
            // Skipped until the view has a real size. The rect then follows the stored ratio, and
            // lastRect records it for the next animated change.
            Rect rect = calculateCropRect(ratio);
            layoutChildren(rect);

            lastRect = rect;
        }
    }

    /**
     * Exposed so GraffitiPanel can draw into this layer directly.
     */
    public GraffitiView getGraffitiView() {
        return graffitiLayer;
    }

    public void setImages(List<Bitmap> images) {
        freestyleLayer.setImages(images);

        // Setting images also gives the background view a white fill.
        backgroundImage.setBackgroundColor(Color.WHITE);
    }

    public void setFreestyleRes(FreestyleConfig res) {
        freestyleLayer.setFreeStyleRes(res);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        // A ratio of zero or less means fill the whole view. For example, a 1080x1920 view gives
        // 1080/1920 = 0.5625, and the crop rect becomes the full view. The computed value is
        // stored, so later exports use it too.
        if (this.ratio <= 0) {
            //计算最大屏幕范围.
            this.ratio = 1.0f * getWidth() / getHeight();
        }

        Rect endRect = calculateCropRect(this.ratio);

        // The animation runs from the previous rect. lastRect moves to the target at once, so a
        // change made during an animation starts from that target, not from the frame on screen.
        final Rect startRect = lastRect;

        lastRect = endRect;

        // Each update the 300 ms animator reports lays out all four layers again to the
        // interpolated rect.
        RectAnimator.of(startRect, endRect).setDuration(300L).setUpdateListener((animator, rect) -> layoutAnimated(animator, rect)).start();
    }

    private void layoutAnimated(RectAnimator animator, Rect newRect) {
        layoutChildren(newRect);
    }

    private void layoutChildren(Rect rect) {
        applyLayout(backgroundImage, rect);

        applyLayout(freestyleLayer, rect);

        applyLayout(stickerLayer, rect);

        applyLayout(graffitiLayer, rect);
    }

    public void setBgRes(TiledImage bgRes) {
        // A null choice is ignored and leaves the current background in place.
        if (bgRes == null) {
            return;
        }
        // Recorded before either branch, so a bitmap still loading for an earlier choice is
        // discarded when it arrives, even if this choice is a color.
        currentBgRes = bgRes;

        if (bgRes.isColorSet()) {
            if (backgroundImage != null) {
                // The color case drops any tiled bitmap, so the color shows on screen and
                // renderBitmap skips its bitmap step.
                backgroundImage.setImageBitmap(null);

                backgroundImage.setBackgroundColor(bgRes.getColor());

                backgroundBitmap = null;

                backgroundColor = bgRes.getColor();
            }
        } else {
            TaskRunner.runAsync(() -> loadBackgroundAsync(bgRes));
        }
    }

    /**
     * The tiled bitmap is sized to the whole view, not to the crop rect. Only a non-null result is
     * posted for display, and it is kept only if its background is still the one chosen last.
     */
    private void loadBackgroundAsync(TiledImage bgRes) {
        Bitmap bitmap = bgRes.tile(getContext(), getWidth(), getHeight());
        if (bitmap != null) {
            TaskRunner.runOnMainThread(() -> showBackgroundBitmap(bgRes, bitmap));
        }
    }

    private void showBackgroundBitmap(TiledImage bgRes, Bitmap bitmap) {
        // Compares by reference, so only the exact TiledImage object passed last to setBgRes
        // counts as current.
        if (backgroundImage != null && bgRes == currentBgRes) {
            backgroundBitmap = bitmap;
            backgroundImage.setImageBitmap(backgroundBitmap);
        }
    }

    public void applyFilter(IconSource res) {
        freestyleLayer.applyResAsync(res);
    }

    public void applyEditRes(IconSource res) {
        freestyleLayer.applySelectedRes(res);
    }

    public void flipHorizontal() {
        freestyleLayer.flipSelectedHorizontal();
    }

    public void flipVertical() {
        freestyleLayer.flipSelectedVertical();
    }

    public void rotate(float angle) {
        freestyleLayer.rotateSelected(angle);
    }

    public void setBorderColor(int color) {
        freestyleLayer.setColorForAll(color);
    }

    /**
     * 设置边框宽主.
     */
    public void setBorderWidth(int width) {
        freestyleLayer.setStrokeWidthForAll(width);
    }

    public void resetEdit() {
        freestyleLayer.clearSelection();
    }

    public void addSticker(Bitmap sticker) {
        if (stickerLayer != null) {
            stickerLayer.addSticker(sticker);
        }
    }

    public void setOnSinglePhotoEditBarVisibilityChangeListener(EditBarVisibilityListener listener) {
        freestyleLayer.setOnSinglePhotoEditBarVisibilityChangeListener(listener);
    }

    /**
     * Places a child at the rect using its size and its left and top margins. A null child or rect
     * does nothing, and a child without params gets FrameLayout defaults.
     */
    private void applyLayout(View child, Rect rect) {
        if (child == null || rect == null) {
            return;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }

        lp.width = rect.width();

        lp.height = rect.height();

        lp.leftMargin = rect.left;

        lp.topMargin = rect.top;

        child.setLayoutParams(lp);
    }

    /**
     * Returns the largest rect of the given ratio that fits the view, centered. For a 1080x1500
     * view (ratio 0.72) and ratio 1.0, 1.0 > 0.72, so the width stays 1080, the height becomes
     * 1080, left is 0 and top is round(420 * 0.5) = 210. For ratio 0.5 the height stays 1500, the
     * width becomes 750 and left is 165.
     */
    private Rect calculateCropRect(float layoutRatio) {
        Rect rect = new Rect();

        int selfWidth = getWidth();
        int selfHeight = getHeight();

        int width = selfWidth;
        int height = selfHeight;
        //宽高比比较
        if (layoutRatio > 1.0f * selfWidth / selfHeight) {
            //宽度不变，按 layoutRatio 计算高度
            width = selfWidth;
            height = Math.round(width / layoutRatio);
        } else {
            //高度不变，按 layoutRatio 计算宽度
            height = selfHeight;
            width = Math.round(height * layoutRatio);
        }

        int l = Math.round((selfWidth - width) * 0.5f);
        int t = Math.round((selfHeight - height) * 0.5f);
        rect.left = l;
        rect.top = t;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;

        return rect;
    }

    /**
     * Makes the shorter side 1080 pixels and scales the other side by ratio, truncating. Ratio 1.5
     * gives 1620x1080 and ratio 0.75 gives 1080x1440. Ratio 1.0 takes the else branch and gives
     * 1080x1080.
     */
    public Bitmap createFullSizeBitmap() {
        int width = 1080;
        int height = 1080;

        if (ratio > 1.0f) {
            height = 1080;
            width = (int) (height * ratio);
        } else {
            width = 1080;
            height = (int) (width / ratio);
        }

        return renderBitmap(width, height);
    }

    /**
     * Draws into a new ARGB_8888 bitmap in this order: the background color, the center-cropped
     * background bitmap, the collage layer, the stickers, then the graffiti. Any Throwable, such
     * as OutOfMemoryError at a large size, is caught and null is returned.
     */
    public Bitmap renderBitmap(int width, int height) {
        Bitmap bitmap = null;

        try {
            //生成创建空白位图
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The draw filter turns on antialiasing and bitmap filtering for every draw on this
            // canvas, including the graffiti drawn without a paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            //绘制底色
            canvas.drawColor(backgroundColor);

            // Export size divided by the on-screen size of the collage layer, which matches the
            // crop rect. For example, a 720-pixel-wide layer exported at 1080 gives 1.5. These
            // factors map sticker matrices from screen to output.
            float scaleX = width * 1.0f / freestyleLayer.getWidth();
            float scaleY = height * 1.0f / freestyleLayer.getHeight();

            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                //绘制背景
                Matrix transform = new Matrix();
                // Center-crop: the larger scale makes the bitmap cover the whole output. A
                // 1080x1920 bitmap drawn into 1080x1080 gives scale max(1.0, 0.5625) = 1.0, tx 0
                // and ty = round(-840 * 0.5) = -420, trimming equal parts from top and bottom.
                float scale = Math.max(width * 1.0f / backgroundBitmap.getWidth(), height * 1.0f / backgroundBitmap.getHeight());
                float tx = Math.round((width - backgroundBitmap.getWidth() * scale) * 0.5f);
                float ty = Math.round((height - backgroundBitmap.getHeight() * scale) * 0.5f);
                transform.setScale(scale, scale);
                transform.postTranslate(tx, ty);
                canvas.drawBitmap(backgroundBitmap, transform, mPaint);
            }

            // draw source bitmap, *draw frame view*
            Bitmap frameBitmap = freestyleLayer.exportBitmap(width, height);
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, 0, 0, mPaint);
            }

            List<StickerItem> list = stickerLayer.getStickers();
            for (StickerItem item : list) {
                StickerData data = item.getData();

                Matrix matrix = new Matrix();
                // Copies the sticker's on-screen matrix before post-scaling, so the sticker's own
                // transform stays unchanged.
                matrix.set(data.getTransform().getMatrix());
                matrix.postScale(scaleX, scaleY);

                canvas.drawBitmap(data.getBitmap(), matrix, mPaint);
            }

            //绘制涂鸦图
            Bitmap graffitiBitmap = graffitiLayer.exportBitmap(width, height);
            if (graffitiBitmap != null) {
                canvas.drawBitmap(graffitiBitmap, 0, 0, null);
            }

        } catch (Throwable t) {
            bitmap = null;
            t.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Implemented by the activity and handed to the collage layer through
     * setOnSinglePhotoEditBarVisibilityChangeListener.
     */
    public interface EditBarVisibilityListener {
        void showEditBar();

        void hideEditBar();
    }
}
