package com.bramerel.libcommon.res;

/**
 * scale, columns and rows read 0, and label null, until set. No range checks happen here.
 */
public class Params extends TitledItem {

    private float scale;

    private String label;

    private int columns;

    private int rows;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getRows() {
        return rows;
    }

}
