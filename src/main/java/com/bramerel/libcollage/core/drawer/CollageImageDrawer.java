/*
 * Draws one collage piece as a view: the piece's image, or a flat fill colour, is drawn and then
 * cut to the piece's shape by compositing the mask bitmap and the piece's polygon with DST_IN.
 * setCollageInfo or setCollageColor must be called first, since onDraw returns early while no
 * piece is set. As a PieceListener it resizes and repositions itself through margin layout params
 * whenever the piece reports a change. renderBitmap repeats the same compositing off screen at any
 * output size.
 */
package com.bramerel.libcollage.core.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.view.SPImageView;

@SuppressLint("ViewConstructor")
public class CollageImageDrawer extends SPImageView implements CollagePiece.PieceListener {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private Bitmap maskBitmap;
    private CornerPathEffect cornerEffect;
    private float cornerRadius;
    /**
     * Shared with the piece, not copied: CollagePiece resets and refills this same Path on each
     * geometry update, so the reference stays current.
     */
    private Path clipPath;
    /**
     * Reused on every onDraw to hold clipPath scaled to the view size, so no Path is allocated per
     * frame.
     */
    private Path scaledPath;
    private int indexAtCollage;
    private int fillColor=Color.BLUE;
    /**
     * When true, fillColor is drawn in place of the image, both on screen and in renderBitmap.
     */
    private boolean useColor;
    /**
     * Destination rectangle for the mask; left and top stay 0, while right and bottom are set to
     * the view size in onDraw.
     */
    private RectF bounds=new RectF();
    private CollagePiece piece;
    private Matrix matrix;

    public void setCollageInfo(CollagePiece piece) {
        this.piece=piece;
        useColor=false;
        // The mask is loaded once here. It is null when the piece has no mask path, and the mask
        // step of drawing is then skipped.
        maskBitmap=this.piece.loadMaskBitmap(getContext());
        clipPath=piece.getLocalPath();
    }

    public void setCollageColor(CollagePiece piece, int color) {
        this.piece=piece;
        useColor=true;
        maskBitmap=this.piece.loadMaskBitmap(getContext());
        clipPath=piece.getLocalPath();
        fillColor=color;
    }

    public CollagePiece getCollageInfo() {
        return piece;
    }

    private void init(){
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        xfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        scaledPath=new Path();
        matrix=new Matrix();
        // A hardware layer gives the view its own offscreen buffer, so the DST_IN draws in onDraw
        // cut only this view's pixels and not what lies beneath.
        setLayerType(LAYER_TYPE_HARDWARE,null);
    }

    public CollageImageDrawer(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(piece==null) {
            return;
        }
        // localPath is relative to the piece's bounds, so it is scaled by view size over bounds
        // size; bounds of 200x100 drawn in a 400x200 view give factors of 2 and 2.
        if(clipPath!=null){
            Rect pieceRect=piece.getBounds();
            float scaleX=getWidth()*1.0f/pieceRect.width();
            float scaleY=getHeight()*1.0f/pieceRect.height();
            matrix.setScale(scaleX,scaleY);
            clipPath.transform(matrix,scaledPath);
            canvas.clipPath(scaledPath);
        }
        if(useColor){
            canvas.drawColor(fillColor);
        }else{
            super.onDraw(canvas);
        }
        if(maskBitmap!=null){
            // DST_IN keeps the drawn content only where the mask, stretched over the whole view,
            // is opaque; the mode is cleared afterwards because paint is reused.
            paint.setXfermode(xfermode);
            bounds.right=getWidth();
            bounds.bottom=getHeight();
            canvas.drawBitmap(maskBitmap,null,bounds,paint);
            paint.setXfermode(null);
        }
        // Drawing the polygon with DST_IN, on top of the clip, keeps only the pixels the path
        // covers, with the paint's anti-aliasing at its edges.
        if(clipPath!=null){
            paint.setXfermode(xfermode);
            canvas.drawPath(scaledPath,paint);
            paint.setXfermode(null);
        }
    }

    public void setIndexAtCollage(int indexAtCollage) {
        this.indexAtCollage = indexAtCollage;
    }

    public int getIndexAtCollage() {
        return indexAtCollage;
    }

    /**
     * The radius is in view pixels; renderBitmap scales it to the output size.
     */
    public void setCorner(float corner) {
        cornerRadius=corner;
        cornerEffect=new CornerPathEffect(corner);
        invalidate();
    }

    public float getCorner() {
        return cornerRadius;
    }

    @Override
    public void onPieceChanged(CollagePiece piece) {
        // Bounds are in template coordinates. Their size becomes the view size and their top-left
        // the margins, so bounds (10,20)-(110,220) give a 100x200 view at margins 10 and 20.
        Rect bounds=piece.getBounds();
        fitToRect(this,bounds);
        invalidate();
    }

    private void fitToRect(View view, Rect bounds) {
        int w=bounds.right-bounds.left;
        int h=bounds.bottom-bounds.top;

        applyLayout(view,w,h,bounds.left,bounds.top);

    }

    private void applyLayout(View view,int width, int height,int m_left,int m_top) {
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        // Only margin layout params can carry the position, so under any other kind of params the
        // view is left unchanged.
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams=(ViewGroup.MarginLayoutParams)layoutParams;
            marginLayoutParams.width=width;
            marginLayoutParams.height=height;
            marginLayoutParams.leftMargin=m_left;
            marginLayoutParams.topMargin=m_top;
            view.setLayoutParams(marginLayoutParams);
        }
    }


    /**
     * Renders the piece at width x height off screen: the image through its current matrix scaled
     * to the output (or the fill colour), then the mask and the polygon applied with DST_IN. It
     * divides by the view size, so it must run after layout. It returns a new bitmap on every call.
     */
    public Bitmap renderBitmap(int width,int height){
        Bitmap bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        Paint layerPaint=new Paint();
        layerPaint.setAntiAlias(true);
        layerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        // The layer isolates the DST_IN steps, so they cut only what is drawn inside it before it
        // is composited onto the bitmap.
        int saved=canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
        // Converts from on-screen view size to output size: a 300x300 view rendered at 900x600
        // gives 3 and 2. The image matrix is post-scaled by these so its placement matches the
        // screen.
        float scaleX=width*1.0f/getWidth();
        float scaleY=height*1.0f/getHeight();
        Matrix mat=getImageLocation().getMatrix();
        Matrix sizeMat=new Matrix();
        sizeMat.set(mat);
        sizeMat.postScale(scaleX,scaleY);
        if(useColor){
            canvas.drawColor(fillColor);
        }else{
            canvas.drawBitmap(getBitmap(),sizeMat,null);
        }
        RectF bounds=new RectF();
        bounds.right=bitmap.getWidth();
        bounds.bottom=bitmap.getHeight();
        layerPaint.setXfermode(xfermode);
        if(maskBitmap!=null){
            canvas.drawBitmap(maskBitmap,null,bounds,layerPaint);
        }
        // The polygon is first painted opaque into its own bitmap, so the corner effect can round
        // it before it is used as a DST_IN mask.
        if(clipPath!=null){
            Bitmap fillMaskBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
            Canvas maskCanvas=new Canvas(fillMaskBitmap);
            maskCanvas.drawColor(Color.TRANSPARENT);
            Path scaledPath=new Path();
            Matrix pathMatrix=new Matrix();
            // Scaled straight from piece bounds to output size, independent of the view size.
            pathMatrix.postScale(width*1.0f/piece.getBounds().width(),height*1.0f/piece.getBounds().height());
            clipPath.transform(pathMatrix,scaledPath);
            Paint paint=new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            if(cornerRadius>0) {
                // The radius is scaled by the smaller factor; with the 3 and 2 above, a radius of
                // 10 becomes 20.
                paint.setPathEffect(new CornerPathEffect(cornerRadius*Math.min(scaleX,scaleY)));
            }
            maskCanvas.drawPath(scaledPath,paint);
            canvas.drawBitmap(fillMaskBitmap,null,bounds,layerPaint);
        }
        layerPaint.setXfermode(null);
        canvas.restoreToCount(saved);
        return bitmap;

    }
}
