/*
 * Stores one vertex of a piece with three copies of its location: the anchor as given, the initial
 * point that positions are recomputed from, and the working position that padding, spacing and
 * resize overwrite. edgeX and edgeY are tags compared by CollagePiece when building edges, with 0
 * meaning none.
 */
package com.bramerel.libcollage.core.model;

import android.graphics.Point;

public class ControlPoint {
    public  Point  anchor;
    public  Point  position;
    public  Point  initial;
    private int edgeX;
    private int edgeY=0;
    private CollagePiece piece;
    private int order;
    private Object tag;

    public void setPiece(CollagePiece piece) {
        this.piece = piece;
    }

    public CollagePiece getPiece() {
        return piece;
    }

    public int getEdgeX() {
        return edgeX;
    }

    public void setEdgeX(int edgeX) {
        this.edgeX = edgeX;
    }

    public int getEdgeY() {
        return edgeY;
    }

    public void setEdgeY(int edgeY) {
        this.edgeY = edgeY;
    }

    public Point getPosition() {
        return position;
    }

    public void setAnchor(Point anchor) {
        this.anchor = anchor;
        // New Point objects keep position and initial apart from the passed anchor and from each
        // other, so moving position leaves initial intact.
        position=new Point(anchor.x,anchor.y);
        initial=new Point(anchor.x,anchor.y);
    }

    public Point getInitial() {
        return initial;
    }

    /**
     * Compares coordinates, not identity; anchor must be set on both points.
     */
    public boolean isSameAnchor(ControlPoint point) {
        return anchor.equals(point.anchor);
    }
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
