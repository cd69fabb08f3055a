/*
 * Prepares collage layouts. The constructor decodes the order-0 sources at a size chosen from the
 * source count. buildTemplates then picks a list of asset folders by the number of bitmaps loaded
 * and parses each folder's config.xml twice, once at full size and once at thumbnail size. Results
 * stay in three lists that callers read through the getters. buildTemplates must run after
 * construction, and it clears earlier results before refilling them. The static spacing is
 * overwritten by every construction and shared by all instances.
 */
package com.bramerel.libcollage.template;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcollage.core.model.TemplateParser;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libcommon.util.BitmapLoader;
import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libcommon.util.DeviceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CollageTemplateBuilder {

    /**
     * Used for asset access and the tablet check.
     */
    private Context context;
    /**
     * Built from the same path list as thumbnails. When both sizes are positive, index i in each
     * list is the same layout.
     */
    private List<Template> templates = new ArrayList<>();
    private List<Template> thumbnails = new ArrayList<>();
    /**
     * Decoded source images; their count, not the source count, chooses the layout family.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int width;
    private int height;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * 10dp in pixels, static and public, so the latest constructor's density wins for every
     * instance.
     */
    public static int spacing;

    public CollageTemplateBuilder(
            Context context, List<CollageSource> collageSrc,
            int width, int height, int thumbWidth, int thumbHeight) {
        spacing = DensityUtil.dpToPx(context, 10.0F);
        this.context = context;
        this.width = width;
        this.height = height;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        // Sized from the number of sources, including ones skipped below. Three sources on a phone
        // give 700.
        int bmSize = getTargetSize(collageSrc.size());
        for (CollageSource source : collageSrc) {
            // Only sources with order 0 are decoded; the others are skipped.
            if (source.getOrder() == 0) {
                Bitmap bm = BitmapLoader.loadBitmap(source.getName(), bmSize);
                // Failed or recycled decodes are dropped, so bitmaps can be shorter than the
                // source list, or empty.
                if (bm != null && !bm.isRecycled()) {
                    bitmaps.add(bm);
                }
            }
        }
    }
    /**
     * Fewer images get a larger decode size, and tablets get smaller ones. Five on a tablet give
     * 340; counts of 0 or above 9 fall to 612.
     */
    private int getTargetSize(int count) {
        boolean isPhone = !DeviceUtils.isTablet(context);
        switch (count) {
            case 1:
                return isPhone ? 960 : 800;
            case 2:
                return isPhone ? 800 : 600;
            case 3:
                return isPhone ? 700 : 500;
            case 4:
                return isPhone ? 600 : 400;
            case 5:
                return isPhone ? 520 : 340;
            case 6:
                return isPhone ? 460 : 300;
            case 7:
                return isPhone ? 450 : 300;
            case 8:
                return isPhone ? 430 : 280;
            case 9:
                return isPhone ? 400 : 260;
            default:
                return 612;
        }
    }

    /**
     * Only counts 1 to 15 have layouts. For other counts paths stays null and the lists keep their
     * previous contents.
     */
    public void buildTemplates() {
        int size = bitmaps.size();
        String[] paths = null;
        if (size == 1) {
            paths = getImg1Paths();
        } else if (size == 2) {
            paths = getImg2Paths();
        } else if (size == 3) {
            paths = getImg3Paths();
        } else if (size == 4) {
            paths = getImg4Paths();
        } else if (size == 5) {
            paths = getImg5Paths();
        } else if (size == 6) {
            paths = getImg6Paths();
        } else if (size == 7) {
            paths = getImg7Paths();
        } else if (size == 8) {
            paths = getImg8Paths();
        } else if (size == 9) {
            paths = getImg9Paths();
        } else if (size == 10) {
            paths = getImg10Paths();
        } else if (size == 11) {
            paths = getImg11Paths();
        } else if (size == 12) {
            paths = getImg12Paths();
        } else if (size == 13) {
            paths = getImg13Paths();
        } else if (size == 14) {
            paths = getImg14Paths();
        } else if (size == 15) {
            paths = getImg15Paths();
        }
        if (paths != null) {
            // Clearing keeps repeated calls from appending duplicates.
            templates.clear();
            thumbnails.clear();
            for (String path : paths) {
                // Each size is built only when positive, so a zero size leaves its list empty.
                if (width > 0 && height > 0) {
                    templates.add(createTemplate(path, width, height, spacing));
                }
                if (thumbWidth > 0 && thumbHeight > 0) {
                    // Thumbnails use a fifth of the spacing, by integer division; 30px spacing
                    // gives 6px.
                    thumbnails.add(createTemplate(path, thumbWidth, thumbHeight, spacing / 5));
                }
            }
        }
    }

    /**
     * Array order is the layout order, and the first entry is the layout the activity shows first.
     */
    private String[] getImg1Paths() {
        return new String[]{
                "collage/img1/n1/",
                "collage/img1/n10/",
                "collage/img1/n11/",
                "collage/img1/n9/",
                "collage/img1/n7/",
                "collage/img1/n8/",
                "collage/img1/n2/",
                "collage/img1/n3/",
                "collage/img1/n4/",
                "collage/img1/n5/",
                "collage/img1/n6/",
        };
    }

    private String[] getImg2Paths() {
        return new String[]{
                "collage/img2/n1/",
                "collage/img2/n2/",
                "collage/img2/n3/",
                "collage/img2/n4/",
                "collage/img2/n5/",
                "collage/img2/n6/",
                "collage/img2/n7/",
                "collage/img2/n8/",
                "collage/img2/n9/",
                "collage/img2/n10/",
                "collage/img2/n11/",
        };
    }

    private String[] getImg3Paths() {
        return new String[]{
                "collage/img3/n1/",
                "collage/img3/n2/",
                "collage/img3/n3/",
                "collage/img3/n4/",
                "collage/img3/n5/",
                "collage/img3/n6/",
                "collage/img3/n7/",
                "collage/img3/n8/",
                "collage/img3/n9/",
                "collage/img3/n10/",
                "collage/img3/n11/",
                "collage/img3/n12/",
                "collage/img3/n13/",
                "collage/img3/n14/",
                "collage/img3/n15/",
                "collage/img3/n16/",
                "collage/img3/n17/",
                "collage/img3/n18/",
                "collage/img3/n19/",
                "collage/img3/n20/",
        };
    }

    private String[] getImg4Paths() {
        return new String[]{
                "collage/img4/n1/",
                "collage/img4/n2/",
                "collage/img4/n3/",
                "collage/img4/n4/",
                "collage/img4/n5/",
                "collage/img4/n6/",
                "collage/img4/n7/",
                "collage/img4/n8/",
                "collage/img4/n9/",
                "collage/img4/n10/",
                "collage/img4/n11/",
                "collage/img4/n12/",
                "collage/img4/n13/",
                "collage/img4/n14/",
                "collage/img4/n15/",
                "collage/img4/n16/",
                "collage/img4/n17/",
                "collage/img4/n18/",
                "collage/img4/n19/",
                "collage/img4/n20/",
                "collage/img4/n21/",
                "collage/img4/n22/",
                "collage/img4/n23/",
        };
    }

    /**
     * Entries are deliberately out of numeric order, since the array order sets the display order.
     */
    private String[] getImg5Paths() {
        return new String[]{
                "collage/img5/n4/",
                "collage/img5/n1/",
                "collage/img5/n3/",
                "collage/img5/n2/",
                "collage/img5/n6/",
                "collage/img5/n5/",
                "collage/img5/n8/",
                "collage/img5/n7/",
        };
    }

    private String[] getImg6Paths() {
        return new String[]{
                "collage/img6/n1/",
                "collage/img6/n2/",
                "collage/img6/n4/",
                "collage/img6/n7/",
                "collage/img6/n3/",
                "collage/img6/n6/",
                "collage/img6/n5/",
                "collage/img6/n8/",
                "collage/img6/n10/",
                "collage/img6/n9/",
                "collage/img6/n11/",
        };
    }

    private String[] getImg7Paths() {
        return new String[]{
                "collage/img7/n5/",
                "collage/img7/n4/",
                "collage/img7/n6/",
                "collage/img7/n8/",
                "collage/img7/n7/",
                "collage/img7/n9/",
                "collage/img7/n10/",
                "collage/img7/n11/",
                "collage/img7/n1/",
                "collage/img7/n2/",
                "collage/img7/n3/",
        };
    }

    private String[] getImg8Paths() {
        return new String[]{
                "collage/img8/n1/",
                "collage/img8/n8/",
                "collage/img8/n9/",
                "collage/img8/n10/",
                "collage/img8/n4/",
                "collage/img8/n5/",
                "collage/img8/n6/",
                "collage/img8/n7/",
                "collage/img8/n2/",
                "collage/img8/n3/",
        };
    }

    private String[] getImg9Paths() {
        return new String[]{
                "collage/img9/n1/",
                "collage/img9/n5/",
                "collage/img9/n11/",
                "collage/img9/n6/",
                "collage/img9/n7/",
                "collage/img9/n8/",
                "collage/img9/n9/",
                "collage/img9/n2/",
                "collage/img9/n3/",
                "collage/img9/n4/",
        };
    }

    private String[] getImg10Paths() {
        return new String[]{
                "collage/img10/n4/",
                "collage/img10/n5/",
                "collage/img10/n6/",
                "collage/img10/n7/",
                "collage/img10/n1/",
                "collage/img10/n2/",
                "collage/img10/n3/",
                "collage/img10/n9/",
                "collage/img10/n8/",
                "collage/img10/n10/",
                "collage/img10/n12/",
                "collage/img10/n11/",
                "collage/img10/n14/",
                "collage/img10/n16/",
                "collage/img10/n13/",
                "collage/img10/n15/",
                "collage/img10/n18/",
                "collage/img10/n17/",
                "collage/img10/n19/",
        };
    }

    private String[] getImg11Paths() {
        return new String[]{
                "collage/img11/n10/",
                "collage/img11/n7/",
                "collage/img11/n8/",
                "collage/img11/n9/",
                "collage/img11/n4/",
                "collage/img11/n5/",
                "collage/img11/n6/",
                "collage/img11/n1/",
                "collage/img11/n2/",
                "collage/img11/n3/",
        };
    }

    private String[] getImg12Paths() {
        return new String[]{
                "collage/img12/n7/",
                "collage/img12/n8/",
                "collage/img12/n4/",
                "collage/img12/n3/",
                "collage/img12/n2/",
                "collage/img12/n1/",
                "collage/img12/n5/",
                "collage/img12/n6/",
                "collage/img12/n9/",
                "collage/img12/n10/",
        };
    }

    private String[] getImg13Paths() {
        return new String[]{
                "collage/img13/n1/",
                "collage/img13/n2/",
                "collage/img13/n3/",
                "collage/img13/n4/",
                "collage/img13/n5/",
                "collage/img13/n6/",
                "collage/img13/n7/",
                "collage/img13/n8/",
                "collage/img13/n9/",
                "collage/img13/n10/",
        };
    }

    private String[] getImg14Paths() {
        return new String[]{
                "collage/img14/n1/",
                "collage/img14/n2/",
                "collage/img14/n3/",
                "collage/img14/n4/",
                "collage/img14/n5/",
                "collage/img14/n6/",
                "collage/img14/n7/",
                "collage/img14/n8/",
                "collage/img14/n9/",
                "collage/img14/n10/",
        };
    }

    private String[] getImg15Paths() {
        return new String[]{
                "collage/img15/n1/",
                "collage/img15/n2/",
                "collage/img15/n3/",
                "collage/img15/n4/",
                "collage/img15/n5/",
                "collage/img15/n6/",
                "collage/img15/n7/",
                "collage/img15/n8/",
                "collage/img15/n9/",
                "collage/img15/n10/",
        };
    }

    /**
     * Each layout folder holds a config.xml. The template keeps the folder as its prefix and the
     * target size as its base before parsing fills in its pieces.
     */
    private Template createTemplate(String path, int width, int height, int spacing) {
        String configPath = path + "config.xml";
        Template template = new Template();
        template.setPathPrefix(path);
        template.setBaseWidth(width);
        template.setBaseHeight(height);
        try {
            InputStream is = context.getAssets().open(configPath);
            TemplateParser.parse(is, template);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<CollagePiece> slots = template.getPieces();
        for (int i = 0; i < slots.size(); i++) {
            CollagePiece slot = slots.get(i);
            // Each slot starts with no image and points back to its owning template.
            slot.setImageName(null);
            slot.setTemplate(template);
        }
        // Spacing is applied last, after every piece is linked to the template.
        template.applySpacing(spacing);
        return template;
    }

    /**
     * The live list is returned, so callers such as the activity's resize step change these
     * templates in place.
     */
    public List<Template> getTemplates() {
        return templates;
    }

    public List<Template> getThumbnails() {
        return thumbnails;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

}
