/*
 * Builds a fixed list of color swatches. initColors appends the predefined values as ColorItems in
 * display order, and getColors hands out that list.
 */
package com.miribex.libfreestyle.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * Empty until initColors is called, because the constructor adds nothing.
     */
    private List<ColorItem> colors = new ArrayList<>();

    public ColorPalette() {

    }

    /**
     * Appends 36 entries in a fixed order, beginning with Color.TRANSPARENT and Color.WHITE. It
     * does not clear the list first, so each extra call adds another full copy.
     */
    public void initColors() {
        colors.add(createColorItem(Color.TRANSPARENT));
        colors.add(createColorItem(Color.WHITE));
        colors.add(createColorItem(0xFFCCCCCC));
        colors.add(createColorItem(0xFFAAAAAA));
        colors.add(createColorItem(0xFF777777));
        colors.add(createColorItem(0xFF4A4A48));
        colors.add(createColorItem(Color.BLACK));
        colors.add(createColorItem(0xFFDBC2F5));
        colors.add(createColorItem(0xFFEFC0F5));
        colors.add(createColorItem(0xFFCE68D2));
        colors.add(createColorItem(0xFF853B89));
        colors.add(createColorItem(0xFF9C92C8));
        colors.add(createColorItem(0xFF9B61E9));
        colors.add(createColorItem(0xFF6732AC));
        colors.add(createColorItem(0xFF6A5AA2));
        colors.add(createColorItem(0xFF554423));
        colors.add(createColorItem(0xFF775545));
        colors.add(createColorItem(0xFF663536));
        colors.add(createColorItem(0xFFAA6D6F));
        colors.add(createColorItem(0xFFF0EE67));
        colors.add(createColorItem(0xFFF0DA67));
        colors.add(createColorItem(0xFFFFC601));
        colors.add(createColorItem(0xFFFFAA12));
        colors.add(createColorItem(0xFFF58812));
        colors.add(createColorItem(0xFFF67057));
        colors.add(createColorItem(0xFFEF5366));
        colors.add(createColorItem(0xFFED6CA6));
        colors.add(createColorItem(0xFFE76C7F));
        colors.add(createColorItem(0xFFFF0256));
        colors.add(createColorItem(0xFFBDDA47));
        colors.add(createColorItem(0xFF75A256));
        colors.add(createColorItem(0xFF5EC396));
        colors.add(createColorItem(0xFF3AE26A));
        colors.add(createColorItem(0xFF90D7E8));
        colors.add(createColorItem(0xFF117BFF));
        colors.add(createColorItem(0xFF2C5DA6));
    }

    /**
     * Every entry goes through setColor, so colorSet is true for each one, including the fully
     * transparent first entry.
     */
    private ColorItem createColorItem(int color) {
        ColorItem item = new ColorItem();
        item.setColor(color);
        return item;
    }

    /**
     * Returns the internal list itself, so callers see and can change the palette's own entries.
     */
    public List<ColorItem> getColors() {
        return colors;
    }
}
