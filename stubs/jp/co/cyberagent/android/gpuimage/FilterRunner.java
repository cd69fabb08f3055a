/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see filter/GPUImageFilter.java): runs a
 * filter over a bitmap on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterRunner {

    /**
     * Returns a new ARGB_8888 bitmap of src's size with the filter applied; src is left as it is.
     * A null or recycled src gives null.
     */
    public static Bitmap applyFilter(Bitmap src, GPUImageFilter filter) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.apply(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
