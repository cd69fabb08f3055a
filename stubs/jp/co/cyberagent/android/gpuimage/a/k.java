/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see d): the base of
 * the filters that take a second image.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.graphics.Bitmap;

public class k extends d {
    /**
     * Only read, never recycled: one image may serve several filters on several threads.
     */
    protected Bitmap second;

    public void a(Bitmap bitmap) {
        this.second = bitmap;
    }
}
