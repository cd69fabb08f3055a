/*
 * Builds and hands out one shared list of crop choices, each a Params with two icon asset URIs, a
 * scale value and icon dimensions. The single instance is created at class initialization. The
 * list is filled once, under the instance's lock, by loadOptions or by the first getOptions call.
 */
package com.bramerel.libcommon.res.catalog;

import android.content.Context;

import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CropOptionProvider {
    private static CropOptionProvider instance;
    static {
        instance = new CropOptionProvider();
    }

    public static CropOptionProvider getInstance(){
        return instance;
    }

    private List<Params> options;
    private CropOptionProvider(){}

    /**
     * Returns at once after the first load, so the icon sizes stay as computed with the first
     * Context.
     */
    public void loadOptions(Context context){
        synchronized (this) {
            if(options!=null) return;
            options = new ArrayList<Params>();

            // -1 keeps the original ratio, 0 allows free cropping
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_original_unselected.png", "file:///android_asset/crop/icon/crop_original_selected.png", -1f, 40, 40));
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_free_unselected.png", "file:///android_asset/crop/icon/crop_free_selected.png", 0f, 40, 40));
            // Scale is width over height, matching the width-by-height pairs, e.g. 0.75 with 30 by
            // 40 and 4/3 with 40 by 30.
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_gold_unselected.png", "file:///android_asset/crop/icon/crop_gold_selected.png", 0.618f, 33, 40));
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_1_1_unselected.png", "file:///android_asset/crop/icon/crop_1_1_selected.png", 1f, 40, 40));
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_3_4_unselected.png", "file:///android_asset/crop/icon/crop_3_4_selected.png", 0.75f, 30, 40));
            // The float literals make this true division, about 1.333; written as 4/3 in int
            // arithmetic it would give 1.
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_4_3_unselected.png", "file:///android_asset/crop/icon/crop_4_3_selected.png", 4.f/3.f, 40, 30));
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_9_16_unselected.png", "file:///android_asset/crop/icon/crop_9_16_selected.png", 9.f/16.f, 25, 40));
            options.add(createOption(context, "file:///android_asset/crop/icon/crop_16_9_unselected.png", "file:///android_asset/crop/icon/crop_16_9_selected.png", 16.f/9.f, 40, 25));
        }
    }

    /**
     * The unselected icon URI is stored as the name, and the selected icon URI as the label.
     */
    private Params createOption(Context context, String unselectedIcon, String selectedIcon, float scale, int width, int height){
        Params p = new Params();
        p.setName(unselectedIcon);
        p.setSelectedIcon(selectedIcon);
        p.setScale(scale);
        // Width and height go through DensityUtil.dpToPx with the given Context at build time, so
        // the stored values do not follow a later Context.
        p.setIconWidth(DensityUtil.dpToPx(context, width));
        p.setIconHeight(DensityUtil.dpToPx(context, height));
        return p;
    }

    /**
     * Follows the same lazy pattern as getGroups: the lock is reentrant, the Context is needed
     * only for the first load, and the internal list is returned directly.
     */
    public List<Params> getOptions(Context context){
        synchronized (this) {
            if(options==null){
                loadOptions(context);
            }
            return options;
        }
    }

}
