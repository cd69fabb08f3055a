/*
 * Builds, once per catalog, an ordered list of eight Params entries for aspect-ratio choices. Each
 * entry holds unselected and selected icon URIs, a width-to-height ratio and an icon box size
 * converted from dp to pixels. getScales loads the list through loadScales on first use and
 * returns that same list afterwards. Both methods lock on the catalog, so the list is built only
 * once.
 */
package com.bramerel.libcommon.res.catalog;

import android.content.Context;

import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ScaleCatalog {

    private static ScaleCatalog instance = new ScaleCatalog();

    public static ScaleCatalog getInstance() {
        return instance;
    }

    private ScaleCatalog() {}

    private List<Params> scales;

    public void loadScales(Context context) {
        // The Context is read only for the dp-to-pixel conversion. The pixel sizes therefore
        // follow the display metrics of the first caller's context and are never recomputed.
        synchronized (this) {
            if (scales != null) {
                return;
            }
            scales = new ArrayList<>();
            // Position 0 uses -1.0F as its ratio instead of a width-over-height value, while the
            // other seven entries use positive ratios.
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_original_unselected.png",
                    "file:///android_asset/scale/icon/scale_original_selected.png", -1.0F, 50, 50));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_1_1_unselected.png",
                    "file:///android_asset/scale/icon/scale_1_1_selected.png", 1.0F, 50, 50));
            // Ratio and icon box share a shape here: 3.0F/4.0F is 0.75, and the 30 by 40 dp box
            // also has width over height 0.75. The 4:3 entry below flips both values, to about
            // 1.333 and a 40 by 30 box.
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_3_4_unselected.png",
                    "file:///android_asset/scale/icon/scale_3_4_selected.png", 3.0F/4.0F, 30, 40));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_4_3_unselected.png",
                    "file:///android_asset/scale/icon/scale_4_3_selected.png", 4.0F/3.0F, 40, 30));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_4_5_unselected.png",
                    "file:///android_asset/scale/icon/scale_4_5_selected.png", 4.0F/5.0F, 40, 50));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_5_4_unselected.png",
                    "file:///android_asset/scale/icon/scale_5_4_selected.png", 5.0F/4.0F, 50, 40));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_9_16_unselected.png",
                    "file:///android_asset/scale/icon/scale_9_16_selected.png", 9.0F/16.0F, 25, 40));
            scales.add(createScale(context, "file:///android_asset/scale/icon/scale_16_9_unselected.png",
                    "file:///android_asset/scale/icon/scale_16_9_selected.png", 16.0F/9.0F, 40, 25));
         }
    }

    /**
     * Width and height arrive in dp and are stored as pixels in iconWidth and iconHeight.
     */
    private Params createScale(Context context, String unselectedIcon, String selectedIcon, float ratio, int width, int height) {
        Params params = new Params();
        params.setName(unselectedIcon);
        params.setSelectedIcon(selectedIcon);
        params.setScale(ratio);
        params.setIconWidth(DensityUtil.dpToPx(context, width));
        params.setIconHeight(DensityUtil.dpToPx(context, height));
        return params;
    }

    /**
     * Returns the shared list rather than a copy, so every caller sees the same Params objects.
     * Calling loadScales while holding the lock works because Java monitors are reentrant.
     */
    public List<Params> getScales(Context context) {
        synchronized (this) {
            if (scales == null) {
                loadScales(context);
            }
            return scales;
        }
    }

}
