/*
 * Checks the ad group table that is built from the JSON stored under "group_config" in the app's
 * shared preferences. A "back" entry's groups are loaded and picked in proportion to their
 * "group_rate". A value that is empty, holds a non-numeric count or is cut off gives a table with
 * no groups, whose pick returns null. Each test stores its JSON first and only then loads.
 */
package org.ixrotor.swipe.adconfig;

import android.content.Context;

import org.ixrotor.swipe.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdConfigLoaderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * commit writes synchronously, so the value is stored before the loader reads it.
     */
    private void setGroupConfig(String json) {
        context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("group_config", json).commit();
    }

    @Test
    public void loadsTheGroupsAndPicksThemByTheirRates() {
        // The rates 30, 0 and 70 make group1's expected share 30 / (30 + 0 + 70) = 0.3, and
        // group3's 0.7.
        setGroupConfig("{\"back\": {\"group_count\": \"3\","
                + "\"group1\": {\"group_rate\": \"30\", \"bottom_fill\": \"0\", \"level_count\": \"2\","
                + " \"level1\": \"unit-a\", \"level2\": \"unit-b\"},"
                + "\"group2\": {\"group_rate\": \"0\", \"level_count\": \"1\", \"level1\": \"unit-never\"},"
                + "\"group3\": {\"group_rate\": \"70\", \"level_count\": \"1\", \"level1\": \"unit-c\"}}}");
        AdGroupTable table = AdGroupTable.load(context, "back");
        assertEquals(3, table.getGroupCount());

        int first = 0;
        int third = 0;
        for (int i = 0; i < 2000; i++) {
            List<AdGroupTable.AdLevel> levels = table.pickLevels();
            String unit = levels.get(0).getAdUnitId();
            if (unit.equals("unit-a")) {
                first++;
                assertEquals(2, levels.size());
                AdGroupTable.AdLevel second = levels.get(1);
                assertEquals("unit-b", second.getAdUnitId());
                // Group and level numbers are 1-based, matching the keys "group1" and "level2".
                assertEquals(1, second.getGroup());
                assertEquals(2, second.getLevel());
                assertFalse(second.isBottomFill());
            } else {
                // The zero-rate group is never picked.
                assertEquals("unit-c", unit);
                third++;
                assertEquals(3, levels.get(0).getGroup());
                // A group without "bottom_fill" fills the bottom.
                assertTrue(levels.get(0).isBottomFill());
            }
        }
        // Over 2000 picks the standard deviation of the share is about sqrt(0.3 * 0.7 / 2000) ≈
        // 0.010, so the 0.05 tolerance (500 to 700 picks) is nearly five deviations wide.
        assertEquals(0.3, first / 2000.0, 0.05);
        assertEquals(2000, first + third);
    }

    @Test
    public void aMissingOrBrokenConfigGivesAnEmptyTable() {
        String[] configs = {
                "",
                "{\"back\": {\"group_count\": \"two\"}}",
                "{\"back\": ",
        };
        for (String config : configs) {
            setGroupConfig(config);
            AdGroupTable table = AdConfigLoader.load(context, "back");
            // The config itself is the failure message, so a failing assertion shows which input
            // broke it.
            assertEquals(config, 0, table.getGroupCount());
            assertNull(config, table.pickLevels());
        }
    }
}
