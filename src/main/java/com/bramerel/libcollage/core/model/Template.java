/*
 * Holds a collage layout's pieces and its sizes: the base size that point coordinates refer to,
 * and the inner size left after padding on each side. applyPadding, applySpacing and resize
 * rewrite the point positions of every piece from their initial values. They then recompute
 * geometry through setSpacing and notify each piece's listener, so attached views follow.
 */
package com.bramerel.libcollage.core.model;

import android.graphics.Point;

import com.bramerel.libcommon.res.TitledItem;

import java.util.List;

public class Template extends TitledItem {
    private List<CollagePiece> pieces=null;
    private String pathPrefix="";
    private int variant=1;
    private int baseWidth;
    private int baseHeight;
    private int innerWidth;
    private int innerHeight;
    private int spacing;
    private int padding;
    private boolean animatable=true;
    private boolean loadFailed=false;

    public List<CollagePiece> getPieces() {
        return pieces;
    }

    public void setPieces(List<CollagePiece> pieces) {
        this.pieces = pieces;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String prefix) {
        pathPrefix = prefix;
    }

    public void setAnimatable(boolean animatable) {
        this.animatable = animatable;
    }

    public boolean isAnimatable() {
        return animatable;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
        // Inner size starts equal to the base size, as if padding were 0, until applyPadding or
        // resize subtracts the padding.
        this.innerWidth=baseWidth;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
        this.innerHeight=baseHeight;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    public int getPadding() {
        return padding;
    }

    public void applyPadding(int padding) {
        this.padding = padding;
        // Padding is taken from both sides: base 600 with padding 20 leaves an inner width of 560.
        this.innerWidth=getBaseWidth()-2*padding;
        this.innerHeight=getBaseHeight()-2*padding;
        if(pieces!=null&&pieces.size()>0){
            for(CollagePiece piece:pieces){
                for(ControlPoint pt:piece.getPoints()){
                    pt.position.x=Math.round(pt.initial.x*1.0f/getBaseWidth()*innerWidth)+this.padding;
                    pt.position.y=Math.round(pt.initial.y*1.0f/getBaseHeight()*innerHeight)+this.padding;
                }
                // setSpacing rebuilds the positions from the initial points and the new padding,
                // replacing the values just set, and then recomputes geometry.
                piece.setSpacing(piece.getSpacing());
                piece.notifyListener();
            }
        }
    }

    public void applySpacing(int spacing){
        this.spacing=spacing;
        // Pieces must already be set here.
        for(CollagePiece piece:getPieces()){
            piece.setSpacing(spacing);
            piece.notifyListener();
        }
    }

    public void resize(int width, int height) {
        int oldWidth=baseWidth;
        int oldHeight=baseHeight;
        this.baseWidth=width;
        this.baseHeight=height;
        this.innerWidth=baseWidth-2*padding;
        this.innerHeight=baseHeight-2*padding;
        if(pieces!=null&&pieces.size()>0){
            for(CollagePiece piece:pieces){
                for(ControlPoint pt:piece.getPoints()){
                    // setAnchor replaces initial too, so the initial points are rescaled by new
                    // over old size: 300 becomes 600 when the width goes from 600 to 1200. The old
                    // size must be nonzero.
                    pt.setAnchor(new Point(Math.round(pt.initial.x*1.0f/oldWidth*width),Math.round(pt.initial.y*1.0f/oldHeight*height)));
                    pt.position.x=Math.round(pt.initial.x*1.0f/baseWidth*innerWidth)+padding;
                    pt.position.y=Math.round(pt.initial.y*1.0f/baseHeight*innerHeight)+padding;
                }
                // Geometry is updated first so setSpacing has a current center for the new size.
                piece.updateGeometry();
                piece.setSpacing(piece.getSpacing());
                piece.notifyListener();
            }
        }
    }
}
