/*
 * Holds the ad groups parsed for one config key and picks one group's level list at random,
 * weighted by group rate. load delegates to AdConfigLoader, which sets groupCount first and then
 * appends groups in order. pickLevels indexes groups by that count, so it needs the list to hold
 * at least groupCount entries.
 */
package org.ixrotor.swipe.adconfig;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdGroupTable {
    private String key;
    private int groupCount;
    private List<AdGroup> groups = new ArrayList<AdGroup>();

    public AdGroupTable(String key) {
        this.key = key;
    }

    public static AdGroupTable load(Context context, String key) {
        return AdConfigLoader.load(context, key);
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int count) {
        this.groupCount = count;
    }

    public void addGroup(AdGroup group) {
        groups.add(group);
    }

    // 按rate比例来选择各个级组，然后取出对应的Level列表;
    public List<AdLevel> pickLevels() {
        // Uses the declared count rather than groups.size(); the precondition is that at least
        // this many groups were added.
        int count = getGroupCount();
        List<Integer> rates = new ArrayList<Integer>();
        int sum = 0;
        // Builds cumulative rates: rates 20, 30 and 50 give 20, 50 and 100, with sum 100.
        for (int i = 0; i < count; i++) {
            sum += groups.get(i).getRate();
            rates.add(sum);
        }

        // No groups, or rates totalling zero or less, yield null, which callers must handle.
        if (sum <= 0) {
            return null;
        }

        Random random = new Random();
        // next lies in [0, sum); with cumulative rates 20, 50 and 100, a draw of 35 fails 35 < 20
        // but passes 35 < 50, so the second group wins with a 30 in 100 chance.
        int next = random.nextInt(sum);
        for (int i = 0; i < rates.size(); i++) {
            if (next < rates.get(i)) {
                return groups.get(i).getLevels();
            }
        }
        // The last cumulative rate equals sum and next is below sum, so the loop always returns
        // before this line.
        return null;
    }

    // 一个AdGroup包含了比例和对应的Level列表
    public static class AdGroup {
        private int index;
        private int rate;
        private boolean bottomFill;
        private int levelCount;
        private List<AdLevel> levels = new ArrayList<AdLevel>();

        public void setIndex(int index) {
            this.index = index;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setBottomFill(boolean bottomFill) {
            this.bottomFill = bottomFill;
        }

        public void setLevelCount(int count) {
            this.levelCount = count;
        }

        public void addLevel(AdLevel level) {
            this.levels.add(level);
        }

        public int getRate() {
            return rate;
        }

        public List<AdLevel> getLevels() {
            return levels;
        }
    }

    /**
     * One ad unit slot; group and level are the 1-based positions set by AdConfigLoader, and
     * bottomFill is copied from the owning group.
     */
    public static class AdLevel {
        private int level;
        private String adUnitId;
        private int group;
        private boolean bottomFill;

        public void setGroup(int group) {
            this.group = group;
        }

        public int getGroup() {
            return group;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setBottomFill(boolean bottomFill) {
            this.bottomFill = bottomFill;
        }

        public boolean isBottomFill() {
            return bottomFill;
        }
    }
}
