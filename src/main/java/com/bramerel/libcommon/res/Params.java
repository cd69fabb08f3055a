/*
 * Groups display settings (a scale, a selected icon string and an icon width and height) on top of
 * the name and description inherited from TitledItem, as plain settable fields.
 */
package com.bramerel.libcommon.res;

/**
 * scale, iconWidth and iconHeight read 0, and selectedIcon null, until set. No range checks happen here.
 */
public class Params extends TitledItem {

    private float scale;

    /**
     * Kept as a String; nothing here resolves it to an image.
     */
    private String selectedIcon;

    private int iconWidth;

    private int iconHeight;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public int getIconHeight() {
        return iconHeight;
    }

}
