/*
 * Loads each catalog singleton (backgrounds, filters, stickers, crop and scale options, colour
 * palette) through the Robolectric application context, runs every named image through
 * BitmapLoader, and pins counts, order and a few sample values. assertLoads is the shared check
 * that a path decodes.
 */
package com.bramerel.libcommon;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.Params;
import com.bramerel.libcommon.res.SourceGroup;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.res.TiledImageGroup;
import com.bramerel.libcommon.res.catalog.BackgroundGroupProvider;
import com.bramerel.libcommon.res.catalog.ColorCatalog;
import com.bramerel.libcommon.res.catalog.CropOptionProvider;
import com.bramerel.libcommon.res.catalog.FilterCatalog;
import com.bramerel.libcommon.res.catalog.ScaleCatalog;
import com.bramerel.libcommon.res.catalog.StickerCatalog;
import com.bramerel.libcommon.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each catalog lists its items, and every file an item names is there and decodes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fails with the path as its message when BitmapLoader returns null for it.
     */
    private void assertLoads(String path) {
        assertNotNull(path, BitmapLoader.loadBitmap(context, path));
    }

    @Test
    public void backgroundsAreColoursOrTilesOfTheirImage() {
        // Group descriptions are collected in order so the whole sequence can be compared at the
        // end.
        List<TiledImageGroup> groups = BackgroundGroupProvider.getInstance().getGroups(context);
        List<String> names = new ArrayList<>();
        int colours = 0;
        int tiles = 0;
        for (TiledImageGroup group : groups) {
            names.add(group.getDescription());
            // Each group's own name must also be an image that decodes.
            assertLoads(group.getName());
            for (TiledImage bg : group.getTiledImages()) {
                // Colour entries have no image, so they are only counted and skipped.
                if (bg.isColorSet()) {
                    colours++;
                    continue;
                }
                assertLoads(bg.getName());
                // The secondary "path" is a code such as "F1" that names no file: it must give
                // nothing, so that the tile of the primary image is used.
                assertNull(BitmapLoader.loadBitmap(context, bg.getSecondaryPath()));
                // Whatever the source image's size, the tile must come back at exactly the
                // requested 100 x 60.
                Bitmap tile = bg.tile(context, 100, 60);
                assertNotNull(bg.getName(), tile);
                assertEquals(100, tile.getWidth());
                assertEquals(60, tile.getHeight());
                tiles++;
            }
        }
        assertEquals(Arrays.asList("Color", "Creative", "Nature", "Style", "Flower", "Art", "Geometry", "Simple"), names);
        // Across all groups there must be 35 colour entries and 77 image tiles.
        assertEquals(35, colours);
        assertEquals(77, tiles);
        // Pins the colour at index 34 of the first group to one exact ARGB value.
        assertEquals(0xff2c5da6, groups.get(0).getTiledImages().get(34).getColor());
    }

    @Test
    public void filtersHaveTheirThumbnailBaseLabelAndTable() {
        List<IconSource> filters = FilterCatalog.getInstance().getFilters(context);
        // 65 filters: "None" at index 0, then 64 more running from "M1" at index 1 to "N4" at
        // index 64.
        assertEquals(65, filters.size());
        assertEquals("None", filters.get(0).getDescription());
        // "None" must give no filtered bitmap, while its thumbnail still loads in the loop below.
        assertNull(filters.get(0).loadBitmap(context));
        assertEquals("M1", filters.get(1).getDescription());
        assertEquals("N4", filters.get(64).getDescription());
        for (IconSource filter : filters) {
            assertLoads(filter.getName());
            // Skips "None", whose loadBitmap result is null as checked above.
            if (filter != filters.get(0)) {
                assertNotNull(filter.getPath(), filter.loadBitmap(context));
            }
        }
    }

    @Test
    public void stickerGroupsHoldTheirStickers() {
        List<SourceGroup> groups = StickerCatalog.getInstance().getGroups(context);
        List<String> names = new ArrayList<>();
        int count = 0;
        for (SourceGroup group : groups) {
            names.add(group.getDescription());
            for (ImageItem sticker : group.getImageItems()) {
                assertNotNull(sticker.getPath(), sticker.loadBitmap(context));
                assertEquals("file:///android_asset/" + sticker.getPath(), sticker.getName());
                count++;
            }
        }
        assertEquals(Arrays.asList("Emoji", "Heart", "Crown", "Animal", "Glasses", "Lovely", "Ears"), names);
        assertEquals(164, count);
    }

    @Test
    public void cropAndScaleRatiosHaveBothIcons() {
        // Density turns dp sizes into pixels, so the expected icon sizes below match on any screen
        // density.
        float density = context.getResources().getDisplayMetrics().density;
        List<Params> crops = CropOptionProvider.getInstance().getOptions(context);
        List<Params> scales = ScaleCatalog.getInstance().getScales(context);
        assertEquals(8, crops.size());
        assertEquals(8, scales.size());
        for (List<Params> list : Arrays.asList(crops, scales)) {
            for (Params p : list) {
                assertLoads(p.getName());
                assertLoads(p.getSelectedIcon());
                // The name is always the unselected icon, and getSelectedIcon must load too, so
                // each option has both states.
                assertTrue(p.getName().endsWith("_unselected.png"));
            }
        }
        // The first crop option's scale must be exactly -1, hence the zero delta.
        assertEquals(-1f, crops.get(0).getScale(), 0f);
        // The third scale is 0.75, matching its 30 x 40 dp icon, since 30 / 40 = 0.75.
        assertEquals(0.75f, scales.get(2).getScale(), 1e-6f);
        assertEquals(Math.round(30 * density), scales.get(2).getIconWidth());
        assertEquals(Math.round(40 * density), scales.get(2).getIconHeight());
    }

    @Test
    public void paletteHoldsOpaqueColours() {
        List<Integer> colours = new ArrayList<>();
        // Each palette item's getIndex holds the ARGB colour value that is checked below.
        ColorCatalog.getInstance().getColors().forEach(item -> colours.add(item.getIndex()));
        assertEquals(35, colours.size());
        assertEquals(0xFFFF0256, (int) colours.get(0));
        for (int colour : colours) {
            // The unsigned shift >>> 24 leaves only the alpha byte, and 0xFF means fully opaque; a
            // signed >> would give -1 for such colours.
            assertEquals(0xFF, colour >>> 24);
        }
    }
}
