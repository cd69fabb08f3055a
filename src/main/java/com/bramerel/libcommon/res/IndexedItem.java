/*
 * Titled item with an integer index that reads -1 until setIndex is called.
 */
package com.bramerel.libcommon.res;

public class IndexedItem extends TitledItem {

    private int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
