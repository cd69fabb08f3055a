/*
 * Custom view holding an ordered list of StickerItems, drawn first to last so later items appear
 * on top. On each ACTION_DOWN it picks the topmost sticker under the finger, selects it and moves
 * it to the end of the list. Later events of the gesture go only to that sticker, with a redraw
 * after each. Items report deletion back through onDelete, and on layout each item rescales its
 * position to the new view size.
 */
package com.bramerel.libcommon.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker编辑的画布
 */
public class StickerView extends View implements StickerItem.OnStickerDeleteListener {

    private List<StickerItem> stickers = new ArrayList<>();

    private Bitmap deleteIcon;
    private Bitmap zoomIcon;
    private Bitmap mirrorIcon;

    private StickerItem selectedSticker;

    private int iconSize;

    public StickerView(@NonNull Context context) {
        super(context);
        loadIcons();
    }

    /**
     * The three control icons and a 30 dp icon size are loaded once and shared by every item.
     */
    private void loadIcons() {
        deleteIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sticker_del);
        zoomIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sticker_zoom);
        mirrorIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sticker_mirror);
        iconSize = DensityUtil.dpToPx(getContext(), 30.0f);
    }

    public void addSticker(Bitmap b) {
        if (b == null || b.isRecycled()) {
            return;
        }

        // The list is capped at 20; further bitmaps are dropped with a toast.
        if (stickers.size() >= 20) {
            Toast.makeText(getContext(), "Sorry!You can add stickers max count is 20", Toast.LENGTH_SHORT).show();
            return;
        }
        StickerItem item = new StickerItem(getContext());
        item.setBitmap(b);
        item.setIcons(deleteIcon, zoomIcon, mirrorIcon, iconSize);
        item.setListener(this);

        // 移动到画布中心
        StickerTransform trans = item.getData().getTransform();
        float[] center = trans.getCenter();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        trans.translate(centerX - center[0], centerY - center[1]);

        stickers.add(item);
        // The new sticker becomes the only selected one.
        StickerItem old = selectedSticker;
        selectedSticker = item;
        if (old != selectedSticker) {
            if (old != null) {
                old.getData().setSelected(false);
            }
            if (selectedSticker != null) {
                selectedSticker.getData().setSelected(true);
            }
        }
        invalidate();
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    @Override
    public void onDelete(StickerItem item) {
        // Called from the item's tap handling inside onTouchEvent, which invalidates afterwards,
        // so the removal is redrawn there.
        stickers.remove(item);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (StickerItem item : stickers) {
            item.adjustForLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickers) {
            item.drawSticker(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no stickers the event goes to the default View handling.
        if (stickers == null || stickers.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                StickerItem old = selectedSticker;
                selectedSticker = findStickerAt(event);
                if (old != selectedSticker) {
                    if (old != null) {
                        old.getData().setSelected(false);
                    }
                    if (selectedSticker != null) {
                        selectedSticker.getData().setSelected(true);
                        //点击后 item放入最后 显示前端
                        stickers.remove(selectedSticker);
                        stickers.add(selectedSticker);
                    }
                    invalidate();
                }
                // Returning false when nothing is hit means this view gets no further events of
                // that gesture.
                return selectedSticker != null;

            default:
                if (selectedSticker != null) {
                    // Deletion and mirroring happen inside this call on ACTION_UP, and the
                    // invalidate that follows redraws the result.
                    boolean handled = selectedSticker.onTouch(event);
                    invalidate();
                    return handled;
                }
                break;
        }

        return false;
    }

    /**
     * Walks from the end so the topmost sticker wins. Each item tested receives the ACTION_DOWN
     * through its own onTouch, which resets its gesture state and feeds its GestureDetector
     * whether or not it is hit.
     */
    private StickerItem findStickerAt(MotionEvent event) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem item = stickers.get(i);
            if (item.onTouch(event)) {
                return item;
            }
        }

        return null;
    }
}
