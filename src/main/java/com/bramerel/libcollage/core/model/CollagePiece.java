/*
 * Holds one polygonal cell of a collage template: its control points in template coordinates and
 * the geometry derived from them. That geometry is the bounds, a path relative to the bounds, an
 * absolute path, a center and a list of tagged edges. Every change to the points goes through
 * updateGeometry, which rebuilds these in a fixed order because the paths read the bounds.
 * setSpacing moves each point inward from its initial position and maps it into the template's
 * padded area, so it needs the template and a previously computed center. Listeners hear of
 * changes only when notifyListener is called.
 */
package com.bramerel.libcollage.core.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bramerel.libcommon.util.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class CollagePiece {
    private List<ControlPoint> points;
    private List<Edge> edges;
    private Rect bounds;
    /**
     * Polygon shifted so the bounds' top-left sits at 0,0; the same Path object is reset and
     * refilled on each update.
     */
    private Path localPath;
    private Path absolutePath;
    private int spacing;
    private Point center;
    /**
     * Either a non-empty path or null; setMaskPath turns empty strings into null.
     */
    private String maskPath;
    private boolean fixed=false;
    private boolean visible=true;
    private Template template;
    private PieceListener listener;
    private String imageName;

    public void setTemplate(Template template) {
        this.template=template;
    }

    public Template getTemplate() {
        return template;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public List<ControlPoint> getPoints() {
        return points;
    }

    public void setPoints(List<ControlPoint> points) {
        this.points=points;
        updateGeometry();
    }

    /**
     * Bounds must be computed before the paths, which subtract the bounds' top-left. At least one
     * point is required.
     */
    public void updateGeometry(){
        updateBounds();
        updatePaths();
        updateEdges();
        Rect bounds=getBounds();
        if(center==null){
            center=new Point();
        }
        // A triangle uses the average of its vertices, so (0,0),(90,0),(0,90) gives (30,30); any
        // other polygon uses the middle of its bounds.
        if(points.size()==3){
            float x=0;
            float y=0;
            for(ControlPoint pt:points){
                x+=pt.position.x;
                y+=pt.position.y;
            }
            center.x= (int) (x/points.size());
            center.y=(int) (y/points.size());
        }else {
            center.x = (int) ((bounds.left + bounds.right) * 0.5f);
            center.y = (int) ((bounds.top + bounds.bottom) * 0.5f);
        }
    }


    public void notifyListener(){
        if(listener!=null){
            listener.onPieceChanged(this);
        }
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String path) {
        this.maskPath=path;
        if (TextUtils.isEmpty(this.maskPath)) {
            this.maskPath=null;
        }
    }

    public Bitmap loadMaskBitmap(Context context) {
        if(TextUtils.isEmpty(getMaskPath())){
            return null;
        }else{
            return BitmapLoader.loadBitmap(context,getMaskPath());
        }
    }

    public void setFixed(boolean fix) {
        fixed=fix;
    }

    public void setListener(PieceListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public int getSpacing() {
        return spacing;
    }


    /**
     * Each point is recomputed from the initial points, not the current positions, so repeated
     * calls do not add up offsets. For point i, the two lines are its edges to the previous and
     * next neighbours, wrapping around the list.
     */
    public void setSpacing(int spacing){
        this.spacing=spacing;
        List<ControlPoint> points=getPoints();
        for(int i=0;i<points.size();i++){
            int prev,next;
            prev=i-1;
            if(prev<0){
                prev=points.size()-1;
            }
            next=i+1;
            if(next>=points.size()){
                next=0;
            }
            ControlPoint pt1,pt2,pt3;
            pt1=points.get(i);
            pt2=points.get(prev);
            pt3=points.get(next);
            // offsetIntersection reads the center from the previous geometry update, so the points
            // must already be set.
            pt1.position=offsetIntersection(pt1.initial,pt2.initial,pt1.initial,pt3.initial);
            // Maps from base size into the area inside the padding: with base width 600, inner
            // width 560 and padding 20, x 300 stays 300 and x 600 becomes 580.
            pt1.position.x=Math.round(pt1.position.x*1.0f/getTemplate().getBaseWidth()*getTemplate().getInnerWidth())+getTemplate().getPadding();
            pt1.position.y= Math.round(pt1.position.y*1.0f/getTemplate().getBaseHeight()*getTemplate().getInnerHeight())+getTemplate().getPadding();
        }
        updateGeometry();
    }

    // Intersection of the lines pt1-pt2 and pt3-pt4, each moved toward the center by the spacing.
    private Point offsetIntersection(Point pt1,Point pt2,Point pt3,Point pt4){
        Point center=getCenter();
        float a1,b1,c1,a2,b2,c2;
        double x,y;
        // Each line is written as a*x + b*y + c = 0 through its two points.
        a1=pt2.y - pt1.y;
        b1=pt1.x - pt2.x;
        c1 = pt2.x * pt1.y - pt1.x * pt2.y;
        // Shifting c by the normal's length times the spacing moves the line by exactly the
        // spacing; the sign is chosen so the shift goes toward the side where the center lies.
        double d1= Math.pow(Math.pow(a1,2)+Math.pow(b1,2),0.5)*getSpacing();
        if(center.x*a1+center.y*b1+c1<0){
            d1=-d1;
        }
        a2=pt4.y-pt3.y;
        b2=pt3.x-pt4.x;
        c2=pt4.x*pt3.y-pt3.x*pt4.y;
        double d2= Math.pow(Math.pow(a2,2)+Math.pow(b2,2),0.5)*getSpacing();
        if(center.x*a2+center.y*b2+c2<0){
            d2=-d2;
        }
        double e1=d1-c1;
        double e2=d2-c2;
        // Cramer's rule solves a1*x + b1*y = e1 and a2*x + b2*y = e2, and y comes from whichever
        // equation has a nonzero b. Take point (0,0) between (0,100) and (100,0), with center
        // (50,50) and spacing 10: the lines become x = 10 and y = 10, giving (10,10).
        x= (e1*b2-e2*b1)/(a1*b2-a2*b1);
        if(b1==0){
            y= (e2-a2*x)/b2;
        }else{
            y= (e1-a1*x)/b1;
        }
        return new Point((int) Math.round(x),(int) Math.round(y));
    }

    public Rect getBounds() {
        return bounds;
    }

    public Path getLocalPath() {
        return localPath;
    }

    public Path getAbsolutePath() {
        return absolutePath;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public Point getCenter() {
        return center;
    }

    /**
     * Bounds are the inclusive min and max of the current positions, so right minus left is the
     * polygon's span.
     */
    private void updateBounds(){
        if(bounds==null){
            bounds=new Rect();
        }
        List<ControlPoint> pts=getPoints();
        Point pt=pts.get(0).position;
        int left=pt.x;
        int top=pt.y;
        int right=pt.x;
        int bottom=pt.y;
        for(ControlPoint p:pts){
            Point pos=p.getPosition();
            if(left>pos.x){
                left=pos.x;
            }
            if(top>pos.y){
                top=pos.y;
            }
            if(right<pos.x){
                right=pos.x;
            }
            if(bottom<pos.y){
                bottom=pos.y;
            }
        }
        bounds.left=left;
        bounds.right=right;
        bounds.top=top;
        bounds.bottom=bottom;
    }

    /**
     * localPath is relative to the bounds, so a view sized to the bounds can scale it to its own
     * size. Both paths are reset and reused, not replaced.
     */
    private void updatePaths(){
        Rect bounds=getBounds();
        if(localPath==null){
            localPath=new Path();
        }
        if(absolutePath==null){
            absolutePath=new Path();
        }
        localPath.reset();
        absolutePath.reset();
        List<ControlPoint> pts=getPoints();
        Point pt=pts.get(0).position;
        localPath.moveTo(pt.x-bounds.left,pt.y-bounds.top);
        absolutePath.moveTo(pt.x,pt.y);
        for(int i=1;i<pts.size();i++){
            Point p=pts.get(i).position;
            localPath.lineTo(p.x-bounds.left,p.y-bounds.top);
            absolutePath.lineTo(p.x,p.y);
        }
        localPath.lineTo(pt.x-bounds.left,pt.y-bounds.top);
        absolutePath.lineTo(pt.x,pt.y);
        localPath.close();
        absolutePath.close();
    }

    /**
     * Neighbouring points, wrapping from last to first, become an Edge when they share a positive
     * edgeY tag, or else a positive edgeX tag. edgeY is checked first, and tag 0 marks no edge.
     */
    private void updateEdges(){

        if(edges==null){
            edges=new ArrayList<>();
        }
        edges.clear();
        for(int i=0;i<points.size();i++){
            int next=i+1;
            if(next==points.size()){
                next=0;
            }
            ControlPoint pt1=points.get(i);
            ControlPoint pt2=points.get(next);
            if(pt1.getEdgeY()>0 && pt1.getEdgeY()==pt2.getEdgeY()){
                Edge edge=new Edge();
                edge.setStartPoint(pt1);
                edge.setEndPoint(pt2);
                edge.setTypeY(pt1.getEdgeY());
                edges.add(edge);
            }
            else if(pt1.getEdgeX()>0 && pt1.getEdgeX()==pt2.getEdgeX()){
                Edge edge=new Edge();
                edge.setStartPoint(pt1);
                edge.setEndPoint(pt2);
                edge.setTypeX(pt1.getEdgeX());
                edges.add(edge);
            }
        }
    }

    // Even-odd ray casting test against the polygon of the points.
    public boolean containsPoint(float x,float y){
        List<ControlPoint> pts=getPoints();
        int nCross = 0;
        for(int i = 0; i < pts.size(); i++) {
            Point p1 = pts.get(i).position;
            Point p2 = pts.get((i + 1) % pts.size()).position;
            // Horizontal edges never cross a horizontal ray, and skipping them also avoids a zero
            // divisor below.
            if(p1.y == p2.y)
                continue;
            // The half-open y range counts a shared vertex for only one of its two edges.
            if(y < Math.min(p1.y, p2.y))
                continue;
            if(y >= Math.max(p1.y, p2.y))
                continue;
            float crossX = (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            // Counts crossings to the right of the point. For the square
            // (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at x = 10 counts, so the
            // point is inside.
            if(crossX > x)
                nCross++;
        }
        return (nCross % 2 == 1);
    }

    public interface PieceListener {
        void onPieceChanged(CollagePiece piece);
    }
}
