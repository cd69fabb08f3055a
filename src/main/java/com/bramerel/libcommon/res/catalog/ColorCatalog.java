/*
 * Holds one lazily built list of 35 IndexedItem entries, each carrying a fixed 32-bit color value
 * in its index field. getColors builds the list through loadColors on first use and returns that
 * same list afterwards. Both methods lock on the catalog, so the list is filled once and is never
 * handed out half built.
 */
package com.bramerel.libcommon.res.catalog;

import com.bramerel.libcommon.res.IndexedItem;

import java.util.ArrayList;
import java.util.List;

public class ColorCatalog {

    /**
     * Created at class initialization, so getInstance needs no lock or null check.
     */
    private static ColorCatalog instance = new ColorCatalog();

    public static ColorCatalog getInstance() {
        return instance;
    }

    private ColorCatalog() {}

    private List<IndexedItem> colors;

    public void loadColors() {
        synchronized (this) {
            if (colors != null) {
                return;
            }
            // The field is set before it is filled, but getColors, the only reader, takes the same
            // lock, so no caller sees a partial list.
            colors = new ArrayList<>();
            colors.add(createColor(0xFFFF0256));
            colors.add(createColor(0xFFE76C7F));
            colors.add(createColor(0xFFED6CA6));
            colors.add(createColor(0xFFEF5366));
            colors.add(createColor(0xFFF67057));
            colors.add(createColor(0xFFF58812));
            colors.add(createColor(0xFFFFAA12));
            colors.add(createColor(0xFFFFC601));
            colors.add(createColor(0xFFF0DA67));
            colors.add(createColor(0xFFF0EE67));
            colors.add(createColor(0xFFBDDA47));
            colors.add(createColor(0xFF75A256));
            colors.add(createColor(0xFF5EC396));
            colors.add(createColor(0xFF3AE26A));
            colors.add(createColor(0xFF90D7E8));
            colors.add(createColor(0xFF117BFF));
            colors.add(createColor(0xFF2C5DA6));

            // The blank line starts no separate group: this value lands at list position 17, right
            // after the 17 entries above.
            colors.add(createColor(0xFFFFFFFF));
            colors.add(createColor(0xFFCCCCCC));
            colors.add(createColor(0xFFAAAAAA));
            colors.add(createColor(0xFF777777));
            colors.add(createColor(0xFF4A4A48));
            colors.add(createColor(0xFF000000));
            colors.add(createColor(0xFFDBC2F5));
            colors.add(createColor(0xFFEFC0F5));
            colors.add(createColor(0xFFCE68D2));
            colors.add(createColor(0xFF853B89));
            colors.add(createColor(0xFF9C92C8));
            colors.add(createColor(0xFF9B61E9));
            colors.add(createColor(0xFF6732AC));
            colors.add(createColor(0xFF6A5AA2));
            colors.add(createColor(0xFF554423));
            colors.add(createColor(0xFF775545));
            colors.add(createColor(0xFF663536));
            colors.add(createColor(0xFFAA6D6F));

        }
    }

    /**
     * Only the index field is set, and it holds the color value unchanged.
     */
    private IndexedItem createColor(int color) {
        IndexedItem item = new IndexedItem();
        item.setIndex(color);
        return item;
    }

    /**
     * Returns the shared list rather than a copy, so a change made by one caller reaches all later
     * callers. Calling loadColors while holding the lock works because Java monitors are
     * reentrant.
     */
    public List<IndexedItem> getColors() {
        synchronized (this) {
            if (colors == null) {
                loadColors();
            }
            return colors;
        }
    }

}
