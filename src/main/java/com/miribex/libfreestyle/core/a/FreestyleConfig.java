/*
 * Holds the values ConfigParser reads from one config.xml, plus the asset folder that
 * FreestyleLoader sets first so the parser can build the icon URL.
 */
package com.miribex.libfreestyle.core.a;

import java.util.List;

/**
 * 这个类用来保存整个自由排版视图
 *
 */
public class FreestyleConfig {
    private List<FreestyleItem> items;
    private int total;
    private String iconUrl;
    /**
     * Asset path ending in a slash; config.xml is looked up under it.
     */
    private String folder;

    public void setItems(List<FreestyleItem> items) {
        this.items = items;
    }

    public List<FreestyleItem> getItems() {
        return items;
    }

    public void setTotal(int count) {
        total = count;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public void setIconUrl(String url) {
        iconUrl = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
