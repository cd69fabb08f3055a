/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): the base of
 * the filters that take a second image.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    /**
     * Only read, never recycled: one image may serve several filters on several threads.
     */
    protected Bitmap second;

    public void setBitmap(Bitmap bitmap) {
        this.second = bitmap;
    }
}
