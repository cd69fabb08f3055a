/*
 * Lets the user draw finger strokes onto an offscreen ARGB bitmap that is shown as this image
 * view's content. Touches are handled only while interception is enabled. Each finished stroke is
 * pushed onto the undo stack with its own color and width. Undo and redo move entries between the
 * two stacks and replay the undo stack onto a cleared bitmap. When the layout changes, the next
 * touch creates a bitmap of the new size and scales the old drawing into it as a single history
 * entry. The eraser draws with a transparent color, which the paint's SRC mode writes straight
 * into the bitmap.
 */
package com.bramerel.libcommon.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bramerel.libcommon.util.DensityUtil;

import java.util.LinkedList;

public class GraffitiView extends AppCompatImageView {

    private int drawColor = Color.RED;
    private int paintWidth = 25;
    private Paint paint, circlePaint;
    private Canvas canvas;
    private Bitmap graffitiBitmap;
    private StrokePath currentPath;
    /**
     * Holds StrokePath entries and, after a resize, the earlier bitmap snapshot. Both are replayed
     * in order by redrawStrokes.
     */
    private LinkedList<Object> undoStack, redoStack;
    private boolean interceptTouch = false;
    private UndoRedoListener statusListener;
    private Matrix bitmapMatrix;
    private boolean eraser;
    private boolean showPaintWidthTips;
    /**
     * Set by onLayout and consumed by ensureCanvas on the next touch down.
     */
    private boolean layoutChanged;

    public GraffitiView(Context context) {
        super(context);
        init();
    }

    private void init(){
        undoStack = new LinkedList<>();
        redoStack = new LinkedList<>();

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(drawColor);
        paint.setStrokeWidth(paintWidth);
        // SRC mode replaces destination pixels instead of blending, so a transparent stroke clears
        // what lies underneath it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        // Used only for the paint-width preview circles drawn in onDraw.
        circlePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1.0f));
    }

    public void setDrawColor(int color) {
        drawColor = color;
        paint.setColor(drawColor);
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
        paint.setStrokeWidth(paintWidth);
    }

    public void setInterceptTouchEvent(boolean enabled){
        interceptTouch = enabled;
    }

    public void setEraser(boolean enable){
        eraser = enable;
        if(eraser){
            paint.setColor(Color.TRANSPARENT);
        }else{
            paint.setColor(drawColor);
        }
    }

    public boolean getEraser(){
        return eraser;
    }

    public void undo(){
        // The canvas exists only after the first touch down, so undo before any drawing does
        // nothing.
        if(undoStack.isEmpty() || canvas == null){
            return;
        }
        // Moves only the most recent entry. The bitmap is then rebuilt from what remains.
        redoStack.add(undoStack.removeLast());
        redrawStrokes();
        notifyStatus();
        invalidate();
    }

    public void redo(){
        if(redoStack.isEmpty() || canvas == null){
            return;
        }
        undoStack.add(redoStack.removeLast());
        redrawStrokes();
        notifyStatus();
        invalidate();
    }

    private void notifyStatus(){
        if(statusListener != null){
            statusListener.onUndoStateChanged(!undoStack.isEmpty());
            statusListener.onRedoStateChanged(!redoStack.isEmpty());
        }
    }

    private void ensureCanvas(){
        // Created lazily on touch, when getWidth and getHeight already hold the laid-out size.
        if(graffitiBitmap == null || layoutChanged){
            Bitmap lastGraffitiBitmap = graffitiBitmap;
            graffitiBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(graffitiBitmap);

            if(lastGraffitiBitmap != null){
                // Old strokes are in the previous view coordinates, so history is reduced to the
                // scaled snapshot of the old bitmap.
                undoStack.clear();

                bitmapMatrix = computeFitMatrix(getWidth(), getHeight(),
                        lastGraffitiBitmap.getWidth(), lastGraffitiBitmap.getHeight());
                canvas.drawBitmap(lastGraffitiBitmap, bitmapMatrix, null);
                undoStack.add(lastGraffitiBitmap);
                notifyStatus();
            }
            setImageBitmap(graffitiBitmap);
            layoutChanged = false;
        }
    }

    /**
     * Fits the bitmap inside the target while keeping its aspect ratio and centering it. For a
     * 1000x500 bitmap in an 800x800 target: ratio = min(0.8, 1.6) = 0.8, scaled size 800x400, dx =
     * 0, dy = round(400*0.5) = 200.
     */
    private Matrix computeFitMatrix(float width, float height, float bitmapWidth, float bitmapHeight){
        float ratio = Math.min(width / bitmapWidth, height / bitmapHeight);
        float dx = Math.round((width - bitmapWidth * ratio) * 0.5f);
        float dy = Math.round((height - bitmapHeight * ratio) * 0.5f);
        Matrix m = new Matrix();
        m.setScale(ratio, ratio);
        m.postTranslate(dx, dy);
        return m;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag is overwritten on every layout pass, and the canvas itself is only rebuilt on
        // the next touch down.
        layoutChanged = changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!interceptTouch){
            // Returning false lets touches reach views underneath while drawing is off.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ensureCanvas();
                // Color and width are captured at touch down, so later setter calls only affect
                // the next stroke.
                currentPath = new StrokePath();
                if(eraser){
                    currentPath.setColor(Color.TRANSPARENT);
                }else{
                    currentPath.setColor(drawColor);
                }
                currentPath.setWidth(paintWidth);
                float touchDownX = event.getX();
                float touchDownY = event.getY();
                currentPath.moveTo(touchDownX, touchDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                currentPath.lineTo(currentX, currentY);
                break;
            case MotionEvent.ACTION_UP:
                // A new stroke discards the redo history before being stored.
                redoStack.clear();
                undoStack.add(currentPath);
                notifyStatus();
                break;
        }

        // The whole growing path is redrawn onto the canvas after every event, so move events
        // extend the visible stroke.
        drawCurrentPath();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(showPaintWidthTips){
            circlePaint.setColor(0x66ffffff);
            circlePaint.setStyle(Paint.Style.FILL);
            // The radius is half the stroke width, so the circle shows the size of a stroke,
            // filled translucent and outlined dark.
            canvas.drawCircle(getWidth()/2f, getHeight()/2f, paintWidth/2f, circlePaint);

            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(0xff19181c);
            canvas.drawCircle(getWidth()/2f, getHeight()/2f, paintWidth/2f, circlePaint);
        }
    }

    public void setShowPaintWidthTips(boolean showPaintWidthTips) {
        this.showPaintWidthTips = showPaintWidthTips;
    }

    private void redrawStrokes(){
        if(canvas != null){
            // CLEAR wipes every pixel before the remaining history is replayed in order.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for(Object object : undoStack){
                if(object instanceof StrokePath){
                    StrokePath path = (StrokePath)object;
                    paint.setStrokeWidth(path.getWidth());
                    paint.setColor(path.getColor());
                    canvas.drawPath(path, paint);
                }else if(object instanceof Bitmap && bitmapMatrix != null){
                    canvas.drawBitmap((Bitmap)object, bitmapMatrix, null);
                }
            }
        }
    }

    private void drawCurrentPath(){
        if(canvas != null && currentPath != null){
            // redrawStrokes leaves the paint set to the last stored stroke
            paint.setStrokeWidth(currentPath.getWidth());
            paint.setColor(currentPath.getColor());
            canvas.drawPath(currentPath, paint);
        }
    }

    public void setUndoRedoListener(UndoRedoListener listener){
        this.statusListener = listener;
    }

    public Bitmap getGraffitiBitmap(){
        return graffitiBitmap;
    }

    /**
     * Scales the drawing to fit the requested size, letterboxed and centered like
     * computeFitMatrix. It returns null when nothing has been drawn yet, when the bitmap is
     * recycled, or when allocation or drawing throws.
     */
    public Bitmap exportBitmap(int outputWidth, int outputHeight){
        try {
            if(graffitiBitmap == null || graffitiBitmap.isRecycled()){
                return null;
            }

            Bitmap newBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.TRANSPARENT);

            Matrix matrix = computeFitMatrix(outputWidth, outputHeight, graffitiBitmap.getWidth(), graffitiBitmap.getHeight());
            canvas.drawBitmap(graffitiBitmap, matrix, null);

            return newBitmap;
        }catch (Throwable t){
            t.printStackTrace();
            return null;
        }
    }

    public interface UndoRedoListener{
        void onUndoStateChanged(boolean enable);
        void onRedoStateChanged(boolean enable);
    }
}
