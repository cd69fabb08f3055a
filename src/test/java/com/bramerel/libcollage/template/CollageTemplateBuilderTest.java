/*
 * Checks that CollageTemplateBuilder decodes one bitmap for each readable source and then builds,
 * for each photo count, a fixed number of full-size templates and thumbnails whose pieces all fit
 * inside their square. It also checks that TemplateParser reads a point list split over lines.
 * Photos are PNGs written into a TemporaryFolder, so each test's files are gone after it.
 */
package com.bramerel.libcollage.template;

import android.content.Context;
import android.graphics.Rect;

import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcollage.core.model.TemplateParser;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.testing.TestPhotos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTemplateBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes count PNGs named p0.png, p1.png and so on; photo i is 40 + i px wide and 30 px high,
     * so the first is 40 wide, which the width check on the first bitmap relies on.
     */
    private List<CollageSource> sources(int count) throws Exception {
        List<CollageSource> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CollageSource source = new CollageSource();
            source.setName(TestPhotos.write(folder.getRoot(), "p" + i + ".png", 40 + i, 30).getPath());
            list.add(source);
        }
        return list;
    }

    /**
     * Requires exactly count pieces, and every piece's bounds must be non-empty and lie within
     * 0..size on both axes; the template's path prefix labels any failure.
     */
    private static void assertPieces(int count, Template template, int size) {
        assertEquals(template.getPathPrefix(), count, template.getPieces().size());
        for (CollagePiece piece : template.getPieces()) {
            Rect bounds = piece.getBounds();
            assertTrue(template.getPathPrefix() + bounds, bounds.left >= 0 && bounds.top >= 0
                    && bounds.right <= size && bounds.bottom <= size && !bounds.isEmpty());
        }
    }

    @Test
    public void eachPhotoCountGetsAllItsLayoutsWithThatManyPieces() throws Exception {
        // Expected number of layouts for each photo count, read at index count - 1; for example 3
        // photos must give 20 templates and 20 thumbnails.
        int[] layouts = {11, 11, 20, 23, 8, 11, 11, 10, 10, 19, 10, 10, 10, 10, 10};
        List<CollageSource> all = sources(15);
        for (int count = 1; count <= 15; count++) {
            // Full-size templates are built at 320 x 320 and thumbnails at 60 x 60; subList takes
            // the first count photos, so every pass starts from the same files.
            CollageTemplateBuilder builder = new CollageTemplateBuilder(context, all.subList(0, count), 320, 320, 60, 60);
            builder.buildTemplates();

            assertEquals(count, builder.getBitmaps().size());
            assertEquals(40, builder.getBitmaps().get(0).getWidth());
            assertEquals(layouts[count - 1], builder.getTemplates().size());
            assertEquals(layouts[count - 1], builder.getThumbnails().size());
            for (int i = 0; i < layouts[count - 1]; i++) {
                assertPieces(count, builder.getTemplates().get(i), 320);
                assertPieces(count, builder.getThumbnails().get(i), 60);
            }
        }
    }

    @Test
    public void layoutsFollowThePhotosThatLoaded() throws Exception {
        List<CollageSource> list = sources(3);
        // Points source 1 at a file that was never written, so its bitmap cannot load.
        list.get(1).setName(new File(folder.getRoot(), "gone.png").getPath());
        // Only order 0 is loaded.
        list.get(2).setOrder(1);
        CollageTemplateBuilder builder = new CollageTemplateBuilder(context, list, 320, 320, 60, 60);
        builder.buildTemplates();

        // With one bitmap left, the templates must come from the one-photo set, which the prefix
        // below shows.
        assertEquals(1, builder.getBitmaps().size());
        assertEquals("collage/img1/n1/", builder.getTemplates().get(0).getPathPrefix());
        assertPieces(1, builder.getTemplates().get(0), 320);
    }

    @Test
    public void pointsMaySpanLines() throws Exception {
        Template template = new Template();
        template.setBaseWidth(306);
        template.setBaseHeight(306);
        // The points are split by newlines, one holds a tab and spaces, and two carry two extra
        // values, yet four points must come out.
        TemplateParser.parse(new ByteArrayInputStream(("<puzzle><puzzleItems><puzzleItem><puzzleFrame><puzzlePoints>"
                + "{0,0}\n{3060,0}\n{3060,\t1530, 0,1}\n{0,1530,0,1}"
                + "</puzzlePoints></puzzleFrame></puzzleItem></puzzleItems></puzzle>").getBytes()), template);
        assertEquals(4, template.getPieces().get(0).getPoints().size());
        // The third point's raw y of 1530 must come out as 153, one tenth of it, against the base
        // size of 306 set above.
        assertEquals(153, template.getPieces().get(0).getPoints().get(2).getPosition().y);
    }
}
