/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see d): a group of
 * filters.
 */
package jp.co.cyberagent.android.gpuimage.a;

import java.util.ArrayList;
import java.util.List;

public class e extends d {
    private final List<d> filters = new ArrayList<>();

    /**
     * Adds a filter after those already added. Its settings are read each time the group runs.
     */
    public void a(d filter) {
        filters.add(filter);
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (d filter : filters) {
            filter.apply(pixels, width, height);
        }
    }
}
