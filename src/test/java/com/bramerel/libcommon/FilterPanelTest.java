/*
 * Drives FilterPanel inside a Robolectric activity. It lays out the filter list, waits for
 * thumbnails that arrive after the panel is built, compares their pixels with the source images,
 * and clicks items to check the selection callback and the intensity SeekBar's visibility and
 * slide. The second test runs the same clicks on both FilterPanel and SinglePhotoEditPanel. layOut
 * comes from PanelTest and waitFor from TestLooper.
 */
package com.bramerel.libcommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libcommon.panel.FilterPanel;
import com.bramerel.libcommon.panel.SinglePhotoEditPanel;
import com.bramerel.libcommon.res.IconSource;
import com.bramerel.libcommon.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.bramerel.libcommon.PanelTest.layOut;
import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPanelTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Last filter passed to onFilterSelected, read back by the assertions.
     */
    private IconSource selected;

    /**
     * Returns the bitmap behind an item's icon; the cast fails if the icon's drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap thumbnail(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    @Test
    public void listShowsEachFilterOnItsThumbnailAndTapsPickIt() throws Exception {
        FilterPanel panel = new FilterPanel(activity);
        panel.setOnFilterListener(new FilterPanel.FilterListener() {
            @Override
            public void onFilterSelected(IconSource filter) {
                selected = filter;
            }

            @Override
            public void onFilterProgressChanged(IconSource filter, int odds) {
            }
        });
        RecyclerView list = panel.findViewById(R.id.list_filter);
        // Thumbnails are set later, so this waits until both of the first two items have a
        // drawable, laying the list out again on each check.
        waitFor(() -> ((ImageView) layOut(list, 1).findViewById(R.id.icon)).getDrawable() != null
                && ((ImageView) layOut(list, 0).findViewById(R.id.icon)).getDrawable() != null);

        View none = layOut(list, 0);
        View m1 = layOut(list, 1);
        assertEquals("None", ((TextView) none.findViewById(R.id.name)).getText().toString());
        assertEquals("M1", ((TextView) m1.findViewById(R.id.name)).getText().toString());
        // "None" shows its icon as it is; M1 shows its group's photo through its colour table.
        Bitmap noneIcon = BitmapLoader.loadBitmap(activity, "filter/ic_none.png");
        // Samples the centre pixel at (48, 48).
        assertEquals(noneIcon.getPixel(48, 48), thumbnail(none).getPixel(48, 48));
        Bitmap base = BitmapLoader.loadBitmap(activity, "filter/natural/icon/natural.jpg");
        Bitmap filtered = thumbnail(m1);
        assertEquals(base.getWidth(), filtered.getWidth());
        // Samples the centre and a point near the corner; each must differ from the base photo,
        // which shows the colour table changed it.
        for (int[] p : new int[][] {{48, 48}, {2, 2}}) {
            assertNotEquals(base.getPixel(p[0], p[1]), filtered.getPixel(p[0], p[1]));
        }

        SeekBar intensity = panel.findViewById(R.id.seekbar_adjust_filter_progress);
        // Picking a real filter must report it, show the bar and set it to full strength, 100.
        m1.performClick();
        assertEquals("M1", selected.getDescription());
        assertEquals(View.VISIBLE, intensity.getVisibility());
        assertEquals(100, intensity.getProgress());

        layOut(list, 0).performClick();
        // The 400 ms idle lets the bar's hide animation finish, so it ends INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("None", selected.getDescription());
        assertEquals(View.INVISIBLE, intensity.getVisibility());
    }

    @Test
    public void filterPickedWhileTheBarHidesKeepsTheBar() {
        // Both panel types hold a list_filter list and the same bar, so one set of steps checks
        // both.
        for (BasePanel panel : new BasePanel[] {new FilterPanel(activity), new SinglePhotoEditPanel(activity)}) {
            RecyclerView list = panel.findViewById(R.id.list_filter);
            SeekBar intensity = panel.findViewById(R.id.seekbar_adjust_filter_progress);
            layOut(list, 1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            layOut(list, 0).performClick(); // the bar starts to slide away
            // A second filter is picked before the slide from the "None" tap ends; after 400 ms
            // the bar must be visible and back at translationY 0.
            layOut(list, 2).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(View.VISIBLE, intensity.getVisibility());
            assertEquals(0f, intensity.getTranslationY(), 0f);
        }
    }
}
