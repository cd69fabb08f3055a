/*
 * Titled container of TiledImages in the order they are added; getTiledImages returns the live
 * list, so changes through it change the group.
 */
package com.bramerel.libcommon.res;

import java.util.ArrayList;
import java.util.List;

public class TiledImageGroup extends TitledItem {

    private List<TiledImage> tiledImages = new ArrayList<>();

    public void addTiledImage(TiledImage tiledImage) {
        this.tiledImages.add(tiledImage);
    }

    public List<TiledImage> getTiledImages() {
        return this.tiledImages;
    }

}
