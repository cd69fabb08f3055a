/*
 * Builds an AdGroupTable for one key from the group config JSON string that AppConfig supplies.
 * The object under the key gives group_count and, for each n counted from 1, an object "groupN"
 * holding group_rate, bottom_fill, level_count and the ad unit ids level1 to levelM. Each level
 * records its 1-based group and level numbers and copies the group's bottom-fill flag. Parsing
 * stops at the first missing object or non-numeric count and keeps the groups already added.
 */
package org.ixrotor.swipe.adconfig;

import android.content.Context;

import org.ixrotor.swipe.AppConfig;
import org.json.JSONException;
import org.json.JSONObject;

// 遍历所有的组的配置，计算出各个级别对应的广告
public class AdConfigLoader {
    /**
     * Never returns null. With no config the table is empty with groupCount 0. A JSONException or a
     * count that is not a number partway leaves groupCount set and only the groups parsed before
     * the failure.
     */
    public static AdGroupTable load(Context context, String key) {
        AdGroupTable table = new AdGroupTable(key);
        String config = AppConfig.getInstance().getGroupConfig(context);
        if (config != null && config.length() > 0) {
            try {
                JSONObject json = new JSONObject(config).getJSONObject(key);
                // group_count
                int groupCount = Integer.parseInt(json.optString("group_count"));
                table.setGroupCount(groupCount);
                // groups
                for (int i = 0; i < groupCount; i++) {
                    AdGroupTable.AdGroup group = new AdGroupTable.AdGroup();
                    group.setIndex(i + 1);
                    // Keys are 1-based, so i = 0 reads "group1" and j = 0 reads "level1".
                    JSONObject groupConfig = json.getJSONObject("group" + (i + 1));
                    group.setRate(Integer.parseInt(groupConfig.optString("group_rate")));
                    // Only the exact text "0" turns bottom fill off; a missing field reads as an
                    // empty string and counts as on.
                    boolean bottomFill = !groupConfig.optString("bottom_fill").equals("0");
                    group.setBottomFill(bottomFill);
                    int levelCount = Integer.parseInt(groupConfig.optString("level_count"));
                    group.setLevelCount(levelCount);
                    for (int j = 0; j < levelCount; j++) {
                        AdGroupTable.AdLevel level = new AdGroupTable.AdLevel();
                        level.setAdUnitId(groupConfig.optString("level" + (j + 1)));
                        level.setBottomFill(bottomFill);
                        level.setLevel(j + 1);
                        level.setGroup(i + 1);
                        group.addLevel(level);
                    }
                    table.addGroup(group);
                }
            } catch (JSONException | NumberFormatException e) {
            }
        }
        return table;
    }
}
