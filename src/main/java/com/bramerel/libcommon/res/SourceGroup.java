/*
 * Titled group of ImageItems kept in the order they are added; getImageItems returns the live
 * list, so changes through it change the group.
 */
package com.bramerel.libcommon.res;

import java.util.ArrayList;
import java.util.List;

public class SourceGroup extends TitledItem {

    private String caption;

    private List<ImageItem> items = new ArrayList<>();

    public void addImageItem(ImageItem item) {
        items.add(item);
    }

    public List<ImageItem> getImageItems() {
        return items;
    }

    /**
     * Both description accessors use caption, so the description field inherited from TitledItem
     * stays unset here.
     */
    @Override
    public void setDescription(String caption) {
        this.caption = caption;
    }

    @Override
    public String getDescription() {
        return caption;
    }

}
