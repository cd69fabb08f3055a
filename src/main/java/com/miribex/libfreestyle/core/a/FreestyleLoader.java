/*
 * Loads the photos for a freestyle collage and the layout configs that match how many of them
 * loaded. The constructor decodes each source with order 0 at a size chosen from the source count.
 * loadConfigs must be called afterwards: it picks asset folders by the number of bitmaps and
 * parses each folder's config.xml. Results are read through getConfigs and getBitmaps.
 */
package com.miribex.libfreestyle.core.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libcommon.util.BitmapLoader;
import com.bramerel.libcommon.util.DeviceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FreestyleLoader {
    private Context context;
    /**
     * One config per folder path from the chosen pathsFor method. The list stays empty until
     * loadConfigs finds a supported count.
     */
    private List<FreestyleConfig> configs;
    private List<Bitmap> bitmaps;

    public FreestyleLoader(Context context, List<CollageSource> sourceList) {
        configs = new ArrayList<>();
        bitmaps = new ArrayList<>();
        this.context = context;

        // The size depends on the full source count, not on how many sources have order 0 or how
        // many decode.
        int targetSize = getTargetSize(sourceList.size());
        for (CollageSource item : sourceList) {
            if (item.getOrder() == 0) {
                Bitmap bitmap = BitmapLoader.loadBitmap(item.getName(), targetSize);
                // Null or recycled bitmaps are skipped, so bitmaps can hold fewer entries than
                // sourceList.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmaps.add(bitmap);
                }
            }
        }
    }

    public void loadConfigs() {
        int count = bitmaps.size();
        String[] sources;
        // Each count from 1 to 12 maps to one folder; for example, 3 bitmaps use
        // freestyle/img3/n1/. A count of 0 or more than 12 gives null and leaves configs as they
        // were.
        if (count == 1) {
            sources = pathsFor1();
        } else if (count == 2) {
            sources = pathsFor2();
        } else if (count == 3) {
            sources = pathsFor3();
        } else if (count == 4) {
            sources = pathsFor4();
        } else if (count == 5) {
            sources = pathsFor5();
        } else if (count == 6) {
            sources = pathsFor6();
        } else if (count == 7) {
            sources = pathsFor7();
        } else if (count == 8) {
            sources = pathsFor8();
        } else if (count == 9) {
            sources = pathsFor9();
        } else if (count == 10) {
            sources = pathsFor10();
        } else if (count == 11) {
            sources = pathsFor11();
        } else if (count == 12) {
            sources = pathsFor12();
        } else {
            sources = null;
        }
        if (sources != null) {
            // The list is cleared only once a folder list exists, so a repeat call with an
            // unsupported count keeps the earlier configs.
            configs.clear();
            for (String str : sources) {
                configs.add(loadConfig(str));
            }
        }
    }

    private String[] pathsFor1() {
        return new String[]{
                "freestyle/img1/n1/",
        };
    }

    private String[] pathsFor2() {
        return new String[]{
                "freestyle/img2/n1/",
        };
    }

    private String[] pathsFor3() {
        return new String[]{
                "freestyle/img3/n1/",
        };
    }

    private String[] pathsFor4() {
        return new String[]{
                "freestyle/img4/n1/",
        };
    }

    private String[] pathsFor5() {
        return new String[]{
                "freestyle/img5/n1/",
        };
    }

    private String[] pathsFor6() {
        return new String[]{
                "freestyle/img6/n1/",
        };
    }

    private String[] pathsFor7() {
        return new String[]{
                "freestyle/img7/n1/",
        };
    }

    private String[] pathsFor8() {
        return new String[]{
                "freestyle/img8/n1/",
        };
    }

    private String[] pathsFor9() {
        return new String[]{
                "freestyle/img9/n1/",
        };
    }

    private String[] pathsFor10() {
        return new String[]{
                "freestyle/img10/n1/",
        };
    }

    private String[] pathsFor11() {
        return new String[]{
                "freestyle/img11/n1/",
        };
    }

    private String[] pathsFor12() {
        return new String[]{
                "freestyle/img12/n1/",
        };
    }

    private FreestyleConfig loadConfig(String folder) {
        String path = folder + "config.xml";
        FreestyleConfig config = new FreestyleConfig();
        config.setFolder(folder);
        try {
            // Once open succeeds, ConfigParser.parse closes the stream whether or not parsing
            // works.
            InputStream in = context.getAssets().open(path);
            ConfigParser.parse(in, config);
        } catch (Exception e) {
            // Any failure to open or parse is only logged. The config is still returned and added,
            // with its folder set and whatever fields the parser filled before the error.
            e.printStackTrace();
        }
        return config;
    }

    public List<FreestyleConfig> getConfigs() {
        return configs;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    private int getTargetSize(int count) {
        boolean isLargeScreen = !DeviceUtils.isSmallScreen(context);

        // Fewer photos get larger targets. For example, 4 sources give 600 on a large screen and
        // 400 on a small one, and counts outside 1 to 9 get 612 on both.
        switch (count) {
            case 1:
                return isLargeScreen ? 960 : 800;
            case 2:
                return isLargeScreen ? 800 : 600;
            case 3:
                return isLargeScreen ? 700 : 500;
            case 4:
                return isLargeScreen? 600 : 400;
            case 5:
                return isLargeScreen ? 520 : 340;
            case 6:
                return isLargeScreen ? 460 : 300;
            case 7:
                return isLargeScreen ? 450 : 300;
            case 8:
                return isLargeScreen ? 430 : 280;
            case 9:
                return isLargeScreen ? 400 : 260;
            default:
                return 612;
        }
    }
}
