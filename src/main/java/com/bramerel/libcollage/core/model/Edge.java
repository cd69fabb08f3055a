/*
 * Joins two consecutive control points of a piece that share an edge tag, and records which tag
 * matched in typeX or typeY while the other stays 0.
 */
package com.bramerel.libcollage.core.model;

import android.graphics.Point;

public class Edge {

    private ControlPoint startPoint;
    private ControlPoint endPoint;
    private int typeX=0;
    private int typeY=0;

    public void setStartPoint(ControlPoint startPoint) {
        this.startPoint = startPoint;
    }

    public ControlPoint getStartPoint() {
        return startPoint;
    }

    public void setEndPoint(ControlPoint endPoint) {
        this.endPoint = endPoint;
    }

    public Point getMidpoint(){
        Point point=new Point();
        // Uses current positions, so the midpoint follows padding and spacing; halves round up, so
        // (0,0)-(5,10) gives (3,5).
        point.x=Math.round((startPoint.position.x+endPoint.position.x)*0.5f);
        point.y=Math.round((startPoint.position.y+endPoint.position.y)*0.5f);
        return point;
    }

    public void setTypeX(int typeX) {
        this.typeX = typeX;
    }

    public int getTypeX() {
        return typeX;
    }

    public void setTypeY(int typeY) {
        this.typeY = typeY;
    }

    public int getTypeY() {
        return typeY;
    }
}
